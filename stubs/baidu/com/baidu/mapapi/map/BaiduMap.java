/*
 * Stand-in for the Baidu Map SDK's com.baidu.mapapi.map.BaiduMap: keeps what the code puts on the
 * map (overlays, info window, map status, listeners) so each call has its effect and can be read back.
 */
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

import com.baidu.mapapi.model.LatLng;

public class BaiduMap {
	/** 覆盖物，按加入的顺序 */
	public final List<Overlay> overlays = new ArrayList<Overlay>();
	public InfoWindow infoWindow;
	public OnMarkerClickListener markerClickListener;
	public OnMapLongClickListener mapLongClickListener;
	private MapStatus mapStatus;

	BaiduMap() {
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.newOverlay();
		overlays.add(overlay);
		return overlay;
	}

	/** 清除覆盖物和信息窗 */
	public void clear() {
		overlays.clear();
		infoWindow = null;
	}

	/**
	 * A fixed value here, unlike the SDK, which reports the maximum its map engine allows.
	 */
	public float getMaxZoomLevel() {
		return 19;
	}

	public void setMapStatus(MapStatusUpdate update) {
		mapStatus = update.status;
	}

	public MapStatus getMapStatus() {
		return mapStatus;
	}

	public void showInfoWindow(InfoWindow infoWindow) {
		this.infoWindow = infoWindow;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setOnMapLongClickListener(OnMapLongClickListener listener) {
		mapLongClickListener = listener;
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapLongClickListener {
		void onMapLongClick(LatLng point);
	}
}
