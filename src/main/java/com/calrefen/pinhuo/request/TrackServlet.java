/*
 * Static helpers that each make one request to the server's track interface and return the raw
 * response text. Each method gets a fresh parameter list from getParams, using the action name the
 * request carries. It appends its own fields and hands the list to a new UploadData aimed at the
 * fixed host plus SUFFIXINTERFACE_TRACK. It calls Post and then getReponse, and returns that
 * string unparsed, so callers must decode it themselves. No state is shared between calls; only
 * actionUploadLocation has an extra side effect, a log entry written through
 * MapApplication.saveToSDCard.
 */
package com.calrefen.pinhuo.request;

import com.calrefen.pinhuo.MapApplication;
import com.calrefen.pinhuo.ShowActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * getParams is inherited from SimpleServlet and is the only base-class member used here; every
 * method below starts its request from it.
 */
public class TrackServlet extends SimpleServlet{
	/**
	 * Every action posts to this one path, so the server tells the requests apart only by the
	 * action name that getParams puts in the list.
	 */
	public final static String SUFFIXINTERFACE_TRACK = "/interfaces/track";
	/**
	 * Each ACTION_ constant is the name passed to getParams; changing a value changes the action
	 * the server is asked to run, without any change to the method that uses it.
	 */
	public final static String ACTION_APPLY4ENDING = "apply4Ending";
	public final static String ACTION_ACCEPT = "accept";
	public final static String ACTION_GETTRACKCARS = "getTrackCars";
	public final static String ACTION_LAUNCH2TRACK = "launch2Track";
	public final static String ACTION_ADDTRACKCARS = "addTrackCars";
	public final static String ACTION_DELETETRACKCARS = "deleteTrackCars";
	/**
	 * Used by actionUpdateTrackCars, whose name ends in Cars while the constant and the value it
	 * holds end in Card.
	 */
	public final static String ACTION_UPDATETRACKCARD = "updateTrackCard";
	public final static String ACTION_TRACKINFO = "trackInfo";
	public final static String ACTION_PAY = "pay";
	public final static String ACTION_TRACKLIST = "trackList";
	
	public final static String ACTION_TRACKLIST4DRIVER = "trackList4Driver";
	
	public final static String ACTION_REFUSE = "refuse";
	
	public final static String ACTION_LOCATIONLIST = "locationList";
	
	public final static String ACTION_INVITETRACK = "inviteTrack";
	
	public final static String ACTION_UPLOADLOCATION = "uploadLocation";
	
	/**
	 * Holds "resetTrack" and is used only by actionTrackRansmission.
	 */
	public final static String ACTION_TRACKRANSMISSION = "resetTrack";
	
	public final static String ACTION_TRANSPORT = "transport";
	
	public final static String ACTION_SHARE = "share";
	
	public final static String ACTION_END = "end";
	
	public final static String ACTION_HAVETRACK = "haveTrack";
	
	public final static String ACTION_ADDRECEIPTS = "addReceipts";
	
	public final static String ACTION_LISTRECEIPT = "listReceipt";
	public final static String ACTION_GETCARGOOWNERS = "getCargoOwners";
	
	public final static String ACTION_TRACKDETAIL = "trackDetail";
	
	/**
	 * ACTION_RETRANSMISSION sends a receipt's identifying fields, and ACTION_SETRETRANSMISSION
	 * sends only a receipt id.
	 */
	public final static String ACTION_RETRANSMISSION = "retransmission";
	
	public final static String ACTION_SETRETRANSMISSION = "setRetransmission";
	
	//获取托运车辆列表
	public static String actionGetTrackCars(int page, String nmp){
		String msgString = "";
		// Fields must be added after getParams returns, so that they follow whatever getParams
		// already placed in the list.
		List<NameValuePair> params = getParams(ACTION_GETTRACKCARS);
		// page + "" turns the int into its decimal text, so page 3 is sent as "3"; nmp is passed
		// through unchanged.
		params.add(new BasicNameValuePair("page", page+""));
		params.add(new BasicNameValuePair("nmp", nmp));
		UploadData uploaddata = new UploadData("https://www.freight-app.example" + SUFFIXINTERFACE_TRACK, params);
		uploaddata.Post();
		msgString = uploaddata.getReponse();
		 // Clearing comes only after Post and getReponse have both run, because the UploadData
		 // instance was handed this same list and must use it first.
		 if(params != null)
			 params.clear();
		 return msgString;
	}
	
