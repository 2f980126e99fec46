/*
 * Lets the user change a stored address, made of a city and a location within it, and sends the
 * result to the server. Each of the two fields keeps a tag beside its text: the city field holds
 * the region id, and the location field holds a Bundle with latitude and longitude. Because of
 * this, the part the user leaves alone is saved with its original values. Picking a new city or
 * location goes through a child activity whose result overwrites the matching text and tag. Saving
 * runs on a worker thread and reports success through handler.
 */
package com.calrefen.pinhuo;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.calrefen.pinhuo.bean.ChengShiInfo;
import com.calrefen.pinhuo.request.SameCityServlet;
import com.calrefen.pinhuo.utils.MessageBox;
import com.calrefen.pinhuo.utils.NetworkCheck;
import com.calrefen.pinhuo.utils.ZoneUtil;

/**
 * 修改地址
 */
public class XgdzActivity extends BaseActivity {
	@ViewInject(R.id.tv_xiugaidizhi1)
	private TextView tv_xgdz1;
	@ViewInject(R.id.tv_xiugaidizhi2)
	private TextView tv_xgdz2;
	@ViewInject(R.id.tv_shouhuodizhi)
	private TextView tv_shdz;
	@ViewInject(R.id.btn_keep)
	private Button btn_keep;// 保存
	@ViewInject(R.id.backBtn)
	private ImageButton btn_back;
	/**
	 * City record passed in under the "city" extra; it supplies the starting values and the user
	 * region id sent on save.
	 */
	private ChengShiInfo info;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_xiugaidizhi);
		ViewUtils.inject(this);
		initView();
	}

	private void initView() {
		info = (ChengShiInfo) getIntent().getSerializableExtra("city");
		tv_xgdz1.setOnClickListener(this);
		tv_xgdz2.setOnClickListener(this);
		btn_keep.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		Intent intent = getIntent();
		if (intent != null) {
			tv_xgdz2.setText(info.getAddress());
			// 当前的城市和坐标：只改其一时另一个照旧保存
			tv_xgdz1.setText(ZoneUtil.getName(this, info.getRegionid()));
			tv_xgdz1.setTag(info.getRegionid());
			Bundle b = new Bundle();
			b.putString("latitude", info.getLatitude());
			b.putString("longitude", info.getLongitude());
			tv_xgdz2.setTag(b);
			// The "from" extra chooses the label here and is also sent on save as from + 1, so 0
			// becomes "1" and 1 becomes "2".
			if (intent.getIntExtra("from", 0) == 0) {
				tv_shdz.setText("提货地址");
			} else {
				tv_shdz.setText("货物位置");
			}
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.btn_keep:
			// The update request runs off the main thread; its outcome comes back through handler.
			new Thread(runnable_xiugai).start();
			break;
		case R.id.tv_xiugaidizhi1:
			intent = new Intent(XgdzActivity.this, CitySelectActivity.class);
			startActivityForResult(intent, 0x76576);
			break;
		case R.id.tv_xiugaidizhi2:
			// A location search needs a city, so when no city is set the city field shakes instead
			// of opening the search.
			if (biJiao(tv_xgdz1)) {
				kaiShiYaoHuang(tv_xgdz1);
			} else {
				intent = new Intent(this, SearchByBaiduActivity.class);
				intent.putExtra("city", tv_xgdz1.getText().toString());
				startActivityForResult(intent, 0x76577);
			}
			break;
		case R.id.backBtn:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 开始剧烈摇晃
	 */
	private void kaiShiYaoHuang(View view) {
		Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
		view.startAnimation(shake);
	}

	/**
	 * 进行空值判断
	 */
	private boolean biJiao(TextView tv) {
		// Returns true only when the field and its parent are not GONE and its text is empty; a
		// GONE field counts as filled.
		boolean isKong = false;
		if (tv.getVisibility() == View.GONE || ((View) tv.getParent()).getVisibility() == View.GONE) {
		} else {
			if (tv instanceof EditText) {
				if (((EditText) tv).getText().toString().equals("")) {
					isKong = true;
				}
			} else {
				if (tv.getText().toString().equals("")) {
					isKong = true;
				}
			}
		}
		return isKong;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if (requestCode == 0x76576) {
				// Name and id must both be present; otherwise the previous city text and tag are
				// kept.
				if (data != null && data.getStringExtra("name") != null && data.getStringExtra("id") != null) {
					tv_xgdz1.setText(data.getStringExtra("name"));
					tv_xgdz1.setTag(data.getStringExtra("id"));
				}
			} else if (requestCode == 0x76577) {
				// The returned Bundle replaces the tag as a whole, so its latitude and longitude
				// are what the save reads.
				if (data != null && data.getBundleExtra("b") != null && data.getBundleExtra("b").getString("name") != null) {
					tv_xgdz2.setText(data.getBundleExtra("b").getString("name"));
					tv_xgdz2.setTag(data.getBundleExtra("b"));
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the page; other keys keep their default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Only message 0 is handled; the dialog's button reads the Dialog from its own
				// tag, dismisses it and finishes the activity.
				MessageBox.promptDialog("修改成功!", XgdzActivity.this, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						((Dialog) v.getTag()).dismiss();
						finish();
					}
				});
				break;
			}
		}

	};

	Runnable runnable_xiugai = new Runnable() {

		@Override
		public void run() {
			if (NetworkCheck.IsHaveInternet(XgdzActivity.this)) {
				// Reads the current tags and text of both fields, so an unchanged city or location
				// goes out with its values from initView.
				Bundle b = (Bundle) tv_xgdz2.getTag();
				String response = SameCityServlet.actionUpdateAddress(info.getUserRegionid(), (String) tv_xgdz1.getTag(), tv_xgdz2.getText().toString(),
						b.getString("latitude"), b.getString("longitude"), (getIntent().getIntExtra("from", 0) + 1) + "");
				if (checkResponse(response)) {
					// Only a response of exactly "0" leads to the success dialog.
					if (response.equals("0")) {
						handler.sendEmptyMessage(0);
					}
				}
			} else {
				// With no connection nothing is sent, and the inherited handler_qingfeng receives
				// NONETWORK_HANDLER instead.
				handler_qingfeng.sendEmptyMessage(NONETWORK_HANDLER);
			}
		}
	};

}
