/*
 * Sends a form-encoded POST and, on a 200 reply, streams the body into a file the caller supplies.
 * Post builds the request, hands it to connServerForResult, and stores the outcome code in reponse
 * for getReponse; the request is kept in a field so overReponse can abort it.
 */
package com.calrefen.pinhuo.request;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/***
 * 此类为文件下载的POST类，将服务器返回的数据流写入文件
 * 
 */
public class DownloadFile {
	/** 参数列表 */
	private List<NameValuePair> params = null;

	/** 返回结果 */
	private String reponse = "";

	/** 下载文件流 */
	private File file = null;

	/** 请求URL */
	private String url = "";

	/** HttpPost对象 */
	private HttpPost request = null;

	/***
	 * 文件下载构造方法
	 * 
	 * @param params
	 *            ，请求参数列表
	 * @param file
	 *            ，	下载文件流
	 * @param url
	 *            ，请求路径url地址
	 */
	public DownloadFile(String url, List<NameValuePair> params, File file) {
		this.params = params;
		this.file = file;
		this.url = url;
	}

	/***
	 * POST请求
	 */
	public void Post() {
		System.out.println("服务器开始请求时的url---" + url);
		System.out.println("服务器开始请求时的参数列表---" + params);
		try {
			request = new HttpPost(url);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		HttpParams httpParameters = new BasicHttpParams();
		/*
		 * 对参数进行编码。
		 */
		try {
			// Parameters are URL-encoded as UTF-8. The 120-second timeouts are set on the request
			// itself, separately from the 10-second ones set on the client.
			request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpConnectionParams.setConnectionTimeout(httpParameters, 120000);
			HttpConnectionParams.setSoTimeout(httpParameters, 120000);
			request.setParams(httpParameters);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			reponse = "-1000";
		}
		reponse = connServerForResult(request);
		// This clears the caller's own list and drops the reference, so the list cannot be reused
		// after Post, and a second Post on the same instance finds params null.
		params.clear();
		params = null;
		System.out.println("服务器响应值为---" + reponse);
	}

	/***
	 * 执行下载操作
	 * 
	 * @param httpRequest
	 *            ，封装请求数据的POST对象
	 * @return ，返回服务器响应值reponse,为0时表示下载成功,为-404时表示网页不存在,为-1000时表示网络错误
	 */
	private String connServerForResult(HttpPost httpRequest) {
		try {
			HttpClient httpclient = new DefaultHttpClient();
			httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000); 
			httpclient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000); 
			HttpResponse response = httpclient.execute(httpRequest);
			// 判断网页是否存在
			if (response.getStatusLine().getStatusCode() == 404) {
				return "-404";
			}
			if (response.getStatusLine().getStatusCode() == org.apache.http.HttpStatus.SC_OK) {
				InputStream in = response.getEntity().getContent();
				// A directory at the target path is deleted first so that FileOutputStream can
				// open a regular file there; File.delete only succeeds on an empty directory.
				if (file.exists() && file.isDirectory()) {
					file.delete();
				}
				FileOutputStream fileout = new FileOutputStream(file);
				// Copies in 1024-byte chunks until read returns -1, writing only the bytes
				// actually read; for example, a 2500-byte body is written as 1024, 1024 and 452.
				byte buffer[] = new byte[1024];
				int tem = 0;
				while ((tem = in.read(buffer)) != -1) {
					fileout.write(buffer, 0, tem);
					fileout.flush();
				}
				in.close();
				fileout.close();
				return "0";
			}
		} catch (Exception E) {
			E.printStackTrace();
			return "-1000";
		}
		return "";
	}

	/***
	 * 获取返回结果
	 * 
	 * @return ，返回服务器响应值reponse
	 */
	public String getReponse() {
		return this.reponse;
	}

	/***
	 * 中止尚未结束的请求
	 */
	public void overReponse() {
		if (request != null && !request.isAborted())
			request.abort();
	}
}
