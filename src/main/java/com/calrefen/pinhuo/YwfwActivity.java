/*
 * Business scope screen where the carrier ticks which kinds of cargo they carry. The next button
 * opens SzcgActivity with the extra "laizi" set to 1, but only after validate finds at least one
 * of the five checkboxes ticked; otherwise the options layout shakes. The back button finishes the
 * screen. The ticked choices are not put into the intent.
 */
package com.calrefen.pinhuo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 业务范围
 */
public class YwfwActivity extends BaseActivity {
	/** 返回 */
	@ViewInject(R.id.backBtn)
	private ImageButton ib_back;
	/** 下一步 */
	@ViewInject(R.id.btn_xiayibu)
	private Button btn_xyb;
	/** 选项布局 */
	@ViewInject(R.id.linear_keyaohuang)
	private LinearLayout ll_kyh;
	/** 危化货 */
	@ViewInject(R.id.cb_weihuayunshu)
	private CheckBox cb_whys;
	/** 普货 */
	@ViewInject(R.id.cb_puhuoyunshu)
	private CheckBox cb_phys;
	/** 冷藏货 */
	@ViewInject(R.id.cb_lencangyunshu)
	private CheckBox cb_lcys;
	/** 即刻货 */
	@ViewInject(R.id.cb_jikayunshu)
	private CheckBox cb_jkys;
	/** 白卡（电子运单）货 */
	@ViewInject(R.id.cb_baikayunshu)
	private CheckBox cb_bkys;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_yewufanwei);
		ViewUtils.inject(this);
		initView();
	}

	private void initView() {
		ib_back.setOnClickListener(this);
		btn_xyb.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn:// 返回
			finish();
			break;
		case R.id.btn_xiayibu:
			if (validate()) {
				Intent intent = new Intent(YwfwActivity.this, SzcgActivity.class);
				// The value 1 in "laizi" is passed on for the next screen to read.
				intent.putExtra("laizi", 1);
				startActivity(intent);
			} else {
				// 未选择任何业务时抖动提示
				Animation shake = AnimationUtils.loadAnimation(YwfwActivity.this, R.anim.shake);
				ll_kyh.startAnimation(shake);
			}
			break;
		}
	}

	CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			switch (buttonView.getId()) {
			case R.id.cb_weihuayunshu:

				break;
			case R.id.cb_puhuoyunshu:

				break;
			case R.id.cb_lencangyunshu:

				break;
			case R.id.cb_jikayunshu:

				break;
			case R.id.cb_baikayunshu:

				break;
			}
		}
	};

	@Override
	public boolean validate() {
		// Any one ticked box out of the five is enough to pass; with none ticked the caller shakes
		// the options layout.
		if (cb_phys.isChecked() || cb_whys.isChecked() || cb_lcys.isChecked() || cb_jkys.isChecked() || cb_bkys.isChecked()) {
			return true;
		} else {
			return false;
		}
	}

}
