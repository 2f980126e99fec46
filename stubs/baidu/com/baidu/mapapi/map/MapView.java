/*
 * Stand-in for the Baidu Map SDK's com.baidu.mapapi.map.MapView (the map renderer is not rebuilt):
 * a plain view in one solid colour that shows where the map is, holding its BaiduMap.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
	private final BaiduMap map = new BaiduMap();

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(0xFFB8D8A8);
	}

	public BaiduMap getMap() {
		return map;
	}

	// 没有渲染，生命周期无事可做
	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}
}
