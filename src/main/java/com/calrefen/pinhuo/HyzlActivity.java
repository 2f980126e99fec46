/*
 * Shows one contact's profile (avatar, name, work count, last login, vehicle and a list of past
 * jobs) taken from the static contactInfo, which onCreate reads, so it has to be assigned before
 * launch for anything to appear. onCreate injects the views, initView wires the listeners and
 * popup, then initData fills the fields and builds the history list. The operations button opens a
 * two-item popup: edit starts TjhyActivity with the contact's details, while delete runs a
 * background thread that calls the server and, on a "0" reply, posts to the handler, whose dialog
 * closes the activity.
 */
package com.calrefen.pinhuo;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.calrefen.pinhuo.adapter.HyzlAdapter;
import com.calrefen.pinhuo.bean.tcph.ContactInfo;
import com.calrefen.pinhuo.datamanage.MyApplication;
import com.calrefen.pinhuo.enumtype.tcph.CheLiangLeiXing;
import com.calrefen.pinhuo.request.FriendServlet;
import com.calrefen.pinhuo.utils.CommonUtils;
import com.calrefen.pinhuo.utils.ImageDownloaderId;
import com.calrefen.pinhuo.utils.MD5;
import com.calrefen.pinhuo.utils.MessageBox;
import com.calrefen.pinhuo.utils.NetworkCheck;
import com.calrefen.pinhuo.view.IosPopupWindow;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 好友资料
 */
public class HyzlActivity extends BaseActivity {

