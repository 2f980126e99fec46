/*
 * Stand-in for the Baidu Map SDK's com.baidu.mapapi.map.InfoWindow (the 3.0 form: view, position,
 * click listener); the view is not rendered, so only the click listener is kept.
 */
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {
	public final OnInfoWindowClickListener listener;

	public InfoWindow(View view, LatLng position, OnInfoWindowClickListener listener) {
		this.listener = listener;
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick();
	}
}
