/*
 * Shows a confirmation screen whose button opens YhsyActivity and whose hint text gets one span
 * recolored orange, from its first "4" through its last "0".
 */
package com.calrefen.pinhuo;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class RzcgActivity extends BaseActivity{

	@ViewInject(R.id.btn_xiayibu)
	private Button btn_xyb;
	@ViewInject(R.id.tv_tishi)
	private TextView tv_ts;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_renzhengchenggong);
		ViewUtils.inject(this);
		initView();
	}

	private void initView() {
		btn_xyb.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The "laizi" extra defaults to 0 when absent; both 0 and 1 start YhsyActivity,
				// and any other value makes the click do nothing.
				switch(getIntent().getIntExtra("laizi", 0)){
				case 0:
					Intent i = new Intent(RzcgActivity.this,YhsyActivity.class);
					startActivity(i);
					break;
				case 1:
					Intent i2 = new Intent(RzcgActivity.this,YhsyActivity.class);
					startActivity(i2);
					break;
				}
			}
		});
		
		// The span covers the first "4" up to and including the last "0". For example, in "call
		// 400-123-4560" it runs from index 5 to index 17, so "400-123-4560" turns orange. The hint
		// text must contain a "4" before its last "0", or setSpan gets an invalid range.
		SpannableString msp = new SpannableString(tv_ts.getText().toString()); 
		msp.setSpan(new ForegroundColorSpan(0xFFFF5400), 	
		tv_ts.getText().toString().indexOf("4"),
		tv_ts.getText().toString().lastIndexOf("0") + 1,  					
		Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

	tv_ts.setText(msp);
	}
}
