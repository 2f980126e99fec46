/*
 * Stand-in for the Baidu Location SDK's com.baidu.location.BDLocation: one fix.
 */
package com.baidu.location;

public class BDLocation {
	public static final int TypeGpsLocation = 61;
	public static final int TypeNetWorkLocation = 161;
	private final double latitude;
	private final double longitude;
	private final String addrStr;
	private final String time;
	private final int locType;

	BDLocation(double latitude, double longitude, String addrStr, String time, int locType) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.addrStr = addrStr;
		this.time = time;
		this.locType = locType;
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

	public int getLocType() {
		return locType;
	}
}
