/*
 * One raw location fix kept in the locationinfo table until it is uploaded. MapService reads the
 * rows ordered by time, converts them for upload, and deletes all but the newest after the server
 * answers.
 */
package com.calrefen.pinhuo.service;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 手机的一次定位（LocationUtil 给出，MapService 存入本地库，之后批量上传）。
 * time 为 "yyyy-MM-dd HH:mm:ss"，可按 julianday(time) 排序；经纬度为 0 表示没有定位到。
 */
@Table(name = "locationinfo")
public class LocationInfo {

	/**
	 * Unlike the bean classes there is no NoAutoIncrement here, so the database generates this key
	 * for each new fix.
	 */
	@Id
	@Column(column = "id")
	private int id;
	@Column(column = "latitude")
	private double latitude;
	/**
	 * The field and column are both spelled "lontitude", and queries must use that exact name.
	 */
	@Column(column = "lontitude")
	private double lontitude;
	@Column(column = "addr")
	private String addr;
	@Column(column = "time")
	private String time;

	public double getLatitude() {
		return latitude;
	}
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	public double getLontitude() {
		return lontitude;
	}
	public void setLontitude(double lontitude) {
		this.lontitude = lontitude;
	}
	public String getAddr() {
		return addr;
	}
	public void setAddr(String addr) {
		this.addr = addr;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
}
