/*
 * Uploads an image as a Base64 form field through UploadData, optionally reporting progress. The
 * file is read fully into memory, encoded, and added to the authenticated parameter list. That
 * list is wrapped in an entity that writes in 8 KB chunks and posts a Handler message after each
 * chunk. The reply text is returned as UploadData gives it.
 */
package com.calrefen.pinhuo.request;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.message.BasicNameValuePair;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;

/** 图片上传（下载用DownloadFile：action=download, fileid） */
public class ImageServlet extends SimpleServlet
{
	public static final String SUFFIXINTERFACE_IMAGE = "/interfaces/image";
	public final static String ACTION_UPLOAD = "upload";
	public final static String ACTION_DOWNLOAD = "download";

	/***
	 * 上传图片
	 * 
	 * @return 服务器响应：{"success":true,"returnValue":{"fileid":"..."}}，或错误编号
	 */
	public static String uploadFile(File file)
	{
		return uploadFile(file, null);
	}

	/***
	 * 上传图片，handler收到进度消息（Bundle中 position 已发送字节数、total 总字节数）
	 */
	public static String uploadFile(File file, final Handler handler)
	{
		List<NameValuePair> params = getParams(ACTION_UPLOAD);
		UploadData uploaddata = new UploadData("https://www.freight-service.example" + SUFFIXINTERFACE_IMAGE, params);
		try {
			// The length is cast to int, so sizes beyond the int range do not fit. readFully
			// throws if the file turns out shorter than this length.
			byte[] bytes = new byte[(int) file.length()];
			DataInputStream in = new DataInputStream(new FileInputStream(file));
			in.readFully(bytes);
			in.close();
			// 图片以Base64放在表单字段file中
			params.add(new BasicNameValuePair("file", Base64.encodeToString(bytes, Base64.NO_WRAP)));
			// Setting the entity makes Post send this body instead of building its own form from
			// params; params still holds the same fields plus file.
			uploaddata.setEntity(new HttpEntityWrapper(new UrlEncodedFormEntity(params, "UTF-8")) {
				@Override
				public void writeTo(OutputStream out) throws IOException {
					InputStream content = getContent();
					// total is the length of the encoded form, not of the file. A 3000-byte image
					// becomes 4000 Base64 characters, and URL encoding of '+', '/' and '=' adds
					// more.
					int total = (int) getContentLength();
					int position = 0;
					byte[] buffer = new byte[8192];
					int tem = 0;
					while ((tem = content.read(buffer)) != -1) {
						out.write(buffer, 0, tem);
						position += tem;
						if (handler != null) {
							Message msg = handler.obtainMessage();
							Bundle b = new Bundle();
							b.putInt("position", position);
							b.putInt("total", total);
							msg.setData(b);
							handler.sendMessage(msg);
						}
					}
					out.flush();
				}
			});
		} catch (IOException e) {
			e.printStackTrace();
			// A read failure returns the same "-1000" that UploadData uses for network errors, so
			// callers need only one check.
			return "-1000";
		}
		uploaddata.Post();
		String msgString = uploaddata.getReponse();
		params.clear();
		return msgString;
	}
}
