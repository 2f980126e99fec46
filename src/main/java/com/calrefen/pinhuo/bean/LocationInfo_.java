/*
 * One track location point with its coordinates held as text. MapService builds these from stored
 * LocationInfo rows, turning each double into a string by concatenation, and serialises the list
 * with Gson for upload.
 */
package com.calrefen.pinhuo.bean;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;

/**
 * 跟踪单的一个定位点（经纬度为文本）。下载的点以服务器给的 locationid 为键存入本地库，
 * trackNo_ 在本地记下所属的跟踪单号；上传时（uploadLocation）也用它。
 */
public class LocationInfo_ {
	@Id
	@NoAutoIncrement
	private String locationid;
	/**
	 * MapService's upload fills only address, time and coordinates, so this stays null there, and
	 * Gson leaves null fields out of the JSON by default.
	 */
	private String trackNo_;
	private String address;
	private String createTime;
	private String latitude;
	private String longitude;

	public void setTrackNo_(String trackNo_) {
		this.trackNo_ = trackNo_;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public String getLatitude() {
		return latitude;
	}
	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}
	public String getLongitude() {
		return longitude;
	}
	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
}
