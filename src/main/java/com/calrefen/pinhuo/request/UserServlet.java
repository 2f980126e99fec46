/*
 * Static helpers that call the user endpoint of a remote freight service: each method collects
 * name/value pairs, posts them and returns the raw response text without parsing it. Every method
 * takes the same path. It gets a parameter list (usually from the inherited getParams, given an
 * ACTION_ constant) and appends its own fields. It then builds an UploadData for the base address
 * plus SUFFIXINTERFACE_USER, calls Post, reads getReponse and clears the list. No state is kept
 * between calls, and since all requests share one address, the action constants are what set the
 * calls apart in this code.
 */
package com.calrefen.pinhuo.request;

import com.calrefen.pinhuo.enumtype.UserType;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Has no instance members; every method is static and depends on the inherited getParams for its
 * starting list, so the class is used without being constructed.
 */
public class UserServlet extends SimpleServlet
{
	/**
	 * Appended to the literal base address in every method, so all actions post to the same
	 * endpoint; changing this constant moves every call at once, while the base address is
	 * repeated in each method and must be changed in each.
	 */
	public static final String SUFFIXINTERFACE_USER = "/interfaces/user";
	
	public final static String ACTION_LOGIN="login";
	/**
	 * Takes no arguments, so the request carries only what getParams returns for ACTION_LOGIN; the
	 * caller receives the unparsed response string.
	 */
	public static String actionLogin()
	{
		List<NameValuePair> params = getParams(ACTION_LOGIN);
		UploadData uploaddata = new UploadData("https://www.freight-service.example"+SUFFIXINTERFACE_USER,params); 
		// getReponse is read only after Post has been called on the same UploadData, an order
		// every method in this class keeps.
		uploaddata.Post();
		String msgString = uploaddata.getReponse();
		// The list is cleared only after the response has been read, so the request is built from
		// the full set of pairs.
		if (params!=null) {
			params.clear();
		}
		return msgString;
	}
	
	public final static String ACTION_REGISTER="register";
	/**
	 * Same shape as actionLogin: no arguments, and the request holds only the getParams list for
	 * ACTION_REGISTER.
	 */
	public static String actionRegister()
	{
		List<NameValuePair> params = getParams(ACTION_REGISTER);
		UploadData uploaddata = new UploadData("https://www.freight-service.example"+SUFFIXINTERFACE_USER,params); 
		uploaddata.Post();
		String msgString = uploaddata.getReponse();
		if (params!=null) {
			params.clear();
		}
		return msgString;
	}

	public final static String ACTION_GETVALIDATEBYMOBILENUMBER="getValidateByMobileNumber";
	public static String actionGetValidateByMobileNumber(String mobileNumber)
	{
		// Uses the no-argument getParams and adds the action pair itself, after mobileNumber,
		// instead of passing the action name to getParams.
		List<NameValuePair> params = getParams();
		params.add(new BasicNameValuePair("mobileNumber", mobileNumber));
		params.add(new BasicNameValuePair("action", ACTION_GETVALIDATEBYMOBILENUMBER));
		UploadData uploaddata = new UploadData("https://www.freight-service.example"+SUFFIXINTERFACE_USER,params); 
		uploaddata.Post();
		String msgString = uploaddata.getReponse();
		if (params!=null) {
			params.clear();
		}
		return msgString;
	}

	public final static String ACTION_GETCODEBYPHONE="getCodeByPhone";
	/**
	 * Built the same way as actionGetValidateByMobileNumber, with mobileNumber first and the
	 * action pair appended explicitly last.
	 */
	public static String actionGetCodeByPhone(String mobileNumber)
	{
		List<NameValuePair> params = getParams();
		params.add(new BasicNameValuePair("mobileNumber", mobileNumber));
		params.add(new BasicNameValuePair("action", ACTION_GETCODEBYPHONE));
		UploadData uploaddata = new UploadData("https://www.freight-service.example"+SUFFIXINTERFACE_USER,params); 
		uploaddata.Post();
		String msgString = uploaddata.getReponse();
		if (params!=null) {
			params.clear();
		}
		return msgString;
	}

