/*
 * Synchronous form POST that keeps the reply as text. A caller builds it with a URL and
 * parameters, optionally sets a custom entity, calls Post on a worker thread, and then reads
 * getReponse. While Post runs, the instance sits in the static uploadlist, so another thread can
 * find it and call overReponse to abort it.
 */
package com.calrefen.pinhuo.request;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

/***
 * 此类为表单提交的POST类（与DownloadFile相同的方式），返回服务器响应的文本
 * 
 */
public class UploadData {
	/** 正在进行的请求，进度框取消时逐个中止（界面线程遍历，工作线程增删） */
	public static List<UploadData> uploadlist = new CopyOnWriteArrayList<UploadData>();

	/** 参数列表 */
	private List<NameValuePair> params = null;

	/** 代替表单的请求体（如图片上传），为null时提交params */
	private HttpEntity entity = null;

	/** 返回结果 */
	private String reponse = "";

	/** 请求URL */
	private String url = "";

	/** 超时（毫秒） */
	private int timeout = 120000;

	/** HttpPost对象 */
	private volatile HttpPost request = null;

	/***
	 * @param url
	 *            ，请求路径url地址
	 * @param params
	 *            ，请求参数列表
	 */
	public UploadData(String url, List<NameValuePair> params) {
		this.url = url;
		this.params = params;
	}

	/** 设置连接与读取的超时（毫秒） */
	public void setTimeout(int timeout) {
		// Applied to both the connect and the read timeout, so it must be set before Post.
		this.timeout = timeout;
	}

	/**
	 * Package-private, so only request classes in this package can replace the form body.
	 */
	void setEntity(HttpEntity entity) {
		this.entity = entity;
	}

	/***
	 * POST请求（同步），结果由getReponse取得
	 */
	public void Post() {
		// Registered before the request exists, so an abort in this short window finds request
		// still null and does nothing.
		uploadlist.add(this);
		HttpClient httpclient = new DefaultHttpClient();
		try {
			request = new HttpPost(url);
			// A custom entity takes priority. Otherwise params are URL-encoded as UTF-8 at this
			// point, so they must be complete before Post.
			request.setEntity(entity != null ? entity : new UrlEncodedFormEntity(params, "UTF-8"));
			httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, timeout);
			httpclient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, timeout);
			HttpResponse response = httpclient.execute(request);
			int code = response.getStatusLine().getStatusCode();
			// Status 404 gives "-404", and 200 with a body gives the body text. Any other status
			// gives "". Any exception, including an abort or a timeout, gives "-1000".
			if (code == 404) {
				reponse = "-404";
			} else if (code == org.apache.http.HttpStatus.SC_OK && response.getEntity() != null) {
				reponse = EntityUtils.toString(response.getEntity(), "UTF-8");
			} else {
				reponse = "";
			}
		} catch (Exception e) {
			e.printStackTrace();
			reponse = "-1000";
		} finally {
			// Runs on every outcome, so the list holds only requests still in flight and each
			// client's connections are released.
			httpclient.getConnectionManager().shutdown();
			uploadlist.remove(this);
		}
	}

	/***
	 * 获取返回结果，为-404时表示网页不存在，为-1000时表示网络错误或超时
	 */
	public String getReponse() {
		return this.reponse;
	}

	/***
	 * 中止尚未结束的请求
	 */
	public void overReponse() {
		// Aborting makes execute in Post throw, and Post then reports "-1000".
		if (request != null && !request.isAborted())
			request.abort();
	}
}
