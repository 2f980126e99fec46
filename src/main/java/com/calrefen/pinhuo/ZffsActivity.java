/*
 * Records the chosen payment type on the shared ThxxActivity.addCargoInfo draft, then opens
 * TcphCargoDetails. If earlier steps left the draft's cargo info null, it is created here, so this
 * step works whatever screens came before.
 */
package com.calrefen.pinhuo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.calrefen.pinhuo.bean.tcph.TcphCargoInfo;

/**
 * 支付方式（发货第4步）：担保支付 payType "1"，线下支付 "2"，记入 ThxxActivity.addCargoInfo，
 * 下一步到发货详情预览（TcphCargoDetails）。这里不付款。
 */
public class ZffsActivity extends BaseActivity {

	@ViewInject(R.id.rb_danbaozhifu)
	private RadioButton rb_dbzf; // 担保支付
	@ViewInject(R.id.btn_xiayibu)
	private Button btn_xyb; // 下一步

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_zhifufangshi);
		ViewUtils.inject(this);
		btn_xyb.setOnClickListener(this);
		findViewById(R.id.backBtn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn:
			finish();
			break;
		case R.id.btn_xiayibu:
			TcphCargoInfo tci = ThxxActivity.addCargoInfo.getCargoInfo();
			if (tci == null) {
				tci = new TcphCargoInfo();
				ThxxActivity.addCargoInfo.setCargoInfo(tci);
			}
			// Any state other than the guarantee button being checked, including no selection,
			// stores "2".
			tci.setPayType(rb_dbzf.isChecked() ? "1" : "2");
			startActivity(new Intent(this, TcphCargoDetails.class));
			break;
		}
	}
}