	public final static String ACTION_VALIDATECODE="validateCode";
	/**
	 * Sends mobileNumber, code and the action pair, in that order, on top of the no-argument
	 * getParams list.
	 */
	public static String actionValidateCode(String mobileNumber,String code)
	{
		List<NameValuePair> params = getParams();
		params.add(new BasicNameValuePair("mobileNumber", mobileNumber));
		params.add(new BasicNameValuePair("code", code));
		params.add(new BasicNameValuePair("action", ACTION_VALIDATECODE));
		UploadData uploaddata = new UploadData("https://www.freight-service.example"+SUFFIXINTERFACE_USER,params); 
		uploaddata.Post();
		String msgString = uploaddata.getReponse();
		if (params!=null) {
			params.clear();
		}
		return msgString;
	}

	public final static String ACTION_SETNEWPASSWORD="setNewPassword";
	/**
	 * The password is sent exactly as passed; this method does no transformation of it before
	 * posting.
	 */
	public static String actionSetNewPassword(String mobileNumber,String password)
	{
		List<NameValuePair> params = getParams();
		params.add(new BasicNameValuePair("mobileNumber", mobileNumber));
		params.add(new BasicNameValuePair("password", password));
		params.add(new BasicNameValuePair("action", ACTION_SETNEWPASSWORD));
		UploadData uploaddata = new UploadData("https://www.freight-service.example"+SUFFIXINTERFACE_USER,params); 
		uploaddata.Post();
		String msgString = uploaddata.getReponse();
		if (params!=null) {
			params.clear();
		}
		return msgString;
	}

	public final static String ACTION_UPDATEINFO="updateInfo";
	/**
	 * Every field is optional: an empty string leaves its pair out, so only supplied values are
	 * sent. For example, passing "" for everything except gender "1" and name "abc" yields the
	 * getParams list plus just gender and name, in the parameter order of the method. A null
	 * argument is not treated as empty: calling equals on it throws NullPointerException before
	 * any request is made.
	 */
	public static String actionUpdateInfo(String mobileNumber,String gender,String birthday,String companyName,String avatar, String address, String regionid, String fromRegionid, String toRegionid, String type, String length,String contact,String phoneNumber,String name)
	{
		List<NameValuePair> params = getParams(ACTION_UPDATEINFO);
		if (!mobileNumber.equals("")) {
			params.add(new BasicNameValuePair("mobileNumber", mobileNumber));
		}
		if (!gender.equals("")) {
			params.add(new BasicNameValuePair("gender", gender));
		}
		if (!birthday.equals("")) {
			params.add(new BasicNameValuePair("birthday", birthday));
		}
		if (!companyName.equals("")) {
			params.add(new BasicNameValuePair("companyName", companyName));
		}
		if (!avatar.equals("")) {
			params.add(new BasicNameValuePair("avatar", avatar));
		}
		if (!address.equals("")) {
			params.add(new BasicNameValuePair("address", address));
		}
		if (!regionid.equals("")) {
			params.add(new BasicNameValuePair("regionid", regionid));
		}
		if (!fromRegionid.equals("")) {
			params.add(new BasicNameValuePair("fromRegionid", fromRegionid));
		}
		if (!toRegionid.equals("")) {
			params.add(new BasicNameValuePair("toRegionid", toRegionid));
		}
		if (!type.equals("")) {
			params.add(new BasicNameValuePair("type", type));
		}
		if (!length.equals("")) {
			params.add(new BasicNameValuePair("length", length));
		}
		if (!contact.equals("")) {
			params.add(new BasicNameValuePair("contact", contact));
		}
		if (!phoneNumber.equals("")) {
			params.add(new BasicNameValuePair("phoneNumber", phoneNumber));
		}
		if (!name.equals("")) {
			params.add(new BasicNameValuePair("name", name));
		}
		
		UploadData uploaddata = new UploadData("https://www.freight-service.example"+SUFFIXINTERFACE_USER,params); 
		uploaddata.Post();
		String msgString = uploaddata.getReponse();
		if (params!=null) {
			params.clear();
		}
		return msgString;
	}
	
