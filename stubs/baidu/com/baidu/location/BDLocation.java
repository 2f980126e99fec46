/*
 * Stand-in for the Baidu Location SDK's com.baidu.location.BDLocation: one fix.
 */
package com.baidu.location;

public class BDLocation {
	private final double latitude;
	private final double longitude;
	private final String addrStr;
	private final String time;

	BDLocation(double latitude, double longitude, String addrStr, String time) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.addrStr = addrStr;
		this.time = time;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** 未设 setIsNeedAddress(true) 或附近无地点时为 null */
	public String getAddrStr() {
		return addrStr;
	}

	/** "yyyy-MM-dd HH:mm:ss" */
	public String getTime() {
		return time;
	}
}
