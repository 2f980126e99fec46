/*
 * Holds the delivery side of a cargo entry: user and region ids, a delivery type, a receipt flag,
 * a push range, an address, and three time values that each have a second variant with a "1"
 * suffix. It mirrors AccepteInfo: the string fields map to xUtils columns keyed by cargoinfoid,
 * the UserAddressInfo object has no column, and the accessors pass values through unchanged.
 */
package com.calrefen.pinhuo.bean.tcph;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;

public class DeliveryInfo {
	/**
	 * The caller supplies the key and it is not generated, so it must be set before saving. It
	 * uses the same column name as AccepteInfo and TcphCargoInfo.
	 */
	@Id
	@Column(column = "cargoinfoid")
	@NoAutoIncrement
	private String cargoInfoid;
	@Column(column = "userid")
	private String userid;
	/**
	 * This flag is kept as a String, so callers decide which text means yes; no value is checked
	 * here.
	 */
	@Column(column = "isdeliveryreceipt")
	private String isDeliveryReceipt;
	@Column(column = "deliveryuserregionid")
	private String deliveryUserRegionid;
	@Column(column = "deliverytype")
	private String deliveryType;
	private UserAddressInfo userAddress;
	/**
	 * Each time and its "1" variant are separate columns with separate setters. The times are
	 * strings, so comparing them as text orders them correctly only if every value uses the same
	 * fixed-width format.
	 */
	@Column(column = "deliverystarttime")
	private String deliveryStartTime;
	@Column(column = "deliverystarttime1")
	private String deliveryStartTime1;
	@Column(column = "deliveryendtime")
	private String deliveryEndTime;
	@Column(column = "deliveryendtime1")
	private String deliveryEndTime1;
	@Column(column = "latestdeliverytime")
	private String latestDeliveryTime;
	@Column(column = "latestdeliverytime1")
	private String latestDeliveryTime1;
	/**
	 * The push range is stored as text with no unit or bounds check.
	 */
	@Column(column = "pushrange")
	private String pushRange;
	@Column(column = "useraddress1")
	private String userAddress1;

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getUserAddress1() {
		return userAddress1;
	}

	public void setUserAddress1(String userAddress1) {
		this.userAddress1 = userAddress1;
	}

	public String getCargoInfoid() {
		return cargoInfoid;
	}

	public void setCargoInfoid(String cargoInfoid) {
		this.cargoInfoid = cargoInfoid;
	}

	public String getDeliveryUserRegionid() {
		return deliveryUserRegionid;
	}

	public void setDeliveryUserRegionid(String deliveryUserRegionid) {
		this.deliveryUserRegionid = deliveryUserRegionid;
	}

	public String getDeliveryType() {
		return deliveryType;
	}

	public void setDeliveryType(String deliveryType) {
		this.deliveryType = deliveryType;
	}

	public UserAddressInfo getUserAddress() {
		return userAddress;
	}

	public void setUserAddress(UserAddressInfo userAddress) {
		this.userAddress = userAddress;
	}

	public String getDeliveryStartTime() {
		return deliveryStartTime;
	}

	public void setDeliveryStartTime(String deliveryStartTime) {
		this.deliveryStartTime = deliveryStartTime;
	}

	public String getDeliveryEndTime() {
		return deliveryEndTime;
	}

	public void setDeliveryEndTime(String deliveryEndTime) {
		this.deliveryEndTime = deliveryEndTime;
	}

	public String getLatestDeliveryTime() {
		return latestDeliveryTime;
	}

	public void setLatestDeliveryTime(String latestDeliveryTime) {
		this.latestDeliveryTime = latestDeliveryTime;
	}

	public String getPushRange() {
		return pushRange;
	}

	public void setPushRange(String pushRange) {
		this.pushRange = pushRange;
	}

	public String getIsDeliveryReceipt() {
		return isDeliveryReceipt;
	}

	public void setIsDeliveryReceipt(String isDeliveryReceipt) {
		this.isDeliveryReceipt = isDeliveryReceipt;
	}

	public String getDeliveryStartTime1() {
		return deliveryStartTime1;
	}

	public void setDeliveryStartTime1(String deliveryStartTime1) {
		this.deliveryStartTime1 = deliveryStartTime1;
	}

	public String getDeliveryEndTime1() {
		return deliveryEndTime1;
	}

	public void setDeliveryEndTime1(String deliveryEndTime1) {
		this.deliveryEndTime1 = deliveryEndTime1;
	}

	public String getLatestDeliveryTime1() {
		return latestDeliveryTime1;
	}

	public void setLatestDeliveryTime1(String latestDeliveryTime1) {
		this.latestDeliveryTime1 = latestDeliveryTime1;
	}

}
