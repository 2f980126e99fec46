/*
 * Screen for adding a contact, or editing one when a contactid extra arrives. The group list is
 * fetched on a background thread at start and feeds the group picker, whose position indexes that
 * same list, so the chosen group's id is kept for saving. Saving first checks that the name, phone
 * and group are filled, then runs the add or update request on a background thread. A "0" reply
 * posts to the local handler, which shows a success dialog and closes the screen.
 */
package com.calrefen.pinhuo;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.calrefen.pinhuo.bean.tcph.GroupsInfo;
import com.calrefen.pinhuo.request.FriendServlet;
import com.calrefen.pinhuo.utils.MessageBox;
import com.calrefen.pinhuo.utils.NetworkCheck;
import com.calrefen.pinhuo.view.IosPopupWindow;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加好友界面   用于添加好友、 修改好友
 *
 */
public class TjhyActivity extends BaseActivity{
	@ViewInject(R.id.backBtn)
	private  ImageButton ib_back;
	@ViewInject(R.id.tv_title)
	private  TextView tv_title;
	@ViewInject(R.id.et_xingming)
	private  EditText et_xm;
	@ViewInject(R.id.et_shoujihao)
	private  EditText et_sj;
	@ViewInject(R.id.btn_baocun)
	private  Button btn_bc;
	@ViewInject(R.id.tv_fenzu)
	private  TextView tv_fz;
	private  Intent intent;
	private  IosPopupWindow popupWindow;
	private  String contactid;
	private  String groupid;
	private  ArrayList<GroupsInfo> list;
	/**
	 * 0 means add, 1 means edit; it is set only in initView, when a contactid extra is present.
	 */
	private  int index;//判断是添加好友的  还是修改好友的
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_tianjiahaoyou);
		ViewUtils.inject(this);
		initView();
		new Thread(runnable_getGroups).start();
	}
	private void initView(){
		intent = getIntent();
		if(intent.getStringExtra("name")!=null){
			et_xm.setText(intent.getStringExtra("name"));
		}
		if(intent.getStringExtra("phone")!=null){
			et_sj.setText(intent.getStringExtra("phone"));
		}
		// A contactid turns the screen into edit mode; the phone box is locked because the update
		// request sends only the contact id, group id and name.
		if(intent.getStringExtra("contactid")!=null){
			contactid= intent.getStringExtra("contactid");
			tv_title.setText("修改好友");
			et_sj.setEnabled(false);
			index = 1;
		}
		// In edit mode this id is later matched against the fetched groups to show the current
		// group's name.
		if(intent.getStringExtra("groupid")!=null){
			groupid = intent.getStringExtra("groupid");
		}
		ib_back.setOnClickListener(this);
		btn_bc.setOnClickListener(this);
		tv_fz.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.backBtn:
			finish();
			break;
		case R.id.btn_baocun:
			if(feiKongPanDuan()){
				if (index==1) {
					new Thread(runnable_aciontUpDateContact).start();
				}else {
					//没加过就添加
					new Thread(runnable_addContact).start();
				}
				
			}
			break;
		case R.id.tv_fenzu:
			// Names come from the current group list, which is empty until the fetch finishes, so
			// an early tap shows no items.
			popupWindow = new IosPopupWindow(this, itemClickListener, getList());
			popupWindow.showAtLocation(this.findViewById(R.id.parent),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

			break;
		}
	}
	/*
	 * 名称列表的点击事件
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() 
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The position maps directly into list because getList adds names in the same order
			// that list holds them.
			tv_fz.setText(list.get(position).getName());
			groupid = list.get(position).getGroupId();
			popupWindow.dismiss();
		}
	};
	/**
	 * 拿到分组名称列表
	 * @return
	 */
	private ArrayList<String> getList() {
		ArrayList<String> smallList = new ArrayList<String>();
		if(list!=null&&!list.isEmpty()){
			for (GroupsInfo g : list) {
				smallList.add(g.getName());
			}
		}
		return smallList;
	}
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what){
			case  0:
				// What 0: add or update succeeded; the dialog's button finds its dialog through
				// the view tag, and closing it also finishes the screen.
				MessageBox.promptDialog("操作成功 !", TjhyActivity.this, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((Dialog)v.getTag()).dismiss();
						finish();
					}
				});
				break;
			case 1:
				// What 1: the fetch thread does not touch views, so it sends the edit-mode group
				// name here.
				tv_fz.setText((String)msg.obj);
				break;
			}
		}
	};
	/**
	 * 发送添加好友请求
	 */
	Runnable runnable_addContact = new Runnable() {
	
		@Override
		public void run() {
			if (NetworkCheck.IsHaveInternet(TjhyActivity.this)) {
				handler_qingfeng.sendEmptyMessage(PROGRESSSTART_HANDLER);
				// Sends the typed name and phone with the chosen group id; only a reply of exactly
				// "0" shows success, and any other passing reply does nothing here.
				String res = FriendServlet.actionAddContact(et_xm.getText().toString(), et_sj.getText().toString(), groupid);
				handler_qingfeng.sendEmptyMessage(PROGRESSEND_HANDLER);
				if (TjhyActivity.this.checkResponse(res)) {
					if (res.equals("0")) {
						handler.sendEmptyMessage(0);
					}
				}
			} else {
				handler_qingfeng.sendEmptyMessage(NONETWORK_HANDLER);
			}
		}
	};
	/**
	 * 修改联系人
	 */
	Runnable runnable_aciontUpDateContact = new Runnable() {

		@Override
		public void run() {
			if (NetworkCheck.IsHaveInternet(TjhyActivity.this)) {
				PROGRESSMSG = "正在修改...";
				handler_qingfeng.sendEmptyMessage(PROGRESSSTART_HANDLER);
				// The phone box is not sent, so editing can change only the name and the group.
				String res = FriendServlet.actionUpDateContact(contactid, groupid, et_xm.getText().toString());
				handler_qingfeng.sendEmptyMessage(PROGRESSEND_HANDLER);
				if (TjhyActivity.this.checkResponse(res)) {
					if (res.equals("0")) {
						handler.sendEmptyMessage(0);
					}
				}
			} else {
				handler_qingfeng.sendEmptyMessage(NONETWORK_HANDLER);
			}
		}
	};
	
	/**
	 * 获取分组
	 */
	Runnable runnable_getGroups = new Runnable() {
		
		@Override
		public void run() {
			// Reset first, so the picker sees an empty list rather than null while the fetch runs
			// or if it fails.
			list = new ArrayList<GroupsInfo>();
			if (NetworkCheck.IsHaveInternet(TjhyActivity.this)) {
				handler_qingfeng.sendEmptyMessage(PROGRESSSTART_HANDLER);
				String res = FriendServlet.actionGetGroups();
				handler_qingfeng.sendEmptyMessage(PROGRESSEND_HANDLER);
				if (TjhyActivity.this.checkResponseNoDialog(res)) {
					JSONArray jsonArray = null;
					try {
						jsonArray = new JSONArray(res);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (jsonArray != null) {
						// Filled aside and then swapped in, so the picker never reads a list being filled.
						ArrayList<GroupsInfo> groups = new ArrayList<GroupsInfo>();
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jso = jsonArray.optJSONObject(i);	
							if(jso!=null){
								GroupsInfo g = new GroupsInfo();
								g.setCreateTime(jso.optString("createTime"));
								g.setGroupId(jso.optString("groupid"));
								g.setName(jso.optString("name"));
								groups.add(g);
							}
						}
						list = groups;
						// In edit mode, each group whose id equals the passed groupid posts its
						// name; with no match, the group label keeps its text.
						if(index==1){
							for(GroupsInfo g:list){
								if(g.getGroupId().equals(groupid)){
									handler.obtainMessage(1, g.getName()).sendToTarget();
								}
							}
						}
					}
				}
			} else {
				handler_qingfeng.sendEmptyMessage(NONETWORK_HANDLER);
			}
		}
	};
	/**
	 * 		非空判断
	 * @return
	 */
	private boolean feiKongPanDuan() {
		// Checked in the order name, phone, group, and only the first empty one shakes, so filling
		// fields one by one reveals the next.
		if (biJiao(et_xm))  {
			kaiShiYaoHuang(et_xm);
			return false;
		}else if(biJiao(et_sj)){
			kaiShiYaoHuang(et_sj);
			return false;
		}else if(biJiao(tv_fz)){
			// For the group label, its parent row shakes instead, so the whole row moves.
			kaiShiYaoHuang((View)tv_fz.getParent());
			return false;
		}else {
			return true;
		}
	}
	/**
	 * 开始耀晃
	 * @param v
	 */
	private void kaiShiYaoHuang(View v) {
		Animation shake = AnimationUtils.loadAnimation(TjhyActivity.this,
				R.anim.shake);
		v.startAnimation(shake);
	}
	/**
	 * 非空判断   返回true：空   false：不空
	 * @param v
	 * @return
	 */
	private boolean biJiao(TextView v){
		// A field hidden by itself or by its parent is never treated as empty, so hidden fields do
		// not block saving.
		if(v.getVisibility()==View.GONE||((View)v.getParent()).getVisibility()==View.GONE){
			return false;
		}else{
			if(v instanceof EditText){
				if(((EditText)v).getText().toString().equals("")){
					return true;
				}
			}else{
				if(v.getText().toString().equals("")){
					return true;
				}
			}
			return false;
		}
	}
	
}
