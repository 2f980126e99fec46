/*
 * Runs a form to add or edit an inviter (type "1") or a sharer (type "2") by name and phone. The
 * title is chosen from the type and from whether a bundle "b" was passed. That bundle also
 * prefills the fields. On keep, validate runs, and if it passes the name and phone are returned
 * with RESULT_OK.
 */
package com.calrefen.pinhuo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.calrefen.pinhuo.utils.StringUtil;
import com.calrefen.pinhuo.view.ClearEditText;

public class AddShareOrInviteActivity extends BaseActivity {
	@ViewInject(R.id.backBtn)
	public ImageButton backBtn;
	@ViewInject(R.id.btn_keep)
	public Button btn_keep;

	@ViewInject(R.id.et_name)
	private ClearEditText et_name;
	@ViewInject(R.id.et_phone)
	private ClearEditText et_phone;
	/**
	 * Non-null means an existing entry is being edited, which changes the title and prefills the
	 * fields.
	 */
	Bundle bundle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.a_addshareorinvite);
		bundle = getIntent().getBundleExtra("b");
		String type = getIntent().getStringExtra("type");
		// The type extra must be present. Values other than "1" and "2" leave the layout's own
		// title.
		if (type.equals("1")) {
			if (bundle == null) {
				((TextView) findViewById(R.id.tv_title)).setText("添加邀请人");
			} else {
				((TextView) findViewById(R.id.tv_title)).setText("修改邀请人");
			}
		} else if (type.equals("2")) {
			if (bundle == null) {
				((TextView) findViewById(R.id.tv_title)).setText("添加共享人");
			} else {
				((TextView) findViewById(R.id.tv_title)).setText("修改共享人");
			}
		}

		ViewUtils.inject(this);

		initView();
		initData();
	}

	private void initData() {
		// Only values present in the bundle are copied, so a missing one leaves its field empty.
		if (bundle != null) {
			if (bundle.getString("phone") != null)
				et_phone.setText(bundle.getString("phone"));
			if (bundle.getString("name") != null)
				et_name.setText(bundle.getString("name"));
		}

	}

	private void initView() {
		btn_keep.setOnClickListener(this);
		backBtn.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == backBtn) {
			finish();
		} else if (v == btn_keep) {
			if (validate()) {
				Intent data = new Intent();
				data.putExtra("name", et_name.getText().toString());
				data.putExtra("phone", et_phone.getText().toString());
				setResult(RESULT_OK, data);
				finish();
			}
		}
	}

	@Override
	public boolean validate() {
		boolean valid = false;
		// Checks run in order: name present, Chinese or English, at least two characters; then
		// phone present, a valid cellphone, and not equal to MapApplication.username. The first
		// failure stops and returns false.
		if (et_name.getText().toString().trim().equals("")) {
			Animation shake = AnimationUtils.loadAnimation(
					AddShareOrInviteActivity.this, R.anim.shake);
			et_name.startAnimation(shake);
		} else if (!StringUtil.isChineseOrEnglish(et_name.getText().toString()
				.trim())) {

			Toast.makeText(AddShareOrInviteActivity.this, "姓名必须是中文或英文", 2000)
					.show();
		} else if ((et_name.getText().toString().length() < 2)) {
			Toast.makeText(AddShareOrInviteActivity.this, "名字为2到20位", 2000)
					.show();
		} else if (et_phone.getText().toString().trim().equals("")) {
			Animation shake = AnimationUtils.loadAnimation(
					AddShareOrInviteActivity.this, R.anim.shake);
			et_phone.startAnimation(shake);
		} else if (!StringUtil.isCellphone(et_phone.getText().toString().trim())) {
			Toast.makeText(AddShareOrInviteActivity.this, "请填写正确的手机号！", 2000)
					.show();
		} else if (et_phone.getText().toString().trim()
				.equals(MapApplication.username)) {
			// The message wording depends on the type, matching the title chosen in onCreate.
			String type = getIntent().getStringExtra("type");
			if (type.equals("1")) {
				Toast.makeText(AddShareOrInviteActivity.this, "不能邀请自己！", 2000)
						.show();
			} else if (type.equals("2")) {
				Toast.makeText(AddShareOrInviteActivity.this, "不能共享自己！", 2000)
						.show();
			}
		} else {
			valid = true;
		}
		return valid;
	}
}
