/*
 * Adds a database key and an owning user id to UserAddressInfo so an address can be stored
 * locally.
 */
package com.calrefen.pinhuo.bean;

import com.calrefen.pinhuo.bean.tcph.UserAddressInfo;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;

/**
 * 用户的常用地址（地址簿的一项）：UserAddressInfo 加上它在地址簿中的 id（键）与 userid。
 */
public class ChengShiInfo extends UserAddressInfo {
	private static final long serialVersionUID = 1L;
	/**
	 * Supplied rather than generated, so it must be set before the row is saved.
	 */
	@Id
	@NoAutoIncrement
	private String userRegionid;
	private String userid;

	public String getUserRegionid() {
		return userRegionid;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
}
