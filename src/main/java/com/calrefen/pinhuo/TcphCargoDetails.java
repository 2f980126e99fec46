/*
 * Shows a cargo record from the same-city consolidated shipping flow as a vertical list of
 * label/value rows, in one of two modes chosen by the "tag" intent extra. With tag 1 it shows an
 * existing record, titled 详情, and fetches a fresh copy from the server on a worker thread.
 * Otherwise it takes the draft from ThxxActivity.addCargoInfo, titled 发货详情, and adds two buttons:
 * one publishes the draft and one passes it on to FghyActivity. The static aci is the one record
 * that every method reads. Rows are built first by getListView, then filled by init, and
 * refreshView repeats both after a fetch.
 */
package com.calrefen.pinhuo;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.calrefen.pinhuo.bean.tcph.AddCargoInfo;
import com.calrefen.pinhuo.enumtype.tcph.BaoZhuang;
import com.calrefen.pinhuo.enumtype.tcph.CheLiangLeiXing;
import com.calrefen.pinhuo.enumtype.tcph.HuoWuLeiXing;
import com.calrefen.pinhuo.enumtype.tcph.TiHuoFangShi;
import com.calrefen.pinhuo.enumtype.tcph.TuiSongFanWei;
import com.calrefen.pinhuo.enumtype.tcph.WeiHuaDengJi;
import com.calrefen.pinhuo.request.SameCityServlet;
import com.calrefen.pinhuo.utils.JsonUtils;
import com.calrefen.pinhuo.utils.MessageBox;
import com.calrefen.pinhuo.utils.NetworkCheck;
import com.calrefen.pinhuo.view.IosPopupWindow;

import java.util.ArrayList;

/**
 * 同城拼货发布货物后的货物信息详情
 */
