/*
 * Wraps the contact and group operations. Each static method starts from the list getParams
 * returns for one action constant, appends that action's form fields, POSTs them through a new
 * UploadData to the base address plus SUFFIXINTERFACE_FRIEND, and returns the reply string. Every
 * call builds fresh objects, so no state is shared between calls; requests to the one endpoint
 * differ only in the action constant and the extra fields.
 */
package com.calrefen.pinhuo.request;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/** 与通讯录相关的接口列表 */
public class FriendServlet extends SimpleServlet {
	/** 添加好友组 */
	public static final String ACTION_ADDGROUP = "addGroup";
	/** 更新好友组 */
	public static final String ACTION_UPDATEGROUP = "updateGroup";
	/** 删除好友组 */
	public static final String ACTION_DELETEGROUP = "deleteGroup";
	/** 获取好友组 */
	public static final String ACTION_GETGROUPS = "getGroups";
	/** 添加好友 */
	public static final String ACTION_ADDCONTACT = "addContact";
	/** 更新好友 */
	public static final String ACTION_UPDATECONTACT = "updateContact";
	/** 删除好友 */
	public static final String ACTION_DELETECONTACT = "deleteContact";
	/** 获取好友 */
	public static final String ACTION_GETCONTACTS = "getContacts";
	/***
	 * 获取手机联系人好友
	 */
	public static final String ACTION_GETPHONENUMBERS = "getPhoneNumbers";
	/*** 接口后缀名 */
	public static final String SUFFIXINTERFACE_FRIEND = "/interfaces/contact";

	/***
	 * 添加好友组
	 * 
	 * @param name
	 *            ,好友组名
	 * @return ，返回服务器响应值reponse,为-1000时表示网络错误
	 */
	public static String actionAddGroup(String name) {
		// Form keys are sent verbatim, so "name" here and the other literal keys below are part of
		// what goes over the wire.
		List<NameValuePair> params = getParams(ACTION_ADDGROUP);
		params.add(new BasicNameValuePair("name", name));
		UploadData u = new UploadData("https://www.freight-app.example" + SUFFIXINTERFACE_FRIEND, params);
		// getReponse is read only after Post returns, so the result belongs to this request.
		u.Post();
		return u.getReponse();
	}

	/***
	 * 获取所有好友组
	 * 
	 * @return ，返回服务器响应值reponse,为-1000时表示网络错误
	 */
	public static String actionGetGroups() {
		// No fields are added beyond those getParams supplies.
		List<NameValuePair> params = getParams(ACTION_GETGROUPS);
		UploadData u = new UploadData("https://www.freight-app.example" + SUFFIXINTERFACE_FRIEND, params);
		u.Post();
		return u.getReponse();
	}

	/***
	 * 获取所有好友
	 * 
	 * @return ，返回服务器响应值reponse,为-1000时表示网络错误
	 */
	public static String actionGetContacts() {
		// Like actionGetGroups, this sends only the action's base parameters.
		List<NameValuePair> params = getParams(ACTION_GETCONTACTS);
		UploadData u = new UploadData("https://www.freight-app.example" + SUFFIXINTERFACE_FRIEND, params);
		u.Post();
		return u.getReponse();
	}

	/***
	 * 添加好友
	 * 
	 * @param name
	 *            ,好友姓名
	 * @param mobileNumber
	 *            ,好友电话号码
	 * @param groupid
	 *            ,好友分组
	 * @return ，返回服务器响应值reponse,为-1000时表示网络错误
	 */
	public static String actionAddContact(String name, String mobileNumber, String groupid) {
		// Three fields are added in this order: name, mobileNumber, groupid. Each value goes to
		// BasicNameValuePair as given, null included.
		List<NameValuePair> params = getParams(ACTION_ADDCONTACT);
		params.add(new BasicNameValuePair("name", name));
		params.add(new BasicNameValuePair("mobileNumber", mobileNumber));
		params.add(new BasicNameValuePair("groupid", groupid));
		UploadData u = new UploadData("https://www.freight-app.example" + SUFFIXINTERFACE_FRIEND, params);
		u.Post();
		return u.getReponse();
	}

