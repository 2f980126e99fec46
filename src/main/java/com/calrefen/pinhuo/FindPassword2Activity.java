/*
 * Lets the user set a new login password. The next button validates the entry on the main thread.
 * A background thread then sends the new password for MapApplication.username while the inherited
 * handler shows progress. On success, runnableHandler shows a confirmation and closes the screen.
 */
package com.calrefen.pinhuo;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ScrollView;
import android.widget.Toast;

import com.calrefen.pinhuo.request.UserServlet;
import com.calrefen.pinhuo.utils.NetworkCheck;
import com.calrefen.pinhuo.view.ClearEditText;

//设置新的登录密码
public class FindPassword2Activity extends BaseActivity {
	ScrollView scrollView;
	ClearEditText pswEt;
	CheckBox checkbox2;
	Button nextBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_findpassword2);
		initView();

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == nextBtn) {
			if (validate()) {
				new Thread(runnableXiugai).start();
			}
		} else if(v.getId()==R.id.backBtn){
			finish();
		}
	}

	// 初始化
	public void initView() {

		pswEt = (ClearEditText) findViewById(R.id.input_psw_et);
		checkbox2 = (CheckBox) findViewById(R.id.checkbox2);
		// Ticking the box shows the password as plain text; unticking masks it again.
		checkbox2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					pswEt.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				} else
					pswEt.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}
		});

		nextBtn = (Button) findViewById(R.id.nextBtn);
		scrollView = (ScrollView) findViewById(R.id.scrollView);

		findViewById(R.id.backBtn).setOnClickListener(this);
		nextBtn.setOnClickListener(this);
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean validate() {
		boolean result = false;

		if (pswEt.getText().toString().equals("")) {
			scrollView.scrollTo(0, 0);
			Animation shake = AnimationUtils.loadAnimation(FindPassword2Activity.this,
					R.anim.shake);
			pswEt.startAnimation(shake);
			pswEt.requestFocus();
		} else if (pswEt.getText().toString().length() >= 6
				&& pswEt.getText().toString().length() <= 20) {
			result = true;
		} else {
			scrollView.scrollTo(0, 0);
			Toast.makeText(FindPassword2Activity.this,
					"密码格式错误，由6-20位数字和字母组成", 3000).show();
		}

		return result;
	}
	/** 修改密码
	 * 
	 */
	private Runnable runnableXiugai = new Runnable() {

		@Override
		public void run() {
			if (NetworkCheck.IsHaveInternet(FindPassword2Activity.this)) {
				// PROGRESSMSG is set before the start message so that the dialog started next can
				// show this text.
				PROGRESSMSG = "正在修改密码，请稍等...";
				handler_qingfeng.sendEmptyMessage(PROGRESSSTART_HANDLER);
				String response = UserServlet.actionSetNewPassword(MapApplication.username,
						pswEt.getText().toString());
				// The progress end is posted on both paths, so the dialog opened above is closed
				// whether or not the request succeeded; on success the success message is queued
				// first.
				if (checkResponse(response)) {
					runnableHandler.sendEmptyMessage(2);
					handler_qingfeng.sendEmptyMessage(PROGRESSEND_HANDLER);
				} else {
					handler_qingfeng.sendEmptyMessage(PROGRESSEND_HANDLER);
				}
			} else {
				handler_qingfeng.sendEmptyMessage(NONETWORK_HANDLER);
			}
		}
	};

	// 处理消息就在这个Handler
	private Handler runnableHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				// 成功修改
				case 2:
					Toast.makeText(FindPassword2Activity.this, "已修改成功！",
							2000).show();
					finish();// 关闭当前的界面
					break;
				}
			} catch (Exception e) {
			}
		}
	};

}
