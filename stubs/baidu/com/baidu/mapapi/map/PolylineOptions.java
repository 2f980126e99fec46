/*
 * Stand-in for the Baidu Map SDK's com.baidu.mapapi.map.PolylineOptions.
 */
package com.baidu.mapapi.map;

import java.util.List;

import com.baidu.mapapi.model.LatLng;

public class PolylineOptions extends OverlayOptions {
	private List<LatLng> points;

	// 替身不渲染，线宽和颜色无处可用
	public PolylineOptions width(int width) {
		return this;
	}

	public PolylineOptions color(int color) {
		return this;
	}

	/** 与 SDK 一样，少于两点不成线 */
	public PolylineOptions points(List<LatLng> points) {
		if (points == null || points.size() < 2) {
			throw new IllegalArgumentException("points count can not less than 2");
		}
		this.points = points;
		return this;
	}

	/**
	 * Unlike the SDK's, this Polyline keeps no width or colour.
	 */
	Overlay newOverlay() {
		return new Polyline(points);
	}
}
