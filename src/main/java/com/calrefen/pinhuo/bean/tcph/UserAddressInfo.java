/*
 * Serializable address used when posting same-city cargo, so it can be handed between screens in
 * an Intent. Every value, including the coordinates and flags, is kept as a string.
 */
package com.calrefen.pinhuo.bean.tcph;

import java.io.Serializable;

/**
 * 同城拼货所用的地址：区域id、地址、经纬度（文本，"0" 表示取自地址簿）、
 * type（"1" 发货, "2" 收货）、isSaveDelivery / isSaveAccepte（"1" 同时存入地址簿）。
 */
public class UserAddressInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String regionid;
	private String address;
	private String latitude;
	private String longitude;
	/**
	 * Set-only: there is no getter, so the value matters only when the object is serialised for a
	 * request.
	 */
	private String type;
	private String isSaveDelivery;
	private String isSaveAccepte;

	public String getRegionid() {
		return regionid;
	}
	public void setRegionid(String regionid) {
		this.regionid = regionid;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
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
	public void setType(String type) {
		this.type = type;
	}
	public String getIsSaveDelivery() {
		return isSaveDelivery;
	}
	public void setIsSaveDelivery(String isSaveDelivery) {
		this.isSaveDelivery = isSaveDelivery;
	}
	public String getIsSaveAccepte() {
		return isSaveAccepte;
	}
	public void setIsSaveAccepte(String isSaveAccepte) {
		this.isSaveAccepte = isSaveAccepte;
	}
}
