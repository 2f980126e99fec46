/*
 * Shows the shipper's home dashboard: the user's name, company and avatar, plus delivery and deal
 * statistics. The statistics come from a CargoHomeInfo row cached in MapApplication.db under the
 * user id, and initData draws whatever that row holds. Each onResume starts a background request
 * whose result is saved into that row. A message to the main-thread handler then makes initData
 * run again, so the screen first shows the cached figures and then the fresh ones.
 */
package com.calrefen.pinhuo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.calrefen.pinhuo.bean.tcph.CargoHomeInfo;
import com.calrefen.pinhuo.datamanage.MyApplication;
import com.calrefen.pinhuo.request.SameCityServlet;
import com.calrefen.pinhuo.utils.CommonUtils;
import com.calrefen.pinhuo.utils.ImageDownloaderId;
import com.calrefen.pinhuo.utils.JsonUtils;
import com.calrefen.pinhuo.utils.MD5;
import com.calrefen.pinhuo.utils.NetworkCheck;

import java.io.File;

//发货首页
public class FaHuoShouYeActivity extends BaseActivity {

	@ViewInject(R.id.backBtn)
	private ImageButton ib_back;
	
	//快速发货
	@ViewInject(R.id.ll_ksfh)
	private LinearLayout ll_ksfh;
	
	//订单管理
	@ViewInject(R.id.ll_ddgl)
	private LinearLayout ll_ddgl;
	
	//头像	
	@ViewInject(R.id.iv_headimage)
	private ImageView iv_hi;
	
	//没有数据  的显示
	@ViewInject(R.id.linear_nodata)
	private LinearLayout linear_nodata;
	
	//有数据的显示
	@ViewInject(R.id.linear_hasdata)
	private LinearLayout linear_hasdata;
	