	public final static String ACTION_SUPPLYINFO="supplyInfo";
	/**
	 * fromRegionid, toRegionid and usertype are always sent; length and type are added only when
	 * usertype equals the value of UserType.siji, so for any other user type those two arguments
	 * are ignored. A null usertype throws at the equals call.
	 */
	public static String actionSupplyInfo(String fromRegionid,String toRegionid,String type,String length,String usertype)
	{
		List<NameValuePair> params = getParams(ACTION_SUPPLYINFO);
		params.add(new BasicNameValuePair("fromRegionid", fromRegionid));
		params.add(new BasicNameValuePair("toRegionid", toRegionid));
		if (usertype.equals(UserType.siji.getValue())) {
			params.add(new BasicNameValuePair("length", length));
			params.add(new BasicNameValuePair("type", type));
		}
		// Appended after the conditional block, so usertype is the last pair whichever branch ran.
		params.add(new BasicNameValuePair("usertype", usertype));
		
		UploadData uploaddata = new UploadData("https://www.freight-service.example"+SUFFIXINTERFACE_USER,params);
		uploaddata.Post();
		String msgString = uploaddata.getReponse();
		if (params!=null) {
			params.clear();
		}
		return msgString;
	}
	
	public final static String ACTION_CREDENTIALWITHDRIVER="credentialWithDriver";
	/**
	 * address and regionid are the only optional fields, dropped when empty; name, plateNumber,
	 * idNumber, licenseType, imageid and credentialType are always added as given, even if empty.
	 */
	public static String actionCredentialWithDriver(String name,String plateNumber,String idNumber,String licenseType,String address,
			String regionid,String imageid,String credentialType)
	{
		List<NameValuePair> params = getParams(ACTION_CREDENTIALWITHDRIVER);
		params.add(new BasicNameValuePair("name", name));
		params.add(new BasicNameValuePair("plateNumber", plateNumber));
		params.add(new BasicNameValuePair("idNumber", idNumber));
		params.add(new BasicNameValuePair("licenseType", licenseType));
		if (!address.equals("")) {
			params.add(new BasicNameValuePair("address", address));
		}
		if (!regionid.equals("")) {
			params.add(new BasicNameValuePair("regionid", regionid));
		}
		params.add(new BasicNameValuePair("imageid", imageid));
		params.add(new BasicNameValuePair("credentialType", credentialType));
		
		UploadData uploaddata = new UploadData("https://www.freight-service.example"+SUFFIXINTERFACE_USER,params); 
		uploaddata.Post();
		String msgString = uploaddata.getReponse();
		if (params!=null) {
			params.clear();
		}
		return msgString;
	}
	
	public final static String ACTION_CREDENTIALWITHLINE="credentialWithLine";
	/**
	 * Unlike actionCredentialWithDriver, all seven fields are sent unconditionally, including
	 * address and regionid, so an empty string reaches the server as an empty value.
	 */
	public static String actionCredentialWithLine(String companyName,String regionid,String address,String contact,String phoneNumber,
			String imageid,String credentialType)
	{
		List<NameValuePair> params = getParams(ACTION_CREDENTIALWITHLINE);
		params.add(new BasicNameValuePair("companyName", companyName));
		params.add(new BasicNameValuePair("regionid", regionid));
		params.add(new BasicNameValuePair("address", address));
		params.add(new BasicNameValuePair("contact", contact));
		params.add(new BasicNameValuePair("phoneNumber", phoneNumber));
		params.add(new BasicNameValuePair("imageid", imageid));
		params.add(new BasicNameValuePair("credentialType", credentialType));
		
		UploadData uploaddata = new UploadData("https://www.freight-service.example"+SUFFIXINTERFACE_USER,params); 
		uploaddata.Post();
		String msgString = uploaddata.getReponse();
		if (params!=null) {
			params.clear();
		}
		return msgString;
	}
	
