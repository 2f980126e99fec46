/*
 * Confirmation screen shown after a goods track is created. onCreate binds the views and starts a
 * worker thread that fetches the track by the trackid intent extra. When the response passes
 * checkResponse, it is parsed into trackgoodinfo and message 1 is posted to handler on the main
 * thread. There initData fills the title, a hint with the title in red and one list row per track
 * item, and notifyListView attaches a new adapter that renders those rows. The buttons either
 * return to GoodsTrack1Activity or open the invite screen with the loaded track.
 */
package com.calrefen.pinhuo;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.calrefen.pinhuo.bean.TrackGoodInfo;
import com.calrefen.pinhuo.bean.TrackGoodItem;
import com.calrefen.pinhuo.enumtype.TrackUserType;
import com.calrefen.pinhuo.request.TrackServlet;
import com.calrefen.pinhuo.utils.JsonUtils;
import com.calrefen.pinhuo.utils.NetworkCheck;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SuccessCreateTrackActivity extends BaseActivity{

	@ViewInject(R.id.tv_name)
	private TextView tv_name;
	@ViewInject(R.id.tv_tishi)
	private TextView tv_tishi;
	
	ListView listView;
	/**
	 * Written by the worker thread and read on the main thread after message 1; it stays null
	 * until the fetch succeeds.
	 */
	TrackGoodInfo trackgoodinfo;
	
	/**
	 * Adapter rows, one map per non-null track item with keys gdh, ydh, hz and state; filled on
	 * the main thread by initData.
	 */
	List<Map<String, Object>> list = new ArrayList<Map<String,Object>>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_success_create_track);
		ViewUtils.inject(this);
		initView();
		new Thread(runnabTrackInfo).start();
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		findViewById(R.id.backBtn).setOnClickListener(this);
		findViewById(R.id.inviteLayout).setOnClickListener(this);
		findViewById(R.id.overLayout).setOnClickListener(this);
		listView = (ListView) findViewById(R.id.listView);
		listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
	}


	
	
	private void initData() {
		if (trackgoodinfo != null) {
			// 温馨提示
			try {
				tv_name.setText(trackgoodinfo.getTitle());
			} catch (Exception e) {}
			
			// indexOf finds the full-width brackets around the title, so the red span covers just
			// the title. Example: for the title ABC the span starts right after （ and stops before
			// ）, three characters long; a title that itself contains ） ends it earlier.
			String tishi = "恭喜您，您的货物跟踪（"+trackgoodinfo.getTitle() + "）生成成功，信息已经发送给该司机，等待司机接受！";
			tv_tishi.setText(tishi, BufferType.SPANNABLE);
			// Setting the text with BufferType.SPANNABLE makes getText return a Spannable, which
			// is why this cast holds.
			Spannable span = (Spannable) tv_tishi.getText();
			span.setSpan(new ForegroundColorSpan(Color.RED), tishi.indexOf("（") + 1, tishi.indexOf("）"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			ArrayList<TrackGoodItem> trackItems = trackgoodinfo.getTrackItems();
			// With no items the method returns and list stays empty, so the adapter shows no rows.
			if(trackItems != null && trackItems.size()>0){
				for(int i=0;i<trackItems.size();i++){
					if(trackItems.get(i) != null){
						Map<String, Object> map = new HashMap<String, Object>();
						if(trackItems.get(i).getTrackNo() != null){
							map.put("gdh", trackItems.get(i).getTrackNo());	
						}
						if(trackItems.get(i).getFreightNumber() != null){
							map.put("ydh", trackItems.get(i).getFreightNumber());
						}
						if(trackItems.get(i).getCargoOwner() != null){
							map.put("hz", trackItems.get(i).getCargoOwner());
						}
						// State 1 means the row has a waybill number or a cargo owner. Otherwise
						// state 2 reuses the ydh and hz keys for the driver's plate number and
						// name, so the meaning of these two keys depends on state.
						if((map.get("ydh") != null && !map.get("ydh").equals("")) || (map.get("hz") != null && !map.get("hz").equals(""))){
							map.put("state", "1");
						}else {
							map.put("ydh", trackItems.get(i).getDriver().getPlateNumber());
							map.put("hz", trackItems.get(i).getDriver().getName());
							map.put("state", "2");
						}
						list.add(map);
					}
				}
			}else {
				return;
			}
		}
	}
	
	private void notifyListView(){
		// A fresh adapter is set each time; it reads list directly, so rows reflect list as it is
		// when they are drawn.
		listView.setAdapter(new ListViewAdapter());
	}
	
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		Intent i = new Intent();
		// Back and the finish layout act alike: open the track list with type 1 and close this
		// screen.
		if(v.getId() == R.id.backBtn){
			i.setClass(this, GoodsTrack1Activity.class);
			i.putExtra("type", 1);
			startActivity(i);
			finish();
		}else if(v.getId() == R.id.inviteLayout){
			//邀请跟踪：ShareOrInviteActivity 的邀请（type 1），本人为发起人
			i.setClass(this, ShareOrInviteActivity.class);
			// trackid is forwarded from this activity's own intent; type is a String here, while
			// the other two paths pass an int type.
			i.putExtra("trackid", getIntent().getStringExtra("trackid"));
			i.putExtra("type", "1");
			i.putExtra("type_", TrackUserType.faqiren.getValue());
			// Hands the track over through a static field rather than the intent; it is still null
			// if the fetch has not completed.
			ShareOrInviteActivity.trackgoodinfo = trackgoodinfo;
			startActivity(i);
		}else if(v.getId() == R.id.overLayout){
			i.setClass(this, GoodsTrack1Activity.class);
			i.putExtra("type", 1);
			startActivity(i);
			finish();
		}
	}
	
	
	public class ListViewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Each inflated row caches its three text views in a ViewHolder tag, so a recycled row
			// skips findViewById.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView =LayoutInflater.from(SuccessCreateTrackActivity.this).inflate(R.layout.item_goods_track_success, null);
				holder.gdhTv = (TextView) convertView.findViewById(R.id.gdhTv);
				holder.ydhTv = (TextView) convertView.findViewById(R.id.ydhTv);
				holder.hzTv = (TextView) convertView.findViewById(R.id.hzTv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Map<String, Object> map = list.get(position);
			String gdhStr = map.get("gdh") == null ? "" : map.get("gdh").toString();
			String ydhStr = "";
			try {
				// A missing key makes map.get return null and toString throw; the catch leaves the
				// string empty.
				ydhStr = map.get("ydh").toString();
			} catch (Exception e) {}
			String  hzStr = "";
			try {
				hzStr = map.get("hz").toString();
			} catch (Exception e) {}
			
			//跟单号
			holder.gdhTv.setText("跟踪号："+gdhStr);
			// Every branch below writes both ydhTv and hzTv, so a recycled row never keeps text
			// from another item. A state 1 row always has at least one of the two values, since
			// initData sets state 1 only then.
			if(map.get("state").toString().equals("1")){
				if(!ydhStr.equals("") && hzStr.equals("")){	//只有运单号，显示运单号
					holder.ydhTv.setText("运单号："+ydhStr);
					holder.hzTv.setText("");
				}else if(!hzStr.equals("") && ydhStr.equals("")){	//运单号没有，显示货主
					holder.ydhTv.setText("货主："+hzStr);
					holder.hzTv.setText("");
				}else if(!hzStr.equals("") && !ydhStr.equals("")){ //运单号和货主都有，都显示
					holder.ydhTv.setText("运单号："+ydhStr);
					holder.hzTv.setText("货主："+hzStr);
				}
			}else{
				// State 2 rows show the driver's plate number in ydhTv and the driver's name in
				// hzTv.
				holder.ydhTv.setText("车牌号："+ydhStr);
				holder.hzTv.setText("司机："+hzStr);
			}
			return convertView;
		}

		class ViewHolder {
			TextView gdhTv,ydhTv,hzTv;
		}
	}
	
	
	
	
	
	
	
	private Runnable runnabTrackInfo = new Runnable() {
		@Override
		public void run() {
			if (NetworkCheck.IsHaveInternet(SuccessCreateTrackActivity.this)) {
				// The message text is set before PROGRESSSTART_HANDLER is sent, so it is already in place
				// when that message is handled.
				PROGRESSMSG = "正在获取信息，请稍等...";
				handler_qingfeng.sendEmptyMessage(PROGRESSSTART_HANDLER);
				// The network call runs on this worker thread; the progress end message is sent
				// whether or not the response is accepted.
				String responseData = TrackServlet
						.actionTrackInfo(getIntent().getStringExtra("trackid"));
				handler_qingfeng.sendEmptyMessage(PROGRESSEND_HANDLER);
				// On a rejected response no message 1 is sent, so the hint and list stay unfilled.
				if (checkResponse(responseData)) {
					trackgoodinfo = JsonUtils.jsonObject(
							TrackGoodInfo.class, responseData);
					handler.sendEmptyMessage(1);
				}
			} else {
				handler_qingfeng.sendEmptyMessage(NONETWORK_HANDLER);
			}
		}
	};
	/**
	 * Created without a Looper argument while the activity is being constructed, so it handles
	 * messages on the main thread, where views may be changed.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// 数据
				initData();
				// 通知列表视图
				notifyListView();
			}
			super.handleMessage(msg);
		}
	};
	
	
}