	//靠谱度
	@ViewInject(R.id.tv_kaopudu)
	private TextView tv_kpd;
	//本周发货
	@ViewInject(R.id.tv_bzfh)
	private TextView tv_bzfh;
	//本月发货
	@ViewInject(R.id.tv_byfh)
	private TextView tv_byfh;
	//累计成交金额
	@ViewInject(R.id.tv_cjje)
	private TextView tv_cjje;
	//累计消费金额
	@ViewInject(R.id.tv_xfje)
	private TextView tv_xfje;
	//名字
	@ViewInject(R.id.tv_mingzi)
	private TextView tv_mz;
	//名字2
	@ViewInject(R.id.tv_mingzi2)
	private TextView tv_mz2;
	//订单数量
	@ViewInject(R.id.tv_ddsl)
	private TextView tv_ddsl;
	//累计发货
	@ViewInject(R.id.tv_fhch)
	private TextView tv_fhch;
	//成功率
	@ViewInject(R.id.tv_cgl)
	private TextView tv_cgl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_fahuoshouye);
		ViewUtils.inject(this);
		initView();
		initData();
		// The avatar is only set when user info exists; a null or empty avatar id shows gray_logo
		// instead.
		if(MapApplication.userinfo != null){
			String fileid = MapApplication.userinfo.getAvatar();
			if(fileid != null&&!fileid.equals("")){
				// The directory is created first because the avatar file built next lives inside
				// it, both for reading and as the download target.
				File file = new File(MapApplication.rootPath);
				if (!file.exists()) {
					file.mkdirs();
				}	
				// The cached file name is the MD5 of the avatar id plus ".png", so the same id
				// always maps to the same file and a later visit can reuse it.
				File headFile = new File(file, MD5.getMD5(fileid)+".png");
				Bitmap bm = CommonUtils.getDrawable(headFile.getAbsolutePath(),null);
				if(bm!=null){
					iv_hi.setImageBitmap(bm);
				}else{
					ImageDownloaderId imagedownloaderid = new ImageDownloaderId(
							this, 10);
					imagedownloaderid.download(headFile, fileid, iv_hi);
				}
			}else{
				iv_hi.setImageResource(R.drawable.gray_logo);
			}
		}
	}
	
	@Override
	protected void onResume() {
		// A new thread starts on every resume, so each return to this screen requests new figures;
		// the network call must stay off the main thread.
		new Thread(runnableCargoHome).start();
		super.onResume();
	}
	
	private Runnable runnableCargoHome = new Runnable() {
		
		@Override
		public void run() {
			if (NetworkCheck.IsHaveInternet(FaHuoShouYeActivity.this)) {
				String response = SameCityServlet.actionCargoHome(1);
				// A response rejected by checkResponseNoDialog is neither saved nor followed by a
				// refresh message, so the cached figures stay on screen.
				if(checkResponseNoDialog(response)){
				CargoHomeInfo bean = JsonUtils.jsonObject(CargoHomeInfo.class, response);
					// Without user info there is no id to store it under, and initData would not look it up.
					if(bean != null && MapApplication.userinfo != null){
						bean.setUserid(MapApplication.userinfo.getUserid());
						try {
							MapApplication.db.saveOrUpdate(bean);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// This is sent after the save so that initData, run by the handler, reads the
					// updated row; it is also sent when parsing gave null, which just draws the
					// cache again.
					handler.sendEmptyMessage(0);
				}
			}
		}
	};
	
	/**
	 * Built while the activity is constructed on the main thread, so handleMessage may touch
	 * views; message 0 redraws from the database.
	 */
	Handler handler =  new Handler(){

		@Override
		public void handleMessage(Message msg) {
			if(msg.what==0){
				initData();
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Reads the cached row, fills the name lines, then picks the no-data or has-data panel. A null
	 * row (no user, a lookup error, or nothing saved yet) shows the no-data panel, and a null
	 * statistic leaves its TextView's earlier text in place.
	 */
	private void initData() {
			CargoHomeInfo cargoHomeInfo = null;
			if(MapApplication.userinfo!=null){
				try {
					cargoHomeInfo = MapApplication.db.findById(CargoHomeInfo.class, MapApplication.userinfo.getUserid());
				} catch (DbException e1) {
					e1.printStackTrace();
				}
			}
			if(MapApplication.userinfo!=null){
				// The name falls back to the mobile number when no name is set.
				if(MapApplication.userinfo.getName()!=null){
					tv_mz.setText(MapApplication.userinfo.getName());
				}else{
					tv_mz.setText(MapApplication.userinfo.getMobileNumber());
				}
				if(MapApplication.userinfo.getCompanyName()!=null){
					tv_mz2.setText(MapApplication.userinfo.getCompanyName());
				}
			}
			if(cargoHomeInfo!=null){
				linear_nodata.setVisibility(View.GONE);
				linear_hasdata.setVisibility(View.VISIBLE);
				if(cargoHomeInfo.getTotalDelivery()!=null){
					tv_fhch.setText(cargoHomeInfo.getTotalDelivery());
				}
				if(cargoHomeInfo.getDealSuccess()!=null){
					tv_ddsl.setText(cargoHomeInfo.getDealSuccess());
				}
				if(cargoHomeInfo.getRate()!=null){
					tv_cgl.setText(cargoHomeInfo.getRate());
				}
				if(cargoHomeInfo.getTotalDealAmount()!=null){
					tv_cjje.setText(cargoHomeInfo.getTotalDealAmount());
				}
				if(cargoHomeInfo.getTotalConsumer()!=null){
					tv_xfje.setText(cargoHomeInfo.getTotalConsumer());
				}
				if(cargoHomeInfo.getTotalMonth()!=null){
					tv_byfh.setText(cargoHomeInfo.getTotalMonth());
				}
				if(cargoHomeInfo.getTotalWeek()!=null){
					tv_bzfh.setText(cargoHomeInfo.getTotalWeek());
				}
				cargoHomeInfo.getTotalPick();
			}else{
				linear_nodata.setVisibility(View.VISIBLE);
				linear_hasdata.setVisibility(View.GONE);
			}
	}
	
	private void initView() {
		ib_back.setOnClickListener(this);
		ll_ksfh.setOnClickListener(this);
		ll_ddgl.setOnClickListener(this);
		// The avatar is a square one third of the screen width minus 20 px; with screenW 720 that
		// is 720/3-20 = 220 px per side.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(MyApplication.screenW/3-20,MyApplication.screenW/3-20);
		iv_hi.setLayoutParams(params);
	}
	
	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch(v.getId()){
		//返回
		case R.id.backBtn:
			finish();
			break;
			
		case R.id.ll_ksfh:
			//快速发货
			intent = new Intent(this,ThxxActivity.class);
			startActivity(intent);
			break;
			
		case R.id.ll_ddgl:
			//订单管理
			intent = new Intent(this,WfbdxxActivity.class);
			startActivity(intent);
			break;
		}
	}
}