	public final static String ACTION_ADDLINE="addLine";
	/**
	 * Sends only the region pair; actionUpdateLine and actionDeleteLine instead identify a line
	 * through their lineid argument.
	 */
	public static String actionaddLine(String fromRegionid,String toRegionid)
	{
		List<NameValuePair> params = getParams(ACTION_ADDLINE);
		params.add(new BasicNameValuePair("fromRegionid", fromRegionid));
		params.add(new BasicNameValuePair("toRegionid", toRegionid));
		
		UploadData uploaddata = new UploadData("https://www.freight-service.example"+SUFFIXINTERFACE_USER,params); 
		uploaddata.Post();
		String msgString = uploaddata.getReponse();
		if (params!=null) {
			params.clear();
		}
		return msgString;
	}
	
	public final static String ACTION_UPDATELINE="updateLine";
	/**
	 * lineid is added first, then the new fromRegionid and toRegionid; none are checked for
	 * emptiness.
	 */
	public static String actionUpdateLine(String lineid,String fromRegionid,String toRegionid)
	{
		List<NameValuePair> params = getParams(ACTION_UPDATELINE);
		params.add(new BasicNameValuePair("lineid", lineid));
		params.add(new BasicNameValuePair("fromRegionid", fromRegionid));
		params.add(new BasicNameValuePair("toRegionid", toRegionid));
		
		UploadData uploaddata = new UploadData("https://www.freight-service.example"+SUFFIXINTERFACE_USER,params); 
		uploaddata.Post();
		String msgString = uploaddata.getReponse();
		if (params!=null) {
			params.clear();
		}
		return msgString;
	}

	public final static String ACTION_DELETELINE="deleteLine";
	/**
	 * The line is identified solely by lineid, sent as the only pair beyond the getParams list.
	 */
	public static String actionDeleteLine(String lineid)
	{
		List<NameValuePair> params = getParams(ACTION_DELETELINE);
		params.add(new BasicNameValuePair("lineid", lineid));
		
		UploadData uploaddata = new UploadData("https://www.freight-service.example"+SUFFIXINTERFACE_USER,params); 
		uploaddata.Post();
		String msgString = uploaddata.getReponse();
		if (params!=null) {
			params.clear();
		}
		return msgString;
	}
	
	public final static String ACTION_ADDUSERCARD="addUserCard";
	/**
	 * All five card fields are sent unconditionally and in a fixed order, with no local checks on
	 * cardNumber or type.
	 */
	public static String actionAddUserCard(String bankCode,String bankAddress,String cardNumber,String type,String name)
	{
		List<NameValuePair> params = getParams(ACTION_ADDUSERCARD);
		params.add(new BasicNameValuePair("bankCode", bankCode));
		params.add(new BasicNameValuePair("bankAddress", bankAddress));
		params.add(new BasicNameValuePair("cardNumber", cardNumber));
		params.add(new BasicNameValuePair("type", type));
		params.add(new BasicNameValuePair("name", name));
		
		UploadData uploaddata = new UploadData("https://www.freight-service.example"+SUFFIXINTERFACE_USER,params); 
		uploaddata.Post();
		String msgString = uploaddata.getReponse();
		if (params!=null) {
			params.clear();
		}
		return msgString;
	}
	
