/*
 * Lets the user enter a name and a company, checks the name on the UI thread, then sends both to
 * the server on a background thread. On success it copies both values into
 * MapApplication.userinfo, opens FaHuoShouYeActivity when the "tag" extra equals
 * "TcphMainActivity" and CreateGoodsTrackActivity otherwise, and closes itself. Progress, end and
 * no-network states are signalled by sending message codes to handler_qingfeng.
 */
package com.calrefen.pinhuo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ScrollView;

import com.calrefen.pinhuo.request.UserServlet;
import com.calrefen.pinhuo.utils.NetworkCheck;
import com.calrefen.pinhuo.utils.StringUtil;
import com.calrefen.pinhuo.view.ClearEditText;

/**
 * 更新名字和公司的界面
 */
public class UpdateNameOrCompanyActivity extends BaseActivity {
	ClearEditText nameEt, companyEt;
	CheckBox checkBox;
	Button nextBtn;
	ScrollView scrollView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_updatenameorcompany);
		initView();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// The update thread starts only when validate returns true; otherwise the shake animation
		// on the name field is the only feedback.
		if (v == nextBtn) {
			if (validate()) {
				new Thread(runnableUpdateNameAndCompanyName).start();

			}

		} else if (v.getId() == R.id.backBtn) {
			this.finish();
		}
	}

	public void initView() {

		nameEt = (ClearEditText) findViewById(R.id.et_name);
		companyEt = (ClearEditText) findViewById(R.id.et_company);
		checkBox = (CheckBox) findViewById(R.id.checkBox);
		nextBtn = (Button) findViewById(R.id.nextBtn);
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		findViewById(R.id.backBtn).setOnClickListener(this);
		nextBtn.setOnClickListener(this);
	}

	private Runnable runnableUpdateNameAndCompanyName = new Runnable() {// 更新名字和公司的线程
		public void run() {
			// Without a connection no request is made and only the no-network message is sent.
			if (NetworkCheck.IsHaveInternet(UpdateNameOrCompanyActivity.this)) {
				PROGRESSMSG = "正在更新信息，请稍等...";
				handler_qingfeng.sendEmptyMessage(PROGRESSSTART_HANDLER);
				String response = UserServlet.actionUpdateNameAndCompanyName(nameEt.getText().toString(), companyEt.getText().toString());
				// MapApplication.userinfo changes only when checkResponse accepts the reply; on
				// failure the progress indicator ends and the form stays open for another try.
				if (checkResponse(response)) {
					MapApplication.userinfo.setCompanyName(companyEt.getText().toString());
					MapApplication.userinfo.setName(nameEt.getText().toString());
					handler_qingfeng.sendEmptyMessage(PROGRESSEND_HANDLER);
					//从TcphMainActivity进入时跳到发货首页
					if (getIntent().getStringExtra("tag")!=null&&getIntent().getStringExtra("tag").equals("TcphMainActivity")) {
						Intent intent = new Intent(UpdateNameOrCompanyActivity.this, FaHuoShouYeActivity.class);
						UpdateNameOrCompanyActivity.this.startActivity(intent);
					}else{
						Intent intent = new Intent(UpdateNameOrCompanyActivity.this, CreateGoodsTrackActivity.class);
						UpdateNameOrCompanyActivity.this.startActivity(intent);
					}					
					// Finishing after starting the next screen means pressing back there does not
					// return to this form.
					finish();
				} else {
					handler_qingfeng.sendEmptyMessage(PROGRESSEND_HANDLER);

				}

			} else {
				handler_qingfeng.sendEmptyMessage(NONETWORK_HANDLER);
			}

		}
	};

	@Override
	public boolean validate() {
		// Only the name field is checked, and the company may be empty. The trimmed name must be
		// non-empty, pass StringUtil.isChineseOrEnglish and have at least 2 characters. For
		// example, "A" fails the length check, while "  Li " trims to "Li" and passes if
		// isChineseOrEnglish accepts it.
		boolean done = false;
		if (nameEt.getText().toString().trim().equals("")) {
			Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
			nameEt.startAnimation(shake);
		} else if (!StringUtil.isChineseOrEnglish(nameEt.getText().toString().trim())) {
			Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
			nameEt.startAnimation(shake);
		} else if (nameEt.getText().toString().trim().length() < 2) {
			Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
			nameEt.startAnimation(shake);
		} else {
			done = true;
		}

		return done;
	}
}
