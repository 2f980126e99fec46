/*
 * Home screen with two choices, both read from the shared MapApplication.userinfo. The shipping
 * entry first makes sure a name is set, otherwise it asks the server on a background thread
 * whether a name update is needed. The carrier entry routes by the stored user role. The
 * background check reports progress through the base class's handler before starting the next
 * screen.
 */
package com.calrefen.pinhuo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.calrefen.pinhuo.request.UserServlet;
import com.calrefen.pinhuo.utils.NetworkCheck;

import org.json.JSONException;
import org.json.JSONObject;

public class TcphMainActivity extends BaseActivity implements View.OnClickListener{

	@ViewInject(R.id.linear_fahuo)
	private LinearLayout ll_fahuo;//找运输的
	@ViewInject(R.id.linear_yunhuo)
	private LinearLayout ll_yunhuo;//找发货的
	@ViewInject(R.id.linear_jinxingzhong)
	private LinearLayout ll_jxz;//进行中的清单

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_tongcheng_xuanze);
		ViewUtils.inject(this);
		initView();
	}
	private void initView(){
		ll_fahuo.setOnClickListener(this);
		ll_yunhuo.setOnClickListener(this);
		ll_jxz.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.linear_fahuo:
			// A null or empty name sends the user through the server check instead of straight to
			// the shipping home screen.
			if(MapApplication.userinfo.getName()==null||MapApplication.userinfo.getName().equals("")){
				//没有设置姓名
				new Thread(runnableWhetherUpdateName).start();
			}else{
				Intent intent = new Intent(TcphMainActivity.this, FaHuoShouYeActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.linear_yunhuo:
			// With no role set, the user is sent to complete carrier details; otherwise role "1"
			// passes laizi 0 and any other role passes 1, so role "2" gives 1.
			if(MapApplication.userinfo.getUserRole()==null||MapApplication.userinfo.getUserRole().equals("")){
				//没有完善信息
				Intent intent = new Intent(TcphMainActivity.this, CyrszActivity.class);
				startActivity(intent);
			}else{
				Intent intent = new Intent(TcphMainActivity.this, YhsyActivity.class);
				intent.putExtra("laizi", MapApplication.userinfo.getUserRole().equals("1")?0:1);
				startActivity(intent);
			}

			break;
		}
	}
	
	/**
	 * 是否更新姓名
	 */
	private Runnable runnableWhetherUpdateName = new Runnable() {
		
		@Override
		public void run() {
			if (NetworkCheck.IsHaveInternet(TcphMainActivity.this)) {
				PROGRESSMSG = "正在发起跟踪，请稍等...";
				handler_qingfeng.sendEmptyMessage(PROGRESSSTART_HANDLER);
				// Starts true, so an isWhether value other than "1" or "0" still opens the
				// shipping home screen.
				boolean skipNameUpdate = true;
				String res = UserServlet.actionWhetherUpdateName();
				if (TcphMainActivity.this.checkResponse(res)) {
					String result;
					try {
						JSONObject obj = new JSONObject(res);
						result = obj.getString("isWhether");
						// "1" means the name must be updated first; the tag extra tells the update
						// screen which screen started it.
						if (result.equals("1")) {
							skipNameUpdate = false;
						} else if (result.equals("0")) {
							skipNameUpdate = true;
						}
						handler_qingfeng.sendEmptyMessage(PROGRESSEND_HANDLER);
						Intent intent = new Intent();
						if (skipNameUpdate) {
							intent.setClass(TcphMainActivity.this, FaHuoShouYeActivity.class);
						}else {
							intent.putExtra("tag", "TcphMainActivity");
							intent.setClass(TcphMainActivity.this, UpdateNameOrCompanyActivity.class);
						}
						startActivity(intent);
						// Returning here skips the PROGRESSEND_HANDLER send below, so it is sent
						// exactly once on each path after PROGRESSSTART_HANDLER. Without internet,
						// neither is sent.
						return;
					} catch (JSONException e) {
						// A JSON body that cannot be parsed opens no screen and only ends the
						// progress below.
						e.printStackTrace();
					}
				}
				handler_qingfeng.sendEmptyMessage(PROGRESSEND_HANDLER);
			}
		}
	};
}