	//添加托运车辆
	public static String actionAddTrackCars(String mobileNumber, String plateNumber, String name){
		String msgString = "";
		List<NameValuePair> params = getParams(ACTION_ADDTRACKCARS);
		// The three values are added as given, with no check; a null or empty argument goes into
		// the pair unchanged.
		params.add(new BasicNameValuePair("mobileNumber", mobileNumber));
		params.add(new BasicNameValuePair("plateNumber", plateNumber));
		params.add(new BasicNameValuePair("name", name));
		UploadData uploaddata = new UploadData("https://www.freight-app.example" + SUFFIXINTERFACE_TRACK, params);
		uploaddata.Post();
		msgString = uploaddata.getReponse();
		 if(params != null)
			 params.clear();
		 return msgString;
	}
	
	//删除托运车辆
	public static String actionDeleteTrackCars(String driverid){
		String msgString = "";
		List<NameValuePair> params = getParams(ACTION_DELETETRACKCARS);
		// The driver is identified by driverid alone; actionUpdateTrackCars uses the same key to
		// pick the record it edits.
		params.add(new BasicNameValuePair("driverid", driverid));
		UploadData uploaddata = new UploadData("https://www.freight-app.example" + SUFFIXINTERFACE_TRACK, params);
		uploaddata.Post();
		msgString = uploaddata.getReponse();
		 if(params != null)
			 params.clear();
		 return msgString;
	}
	
	//修改托运车辆资料
	public static String actionUpdateTrackCars(String driverid, String plateNumber, String name){
		String msgString = "";
		List<NameValuePair> params = getParams(ACTION_UPDATETRACKCARD);
		params.add(new BasicNameValuePair("driverid", driverid));
		params.add(new BasicNameValuePair("plateNumber", plateNumber));
		params.add(new BasicNameValuePair("name", name));
		UploadData uploaddata = new UploadData("https://www.freight-app.example" + SUFFIXINTERFACE_TRACK, params);
		uploaddata.Post();
		msgString = uploaddata.getReponse();
		 if(params != null)
			 params.clear();
		 return msgString;
	}
	
	//发起托运信息       
	public static String actionLaunch2Track(String object){
		String msgString = "";
		List<NameValuePair> params = getParams(ACTION_LAUNCH2TRACK);
		// The caller must pass an already serialized JSON string; it travels as the single
		// jsonObject value, and its structure is never checked here.
		params.add(new BasicNameValuePair("jsonObject", object));
		UploadData uploaddata = new UploadData("https://www.freight-app.example" + SUFFIXINTERFACE_TRACK, params);
		uploaddata.Post();
		msgString = uploaddata.getReponse();
		 if(params != null)
			 params.clear();
		 return msgString;
		 
	}
	
	//支付积分
	public static String actionPay(String trackid, String point){
		String msgString = "";
		List<NameValuePair> params = getParams(ACTION_PAY);
		// trackid and point are both strings, so any conversion of the points amount to a number
		// is left to the caller or the server.
		params.add(new BasicNameValuePair("trackid", trackid));
		params.add(new BasicNameValuePair("point", point));
		UploadData uploaddata = new UploadData("https://www.freight-app.example" + SUFFIXINTERFACE_TRACK, params);
		uploaddata.Post();
		msgString = uploaddata.getReponse();
		 if(params != null)
			 params.clear();
		 return msgString;
	}
	
	//获取托运明细      
	public static String actionTrackInfo(String trackid){
		String msgString = "";
		List<NameValuePair> params = getParams(ACTION_TRACKINFO);
		// This lookup is keyed by trackid, while actionTrackDetail further down is keyed by
		// trackNo.
		params.add(new BasicNameValuePair("trackid", trackid));
		UploadData uploaddata = new UploadData("https://www.freight-app.example" + SUFFIXINTERFACE_TRACK, params);
		uploaddata.Post();
		msgString = uploaddata.getReponse();
		 if(params != null)
			 params.clear();
		 return msgString;
	}
	
