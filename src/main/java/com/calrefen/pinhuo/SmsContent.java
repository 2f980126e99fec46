/*
 * On any change it is notified of, reads the body of the newest inbox message. It then writes the
 * first standalone run of 4 to 6 digits into codeEt.
 */
package com.calrefen.pinhuo;

import android.app.Activity;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 短信监听：收到新短信时取收件箱最新一条，把其中的验证码（单独的4到6位数字）填进输入框
 */
public class SmsContent extends ContentObserver {
	private Activity activity;
	private EditText codeEt;

	public SmsContent(Activity activity, Handler handler, EditText codeEt) {
		super(handler);
		this.activity = activity;
		this.codeEt = codeEt;
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		Cursor cursor = null;
		try {
			cursor = activity.getContentResolver().query(Uri.parse("content://sms/inbox"),
					new String[] { "body" }, null, null, "date desc");
			if (cursor != null && cursor.moveToFirst()) {
				// The lookarounds reject digits inside longer numbers. In "code 12345678" nothing
				// matches; in "code 1234." it finds "1234".
				Matcher m = Pattern.compile("(?<!\\d)\\d{4,6}(?!\\d)").matcher(cursor.getString(0));
				if (m.find()) {
					codeEt.setText(m.group());
				}
			}
		} catch (Exception e) {
			// 没有读短信的权限时不填
		} finally {
			if (cursor != null) cursor.close();
		}
	}
}