	/***
	 * 获取手机联系人好友
	 * 
	 * @param jsonObject
	 *            ,好友数据集合
	 * @return ，返回服务器响应值reponse,为-1000时表示网络错误
	 */
	public static String actionGetPhoneNumbers(String jsonObject) {
		List<NameValuePair> params = getParams(ACTION_GETPHONENUMBERS);
		// The whole contact set travels as one string field, jsonObject, so the caller must
		// already have built it as a single string.
		params.add(new BasicNameValuePair("jsonObject", jsonObject));
		UploadData u = new UploadData("https://www.freight-app.example" + SUFFIXINTERFACE_FRIEND, params);
		u.Post();
		return u.getReponse();
	}

	/***
	 * 删除好友组
	 * 
	 * @param groupid
	 *            ,好友组ID
	 * @return ，返回服务器响应值reponse,为-1000时表示网络错误
	 */
	public static String actionDeleteGroup(String groupid) {
		List<NameValuePair> params = getParams(ACTION_DELETEGROUP);
		// Deleting a group sends only its id; deleting a contact, below, uses contactid instead.
		params.add(new BasicNameValuePair("groupid", groupid));
		UploadData u = new UploadData("https://www.freight-app.example" + SUFFIXINTERFACE_FRIEND, params);
		u.Post();
		return u.getReponse();
	}

	/***
	 * 更新好友组
	 * 
	 * @param groupid
	 *            ,好友组ID
	 * @param name
	 *            ,好友组名
	 * @return ，返回服务器响应值reponse,为-1000时表示网络错误
	 */
	public static String actionUpDateGroup(String groupid, String name) {
		// Sends groupid and then name, so the second argument becomes the group's new name.
		List<NameValuePair> params = getParams(ACTION_UPDATEGROUP);
		params.add(new BasicNameValuePair("groupid", groupid));
		params.add(new BasicNameValuePair("name", name));
		UploadData u = new UploadData("https://www.freight-app.example" + SUFFIXINTERFACE_FRIEND, params);
		u.Post();
		return u.getReponse();
	}

	/***
	 * 删除好友
	 * 
	 * @param contactid
	 *            ,好友ID
	 * @return ，返回服务器响应值reponse,为-1000时表示网络错误
	 */
	public static String actionDeleteContact(String contactid) {
		List<NameValuePair> params = getParams(ACTION_DELETECONTACT);
		// contactid picks the single contact to remove.
		params.add(new BasicNameValuePair("contactid", contactid));
		UploadData u = new UploadData("https://www.freight-app.example" + SUFFIXINTERFACE_FRIEND, params);
		u.Post();
		return u.getReponse();
	}

	/***
	 * 更新好友
	 * 
	 * @param contactid
	 *            ,好友ID
	 * @param name
	 *            ,好友姓名
	 * @param groupid
	 *            ,好友所在组ID
	 * @return ，返回服务器响应值reponse,为-1000时表示网络错误
	 */
	public static String actionUpDateContact(String contactid, String groupid, String name) {
		// The signature takes groupid before name, but the form adds name before groupid. Callers
		// must follow the signature order: for example, actionUpDateContact("7", "2", "x") sends
		// contactid=7, name=x, groupid=2.
		List<NameValuePair> params = getParams(ACTION_UPDATECONTACT);
		params.add(new BasicNameValuePair("contactid", contactid));
		params.add(new BasicNameValuePair("name", name));
		params.add(new BasicNameValuePair("groupid", groupid));
		UploadData u = new UploadData("https://www.freight-app.example" + SUFFIXINTERFACE_FRIEND, params);
		u.Post();
		return u.getReponse();
	}
}