	//获取托运列表     
	public static String actionTrackList(String status, String searchItem, int page){
		String msgString = "";
		List<NameValuePair> params = getParams(ACTION_TRACKLIST);
		params.add(new BasicNameValuePair("page", page + ""));
		// The page size is fixed at 20, so page 2 covers the 21st to the 40th entries if the
		// server counts pages from 1.
		params.add(new BasicNameValuePair("limit", "20"));
		// status and searchItem must not be null, because equals is called on them; an empty
		// string leaves that key out of the request entirely.
		if(!status.equals("")){
			params.add(new BasicNameValuePair("status", status));
		}
		if(!searchItem.equals("")){
			params.add(new BasicNameValuePair("searchItem", searchItem));
		}
		UploadData uploaddata = new UploadData("https://www.freight-app.example" + SUFFIXINTERFACE_TRACK, params);
		uploaddata.Post();
		msgString = uploaddata.getReponse();
		 if(params != null)
			 params.clear();
		 return msgString;
	}
	
	//邀请车主
	public static String actionInviteTrack(String object){
		String msgString = "";
		List<NameValuePair> params = getParams(ACTION_INVITETRACK);
		params.add(new BasicNameValuePair("jsonObject", object));
		UploadData uploaddata = new UploadData("https://www.freight-app.example" + SUFFIXINTERFACE_TRACK, params);
		uploaddata.Post();
		msgString = uploaddata.getReponse();
		 if(params != null)
			 params.clear();
		 return msgString;
	}
	
	//车主获取运输列表
	public static String actionTrackList4Driver(String status, String searchItem, int page){
		String msgString = "";
		List<NameValuePair> params = getParams(ACTION_TRACKLIST4DRIVER);
		params.add(new BasicNameValuePair("page", page + ""));
		params.add(new BasicNameValuePair("limit", "20"));
		// The parameters are built exactly as in actionTrackList, and the only difference is the
		// action name taken from ACTION_TRACKLIST4DRIVER.
		if(!status.equals("")){
			params.add(new BasicNameValuePair("status", status));
		}
		if(!searchItem.equals("")){
			params.add(new BasicNameValuePair("searchItem", searchItem));
		}
		UploadData uploaddata = new UploadData("https://www.freight-app.example" + SUFFIXINTERFACE_TRACK, params);
		uploaddata.Post();
		msgString = uploaddata.getReponse();
		 if(params != null)
			 params.clear();
		 return msgString;
	}
	
	//车主接受托运    
	public static String actionAccept(String trackid, String driverid){
		String msgString = "";
		List<NameValuePair> params = getParams(ACTION_ACCEPT);
		// actionAccept, actionRefuse and actionApply4Ending send the same two keys, trackid and
		// driverid, and differ only in the action name.
		params.add(new BasicNameValuePair("trackid", trackid));
		params.add(new BasicNameValuePair("driverid", driverid));
		UploadData uploaddata = new UploadData("https://www.freight-app.example" + SUFFIXINTERFACE_TRACK, params);
		uploaddata.Post();
		msgString = uploaddata.getReponse();
		 if(params != null)
			 params.clear();
		 return msgString;
	}
	
	//车主拒绝托运
	public static String actionRefuse(String trackid, String driverid){
		String msgString = "";
		List<NameValuePair> params = getParams(ACTION_REFUSE);
		params.add(new BasicNameValuePair("trackid", trackid));
		params.add(new BasicNameValuePair("driverid", driverid));
		UploadData uploaddata = new UploadData("https://www.freight-app.example" + SUFFIXINTERFACE_TRACK, params);
		uploaddata.Post();
		msgString = uploaddata.getReponse();
		 if(params != null)
			 params.clear();
		 return msgString;
	}
	//申请结束托运    
	public static String actionApply4Ending(String trackid, String driverid){
		String msgString = "";
		List<NameValuePair> params = getParams(ACTION_APPLY4ENDING);
		params.add(new BasicNameValuePair("trackid", trackid));
		params.add(new BasicNameValuePair("driverid", driverid));
		UploadData uploaddata = new UploadData("https://www.freight-app.example" + SUFFIXINTERFACE_TRACK, params);
		uploaddata.Post();
		msgString = uploaddata.getReponse();
		 if(params != null)
			 params.clear();
		 return msgString;
	}
	
