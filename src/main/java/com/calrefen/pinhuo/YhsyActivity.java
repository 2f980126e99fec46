/*
 * Shows the carrier's delivery earnings screen: the signed-in user's name, company and avatar,
 * plus delivery count, order count, success rate, average amount per trip and monthly and weekly
 * totals. Each time the screen resumes, a background thread fetches the cargo-home data, replaces
 * the user's stored CargoHomeInfo row and posts message 0 to the handler. The handler then runs
 * initData on the main thread, which reads that row back by user id and fills the views. initData
 * runs only after a response passes checkResponseNoDialog, so with no network the layout keeps
 * whatever it last showed. The avatar is set once in onCreate, from a cached PNG or by a download.
 */
package com.calrefen.pinhuo;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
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

/**
 * 承运中心-运货收益界面
 */
public class YhsyActivity extends BaseActivity {
	/** 返回 */
	@ViewInject(R.id.backBtn)
	private ImageButton ib_back;
	
	/** 布局   没数据 */
	@ViewInject(R.id.linear_nodata)
	private LinearLayout linear_nodata;
	/** 布局   有数据 */
	@ViewInject(R.id.linear_hasdata)
	private LinearLayout linear_hasdata;
	/** 名字 */
	@ViewInject(R.id.tv_mingzi)
	private TextView tv_mz;
	/** 名字2 */
	@ViewInject(R.id.tv_mingzi2)
	private TextView tv_mz2;
	/** 按钮 */
	@ViewInject(R.id.btn_bofang)
	private Button btn_bf;
	/** 头像 */
	@ViewInject(R.id.iv_headimage)
	private ImageView iv_hi;
	/** 货运详情-发货车次 */
	@ViewInject(R.id.tv_fhch)
	private TextView tv_fhch;
	/** 货运详情-订单数量 */
	@ViewInject(R.id.tv_ddsl)
	private TextView tv_ddsl;
	/** 货运详情-成功率 */
	@ViewInject(R.id.tv_cgl)
	private TextView tv_cgl;
	/** 货运详情-车均金额 */
	@ViewInject(R.id.tv_cjje)
	private TextView tv_cjje;
	/** 货运详情-收益统计-按月收益 */
	@ViewInject(R.id.tv_byfh)
	private TextView tv_byjd;
	/** 货运详情-收益统计-按周收益 */
	@ViewInject(R.id.tv_bzfh)
	private TextView tv_bzjd;
	/** 订单管理 */
	@ViewInject(R.id.ll_ddgl)
	private LinearLayout ll_ddgl;
	/** 扣款分红 */
	@ViewInject(R.id.ll_ksfh)
	private LinearLayout ll_ksjd;
	