	public final static String ACTION_UPDATEUSERCARD="updateUserCard";
	/**
	 * Sends the same five pairs as actionAddUserCard, then oldCardNumber last, so both card
	 * numbers travel in one request.
	 */
	public static String actionUpdateUserCard(String bankCode,String bankAddress,String cardNumber,String type,String name,String oldCardNumber)
	{
		List<NameValuePair> params = getParams(ACTION_UPDATEUSERCARD);
		params.add(new BasicNameValuePair("bankCode", bankCode));
		params.add(new BasicNameValuePair("bankAddress", bankAddress));
		params.add(new BasicNameValuePair("cardNumber", cardNumber));
		params.add(new BasicNameValuePair("type", type));
		params.add(new BasicNameValuePair("name", name));
		params.add(new BasicNameValuePair("oldCardNumber", oldCardNumber));
		
		UploadData uploaddata = new UploadData("https://www.freight-service.example"+SUFFIXINTERFACE_USER,params); 
		uploaddata.Post();
		String msgString = uploaddata.getReponse();
		if (params!=null) {
			params.clear();
		}
		return msgString;
	}
	
	public final static String ACTION_DELETEUSERCARD="deleteUserCard";
	/**
	 * Only cardNumber is added, so the card is chosen by that value alone.
	 */
	public static String actionDeleteUserCard(String cardNumber)
	{
		List<NameValuePair> params = getParams(ACTION_DELETEUSERCARD);
		params.add(new BasicNameValuePair("cardNumber", cardNumber));
		
		UploadData uploaddata = new UploadData("https://www.freight-service.example"+SUFFIXINTERFACE_USER,params); 
		uploaddata.Post();
		String msgString = uploaddata.getReponse();
		if (params!=null) {
			params.clear();
		}
		return msgString;
	}

	public final static String ACTION_LISTUSERCARD="listUserCard";
	/**
	 * Adds nothing beyond the getParams list for ACTION_LISTUSERCARD; the card list comes back as
	 * the raw response string.
	 */
	public static String actionListUserCard()
	{
		List<NameValuePair> params = getParams(ACTION_LISTUSERCARD);
		
		UploadData uploaddata = new UploadData("https://www.freight-service.example"+SUFFIXINTERFACE_USER,params); 
		uploaddata.Post();
		String msgString = uploaddata.getReponse();
		if (params!=null) {
			params.clear();
		}
		return msgString;
	}

	public final static String ACTION_UPDATENAMEANDCOMPANYNAME="updateNameAndCompanyName";
	/**
	 * Both values are sent unconditionally, unlike actionUpdateInfo, which skips empty ones; an
	 * empty name here is posted as an empty value.
	 */
	public static String actionUpdateNameAndCompanyName(String name,String companyName)
	{
		List<NameValuePair> params = getParams(ACTION_UPDATENAMEANDCOMPANYNAME);
		params.add(new BasicNameValuePair("name", name));
		params.add(new BasicNameValuePair("companyName", companyName));
		
		UploadData uploaddata = new UploadData("https://www.freight-service.example"+SUFFIXINTERFACE_USER,params);
		uploaddata.Post();
		String msgString = uploaddata.getReponse();
		if (params!=null) {
			params.clear();
		}
		return msgString;
	}
	
	public final static String ACTION_WHETHERUPDATENAME="whetherUpdateName";
	/**
	 * Adds no fields; the returned string is the server's unparsed answer for
	 * ACTION_WHETHERUPDATENAME.
	 */
	public static String actionWhetherUpdateName()
	{
		List<NameValuePair> params = getParams(ACTION_WHETHERUPDATENAME);
		
		UploadData uploaddata = new UploadData("https://www.freight-service.example"+SUFFIXINTERFACE_USER,params);
		uploaddata.Post();
		String msgString = uploaddata.getReponse();
		if (params!=null) {
			params.clear();
		}
		return msgString;
	}
	
	public final static String ACTION_SETTING="setting";
	/**
	 * Sends a single content pair; it differs from actionAddfeedback only in the action name given
	 * to getParams.
	 */
	public static String actionSetting(String content)
	{
		List<NameValuePair> params = getParams(ACTION_SETTING);
		params.add(new BasicNameValuePair("content", content));
		
		UploadData uploaddata = new UploadData("https://www.freight-service.example"+SUFFIXINTERFACE_USER,params);
		uploaddata.Post();
		String msgString = uploaddata.getReponse();
		if (params!=null) {
			params.clear();
		}
		return msgString;
	}
	