	//获取运输地理位置      
	public static String actionLocationList(String trackNo, String createTime){
		String msgString = "";
		List<NameValuePair> params = getParams(ACTION_LOCATIONLIST);
		params.add(new BasicNameValuePair("trackNo", trackNo));
		// Unlike the list methods above, this check also tolerates a null createTime; null or
		// empty leaves createTime out, so only trackNo is sent.
		if(createTime != null && !createTime.equals(""))
			params.add(new BasicNameValuePair("createTime", createTime));
		UploadData uploaddata = new UploadData("https://www.freight-app.example" + SUFFIXINTERFACE_TRACK, params);
		// setTimeout is given 1800 here, while actionUploadLocation passes 2 * 60 * 1000 = 120000,
		// and every other method keeps UploadData's default.
		uploaddata.setTimeout(1800);
		uploaddata.Post();
		msgString = uploaddata.getReponse();
		 if(params != null)
			 params.clear();
		 return msgString;
	}
	
	//上传地理位置        
	public static String actionUploadLocation(String jsonObject){
		String msgString = "";
		List<NameValuePair> params = getParams(ACTION_UPLOADLOCATION);
		params.add(new BasicNameValuePair("jsonObject", jsonObject));
		UploadData uploaddata = new UploadData("https://www.freight-app.example" + SUFFIXINTERFACE_TRACK, params);
		// The timeout must be set before Post, since the request is made inside Post.
		uploaddata.setTimeout(2 * 60 * 1000);
		uploaddata.Post();
		msgString = uploaddata.getReponse();
		
		// The log write is wrapped so that any exception from formatting or saving is only
		// printed; the list is still cleared and the response still returned.
		try {
			// Each entry begins with CRLF and a timestamp in yyyy-MM-dd HH:mm:ss form, followed by
			// a label, the uploaded JSON and the server's response text, so one upload and its
			// reply sit together in the log.
			String savestr = "\r\n" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + ":\r\n上传地理位置---" + jsonObject + "----------\r\n返回值:" + msgString;
			MapApplication.saveToSDCard(savestr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		 if(params != null)
			 params.clear();
		 return msgString;
	}
	
	//货物中转取消中转
	public static String actionTransport(String object){
		String msgString = "";
		List<NameValuePair> params = getParams(ACTION_TRANSPORT);
		// actionTransport, actionShare and actionAddreceipts follow the same single-jsonObject
		// pattern as actionLaunch2Track, differing only in the action name.
		params.add(new BasicNameValuePair("jsonObject", object));
		UploadData uploaddata = new UploadData("https://www.freight-app.example" + SUFFIXINTERFACE_TRACK, params);
		uploaddata.Post();
		msgString = uploaddata.getReponse();
		 if(params != null)
			 params.clear();
		 return msgString;
	}

	//共享    
	public static String actionShare(String object){
		String msgString = "";
		List<NameValuePair> params = getParams(ACTION_SHARE);
		params.add(new BasicNameValuePair("jsonObject", object));
		UploadData uploaddata = new UploadData("https://www.freight-app.example" + SUFFIXINTERFACE_TRACK, params);
		uploaddata.Post();
		msgString = uploaddata.getReponse();
		 if(params != null)
			 params.clear();
		 return msgString;
	}
	
	//结束  
	public static String actionEnd(String[] object){
		String msgString = "";
		List<NameValuePair> params = getParams(ACTION_END);
		// Every element is sent under the same key, so {"A", "B"} becomes two trackNos pairs in
		// that order. An empty array sends only what getParams provided, and a null array throws
		// before any request is made.
		for(String str : object){
			params.add(new BasicNameValuePair("trackNos", str));
		}
		UploadData uploaddata = new UploadData("https://www.freight-app.example" + SUFFIXINTERFACE_TRACK, params);
		uploaddata.Post();
		msgString = uploaddata.getReponse();
		 if(params != null)
			 params.clear();
		 return msgString;
	}
	
	//是否有发货订单没有操作 
	public static String actionHavetrack(){
		String msgString = "";
		// Nothing beyond getParams' list is sent, so the answer depends only on what that list
		// carries.
		List<NameValuePair> params = getParams(ACTION_HAVETRACK);
		UploadData uploaddata = new UploadData("https://www.freight-app.example" + SUFFIXINTERFACE_TRACK, params);
		uploaddata.Post();
		msgString = uploaddata.getReponse();
		 if(params != null)
			 params.clear();
		 return msgString;
	}
	
	//上传回单
	public static String actionAddreceipts(String object){
		String msgString = "";
		List<NameValuePair> params = getParams(ACTION_ADDRECEIPTS);
		// The receipt data arrives as one pre-serialized JSON string, in the same way as the other
		// jsonObject actions.
		params.add(new BasicNameValuePair("jsonObject", object));
		UploadData uploaddata = new UploadData("https://www.freight-app.example" + SUFFIXINTERFACE_TRACK, params);
		uploaddata.Post();
		msgString = uploaddata.getReponse();
		 if(params != null)
			 params.clear();
		 return msgString;
	}
	
	//获取回单列表
	public static String actionGetReceipts(String trackNo){
		String msgString = "";
		List<NameValuePair> params = getParams(ACTION_LISTRECEIPT);
		// Receipts are looked up by trackNo, the same key actionTrackDetail and actionLocationList
		// use.
		params.add(new BasicNameValuePair("trackNo", trackNo));
		UploadData uploaddata = new UploadData("https://www.freight-app.example" + SUFFIXINTERFACE_TRACK, params);
		uploaddata.Post();
		msgString = uploaddata.getReponse();
		 if(params != null)
			 params.clear();
		 return msgString;
	}
	
	//获取货主列表
	public static String actionGetCargoOwners(){
		String msgString = "";
		List<NameValuePair> params = getParams(ACTION_GETCARGOOWNERS);
		// The page is always "1", so repeated calls request the same first page and no later one.
		params.add(new BasicNameValuePair("page", "1"));
		UploadData uploaddata = new UploadData("https://www.freight-app.example" + SUFFIXINTERFACE_TRACK, params);
		uploaddata.Post();
		msgString = uploaddata.getReponse();
		 if(params != null)
			 params.clear();
		 return msgString;
	}
	
	//获取订单详情
	public static String actionTrackDetail(String trackNo){
		String msgString = "";
		List<NameValuePair> params = getParams(ACTION_TRACKDETAIL);
		params.add(new BasicNameValuePair("trackNo", trackNo));
		UploadData uploaddata = new UploadData("https://www.freight-app.example" + SUFFIXINTERFACE_TRACK, params);
		uploaddata.Post();
		msgString = uploaddata.getReponse();
		 if(params != null)
			 params.clear();
		 return msgString;
	}
	
	//获取重传的单号
	public static String actionRetransmission(ShowActivity.ReceiptsInfo2 trackReceipt){
		String msgString = "";
		List<NameValuePair> params = getParams(ACTION_RETRANSMISSION);
		// All four values are read from the ReceiptsInfo2 object, so trackReceipt must not be
		// null.
		params.add(new BasicNameValuePair("trackNo", trackReceipt.getTrackNo()));
		params.add(new BasicNameValuePair("imageid", trackReceipt.getImageid()));
		// The + "" turns whatever the getter returns into its string form before it is stored as a
		// pair value.
		params.add(new BasicNameValuePair("receiptid", trackReceipt.getReceiptid() + ""));
		params.add(new BasicNameValuePair("type", trackReceipt.getType() + ""));
		UploadData uploaddata = new UploadData("https://www.freight-app.example" + SUFFIXINTERFACE_TRACK, params);
		uploaddata.Post();
		msgString = uploaddata.getReponse();
		 if(params != null)
			 params.clear();
		 return msgString;
	}
	
	//设置重传的单号
	public static String actionSetRetransmission(String receiptid){
		String msgString = "";
		List<NameValuePair> params = getParams(ACTION_SETRETRANSMISSION);
		// receiptid is sent exactly as given; it is the same key that actionRetransmission fills
		// from getReceiptid.
		params.add(new BasicNameValuePair("receiptid", receiptid));
		UploadData uploaddata = new UploadData("https://www.freight-app.example" + SUFFIXINTERFACE_TRACK, params);
		uploaddata.Post();
		msgString = uploaddata.getReponse();
		 if(params != null)
			 params.clear();
		 return msgString;
	}

	//重置托运
	public static String actionTrackRansmission(String trackid){
		String msgString = "";
		List<NameValuePair> params = getParams(ACTION_TRACKRANSMISSION);
		// Only trackid is sent, and the action name is the "resetTrack" value held in
		// ACTION_TRACKRANSMISSION.
		params.add(new BasicNameValuePair("trackid", trackid));
		UploadData uploaddata = new UploadData("https://www.freight-app.example" + SUFFIXINTERFACE_TRACK, params);
		uploaddata.Post();
		msgString = uploaddata.getReponse();
		 if(params != null)
			 params.clear();
		 return msgString;
	}
	
}
