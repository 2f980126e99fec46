/*
 * Read-only phone-book entry; all three fields have getters only, so their values come from
 * parsing.
 */
package com.calrefen.pinhuo.bean.tcph;

/**
 * 手机通讯录的一项；status "1" 已注册可加为好友, "2" 未注册可邀请, "3" 已是好友。
 */
public class TongXunLuInfo {
	private String name;
	private String phoneNumber;
	private String status;

	public String getName() {
		return name;
	}
	public String getPhoneNumber() {
		return phoneNumber;
	}
	public String getStatus() {
		return status;
	}
}
