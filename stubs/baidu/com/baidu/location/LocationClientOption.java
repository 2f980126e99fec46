/*
 * Stand-in for the Baidu Location SDK's com.baidu.location.LocationClientOption.
 */
package com.baidu.location;

public class LocationClientOption {
	boolean needAddress;
	/** 小于 1000 毫秒只定位一次 */
	int scanSpan;

	// 替身的位置总是 bd09ll
	public void setCoorType(String coorType) {
	}

	public void setIsNeedAddress(boolean needAddress) {
		this.needAddress = needAddress;
	}

	// 替身没有 GPS 可开
	public void setOpenGps(boolean openGps) {
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}
}
