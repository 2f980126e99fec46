/*
 * Shows how many friends were chosen for a targeted post, taken from the "index" extra, and lets
 * the user go back.
 */
package com.calrefen.pinhuo;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

//发   送  界面
public class FaSongActivity extends BaseActivity {

	//返回
	@ViewInject(R.id.backBtn)
	private ImageButton ib_back;
	//内容
	@ViewInject(R.id.tv_fasongneirong)
	private TextView tv_fsnr;
	//下一步
	@ViewInject(R.id.btn_xiayibu)
	private Button btn_xyb;
	
	private int index;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_fasong);
		ViewUtils.inject(this);
		initView();
	}
	
	private void initView() {
		ib_back.setOnClickListener(this);
		btn_xyb.setOnClickListener(this);
		// Without an "index" extra the count defaults to -1, and the text then shows -1 friends.
		index = getIntent().getIntExtra("index", -1);
		tv_fsnr.setText("您选择了"+index+"个好友进行指定发布.");
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.backBtn:
			finish();
			break;
		}
	}
}
