/*
 * Collects a vehicle type and a vehicle length from bottom pop-up lists and saves them to the
 * user's profile. The shared id field records which text view was tapped. getList reads it to fill
 * the pop-up from the matching enum's names, and itemClickListener reads it to choose which text
 * view receives the picked item, so it must be set before the pop-up is built. The next button
 * turns both chosen names back into enum values, sends them on a background thread, and opens
 * SzcgActivity when the reply is accepted.
 */
package com.calrefen.pinhuo;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.calrefen.pinhuo.enumtype.tcph.CheChang;
import com.calrefen.pinhuo.enumtype.tcph.CheLiangLeiXing;
import com.calrefen.pinhuo.request.UserServlet;
import com.calrefen.pinhuo.utils.NetworkCheck;
import com.calrefen.pinhuo.view.IosPopupWindow;

import java.util.ArrayList;

public class WdclActivity extends BaseActivity {
	@ViewInject(R.id.backBtn)
	private ImageButton ib_back;
	@ViewInject(R.id.tv_cheliangleixing)
	private TextView tv_cllx;
	@ViewInject(R.id.tv_chechang)
	private TextView tv_cc;
	@ViewInject(R.id.btn_xiayibu)
	private Button btn_xyb;
	private IosPopupWindow popupWindow;
	/**
	 * View id of the last tapped selector, either tv_cheliangleixing or tv_chechang. It stays zero
	 * until one is tapped, and getList then returns an empty list.
	 */
	private int id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_wodecheliang);
		// Fills the @ViewInject fields, so it must run after setContentView and before initView
		// uses them.
		ViewUtils.inject(this);
		initView();
	}

	private void initView() {
		ib_back.setOnClickListener(this);
		tv_cllx.setOnClickListener(this);
		tv_cc.setOnClickListener(this);
		btn_xyb.setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn:
			// 返回
			finish();
			break;
		case R.id.tv_cheliangleixing:
			// 车辆类型
			id = v.getId();
			// id is assigned just before this, because getList reads it to decide which enum to
			// list.
			popupWindow = new IosPopupWindow(WdclActivity.this, itemClickListener, getList());
			popupWindow.showAtLocation(findViewById(R.id.parent), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.tv_chechang:
			// 车长
			id = v.getId();
			popupWindow = new IosPopupWindow(WdclActivity.this, itemClickListener, getList());
			popupWindow.showAtLocation(findViewById(R.id.parent), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.btn_xiayibu:
			//下一步：车辆类型、车长都选了才保存，没选的抖动
			if (tv_cllx.getText().toString().equals("")) {
				tv_cllx.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
			} else if (tv_cc.getText().toString().equals("")) {
				tv_cc.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
			} else {
				new Thread(runnableUpdateInfo).start();
			}
			break;

		default:
			break;
		}
	}

	private ArrayList<String> getList() {
		ArrayList<String> list = new ArrayList<String>();
		// For a tap on tv_chechang the list holds each CheChang name in declaration order, and the
		// pop-up shows them in that order.
		switch (id) {
		case R.id.tv_cheliangleixing:
			for (CheLiangLeiXing cheLiangLeiXing : CheLiangLeiXing.values()) {
				list.add(cheLiangLeiXing.getName());
			}
			break;
		case R.id.tv_chechang:
			for (CheChang cheChang : CheChang.values()) {
				list.add(cheChang.getName());
			}
			break;

		default:
			break;
		}
		return list;
	}

	/** 把车辆类型、车长（枚举的值）存进资料，成功后到设置成功 */
	private Runnable runnableUpdateInfo = new Runnable() {
		@Override
		public void run() {
			if (NetworkCheck.IsHaveInternet(WdclActivity.this)) {
				handler_qingfeng.sendEmptyMessage(PROGRESSSTART_HANDLER);
				// Every other profile field is sent as an empty string. The displayed names are
				// mapped back through the enums' getValue, and the type's value is concatenated
				// with "" to make a String.
				String response = UserServlet.actionUpdateInfo("", "", "", "", "", "", "", "", "",
						"" + CheLiangLeiXing.getValue(tv_cllx.getText().toString()),
						CheChang.getValue(tv_cc.getText().toString()), "", "", "");
				// Progress ends before the reply is checked, so it is dismissed on both success
				// and failure; a failure leaves the user on this screen.
				handler_qingfeng.sendEmptyMessage(PROGRESSEND_HANDLER);
				if (checkResponse(response)) {
					Intent intent = new Intent(WdclActivity.this, SzcgActivity.class);
					startActivity(intent);
				}
			} else {
				handler_qingfeng.sendEmptyMessage(NONETWORK_HANDLER);
			}
		}
	};

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The field is qualified because the id parameter of onItemClick shadows it.
			switch (WdclActivity.this.id) {
			case R.id.tv_cheliangleixing:
				tv_cllx.setText(parent.getItemAtPosition(position).toString());
				break;
			case R.id.tv_chechang:
				tv_cc.setText(parent.getItemAtPosition(position).toString());
				break;
			default:
				break;
			}
			// The pop-up closes after any pick, and a new one is created on the next tap.
			popupWindow.dismiss();
		}
	};

}