public class TcphCargoDetails extends BaseActivity{
	/**
	 * Container that receives the whole generated list; refreshView empties it before adding a
	 * rebuilt one.
	 */
	@ViewInject(R.id.l_addview)
	private LinearLayout l_addview;
	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	/**
	 * Static, so a record placed here before this activity starts is what tag-1 mode displays and
	 * fetches by id; onDestroy resets it.
	 */
	public static AddCargoInfo aci = null;
	private IosPopupWindow popupWindow;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_tcphcargodetails);
		ViewUtils.inject(this);
		// initData needs the injected views, so it must run after ViewUtils.inject.
		initData();
	}
	@Override
	protected void onDestroy() {
		// Cleared so that a later instance in tag-1 mode does not render or re-fetch this record.
		aci= null;
		super.onDestroy();
	}
	@SuppressWarnings("deprecation")
	private void initData(){
		ArrayList<String> list = new ArrayList<String>();
		// Tag 1 keeps the existing aci and refreshes it in the background; the fetched copy
		// arrives later through handler and refreshView. The first render below still uses the old
		// aci.
		if(getIntent().getIntExtra("tag", 0)==1){
			tv_title.setText("详情");
			if(aci!=null&&aci.getCargoInfoid()!=null){
				new Thread(runnableGetCargoInfo).start();
			}
		}else{
			// Any other tag value, including a missing extra (default 0), replaces aci with the
			// draft from ThxxActivity, which may be null.
			aci = ThxxActivity.addCargoInfo;
			tv_title.setText("发货详情");
		}
		// With a null aci no rows are built, so init below finds an empty views list and does
		// nothing.
		if(aci!=null){
			for(int i=0;i<labels.length;i++){
				list.add(labels[i]);
				// 提货方式 always adds two rows right after itself. If deliveryType equals fangshi2's
				// value, they are 货物位置 and 最晚送货时间; otherwise, including a null delivery, they are
				// 提货地址 and 提货时间段. So a non-null aci gives at least 17 + 2 = 19 rows.
				if(labels[i].equals("提货方式")){
					if(aci.getDelivery()!=null&&aci.getDelivery().getDeliveryType()!=null&&aci.getDelivery().getDeliveryType().equals(TiHuoFangShi.fangshi2.getValue()+"")){
						list.add("货物位置");
						list.add("最晚送货时间");
					}else{
						list.add("提货地址");
						list.add("提货时间段");
					}
				}
				// Inserts 危化品等级 directly after 包装 when the cargo type string equals huowu2's
				// numeric value, for example "2" if that value is 2.
				if(aci.getCargoInfo()!=null&&aci.getCargoInfo().getCargoType()!=null&&aci.getCargoInfo().getCargoType().equals(HuoWuLeiXing.huowu2.getValue()+"")&&labels[i].equals("包装")){
					list.add("危化品等级");//货物类型为危化品的时候
				} 
				// Inserts 温控范围 directly after 车辆类型 when the cargo type matches huowu3's value.
				if(aci.getCargoInfo()!=null&&aci.getCargoInfo().getCargoType()!=null&&aci.getCargoInfo().getCargoType().equals(HuoWuLeiXing.huowu3.getValue()+"")&&labels[i].equals("车辆类型")){
					list.add("温控范围");
				}
				// An insured cargo ("1") gets 货物价值 and 保险费用 after 支付方式. With pickup delivery and
				// insurance the list grows to 21 rows.
				if(aci.getCargoInfo()!=null&&aci.getCargoInfo().getIsCargoInsure()!=null&&aci.getCargoInfo().getIsCargoInsure().equals("1")&&labels[i].equals("支付方式")){
					list.add("货物价值");
					list.add("保险费用");
				}
			}
			// Only the label texts are set at this point; init fills the value cells afterwards.
			l_addview.addView(getListView(list));
		}
		findViewById(R.id.backBtn).setOnClickListener(this);
		init();
	}
	/**
	 * Called on the main thread through handler once runnableGetCargoInfo has replaced aci. It
	 * rebuilds the rows from the new record with the same rules as initData.
	 */
	public void refreshView(){
		ArrayList<String> list = new ArrayList<String>();
		// Old rows are removed first so that the rebuilt list does not stack under the previous
		// one.
		l_addview.removeAllViews();
		if(aci!=null){
			for(int i=0;i<labels.length;i++){
				list.add(labels[i]);
				if(labels[i].equals("提货方式")){
					if(aci.getDelivery()!=null&&aci.getDelivery().getDeliveryType()!=null&&aci.getDelivery().getDeliveryType().equals(TiHuoFangShi.fangshi2.getValue()+"")){
						list.add("货物位置");
						list.add("最晚送货时间");
					}else{
						list.add("提货地址");
						list.add("提货时间段");
					}
				}
				if(aci.getCargoInfo()!=null&&aci.getCargoInfo().getCargoType()!=null&&aci.getCargoInfo().getCargoType().equals(HuoWuLeiXing.huowu2.getValue()+"")&&labels[i].equals("包装")){
					list.add("危化品等级");//货物类型为危化品的时候
				} 
				if(aci.getCargoInfo()!=null&&aci.getCargoInfo().getCargoType()!=null&&aci.getCargoInfo().getCargoType().equals(HuoWuLeiXing.huowu3.getValue()+"")&&labels[i].equals("车辆类型")){
					list.add("温控范围");
				}
				if(aci.getCargoInfo()!=null&&aci.getCargoInfo().getIsCargoInsure()!=null&&aci.getCargoInfo().getIsCargoInsure().equals("1")&&labels[i].equals("支付方式")){
					list.add("货物价值");
					list.add("保险费用");
				}
			}
			l_addview.addView(getListView(list));
		}
		findViewById(R.id.backBtn).setOnClickListener(this);
		init();
	}
	/**
	 * Value cells of the current rows in display order. Each cell's tag is its row view, which
	 * lets init find the matching label.
	 */
	private ArrayList<TextView> views = new ArrayList<TextView>();
	/**
	 * Fills each value cell by reading its row's label text and formatting the matching field of
	 * aci or MapApplication.userinfo. A field that is null, or that throws inside the try blocks
	 * (for example Integer.parseInt on "abc"), leaves the cell's layout default text.
	 */
	private void init(){
		if(views!=null&&views.size()>0&&aci!=null){
			for(TextView tv:views){
				// The label is read back from the row rather than kept in a parallel list, so the
				// cell and its label cannot drift apart.
				TextView tv1 = (TextView)((View)tv.getTag()).findViewById(R.id.tv1);
				String key =tv1.getText().toString();
				if(key.equals("联系人")){
					if(MapApplication.userinfo!=null&&MapApplication.userinfo.getName()!=null){
						tv.setText(MapApplication.userinfo.getName());
					}
				}
				if(key.equals("公司简称")){
					if(MapApplication.userinfo!=null&&MapApplication.userinfo.getCompanyName()!=null){
						tv.setText(MapApplication.userinfo.getCompanyName());
					}
				}
				if(key.equals("联系人手机")){
					if(MapApplication.userinfo!=null&&MapApplication.userinfo.getMobileNumber()!=null){
						tv.setText(MapApplication.userinfo.getMobileNumber());
					}
				}
				if(key.equals("提货方式")){
					if(aci.getDelivery()!=null&&aci.getDelivery().getDeliveryType()!=null){
						try {
							// Stored codes are numeric strings; "1" is parsed and mapped to a
							// display name by the enum's getName.
							tv.setText(TiHuoFangShi.getName(Integer.parseInt(aci.getDelivery().getDeliveryType())));
						} catch (Exception e) {
						}
					}
				}
				if(key.equals("推送范围")){
					if(aci.getDelivery()!=null&&aci.getDelivery().getPushRange()!=null){
						try {
							tv.setText(TuiSongFanWei.getName(Integer.parseInt(aci.getDelivery().getPushRange())));
						} catch (Exception e) {
						}
					}
				}
				if(key.equals("货物位置")||key.equals("提货地址")){
					if(aci.getDelivery()!=null&&aci.getDelivery().getUserAddress()!=null&&aci.getDelivery().getUserAddress().getAddress()!=null){
						try {
							tv.setText(aci.getDelivery().getUserAddress().getAddress());
						} catch (Exception e) {
						}
					}
				}
				if(key.equals("提货时间段")){
					// Both ends must be present. A start of 08:00 and an end of 12:00 display as
					// "08:00~12:00".
					if(aci.getDelivery()!=null&&aci.getDelivery().getDeliveryStartTime()!=null&&aci.getDelivery().getDeliveryEndTime()!=null){
						try {
							tv.setText(aci.getDelivery().getDeliveryStartTime()+"~"+aci.getDelivery().getDeliveryEndTime());
						} catch (Exception e) {
						}
					}
				}
				if(key.equals("最晚送货时间")){
					if(aci.getDelivery()!=null&&aci.getDelivery().getLatestDeliveryTime()!=null){
						try {
							tv.setText(aci.getDelivery().getLatestDeliveryTime());
						} catch (Exception e) {
						}
					}
				}
				if(key.equals("收货地址")){
					if(aci.getAccepte()!=null&&aci.getAccepte().getUserAddress()!=null&&aci.getAccepte().getUserAddress().getAddress()!=null){
						try {
							tv.setText(aci.getAccepte().getUserAddress().getAddress());
						} catch (Exception e) {
						}
					}
				}
				if(key.equals("收货时间段")){
					if(aci.getAccepte()!=null&&aci.getAccepte().getAccepteStartTime()!=null&&aci.getAccepte().getAccepteEndTime()!=null){
						try {
							tv.setText(aci.getAccepte().getAccepteStartTime()+"~"+aci.getAccepte().getAccepteEndTime());
						} catch (Exception e) {
						}
					}
				}
				if(key.equals("货物名称")){
					if(aci.getCargoInfo()!=null&&aci.getCargoInfo().getCargoName()!=null){
						try {
							tv.setText(aci.getCargoInfo().getCargoName());
						} catch (Exception e) {
						}
					}
				}
				if(key.equals("货物类型")){
					if(aci.getCargoInfo()!=null&&aci.getCargoInfo().getCargoType()!=null){
						try {
							tv.setText(HuoWuLeiXing.getName(Integer.parseInt(aci.getCargoInfo().getCargoType())));
						} catch (Exception e) {
						}
					}
				}
				if(key.equals("包装")){
					if(aci.getCargoInfo()!=null&&aci.getCargoInfo().getCargoPack()!=null){
						try {
							tv.setText(BaoZhuang.getName(Integer.parseInt(aci.getCargoInfo().getCargoPack())));
						} catch (Exception e) {
						}
					}
				}
				if(key.equals("危化品等级")){
					if(aci.getCargoInfo()!=null&&aci.getCargoInfo().getChemicalType()!=null){
						try {
							tv.setText(WeiHuaDengJi.getName(aci.getCargoInfo().getChemicalType()));
						} catch (Exception e) {
						}
					}
				}
				if(key.equals("总重量")){
					if(aci.getCargoInfo()!=null&&aci.getCargoInfo().getTotalWeight()!=null){
						try {
							// Appends the unit to the stored value, so a weight of 5 shows "5公斤";
							// volumes below get "立方" the same way.
							tv.setText(aci.getCargoInfo().getTotalWeight()+"公斤");
						} catch (Exception e) {
						}
					}
				}
				if(key.equals("总体积")){
					if(aci.getCargoInfo()!=null&&aci.getCargoInfo().getTotalVolume()!=null){
						try {
							tv.setText(aci.getCargoInfo().getTotalVolume()+"立方");
						} catch (Exception e) {
						}
					}
				}
				if(key.equals("单件最大重量")){
					if(aci.getCargoInfo()!=null&&aci.getCargoInfo().getSingleMaxWeight()!=null){
						try {
							tv.setText(aci.getCargoInfo().getSingleMaxWeight()+"公斤");
						} catch (Exception e) {
						}
					}
				}
				if(key.equals("单件最大体积")){
					if(aci.getCargoInfo()!=null&&aci.getCargoInfo().getSingleMaxVolume()!=null){
						try {
							tv.setText(aci.getCargoInfo().getSingleMaxVolume()+"立方");
						} catch (Exception e) {
						}
					}
				}
				if(key.equals("其他要求")){
					if(aci.getCargoInfo()!=null&&aci.getCargoInfo().getOtherClaim()!=null){
						try {
							tv.setText(aci.getCargoInfo().getOtherClaim());
						} catch (Exception e) {
						}
					}
				}
				if(key.equals("车辆类型")){
					if(aci.getCargoInfo()!=null&&aci.getCargoInfo().getCarType()!=null){
						try {
							tv.setText(CheLiangLeiXing.getName(Integer.parseInt(aci.getCargoInfo().getCarType())));
						} catch (Exception e) {
						}
					}
				}
				if(key.equals("支付方式")){
					if(aci.getCargoInfo()!=null&&aci.getCargoInfo().getPayType()!=null){
						// Only "1" counts as guaranteed payment; every other non-null value shows
						// as offline payment.
						if(aci.getCargoInfo().getPayType().equals("1")){
							tv.setText("担保支付");
						}else{
							tv.setText("线下支付");
						}
					}
				}
				if(key.equals("货物价值")){
					if(aci.getCargoInfo()!=null&&aci.getCargoInfo().getCargoPrice()!=null){
						// The amount is rendered through Html.fromHtml so that only the number is
						// orange (#FF6D00) and " 元" stays in the default color.
						tv.setText(Html.fromHtml("<font color=#FF6D00>"+aci.getCargoInfo().getCargoPrice()+"</font>"+" 元"));
					}
				}
				if(key.equals("保险费用")){
					if(aci.getCargoInfo()!=null&&aci.getCargoInfo().getInsurePrice()!=null){
						tv.setText(Html.fromHtml("<font color=#FF6D00>"+aci.getCargoInfo().getInsurePrice()+"</font>"+" 元"));
					}
				}
				if(key.equals("货物跟踪")){
					if(aci.getCargoInfo()!=null&&aci.getCargoInfo().getInsurePrice()!=null){
						tv.setText("需要");
					}
				}
				if(key.equals("温控范围")){
					// A minimum of 2 and a maximum of 8 display as "2℃~8℃"; if either end is null
					// the cell is left unchanged.
					if(aci.getCargoInfo()!=null&&aci.getCargoInfo().getThermostatRangeMin()!=null&&aci.getCargoInfo().getThermostatRangeMax()!=null){
						tv.setText(aci.getCargoInfo().getThermostatRangeMin()+"℃~"+aci.getCargoInfo().getThermostatRangeMax()+"℃");
					}
				}
			}
		}
		
	}
	/**
	 * Base row order. initData and refreshView insert the conditional rows immediately after the
	 * labels that trigger them.
	 */
	String[] labels = {"联系人","公司简称","联系人手机","提货方式","推送范围","收货地址","收货时间段","货物名称","货物类型","包装","总重量","总体积","单件最大重量","单件最大体积","车辆类型","其他要求","支付方式"};
	@Override
	public void onClick(View v) {
		// The back button closes the screen; the click still goes on to BaseActivity.onClick.
		if(v.getId() == R.id.backBtn){
			finish();
		}
		super.onClick(v);
	}
	/**
	 * Builds one vertical layout holding an inflated row per label, each followed by a 1-pixel
	 * #E4F2FF divider. The two action buttons are added only outside tag-1 mode.
	 */
	private View getListView(ArrayList<String> list){
		LinearLayout linearLayout = new LinearLayout(this);
		LinearLayout.LayoutParams prarms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		linearLayout.setLayoutParams(prarms);
		linearLayout.setId(R.id.parent);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		if(views==null){
			views = new ArrayList<TextView>();
		}
		// The list is emptied on each build so that init only sees cells of rows that are
		// currently attached.
		views.clear();
		for(int i = 0;i<list.size();i++){
			View view = LayoutInflater.from(this).inflate(R.layout.tcphcargodetails_listitem, null);
			if(list.get(i).equals("充值金额")){
				((TextView)view.findViewById(R.id.tv2)).setTextColor(getResources().getColor(R.color.xuehongse));
			}
			((TextView)view.findViewById(R.id.tv1)).setText(list.get(i));
			((TextView)view.findViewById(R.id.tv2)).setTag(view);
			// Only tv2, the value cell, is recorded; the label stays reachable through the tag set
			// just above.
			views.add((TextView)view.findViewById(R.id.tv2));
			linearLayout.addView(view);
			View viewline = new View(this);
			LinearLayout.LayoutParams prarms1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
			viewline.setLayoutParams(prarms1);
			viewline.setBackgroundColor(Color.parseColor("#E4F2FF"));
			linearLayout.addView(viewline);
		}
		Button btn_btn_sendground  = new Button(this);
		LinearLayout.LayoutParams prarms3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		prarms3.setMargins(10, 40, 10, 10);
		btn_btn_sendground.setGravity(Gravity.CENTER);
		btn_btn_sendground.setPadding(20, 10, 20, 10);
		btn_btn_sendground.setText("发送周边的人");
		btn_btn_sendground.setBackgroundResource(R.drawable.btn_tcphcargodetail_bg);
		btn_btn_sendground.setTextColor(Color.parseColor("#ffffff"));
		btn_btn_sendground.setLayoutParams(prarms3);
		btn_btn_sendground.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Publishing only starts after the user confirms in a two-button prompt.
				MessageBox.promptTwoDialog("确定要发布拼货信息吗？", TcphCargoDetails.this, new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						((Dialog)v.getTag()).dismiss();
						// The confirm listener treats the clicked view's tag as the dialog and
						// closes it before the upload starts. The upload runs on a new thread
						// because it is a blocking network call.
						new Thread(runnableMakeTrack).start();
					}
				});
			}
		});
		//我的好友
		Button btn_sendfriend = new Button(this);
		LinearLayout.LayoutParams prarms4 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		prarms4.setMargins(10, 10, 10, 40);
		btn_sendfriend.setGravity(Gravity.CENTER);
		btn_sendfriend.setPadding(20, 10, 20, 10);
		btn_sendfriend.setText("发送我的好友");
		btn_sendfriend.setBackgroundResource(R.drawable.btn_tcphcargodetail_bg);
		btn_sendfriend.setTextColor(Color.parseColor("#ffffff"));
		btn_sendfriend.setLayoutParams(prarms4);
		// Opens the friend picker with qufen "1" and hands the current record to LxrFragment
		// through its static addcargo field.
		btn_sendfriend.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TcphCargoDetails.this,FghyActivity.class);
                intent.putExtra("qufen", "1");
				startActivity(intent);
				LxrFragment.addcargo= aci;
			}
		});
		// The buttons are appended after the last divider, and only for a draft being sent, not
		// when viewing an existing record.
		if(getIntent().getIntExtra("tag", 0)!=1){
			linearLayout.addView(btn_btn_sendground);
			linearLayout.addView(btn_sendfriend);
		}
		return linearLayout;
	}
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			switch (position) {
				case 0:			
					Intent intent = new Intent(TcphCargoDetails.this,FghyActivity.class);
                    intent.putExtra("qufen", "1");
					startActivity(intent);
					break;
				default:
					break;
			}
			popupWindow.dismiss();
		}
	};
	private ArrayList<String> getList(){
		ArrayList<String> list = new ArrayList<String>();
		list.add("从系统通讯录选择");
		list.add("从手机通讯录选择");
		return list;
	}
	/**
	 * Publishes aci as JSON on a worker thread, with BaseActivity's handler_qingfeng showing
	 * progress around the call.
	 */
	private Runnable runnableMakeTrack = new Runnable() {
		@Override
		public void run() {
			if(NetworkCheck.IsHaveInternet(TcphCargoDetails.this)){
				// sendEmptyMessage carries no text, so the progress message is placed in
				// PROGRESSMSG before the start signal is sent.
				PROGRESSMSG = "正在发起同城拼货，请稍等...";
				handler_qingfeng.sendEmptyMessage(PROGRESSSTART_HANDLER);
				// Sends the whole record serialized by Gson; the call blocks until the response
				// string returns.
				String result = SameCityServlet.actionAddCargo("1",new Gson().toJson(aci),"");
				handler_qingfeng.sendEmptyMessage(PROGRESSEND_HANDLER);
				// Success clears the activities recorded in MapApplication, opens WfbdxxActivity
				// and closes this screen. Failure handling is left to checkResponse.
				if(checkResponse(result)){
					MapApplication.clearallOutMainActivity();
					Intent intent = new Intent(TcphCargoDetails.this,WfbdxxActivity.class);
					startActivity(intent);
					finish();
				}
			}else{
				handler_qingfeng.sendEmptyMessage(NONETWORK_HANDLER);
			}
		}
	};
	/**
	 * Fetches the latest copy of aci by its cargo id and swaps it in. It is only started from
	 * initData when aci and its id are non-null.
	 */
	private Runnable runnableGetCargoInfo = new Runnable() {
		@Override
		public void run() {
			if(NetworkCheck.IsHaveInternet(TcphCargoDetails.this)){
				PROGRESSMSG = "正在获取详情，请稍等...";
				handler_qingfeng.sendEmptyMessage(PROGRESSSTART_HANDLER);
				// Reads aci's id on the worker thread; that id is what the server call uses.
				String result = SameCityServlet.actionGetCargoInfo(aci.getCargoInfoid());
				handler_qingfeng.sendEmptyMessage(PROGRESSEND_HANDLER);
				if(checkResponseNoDialog(result)){
					// The response is parsed into a new record. A null parse result keeps the
					// current aci and leaves the screen unchanged.
					AddCargoInfo info = JsonUtils.jsonObject(AddCargoInfo.class,result);
					if(info!=null){
						// aci is replaced off the main thread, but the views are only rebuilt once
						// handler receives message 1.
						aci = info;
						handler.sendEmptyMessage(1);
					}
				}
			}else{
				handler_qingfeng.sendEmptyMessage(NONETWORK_HANDLER);
			}
		}
	};
	/**
	 * Created during activity construction, so it is bound to the main looper and can touch views
	 * on behalf of the worker threads.
	 */
	public Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// What value 1 means "a refreshed aci is ready"; any other value is passed to the
			// default handling only.
			if(msg.what==1){
				refreshView();
			}
			super.handleMessage(msg);
		};
	};
}
