/*
 * Serializable vehicle record keyed by driverid, so it can travel in an Intent or Bundle. userid
 * has a setter but no getter and only tags the row with its owner.
 */
package com.calrefen.pinhuo.bean;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;

import java.io.Serializable;

/**
 * 托运车辆：司机id（键）、车牌号、姓名、手机号，userid 在本地记下所属用户。
 * 跟踪单上的司机 DriverInfo 等用同一组字段（子类各有自己的键与表）。
 */
public class TrackInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * The key is supplied by the caller, not generated, so saving two records with the same
	 * driverid targets the same row.
	 */
	@Id
	@NoAutoIncrement
	private String driverid;
	private String plateNumber;
	private String name;
	private String mobileNumber;
	private String userid;

	public String getDriverid() {
		return driverid;
	}
	public void setDriverid(String driverid) {
		this.driverid = driverid;
	}
	public String getPlateNumber() {
		return plateNumber;
	}
	public void setPlateNumber(String plateNumber) {
		this.plateNumber = plateNumber;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getMobileNumber() {
		return mobileNumber;
	}
	public void setMobileNumber(String mobileNumber) {
		this.mobileNumber = mobileNumber;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
}
