/*
 * A friend group together with its contacts, keyed by the caller-supplied groupid. Only userid and
 * contacts can be set; name and createTime come from the parsed reply.
 */
package com.calrefen.pinhuo.bean.tcph;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;

import java.util.ArrayList;

/**
 * 好友分组连同其联系人（FriendServlet.actionGetContacts 的回复），以 groupid 为键存入本地库；
 * contacts 不是列，各项另存为 ContactInfo。userid 在本地记下所属用户。
 */
public class HaoYouInfo2 {
	@Id
	@NoAutoIncrement
	private String groupid;
	private String userid;
	private String name;
	private String createTime;
	/**
	 * Can be replaced wholesale through setContacts, for example after the contacts are read back
	 * separately.
	 */
	private ArrayList<ContactInfo> contacts;

	public String getGroupid() {
		return groupid;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	public String getName() {
		return name;
	}
	public String getCreateTime() {
		return createTime;
	}
	public ArrayList<ContactInfo> getContacts() {
		return contacts;
	}
	public void setContacts(ArrayList<ContactInfo> contacts) {
		this.contacts = contacts;
	}
}
