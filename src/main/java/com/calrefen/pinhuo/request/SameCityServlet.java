/*
 * Same-city cargo calls, all following one pattern. Each takes the authenticated parameter list
 * for its action, appends its own fields, posts synchronously to one shared endpoint and returns
 * the raw reply. Because Post blocks for up to the UploadData timeout, these must run off the main
 * thread. The reply may be JSON, "-404", "-1000" or an empty string.
 */
package com.calrefen.pinhuo.request;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/** 同城拼货的接口列表 */
public class SameCityServlet extends SimpleServlet
{
	/*** 接口后缀名 */
	public static final String SUFFIXINTERFACE_SAMECITY = "/interfaces/samecity";

	/** 设置同城拼货的角色（1 司机，2 企业） */
	public final static String ACTION_SETROLE = "setRole";
	/**
	 * role is sent exactly as given; nothing checks that it is "1" or "2".
	 */
	public static String actionSetRole(String role)
	{
		List<NameValuePair> params = getParams(ACTION_SETROLE);
		params.add(new BasicNameValuePair("role", role));
		UploadData uploaddata = new UploadData("https://www.freight-app.example" + SUFFIXINTERFACE_SAMECITY, params);
		// Post fills the reply before getReponse reads it. Clearing params afterwards empties the
		// list that this UploadData also references.
		uploaddata.Post();
		String msgString = uploaddata.getReponse();
		params.clear();
		return msgString;
	}

	/** 首页统计（1 发货方，2 承运方） */
	public final static String ACTION_CARGOHOME = "cargoHome";
	/**
	 * The int becomes text by concatenation: 2 is sent as "2".
	 */
	public static String actionCargoHome(int type)
	{
		List<NameValuePair> params = getParams(ACTION_CARGOHOME);
		params.add(new BasicNameValuePair("type", type+""));
		UploadData uploaddata = new UploadData("https://www.freight-app.example" + SUFFIXINTERFACE_SAMECITY, params);
		uploaddata.Post();
		String msgString = uploaddata.getReponse();
		params.clear();
		return msgString;
	}

	/** 常用地址列表（1 发货地址，2 收货地址） */
	public final static String ACTION_GETUSERADDRESS = "getUserAddress";
	/**
	 * page is passed through as text unchecked, so the caller decides how pages are numbered.
	 */
	public static String actionGetUserAddress(String page,String type)
	{
		List<NameValuePair> params = getParams(ACTION_GETUSERADDRESS);
		params.add(new BasicNameValuePair("page", page));
		params.add(new BasicNameValuePair("type", type));
		UploadData uploaddata = new UploadData("https://www.freight-app.example" + SUFFIXINTERFACE_SAMECITY, params);
		uploaddata.Post();
		String msgString = uploaddata.getReponse();
		params.clear();
		return msgString;
	}

	/** 删除常用地址 */
	public final static String ACTION_DELETEADDRESS = "deleteAddress";
	/**
	 * userRegionid names the saved entry being removed; the separate regionid area id is sent only
	 * by update.
	 */
	public static String actionDeleteAddress(String userRegionid,String type)
	{
		List<NameValuePair> params = getParams(ACTION_DELETEADDRESS);
		params.add(new BasicNameValuePair("userRegionid", userRegionid));
		params.add(new BasicNameValuePair("type", type));
		UploadData uploaddata = new UploadData("https://www.freight-app.example" + SUFFIXINTERFACE_SAMECITY, params);
		uploaddata.Post();
		String msgString = uploaddata.getReponse();
		params.clear();
		return msgString;
	}

	/** 修改常用地址 */
	public final static String ACTION_UPDATEADDRESS = "updateAddress";
	/**
	 * All six fields are sent on every call, so values that are not changing must be passed as
	 * they currently are.
	 */
	public static String actionUpdateAddress(String userRegionid,String regionid,String address,String latitude,String longitude,String type)
	{
		List<NameValuePair> params = getParams(ACTION_UPDATEADDRESS);
		params.add(new BasicNameValuePair("userRegionid", userRegionid));
		params.add(new BasicNameValuePair("regionid", regionid));
		params.add(new BasicNameValuePair("address", address));
		params.add(new BasicNameValuePair("latitude", latitude));
		params.add(new BasicNameValuePair("longitude", longitude));
		params.add(new BasicNameValuePair("type", type));
		UploadData uploaddata = new UploadData("https://www.freight-app.example" + SUFFIXINTERFACE_SAMECITY, params);
		uploaddata.Post();
		String msgString = uploaddata.getReponse();
		params.clear();
		return msgString;
	}

	/** 我发布的货物列表 */
	public final static String ACTION_GETCARGOLIST = "getCargoList";
	/**
	 * type is forwarded unchanged for the server to filter by; page works as in getUserAddress.
	 */
	public static String actionGetCargoList(String page,String type)
	{
		List<NameValuePair> params = getParams(ACTION_GETCARGOLIST);
		params.add(new BasicNameValuePair("page", page));
		params.add(new BasicNameValuePair("type", type));
		UploadData uploaddata = new UploadData("https://www.freight-app.example" + SUFFIXINTERFACE_SAMECITY, params);
		uploaddata.Post();
		String msgString = uploaddata.getReponse();
		params.clear();
		return msgString;
	}

	/** 删除货物 */
	public final static String ACTION_DELETECARGO = "deleteCargo";
	/**
	 * Sends only the cargo id with the authenticated fields; the reply is returned unparsed.
	 */
	public static String actionDeleteCargo(String cargoInfoid)
	{
		List<NameValuePair> params = getParams(ACTION_DELETECARGO);
		params.add(new BasicNameValuePair("cargoInfoid", cargoInfoid));
		UploadData uploaddata = new UploadData("https://www.freight-app.example" + SUFFIXINTERFACE_SAMECITY, params);
		uploaddata.Post();
		String msgString = uploaddata.getReponse();
		params.clear();
		return msgString;
	}

	/** 货物详情 */
	public final static String ACTION_GETCARGOINFO = "getCargoInfo";
	/**
	 * Same request shape as deleteCargo, differing only in the action name.
	 */
	public static String actionGetCargoInfo(String cargoInfoid)
	{
		List<NameValuePair> params = getParams(ACTION_GETCARGOINFO);
		params.add(new BasicNameValuePair("cargoInfoid", cargoInfoid));
		UploadData uploaddata = new UploadData("https://www.freight-app.example" + SUFFIXINTERFACE_SAMECITY, params);
		uploaddata.Post();
		String msgString = uploaddata.getReponse();
		params.clear();
		return msgString;
	}

	/** 发布货物（1 发给周边的人，2 发给好友contactids） */
	public final static String ACTION_ADDCARGO = "addCargo";
	/**
	 * jsonObject is the cargo already serialised to one string and sent as a single form field.
	 * contactids is added whatever the type, so it is sent even when type is "1".
	 */
	public static String actionAddCargo(String type,String jsonObject,String contactids)
	{
		List<NameValuePair> params = getParams(ACTION_ADDCARGO);
		params.add(new BasicNameValuePair("type", type));
		params.add(new BasicNameValuePair("jsonObject", jsonObject));
		params.add(new BasicNameValuePair("contactids", contactids));
		UploadData uploaddata = new UploadData("https://www.freight-app.example" + SUFFIXINTERFACE_SAMECITY, params);
		uploaddata.Post();
		String msgString = uploaddata.getReponse();
		params.clear();
		return msgString;
	}
}
