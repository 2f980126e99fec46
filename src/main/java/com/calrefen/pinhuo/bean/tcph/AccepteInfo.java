/*
 * Holds the acceptance side of a cargo entry: a user id, a region id, two pairs of start and end
 * time strings, and an address kept both as a UserAddressInfo object and as the plain string
 * userAddress1. The xUtils annotations map the string fields to columns keyed by cargoinfoid.
 * Plain getters and setters expose every field with no checks or conversion.
 */
package com.calrefen.pinhuo.bean.tcph;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;

public class AccepteInfo {
	/**
	 * The caller supplies the key and it is never generated, so cargoInfoid must be set before
	 * saving. The same column name is used in DeliveryInfo and TcphCargoInfo.
	 */
	@Id
	@Column(column = "cargoinfoid")
	@NoAutoIncrement
	private String cargoInfoid;
	@Column(column = "userid")
	private String userid;
	private UserAddressInfo userAddress;
	@Column(column = "acceptestarttime")
	private String accepteStartTime;
	@Column(column = "acceptestarttime1")
	private String accepteStartTime1;
	@Column(column = "accepteendtime")
	private String accepteEndTime;
	@Column(column = "accepteendtime1")
	private String accepteEndTime1;
	@Column(column = "useraddress1")
	private String userAddress1;
	@Column(column = "accepteuserregionid")
	private String accepteUserRegionid;

	public String getAccepteUserRegionid() {
		return accepteUserRegionid;
	}

	public void setAccepteUserRegionid(String accepteUserRegionid) {
		this.accepteUserRegionid = accepteUserRegionid;
	}

	public String getAccepteStartTime1() {
		return accepteStartTime1;
	}

	public void setAccepteStartTime1(String accepteStartTime1) {
		this.accepteStartTime1 = accepteStartTime1;
	}

	public String getAccepteEndTime1() {
		return accepteEndTime1;
	}

	public void setAccepteEndTime1(String accepteEndTime1) {
		this.accepteEndTime1 = accepteEndTime1;
	}

	public UserAddressInfo getUserAddress() {
		return userAddress;
	}

	public void setUserAddress(UserAddressInfo userAddress) {
		this.userAddress = userAddress;
	}

	public String getAccepteStartTime() {
		return accepteStartTime;
	}

	public void setAccepteStartTime(String accepteStartTime) {
		this.accepteStartTime = accepteStartTime;
	}

	public String getAccepteEndTime() {
		return accepteEndTime;
	}

	public void setAccepteEndTime(String accepteEndTime) {
		this.accepteEndTime = accepteEndTime;
	}

	public String getCargoInfoid() {
		return cargoInfoid;
	}

	public void setCargoInfoid(String cargoInfoid) {
		this.cargoInfoid = cargoInfoid;
	}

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
}
