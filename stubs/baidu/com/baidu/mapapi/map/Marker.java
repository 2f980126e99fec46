/*
 * Stand-in for the Baidu Map SDK's com.baidu.mapapi.map.Marker: a point with a title (icons are not
 * rendered).
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class Marker extends Overlay {
	private final LatLng position;
	private String title;

	Marker(LatLng position) {
		this.position = position;
	}

	public LatLng getPosition() {
		return position;
	}

	/**
	 * Empty here; the SDK's marker redraws itself with the new icon.
	 */
	public void setIcon(BitmapDescriptor icon) {
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