	public final static String ACTION_ADDFEEDBACK="addFeedBack";
	/**
	 * Same single content pair as actionSetting, under ACTION_ADDFEEDBACK.
	 */
	public static String actionAddfeedback(String content)
	{
		List<NameValuePair> params = getParams(ACTION_ADDFEEDBACK);
		params.add(new BasicNameValuePair("content", content));
		
		UploadData uploaddata = new UploadData("https://www.freight-service.example"+SUFFIXINTERFACE_USER,params);
		uploaddata.Post();
		String msgString = uploaddata.getReponse();
		if (params!=null) {
			params.clear();
		}
		return msgString;
	}
	
	public final static String ACTION_GETFEEDANSWER="getFeedAnswer";
	/**
	 * page is an int turned into text by concatenation with "", so 3 becomes "3" and a negative
	 * value such as -1 is sent as "-1" unchanged.
	 */
	public static String actionGetFeedAnswer(int page)
	{
		List<NameValuePair> params = getParams(ACTION_GETFEEDANSWER);
		params.add(new BasicNameValuePair("page", page+""));
		
		UploadData uploaddata = new UploadData("https://www.freight-service.example"+SUFFIXINTERFACE_USER,params);
		uploaddata.Post();
		String msgString = uploaddata.getReponse();
		if (params!=null) {
			params.clear();
		}
		return msgString;
	}
	
	public final static String ACTION_GETMESSAGES="getMessages";
	/**
	 * page and type arrive as strings and are sent as given, unlike actionGetFeedAnswer, which
	 * takes page as an int.
	 */
	public static String actionGetMessages(String page,String type)
	{
		List<NameValuePair> params = getParams(ACTION_GETMESSAGES);
		params.add(new BasicNameValuePair("page", page));
		params.add(new BasicNameValuePair("type", type));
		
		UploadData uploaddata = new UploadData("https://www.freight-service.example"+SUFFIXINTERFACE_USER,params);
		uploaddata.Post();
		String msgString = uploaddata.getReponse();
		if (params!=null) {
			params.clear();
		}
		return msgString;
	}
	
	public final static String ACTION_READMESSAGE="readMessage";
	/**
	 * The message is identified only by userMessageid, the one pair added to the getParams list.
	 */
	public static String actionReadMessage(String userMessageid)
	{
		List<NameValuePair> params = getParams(ACTION_READMESSAGE);
		params.add(new BasicNameValuePair("userMessageid", userMessageid));
		
		UploadData uploaddata = new UploadData("https://www.freight-service.example"+SUFFIXINTERFACE_USER,params);
		uploaddata.Post();
		String msgString = uploaddata.getReponse();
		if (params!=null) {
			params.clear();
		}
		return msgString;
	}
	
	/**
	 * The constant name and its value differ; the value "latestVersion" is what goes into the
	 * action pair.
	 */
	public final static String ACTION_BANBENGENXIN="latestVersion";
	/**
	 * Builds a fresh ArrayList instead of calling getParams, so the request holds exactly three
	 * pairs, action, version and type, and none of the entries getParams would contribute; it
	 * therefore does not depend on the state behind getParams.
	 */
	public static String actionBanBenGenXin(String version,String type)
	{
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("action", ACTION_BANBENGENXIN));
		params.add(new BasicNameValuePair("version", version));
		params.add(new BasicNameValuePair("type", type));
		
		UploadData uploaddata = new UploadData("https://www.freight-service.example"+SUFFIXINTERFACE_USER,params);
		uploaddata.Post();
		String msgString = uploaddata.getReponse();
		if (params!=null) {
			params.clear();
		}
		return msgString;
	}
}
