package com.calrefen.pinhuo;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.calrefen.pinhuo.datamanage.MyApplication;

public class GuanYuActivity extends BaseActivity {
	@ViewInject(R.id.yyyy)
	TextView yyyy;
	@ViewInject(R.id.imageView1)
	ImageView imageView1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_guanyuwm);
		ViewUtils.inject(this);

		initView();
	}

	private void initView() {
		yyyy.setText("@Acme Widgets Inc."
				+ "All Rights Reserved");
		// For example, a screenW of 1080 gives a 540 by 540 logo; the 20 top margin is in pixels,
		// since LayoutParams take raw pixels.
		LinearLayout.LayoutParams params_imageView1 = new LinearLayout.LayoutParams(
				MyApplication.screenW / 2, MyApplication.screenW / 2);
		params_imageView1.topMargin = 20;
		imageView1.setLayoutParams(params_imageView1);

		findViewById(R.id.backBtn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						GuanYuActivity.this.finish();
					}
				});
	}
}
