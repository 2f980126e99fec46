/*
 * Base for the request classes, supplying a fresh parameter list on every call so that concurrent
 * requests never share one.
 */
package com.calrefen.pinhuo.request;

import com.calrefen.pinhuo.MapApplication;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/** 各接口类的基类：生成每次请求的参数列表（每次一个新的列表，调用者用后会clear） */
public class SimpleServlet
{
	/** 登录前的请求（验证码、找回密码）：空列表，action等由调用者添加 */
	public static List<NameValuePair> getParams()
	{
		return new ArrayList<NameValuePair>();
	}

	/** action 加上当前用户的账号（手机号）和密码，服务器据此验证 */
	public static List<NameValuePair> getParams(String action)
	{
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("action", action));
		// Read from MapApplication each time a list is built, so a request sends whatever these
		// fields hold at that moment.
		params.add(new BasicNameValuePair("username", MapApplication.username));
		params.add(new BasicNameValuePair("password", MapApplication.password));
		return params;
	}
}
