/*
 * Shows a form for the publisher's contact name and company profile, whose next button opens
 * ThxxActivity.
 */
package com.calrefen.pinhuo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

//发  布  人 信  息
public class FbrxxActivity extends BaseActivity {

	//联系人
	@ViewInject(R.id.et_lianxiren)
	private EditText et_lxr;
	//公司简介
	@ViewInject(R.id.et_gongsijianjie)
	private EditText et_gsjj;
	//下一   步
	@ViewInject(R.id.btn_xiayibu)
	private Button btn_xyb;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_faburen);
		// ViewUtils.inject must run after setContentView, since the annotated fields are looked up
		// in the layout that was just set.
		ViewUtils.inject(this);
		initView();
	}
	private void initView() {
		btn_xyb.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch(v.getId()){
		case R.id.btn_xiayibu:
			intent = new Intent(this,ThxxActivity.class);
			startActivity(intent);
			break;
		}
	}
}