	@ViewInject(R.id.backBtn)
	private ImageButton ib_back;
	@ViewInject(R.id.iv_headimage)
	private ImageView iv_head;
	@ViewInject(R.id.rb_hao)
	private RadioButton rb_hao;
	@ViewInject(R.id.rb_yiban)
	private RadioButton rb_yiban;
	@ViewInject(R.id.rb_cha)
	private RadioButton rb_cha;
	@ViewInject(R.id.tv_mingzi)
	private TextView tv_mingzi;
	@ViewInject(R.id.tv_cishu)
	private TextView tv_cishu;
	@ViewInject(R.id.tv_lasttime)
	private TextView tv_lasttime;
	@ViewInject(R.id.tv_che)
	private TextView tv_che;
	@ViewInject(R.id.tv_kaopudu)
	private TextView tv_kaopudu;
	@ViewInject(R.id.btn_dianhua)
	private ImageButton btn_dianhua;
	@ViewInject(R.id.lv_hezuojilv)
	private ListView lv_hzjl;
	@ViewInject(R.id.btn_caozuo)
	private Button btn_cz;
	/**
	 * Static so the contact can be handed over before this activity starts; every method reads it
	 * directly, and a null value leaves the fields blank and keeps the popup from opening.
	 */
	public static ContactInfo contactInfo;
	private HyzlAdapter adapter;
	private ArrayList<HashMap<String, String>> list;
	private IosPopupWindow popupWindow;
	private Dialog dialog;
	/**
	 * Runs on the main thread; message 0 comes from the delete runnable after the server confirms,
	 * so the dialog and finish() run on the UI thread.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				dialog = MessageBox.promptDialog("删除成功,点击返回好友列表",
						HyzlActivity.this, new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.dismiss();
								finish();
							}
						});
				// Consuming every key, back included, keeps the dialog open until its button is
				// pressed, so the user always leaves through finish().
				dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						return true;
					}
				});
				break;

			default:
				break;
			}
		}

	};

	@Override
	protected void onDestroy() {
		// Cleared so a later instance does not show a stale contact; a recreated activity
		// therefore finds null here.
		contactInfo=null;
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_haoyouziliao);
		// 返回时好友列表重新加载（这里可能改了或删了好友）
		setResult(RESULT_OK);
		ViewUtils.inject(this);
		initView();
		initData();
	}

	private void initData() {
		if (contactInfo != null) {
			try {
				Log.w("name", "名字 : " + contactInfo.getName());
				try {
					String avatar = null;
					// The user object or its avatar may be missing; any failure leaves avatar null
					// and falls through to the gray placeholder.
					try {
						avatar = contactInfo.getUser().getAvatar();
					} catch (Exception e) {
					}
					if (avatar != null && !avatar.equals("")) {
						File app_path = new File(MapApplication.rootPath);// 创建本地文件夹
						if (!app_path.exists())
							app_path.mkdirs();
						// The cache file is named by the MD5 of the avatar URL plus ".png", so the
						// same URL always maps to the same local file.
						File headFile = new File(app_path,
								MD5.getMD5(avatar) + ".png");
						Bitmap bm = CommonUtils.getDrawable(
								headFile.getAbsolutePath(), null);
						if (bm != null)
							iv_head.setImageBitmap(bm);
						else {
							// On a cache miss the downloader gets both the target file and the
							// view, so a later visit can load the image from disk.
							ImageDownloaderId imagedownloaderid = new ImageDownloaderId(
									this, 10);
							imagedownloaderid.download(headFile, avatar, iv_head);
						}
					}else iv_head
					.setImageResource(R.drawable.gray_logo);
					// Wrapped on its own so a missing user only skips the last-login text, not the
					// name and counts below.
					try {
						tv_lasttime.setText(contactInfo.getUser()
								.getLastLoginTime());
					} catch (Exception e) {
					}
					tv_mingzi.setText(contactInfo.getName());
					tv_cishu.setText(contactInfo.getWorkTimes());
					// The truck type string is a CheLiangLeiXing value; a non-numeric value throws
					// and leaves the vehicle text empty.
					tv_che.setText(CheLiangLeiXing.getName(Integer
							.parseInt(contactInfo.getTruck().getType()))
							+ "("
							+ contactInfo.getTruck().getPlateNumber() + ")");
				} catch (Exception e) {
				}
			} catch (Exception e) {
			}

		}
		
		// Keys are added only for non-null values; showCallDialog receives this bundle through the
		// button's tag.
		Bundle bundle = new Bundle();
		if (contactInfo != null && contactInfo.getName() != null)
			bundle.putString("name", contactInfo.getName());
		if (contactInfo != null && contactInfo.getMobileNumber() != null)
			bundle.putString("phone", contactInfo.getMobileNumber());
		btn_dianhua.setTag(bundle);

		btn_dianhua.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Taps that come too soon after the previous one are ignored.
				if (CommonUtils.isFastDoubleClick() == false)
					showCallDialog((Bundle) v.getTag());
			}
		});

		notifyListView();
	}

	private void notifyListView() {
		// getList clears and refills the same list object that was handed to the adapter instead
		// of replacing it, so notifyDataSetChanged is enough on later calls.
		getList();
		if (adapter == null) {
			adapter = new HyzlAdapter(list, R.layout.item_two_textview, this);
			lv_hzjl.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}

	}

	private void getList() {
		if (list == null)
			list = new ArrayList<HashMap<String, String>>();
		else
			list.clear();

		ArrayList<HashMap<String, String>> templist = new ArrayList<HashMap<String, String>>();
		if (contactInfo != null && contactInfo.getHistorys() != null
				&& contactInfo.getHistorys().size() > 0) {
			for (int i = 0; i < contactInfo.getHistorys().size(); i++) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("didian", contactInfo.getHistorys().get(i).getDetail());
				// The work time in "yyyy-MM-dd HH:mm:ss" is cut to its date part; a ParseException
				// leaves the "shijian" key absent for that row, while "didian" is still kept.
				try {
					map.put(
							"shijian",
							new SimpleDateFormat("yyyy-MM-dd")
									.format(new SimpleDateFormat(
											"yyyy-MM-dd HH:mm:ss")
											.parse(contactInfo.getHistorys()
													.get(i).getWorkTime())));
				} catch (ParseException e) {
				}
				templist.add(map);
			}
		}
		if (templist != null && templist.size() > 0)
			list.addAll(templist);

	}

	private void initView() {
		// The popup rows come from getList1, so their positions 0 and 1 are what onItemClick
		// switches on.
		popupWindow = new IosPopupWindow(this, itemClickListener, getList1());
		rb_hao.setOnCheckedChangeListener(onCheckedChangeListener);
		rb_yiban.setOnCheckedChangeListener(onCheckedChangeListener);
		rb_cha.setOnCheckedChangeListener(onCheckedChangeListener);
		ib_back.setOnClickListener(this);
		btn_cz.setOnClickListener(this);
		// The avatar is a square a quarter of the screen width minus 20 px; a 1080 px wide screen
		// gives 250 × 250.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				MyApplication.screenW / 4 - 20, MyApplication.screenW / 4 - 20);
		iv_head.setLayoutParams(params);
	}

	CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Mutual exclusion by hand: checking one button unchecks the other two, and those
			// unchecks re-enter this listener with isChecked false and do nothing, so there is no
			// loop.
			switch (buttonView.getId()) {
			case R.id.rb_hao:
				if (isChecked) {
					rb_yiban.setChecked(false);
					rb_cha.setChecked(false);
				}
				break;
			case R.id.rb_yiban:
				if (isChecked) {
					rb_hao.setChecked(false);
					rb_cha.setChecked(false);
				}
				break;
			case R.id.rb_cha:
				if (isChecked) {
					rb_hao.setChecked(false);
					rb_yiban.setChecked(false);
				}
				break;
			}

		}
	};

	private ArrayList<String> getList1() {
		ArrayList<String> list = new ArrayList<String>();
		list.add("编辑好友");
		list.add("删除好友");
		return list;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn:
			finish();
			break;
		case R.id.btn_caozuo:
			// 重建后没有好友（onDestroy 已清掉）：没有可编辑或删除的
			if (contactInfo != null)
				popupWindow
						.showAtLocation(findViewById(R.id.parent), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
								0, 0);
			break;
		}
	}

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Positions follow getList1: 0 is edit and 1 is delete; the popup is dismissed in
			// either case.
			switch (position) {
			case 0:
				Intent intent = new Intent(HyzlActivity.this,
						TjhyActivity.class);
				// The contact's id, name, group and phone go along so TjhyActivity can edit this
				// contact.
				intent.putExtra("contactid", contactInfo.getContactid());
				intent.putExtra("name", contactInfo.getName());
				intent.putExtra("groupid", contactInfo.getGroupid());
				intent.putExtra("phone", contactInfo.getMobileNumber());
				startActivity(intent);
				break;
			case 1:
				// 删除好友
				new Thread(runnable_deleteContact).start();
				break;
			}
			popupWindow.dismiss();
		}
	};
	
	Runnable runnable_deleteContact = new Runnable() {

		@Override
		public void run() {
			// Without a connection nothing is sent and only the no-network message is posted.
			if (NetworkCheck.IsHaveInternet(HyzlActivity.this)) {
				PROGRESSMSG = "正在删除...";
				handler_qingfeng
						.sendEmptyMessage(PROGRESSSTART_HANDLER);
				String result = FriendServlet.actionDeleteContact(contactInfo
						.getContactid());
				// Progress ends before the result is checked, so the indicator closes even when
				// the call fails.
				handler_qingfeng
						.sendEmptyMessage(PROGRESSEND_HANDLER);
				// Only a reply that passes checkResponse and equals "0" counts as a deletion; any
				// other reply posts nothing to handler, so the activity stays open.
				if (checkResponse(result)) {
					if (result.equals("0")) {
						handler.sendEmptyMessage(0);
					}
				}
			} else {
				handler_qingfeng
						.sendEmptyMessage(NONETWORK_HANDLER);
			}
		}
	};
}
