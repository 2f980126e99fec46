/*
 * Wraps one Baidu LocationClient. Callers set options and a listener, then start it. Each fix
 * arrives in onReceiveLocation, which copies coordinates, address and time into a new LocationInfo
 * and passes it to the listener.
 */
package com.calrefen.pinhuo.service;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 定位：包装百度 LocationClient，每次定位以 LocationInfo 交给监听者。
 */
public class LocationUtil implements BDLocationListener {

	public interface onLocationInfoListener {
		void locationInfo(LocationInfo locationInfo);
	}

	private LocationClient locationClient;
	private onLocationInfoListener listener;

	public LocationUtil(Context context) {
		locationClient = new LocationClient(context);
		// Registered once at construction, so this object receives every fix from its own client.
		locationClient.registerLocationListener(this);
	}

	public void setLocationOption(LocationClientOption option) {
		locationClient.setLocOption(option);
	}

	public void setOnLocationInfoListener(onLocationInfoListener listener) {
		this.listener = listener;
	}

	public void startLoaction() {
		locationClient.start();
	}

	public void stopLoaction() {
		locationClient.stop();
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		// Fixes that arrive before a listener is set are dropped, not queued.
		if (location == null || listener == null) {
			return;
		}
		LocationInfo info = new LocationInfo();
		info.setLatitude(location.getLatitude());
		info.setLontitude(location.getLongitude());
		info.setAddr(location.getAddrStr());
		// The time is copied as the SDK gives it; the julianday ordering in MapService relies on
		// it being in the yyyy-MM-dd HH:mm:ss form.
		info.setTime(location.getTime());
		listener.locationInfo(info);
	}
}
