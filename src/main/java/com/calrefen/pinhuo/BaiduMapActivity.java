/*
 * Shows a Baidu map view and forwards onResume, onPause and onDestroy to it, as the Baidu map SDK
 * requires of its host activity. The map controller is kept in mBaiduMap.
 */
package com.calrefen.pinhuo;

import android.os.Bundle;
import android.view.View;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;

public class BaiduMapActivity extends BaseActivity {
	MapView mMapView = null;
	BaiduMap mBaiduMap;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_baidumap);

		initView();

	}

	private void initView() {
		mMapView = (MapView) findViewById(R.id.bmapsView);
		// 获取地图控制器
		mBaiduMap = mMapView.getMap();
	}

	@Override
	protected void onResume() {
		// The map view is notified before super in each lifecycle callback.
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		mMapView.onDestroy();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

	}

}
