/*
 * Success screen whose next button routes by the laizi intent extra. A value of 0, which is also
 * the default when the extra is missing, opens SjrzActivity, and 1 starts an intent aimed at the
 * QyrzFragment class. Both buttons register this activity as their click listener, and onClick
 * branches on the id of the clicked view.
 */
package com.calrefen.pinhuo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class SzcgActivity extends BaseActivity {
	@ViewInject(R.id.btn_xiayibu)
	private Button btn_xyb;
	@ViewInject(R.id.btn_tiaoguo)
	private Button btn_tg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_shezhichenggong);
		ViewUtils.inject(this);
		initView();
	}

	private void initView() {
		btn_xyb.setOnClickListener(this);
		btn_tg.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_xiayibu:
			switch (getIntent().getIntExtra("laizi", 0)) {//默认的是司机
			case 0://0表示认证是来自司机
				Intent intent = new Intent(this, SjrzActivity.class);
				startActivity(intent);
				break;
			case 1://1跳转企业认证页面
				Intent intent2 = new Intent(this, QyrzFragment.class);
				startActivity(intent2);
			default:
				break;
			}
			break;
		default:
			break;
		}
	}
}