	/** 变更车牌 */
	@ViewInject(R.id.tv_biangenchepai)
	private TextView tv_bgcp;
	/** 切换承运人角色 */
	@ViewInject(R.id.tv_qiehuangchengyunrenjuese)
	private TextView tv_qhcyrjs;
	/** 靠谱度 */
	@ViewInject(R.id.tv_kaopudu)
	private TextView tv_kpd;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_yunhuoshouye);
		ViewUtils.inject(this);
		initView();
		if(MapApplication.userinfo!=null){
			String fileid=MapApplication.userinfo.getAvatar();
			// A null or empty avatar id skips the cache and shows the gray_logo placeholder
			// instead.
			if(fileid!=null&&!fileid.equals("")){
				File file = new File(MapApplication.rootPath);
				if (!file.exists()) {
					file.mkdirs();
				}
				// The cache file name is the MD5 of the avatar id plus ".png" under rootPath, so
				// the same id always maps to the same file, and this path is what the downloader
				// is handed when the file cannot be decoded.
				File headFile = new File(file, MD5.getMD5(fileid)+ ".png");
				Bitmap bm=CommonUtils.getDrawable(headFile.getAbsolutePath(), null);
				if(bm!=null){
					iv_hi.setImageBitmap(bm);
				}else{
					ImageDownloaderId imagedownloaderid = new ImageDownloaderId(this, 10);
					imagedownloaderid.download(headFile, fileid, iv_hi);
				}
			}else{
				iv_hi.setImageResource(R.drawable.gray_logo);
			}
		}
	}
    private void initView(){
    	ib_back.setOnClickListener(this);
    	btn_bf.setOnClickListener(this);
    	ll_ksjd.setOnClickListener(this);
    	ll_ddgl.setOnClickListener(this);
    	// The avatar is forced square at a third of the screen width minus 20 pixels, e.g. screenW
    	// 1080 gives 1080/3-20 = 340 by 340.
    	LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(MyApplication.screenW/3-20, MyApplication.screenW/3-20);
    	iv_hi.setLayoutParams(params);
    }

    @Override
	public void onClick(View v) {
    	// Clicks from btn_bofang, ll_ksfh and ll_ddgl also arrive here because initView registers
    	// them, but they match no case and do nothing.
    	switch(v.getId()){
    	case R.id.backBtn://返回
    		finish();
    		break;
    	}
	}
    
    /** 获取司机首页的数据 */
	private Runnable runnableCargoHome = new Runnable() {
		public void run() {
			if (NetworkCheck.IsHaveInternet(YhsyActivity.this)) {
				String response =SameCityServlet.actionCargoHome(2);

				if (checkResponseNoDialog(response)) {
					try {
						// The old row is deleted before parsing, so if parsing yields null the
						// user has no stored row and initData switches to the no-data layout.
						MapApplication.db.deleteById(CargoHomeInfo.class, MapApplication.userinfo.getUserid());
					} catch (DbException e1) {
						e1.printStackTrace();
					}
					CargoHomeInfo bean = JsonUtils.jsonObject(CargoHomeInfo.class, response);
					if (bean != null) {
						bean.setUserid(MapApplication.userinfo.getUserid());
						try {
							MapApplication.db.saveOrUpdate(bean);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// Sent whether or not the bean was saved; the handler was created on the main
					// thread, so initData touches the views from there rather than from this
					// worker thread.
					handler.sendEmptyMessage(0);
				}
			}
		}
	};

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				initData();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	@Override
	protected void onResume() {
		// Started on every resume, so returning to the screen always triggers a fresh fetch.
		new Thread(runnableCargoHome).start();
		super.onResume();
	}
	
	  private void initData() {
		CargoHomeInfo cargoHomeInfo=null;
		  
		  try {
			cargoHomeInfo = MapApplication.db.findById(CargoHomeInfo.class, MapApplication.userinfo.getUserid());
		} catch (DbException e2) {
			e2.printStackTrace();
		}
		  
			if (MapApplication.userinfo != null) {
				// When the name is null the mobile number is shown in its place; a null company
				// name leaves tv_mingzi2 unchanged.
				if (MapApplication.userinfo.getName() != null)
					tv_mz.setText(MapApplication.userinfo.getName());
				else{
					tv_mz.setText(MapApplication.userinfo.getMobileNumber());
				}
				if(MapApplication.userinfo.getCompanyName()!=null){
	                tv_mz2.setText(MapApplication.userinfo.getCompanyName());
	            }
			}
			// A missing row (never fetched, deleted, or a failed lookup) shows the no-data layout
			// and hides the statistics.
			if (cargoHomeInfo != null) {
				linear_nodata.setVisibility(View.GONE);
				linear_hasdata.setVisibility(View.VISIBLE);
				// Each statistic is written only when non-null, so a null field keeps the text the
				// view already held.
				if(cargoHomeInfo.getTotalDelivery()!=null)
					tv_fhch.setText(cargoHomeInfo.getTotalDelivery());
				if(cargoHomeInfo.getDealSuccess()!=null)
					tv_ddsl.setText(cargoHomeInfo.getDealSuccess());
				if(cargoHomeInfo.getRate()!=null)
					tv_cgl.setText(cargoHomeInfo.getRate());
				if(cargoHomeInfo.getTotalDealAmount()!=null)
					tv_cjje.setText(cargoHomeInfo.getTotalDealAmount());
				
				if(cargoHomeInfo.getTotalMonth()!=null)
					tv_byjd.setText(cargoHomeInfo.getTotalMonth());
				
				if(cargoHomeInfo.getTotalWeek()!=null)
					tv_bzjd.setText(cargoHomeInfo.getTotalWeek());
				
				cargoHomeInfo.getTotalPick();
			} else {
				linear_nodata.setVisibility(View.VISIBLE);
				linear_hasdata.setVisibility(View.GONE);
			}
		}
}
