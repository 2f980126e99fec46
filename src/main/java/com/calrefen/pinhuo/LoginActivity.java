/*
 * Signs the user in. A tap on the login button validates the fields, stores them in MapApplication
 * and runs runnableLogin on a new thread. onCreate runs the same runnable at once when both stored
 * values are non-empty. On success the user and its settings are saved to the local database, the
 * user becomes MapApplication.userinfo, and MainActivity replaces this screen.
 */
package com.calrefen.pinhuo;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.calrefen.pinhuo.bean.SettingInfo;
import com.calrefen.pinhuo.bean.UserInfo;
import com.calrefen.pinhuo.datamanage.MyApplication;
import com.calrefen.pinhuo.request.UserServlet;
import com.calrefen.pinhuo.utils.JsonUtils;
import com.calrefen.pinhuo.utils.NetworkCheck;

/**
 * 登录：启动界面，保存过账号密码时自动登录
 */
public class LoginActivity extends BaseActivity {

	@ViewInject(R.id.input_phone_et)
	EditText userNameEt;
	@ViewInject(R.id.input_psw_et)
	EditText passwordEt;
	@ViewInject(R.id.btn_login)
	Button loginBtn;
	@ViewInject(R.id.forget_psw)
	TextView forgetTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_login);
		ViewUtils.inject(this);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		MyApplication.screenW = dm.widthPixels;
		MyApplication.screenH = dm.heightPixels;
		loginBtn.setOnClickListener(this);
		forgetTv.setOnClickListener(this);
		// 保存过账号密码，自动登录
		if (!MapApplication.username.equals("") && !MapApplication.password.equals("")) {
			// On this automatic path the fields are only filled for display; validate() is not
			// called.
			userNameEt.setText(MapApplication.username);
			passwordEt.setText(MapApplication.password);
			new Thread(runnableLogin).start();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == loginBtn) {
			if (validate()) {
				// actionLogin takes no arguments, so the values are stored before the thread
				// starts. Only the user name is trimmed; spaces in the password are kept.
				MapApplication.username = userNameEt.getText().toString().trim();
				MapApplication.password = passwordEt.getText().toString();
				new Thread(runnableLogin).start();
			}
		} else if (v == forgetTv) {
			// 忘记密码
			startActivity(new Intent(this, FindPasswordActivity.class));
		}
	}

	@Override
	public boolean validate() {
		// Checks the phone field first, then the password. Only the first empty field gets the
		// toast, shake and focus.
		EditText empty = null;
		if (userNameEt.getText().toString().trim().equals("")) {
			empty = userNameEt;
			Toast.makeText(this, "请输入手机号码", Toast.LENGTH_SHORT).show();
		} else if (passwordEt.getText().toString().equals("")) {
			empty = passwordEt;
			Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
		}
		if (empty != null) {
			empty.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
			empty.requestFocus();
			return false;
		}
		return true;
	}

	private Runnable runnableLogin = new Runnable() {
		@Override
		public void run() {
			if (NetworkCheck.IsHaveInternet(LoginActivity.this)) {
				PROGRESSMSG = "正在登录，请稍等...";
				handler_qingfeng.sendEmptyMessage(PROGRESSSTART_HANDLER);
				String response = UserServlet.actionLogin();
				handler_qingfeng.sendEmptyMessage(PROGRESSEND_HANDLER);
				if (checkResponse(response)) {
					UserInfo bean = JsonUtils.jsonObject(UserInfo.class, response);
					try {
						// A save failure is only logged, and login still proceeds.
						MapApplication.db.saveOrUpdate(bean);
					} catch (Exception e) {e.printStackTrace();
					}
					// With no settings from the server, a type "1" row with no content is saved
					// for the user. MainActivity looks up exactly this userid and type "1" pair.
					if (bean.getSettings() != null && bean.getSettings().size() > 0) {
						for (SettingInfo settinginfo : bean.getSettings()) {
							// Each setting is stamped with the user's id before saving, because
							// later lookups key on userid.
							settinginfo.setUserid(bean.getUserid());
							try {
								MapApplication.db.saveOrUpdate(settinginfo);
							} catch (DbException e) {e.printStackTrace();
							}
						}
					} else {
						SettingInfo settinginfo = new SettingInfo();
						settinginfo.setType("1");
						settinginfo.setUserid(bean.getUserid());
						try {
							MapApplication.db.saveOrUpdate(settinginfo);
						} catch (DbException e) {}
					}
					// Set before MainActivity starts, since its onCreate reads
					// userinfo.getUserid().
					MapApplication.userinfo = bean;
					MapApplication.getInstance().setdata();
					startActivity(new Intent(LoginActivity.this, MainActivity.class));
					finish();
				}
			} else {
				handler_qingfeng.sendEmptyMessage(NONETWORK_HANDLER);
			}
		}
	};
}
