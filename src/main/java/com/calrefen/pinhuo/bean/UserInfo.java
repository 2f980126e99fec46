/*
 * Logged-in user's profile stored locally under userid. Name, company, gender, birthday, avatar
 * and role can be edited through setters. userid and mobileNumber have getters only, so they
 * change only when a new profile is loaded.
 */
package com.calrefen.pinhuo.bean;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;

import java.util.ArrayList;

/**
 * 登录用户（UserServlet.actionLogin 的回复），以 userid 为键存入本地库；
 * settings 不是列，各项另存为 SettingInfo。
 */
public class UserInfo {
	@Id
	@NoAutoIncrement
	private String userid;
	private String name;
	private String mobileNumber;
	private String companyName;
	private String gender; //"0"/"1"/"2"
	private String birthday; //yyyy-MM-dd HH:mm:ss
	private String avatar; //头像的文件id
	private String userRole; //"1" 司机, "2" 企业, 空为未选
	/**
	 * Returned as is, and null when the reply carried no settings, so check it before iterating.
	 */
	private ArrayList<SettingInfo> settings;

	public String getUserid() {
		return userid;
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
	public String getCompanyName() {
		return companyName;
	}
	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}
	public String getGender() {
		return gender;
	}
	public void setGender(String gender) {
		this.gender = gender;
	}
	public String getBirthday() {
		return birthday;
	}
	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}
	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public String getUserRole() {
		return userRole;
	}
	public void setUserRole(String userRole) {
		this.userRole = userRole;
	}
	public ArrayList<SettingInfo> getSettings() {
		return settings;
	}
}
