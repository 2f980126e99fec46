/*
 * Stand-in for the Baidu Location SDK's com.baidu.location.LocationClient (the device's positioning
 * is not rebuilt): after start() the stand-in device reports one position on the main thread, again
 * every scanSpan ms (when scanSpan >= 1000) until stop(). The position is the system property
 * stub.location ("latitude,longitude", bd09ll); by default the first place of the places file.
 */
package com.baidu.location;

import java.text.SimpleDateFormat;
import java.util.Date;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.Places;

public class LocationClient {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private LocationClientOption option = new LocationClientOption();
	private BDLocationListener listener;
	private boolean started;

	private final Runnable report = new Runnable() {
		public void run() {
			String setting = System.getProperty("stub.location");
			LatLng point = setting == null ? Places.all().get(0).location : new LatLng(
					Double.parseDouble(setting.split(",")[0].trim()), Double.parseDouble(setting.split(",")[1].trim()));
			PoiInfo near = option.needAddress ? Places.nearest(point) : null;
			BDLocation location = new BDLocation(point.latitude, point.longitude, near == null ? null : near.address,
					new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			if (listener != null) {
				listener.onReceiveLocation(location);
			}
			if (started && option.scanSpan >= 1000) {
				handler.postDelayed(this, option.scanSpan);
			}
		}
	};

	/**
	 * The context is ignored here; the SDK's client uses it to run its location service.
	 */
	public LocationClient(Context context) {
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		this.listener = listener;
	}

	public void start() {
		if (!started) {
			started = true;
			handler.post(report);
		}
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(report);
	}
}
