/*
 * Lets the user confirm a tracking title and then starts tracking on the server. The title is
 * prefilled from the current time and the plate number of the first car in the shared
 * MapApplication.makeTrackingInfo, and the field cannot be edited. On next, the title is written
 * into that shared object, which is serialized to JSON with Gson and sent from a background
 * thread. On a good response the other screens are cleared and SuccessCreateTrackActivity opens
 * with the returned track id.
 */
package com.calrefen.pinhuo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;

import com.google.gson.Gson;
import com.calrefen.pinhuo.bean.MakeTrackingInfo;
import com.calrefen.pinhuo.bean.TrackInfo;
import com.calrefen.pinhuo.request.TrackServlet;
import com.calrefen.pinhuo.utils.NetworkCheck;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 设置跟踪标题并发起跟踪
 */
public class SetTitleActivity extends BaseActivity{
	EditText et_title;//标题输入框

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_set_title);
		initView();

		// This runs after initView, so initView reads makeTrackingInfo as it was when the screen
		// opened.
		if(MapApplication.makeTrackingInfo==null){
			MapApplication.makeTrackingInfo=new MakeTrackingInfo();
		}
	}

	/**
	 * 
	 * Function:实例化组件<br>
	 */
	private void initView() {
		findViewById(R.id.backBtn).setOnClickListener(this);
		findViewById(R.id.nextBtn).setOnClickListener(this);

		et_title  =(EditText) findViewById(R.id.tv_title);
		// Disabled, so the title is whatever the prefill produced and the user cannot type one.
		et_title.setEnabled(false);
		//标题：日期-车牌号
		try {
			String time = new SimpleDateFormat("MM月dd日 HH:mm").format(new Date());
			// Looks up the stored TrackInfo by the first car's driver id and takes its plate
			// number; any failure along this chain is caught, and the field is left empty.
			String carnumber = MapApplication.db.findById(TrackInfo.class,MapApplication.makeTrackingInfo.getCars().get(0).getDriverid()).getPlateNumber();
			et_title.setText(time+"-"+carnumber);
		} catch (Exception e) {

		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if(v.getId()==R.id.backBtn){
			finish();
		}else if(v.getId()==R.id.nextBtn){
			// With the field disabled, an empty title means the prefill failed; the field shakes
			// and no request is sent.
			if(et_title.getText().toString().equals("")){
				Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
				et_title.startAnimation(shake);
				et_title.requestFocus();
				return;
			}
			MapApplication.makeTrackingInfo.setTitle(et_title.getText().toString());
			// The network call runs off the UI thread; PROGRESSSTART_HANDLER and
			// PROGRESSEND_HANDLER show and close the progress box.
			new Thread(runnableMakeTrack).start();
		}
	}
	private Runnable runnableMakeTrack=new Runnable() {
		@Override
		public void run() {
			// Without a network connection the runnable ends quietly, with no progress box and no
			// message.
			if(NetworkCheck.IsHaveInternet(SetTitleActivity.this)){
				PROGRESSMSG="正在发起跟踪，请稍等...";
				handler_qingfeng.sendEmptyMessage(PROGRESSSTART_HANDLER);
				String result=TrackServlet.actionLaunch2Track(new Gson().toJson(MapApplication.makeTrackingInfo));//发起跟踪
				handler_qingfeng.sendEmptyMessage(PROGRESSEND_HANDLER);
				// On success the server's result string itself is passed on as the track id.
				if(checkResponse(result)){
					MapApplication.clearallOutMainActivity();//结束无效的界面
					Intent intent=new Intent(SetTitleActivity.this, SuccessCreateTrackActivity.class);
					intent.putExtra("trackid", result);
					startActivity(intent);
					finish();
				}
			}
		}
	};
}
