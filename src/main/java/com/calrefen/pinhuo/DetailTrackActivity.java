/*
 * Shows the detail of one tracked goods item, read from the static trackiteminfo, as a
 * FragmentTabHost with two tabs, or three when the item's status is "4", with orange tab titles
 * and an indicator bar that slides under the selected tab. The more button opens an IosPopupWindow
 * whose entries come from getList. A chosen entry reaches switchListener, which opens
 * ShareOrInviteActivity after setting its static trackgoodinfo, or shows a confirm dialog whose
 * buttons open TransportTrackActivity or start a worker thread. Those threads fill the shared
 * trackNOs buffer, call TrackServlet and report through handler_qingfeng for progress and through
 * handler for success, which finishes with RESULT_OK. The item survives recreation as Gson JSON in
 * the saved state.
 */
package com.calrefen.pinhuo;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTabHost;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.calrefen.pinhuo.bean.TrackGoodInfo;
import com.calrefen.pinhuo.bean.TrackGoodItem;
import com.calrefen.pinhuo.bean.TransportInfo;
import com.calrefen.pinhuo.enumtype.TrackUserType;
import com.calrefen.pinhuo.request.TrackServlet;
import com.calrefen.pinhuo.utils.CommonUtils;
import com.calrefen.pinhuo.utils.MessageBox;
import com.calrefen.pinhuo.utils.NetworkCheck;
import com.calrefen.pinhuo.view.IosPopupWindow;

import java.util.ArrayList;

public class DetailTrackActivity extends BaseFragmentActivity implements View.OnClickListener {
	@ViewInject(R.id.typeTv)
	private TextView typeTv;
	/**
	 * Parallel to fragmentTitle: entry i is the fragment class for tab "tab"+i, and the array's
	 * length sets both the tab count and the indicator width.
	 */
	private Class fragmentClass[];
	private String fragmentTitle[];
	private FragmentTabHost mTabHost;
	@ViewInject(R.id.main_image_guideline)
	private ImageView image;
	/**
	 * index is the currently selected tab position, read by the tab listener and getList;
	 * imageWidth is the indicator bar width, one tab's share of the screen width.
	 */
	private int index, imageWidth;
	private LinearLayout.LayoutParams layoutParams;
	private LayoutInflater inflater;
	/**
	 * Tab title views in tab order, so array_tv.get(i) is the title of tab i; filled by
	 * getTabHostView.
	 */
	private ArrayList<TextView> array_tv;
	/**
	 * Running x offset of the indicator in pixels; old_width is the start point of the latest
	 * slide. Both start at 0, the left edge under tab 0.
	 */
	int width = 0;
	int old_width = 0;
	private Display defaultDisplay;
	/**
	 * Item shown by this screen, static so every instance shares it; read to pick the tabs, build
	 * the menu and run the validation and end actions. A null item makes onCreate choose the
	 * two-tab layout.
	 */
	public static TrackGoodItem trackiteminfo = null;
	@ViewInject(R.id.btn_more)
	public Button btn_more;
	public IosPopupWindow menuWindow;
	/**
	 * Filled from the "trackid" extra in onCreate and sent by toTransport.
	 */
	String trackid = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 重建时（如旋转）onDestroy 已清掉静态的条目，从保存的状态取回
		if (savedInstanceState != null)
			trackiteminfo = new Gson().fromJson(savedInstanceState.getString("trackiteminfo"), TrackGoodItem.class);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		ViewUtils.inject(this);
		trackid = getIntent().getStringExtra("trackid");
		// Status "4" adds the third tab 回单管理 (Fragment04); the null check keeps a missing item on
		// the two-tab layout.
		if (trackiteminfo != null && "4".equals(trackiteminfo.getStatus())) {
			fragmentTitle = new String[] { "跟踪节点", "跟踪轨迹", "回单管理" };
			fragmentClass = new Class[] { Fragment01.class, Fragment02.class, Fragment04.class };
		} else {
			fragmentTitle = new String[] { "跟踪节点", "跟踪轨迹" };
			fragmentClass = new Class[] { Fragment01.class, Fragment02.class };
		}
		// initView needs fragmentClass and fragmentTitle set first, since it sizes the indicator
		// and builds one tab per entry.
		initView();

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the item as JSON so onCreate can restore it after onDestroy has cleared the
		// static field.
		outState.putString("trackiteminfo", new Gson().toJson(trackiteminfo));
	}

	@Override
	protected void onDestroy() {
		// Clears the shared static so a later instance does not read this track's item; a
		// recreated instance takes it back from the saved state.
		trackiteminfo = null;
		super.onDestroy();
	}

	@SuppressLint("NewApi")
	private void initView() {
		// Only a type_1 extra equal to "1" picks the history title; a missing extra falls to the
		// default title.
		if (getIntent().getStringExtra("type_1") != null && getIntent().getStringExtra("type_1").equals("1")) {
			typeTv.setText("历史货物跟踪");
		} else {
			typeTv.setText("我的货物跟踪");
		}
		defaultDisplay = getWindowManager().getDefaultDisplay();
		// Integer division by the tab count: a 1080-pixel-wide display gives 540 for two tabs and
		// 360 for three.
		imageWidth = defaultDisplay.getWidth() / fragmentClass.length;
		// A 5-pixel-high bar, one tab wide; bringToFront below keeps it drawn above the tab
		// widget.
		image.setLayoutParams(new FrameLayout.LayoutParams(imageWidth, 5));
		((ImageButton) findViewById(R.id.backBtn)).setOnClickListener(this);
		findViewById(R.id.btn_more).setOnClickListener(this);
		image.bringToFront();
		array_tv = new ArrayList<TextView>();
		inflater = getLayoutInflater();
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		// The tabs' fragments are placed in realtabcontent1.
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent1);
		layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER;
		// Tags are "tab0", "tab1", and so on, so the change listener can map a tag back to a
		// position; getTabHostView runs in this order so array_tv lines up with tab positions.
		for (int i = 0; i < fragmentClass.length; i++) {
			TabHost.TabSpec newTabSpec = mTabHost.newTabSpec("tab" + i).setIndicator(getTabHostView(i));
			mTabHost.addTab(newTabSpec, fragmentClass[i], null);
			mTabHost.getTabWidget().getChildAt(i).setBackgroundResource(R.drawable.fragmenttabhost_linear_title);
		}
		mTabHost.getTabWidget().setDividerDrawable(null);
		index = 0;
		// Tab 0 starts selected, so its title starts orange and the indicator starts at offset 0.
		array_tv.get(index).setTextColor(Color.parseColor("#FF7E00"));
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				// index still holds the previous tab here, so this blackens the old title before
				// the new one is coloured and before setImageWidth reads index as the start tab.
				array_tv.get(index).setTextColor(Color.parseColor("#000000"));
				if (tabId.equals("tab0")) {
					setColor(0);
					System.out.println("index : " + index);
					setImageWidth(index, 0);
					index = 0;
				} else if (tabId.equals("tab1")) {
					setColor(1);
					setImageWidth(index, 1);
					index = 1;
				} else if (tabId.equals("tab2")) {
					setColor(2);
					setImageWidth(index, 2);
					index = 2;
				} else if (tabId.equals("tab3")) {
					setColor(3);
					setImageWidth(index, 3);
					index = 3;
				}
				// Button visibility only changes for status "4" and a non-yaoqing user type: shown
				// on the 回单管理 tab, hidden on the others. Exceptions inside the try, such as from a
				// null item or status, are printed and ignored.
				String trackusertype = getIntent().getStringExtra("type_");
				if (!trackusertype.equals(TrackUserType.yaoqing.getValue())) {
					{
						try {
							if (trackiteminfo.getStatus().equals("4") && fragmentTitle[index].equals("回单管理"))
								btn_more.setVisibility(View.VISIBLE);
							else if (trackiteminfo.getStatus().equals("4") && !fragmentTitle[index].equals("回单管理"))
								btn_more.setVisibility(View.INVISIBLE);

						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}
			}

			// Slides the indicator from the previously selected tab (index, not yet updated) to
			// tab i. width holds the indicator's running x offset and old_width its start point.
			// Example: with imageWidth 360, going from tab 0 to tab 2 animates from 0 to 720, and
			// going back from 2 to 1 animates from 720 to 360. Reselecting the same tab replays
			// the last animation unchanged.
			private void setImageWidth(int index, int i) {

				if (index != i) {
					if (index > i) {
						old_width = width;
						width += imageWidth * (i - index);
					} else {
						old_width = width;
						width += imageWidth * (i - index);
					}
				}
				System.out.println("index : " + index + "          i:" + i + "      old_width : " + old_width + "            width : " + width);
				TranslateAnimation animation = new TranslateAnimation(old_width, width, 0, 0);
				animation.setDuration(400);
				animation.setFillAfter(true);
				image.startAnimation(animation);
			}

			private void setColor(int i) {
				array_tv.get(i).setTextColor(Color.parseColor("#FF7E00"));
			}
		});
		String trackusertype = getIntent().getStringExtra("type_");

		try {
			// Hides the more button for a yaoqing user or item status "4" or "5"; for status "4"
			// the tab listener later shows it on 回单管理. Any exception, such as from a missing type_
			// extra or a null item, leaves the button as the layout set it.
			if (trackusertype.equals(TrackUserType.yaoqing.getValue()) || trackiteminfo.getStatus().equals("4") || trackiteminfo.getStatus().equals("5")) {
				btn_more.setVisibility(View.INVISIBLE);
			}
		} catch (Exception e) {
		}

	}

	private View getTabHostView(int index) {

		// Each indicator is the tabwidget_main layout with one added TextView; the cast needs that
		// layout's root to be a ViewGroup.
		View v = inflater.inflate(R.layout.tabwidget_main, null);
		TextView tv = new TextView(this);
		tv.setLayoutParams(layoutParams);
		tv.setPadding(10, 10, 10, 10);
		// The view id is the tab position.
		tv.setId(index);
		tv.setTextSize(15);

		tv.setText(fragmentTitle[index]);
		// Appended in call order, which is why initView calls this for tabs 0, 1, 2 in turn.
		array_tv.add(tv);
		((ViewGroup) v).addView(tv);
		return v;
	}

	public AdapterView.OnItemClickListener onitemclicklistener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Dismissed before dispatch; the item's toString is the label matched in
			// switchListener.
			menuWindow.dismiss();
			switchListener(parent.getItemAtPosition(position).toString());
		}
	};

	// 增加弹出数据
	public ArrayList<String> getList() {
		// Menu for the current item and user type: 邀请 always, 共享 unless the type is gongxiang, 转运
		// unless the status is "0", then 结束. Example: a gongxiang user with status "1" gets 邀请,
		// 转运, 结束.
		ArrayList<String> listpop = new ArrayList<String>();
		listpop.add("邀请");
		String trackusertype = getIntent().getStringExtra("type_");
		
		if (!trackusertype.equals(TrackUserType.gongxiang.getValue())) {
			listpop.add("共享");
		}
		// Needs a non-null trackiteminfo, since its status is read directly.
		if (!"0".equals(trackiteminfo.getStatus())) {
			listpop.add("转运");
		}
		listpop.add("结束");
		// Status "4" clears every entry added above. Only the upload entry can follow, and only
		// when the third tab (回单管理, index 2) is current.
		if ("4".equals(trackiteminfo.getStatus())) {
			listpop.clear();
		}
		if (index == 2) {
			listpop.add("上传回单 ");
		}

		return listpop;

	}

	/**
	 * Transport check on the first item only: when it has transports each must have a status other
	 * than "0", otherwise the item's own status must not be "0". A failure shows a prompt and
	 * returns false; a non-null info with no items passes.
	 */
	public boolean validate1(TrackGoodInfo trackgoodinfo) {
		/**
		 * 待转运的
		 */
		if (trackgoodinfo != null && trackgoodinfo.getTrackItems().size() <= 0)
			return true;

		if (trackgoodinfo.getTrackItems().get(0).getTransPorts() != null && trackgoodinfo.getTrackItems().get(0).getTransPorts().size() > 0) {
			boolean ok = true;
			for (TrackGoodItem trackItem : trackgoodinfo.getTrackItems().get(0).getTransPorts()) {
				if (trackItem.getStatus().equals("0"))
					ok = false;
			}
			if (!ok) {
				MessageBox.promptDialog("未接受的跟踪不能够进行转运操作！", this);
				return false;
			}
		} else {
			if (trackgoodinfo.getTrackItems().get(0).getStatus().equals("0")) {
				MessageBox.promptDialog("未接受的跟踪不能够进行转运操作！", this);
				return false;
			}
		}
		return true;
	}

	/**
	 * Same shape as validate1 but rejects status "5", with a prompt that the track was refused;
	 * used before both share and transport.
	 */
	public boolean validate2(TrackGoodInfo trackgoodinfo) {
		if (trackgoodinfo != null && trackgoodinfo.getTrackItems().size() <= 0)
			return true;

		if (trackgoodinfo.getTrackItems().get(0).getTransPorts() != null && trackgoodinfo.getTrackItems().get(0).getTransPorts().size() > 0) {
			boolean ok = true;
			for (TrackGoodItem trackItem : trackgoodinfo.getTrackItems().get(0).getTransPorts()) {
				if (trackItem.getStatus().equals("5"))
					ok = false;
			}
			if (!ok) {
				MessageBox.promptDialog("已拒绝的跟踪不能够操作！", this);
				return false;
			}
		} else {
			if (trackgoodinfo.getTrackItems().get(0).getStatus().equals("5")) {
				MessageBox.promptDialog("已拒绝的跟踪不能够操作！", this);
				return false;
			}
		}
		return true;
	}

	/**
	 * Same shape again, failing when any transport, or the item itself when it has none, has a
	 * null or empty address.
	 */
	public boolean validate3(TrackGoodInfo trackgoodinfo) {
		/**
		 * 待转运的
		 */
		if (trackgoodinfo != null && trackgoodinfo.getTrackItems().size() <= 0)
			return true;

		if (trackgoodinfo.getTrackItems().get(0).getTransPorts() != null && trackgoodinfo.getTrackItems().get(0).getTransPorts().size() > 0) {
			boolean ok = true;
			for (TrackGoodItem trackItem : trackgoodinfo.getTrackItems().get(0).getTransPorts()) {
				if (trackItem.getAddress() == null || trackItem.getAddress().equals("")) {
					ok = false;
				}
			}
			if (!ok) {
				MessageBox.promptDialog("所选跟单尚未有地理位置，不能转运", this);
				return false;
			}
		} else {
			if (trackgoodinfo.getTrackItems().get(0).getAddress() == null || trackgoodinfo.getTrackItems().get(0).getAddress().equals("")) {
				MessageBox.promptDialog("所选跟单尚未有地理位置，不能转运", this);
				return false;
			}
		}
		return true;
	}



	// 监听页面
	public void switchListener(String object) {
		// One Intent serves the 邀请 and 共享 branches; the type extra tells ShareOrInviteActivity
		// which, "1" for 邀请 and "2" for 共享. Both pass on type_ and trackid and use request code
		// 0x3232.
		Intent i = new Intent(this, ShareOrInviteActivity.class);
		if (object.equals("邀请")) {
			// The target reads the item through its static trackgoodinfo, so that is set before
			// starting; 邀请 runs no validation.
			ShareOrInviteActivity.trackgoodinfo = getTrackGoodInfo();
			i.putExtra("type", "1");
			i.putExtra("type_", getIntent().getStringExtra("type_"));
			i.putExtra("trackid", getIntent().getStringExtra("trackid"));
			startActivityForResult(i, 0x3232);
		} else if (object.equals("共享")) {
			ShareOrInviteActivity.trackgoodinfo = getTrackGoodInfo();
			if (validate2(ShareOrInviteActivity.trackgoodinfo)) {
				i.putExtra("type", "2");
				i.putExtra("type_", getIntent().getStringExtra("type_"));
				i.putExtra("trackid", getIntent().getStringExtra("trackid"));
				startActivityForResult(i, 0x3232);
			}
		} else if (object.equals("转运")) {
			TransportTrackActivity.trackgoodinfo = getTrackGoodInfo();
			// The three checks run left to right and stop at the first failure, so only that
			// check's prompt appears.
			if (validate1(TransportTrackActivity.trackgoodinfo) && validate2(TransportTrackActivity.trackgoodinfo) && validate3(TransportTrackActivity.trackgoodinfo))
				MessageBox.promptTwoDialog("立即转运", "待转运", "是否立即转运？", DetailTrackActivity.this, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (!CommonUtils.isFastDoubleClick()) {
							((Dialog) v.getTag()).dismiss();
							Intent i = new Intent(DetailTrackActivity.this, TransportTrackActivity.class);
							i.putExtra("type", "3");
							i.putExtra("type_", getIntent().getStringExtra("type_"));
							i.putExtra("trackid", getIntent().getStringExtra("trackid"));
							startActivityForResult(i, 0x3232);
						}
					}

				}, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (!CommonUtils.isFastDoubleClick()) {
							((Dialog) v.getTag()).dismiss();
							// The 待转运 path fills trackNOs from the one-item info before the worker
							// thread reads it in toTransport.
							TrackGoodInfo trackgoodinfo = getTrackGoodInfo();
							getTrackNOs(trackgoodinfo);
							new Thread(runnableTransport).start();
						}
					}

				});
		} else if (object.equals("结束")) {
			MessageBox.promptTwoDialog("您确定要结束跟单吗？", DetailTrackActivity.this, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					((Dialog) v.getTag()).dismiss();
					// The thread rebuilds trackNOs itself through getTrackNOs1.
					new Thread(runnableEnd).start();

				}
			});

		} else if (object.equals("上传回单")) {

		}
	}

	/**
	 * Comma-terminated track numbers, rebuilt by each fill method and read by toEnd and
	 * toTransport; runnableEnd writes it from its worker thread.
	 */
	StringBuffer trackNOs;

	/**
	 * Appends each item's number and a comma, so items A and B give "A,B,"; a null info or item
	 * list leaves it empty.
	 */
	private void getTrackNOs(TrackGoodInfo trackgoodinfo) {
		trackNOs = new StringBuffer("");
		if (trackgoodinfo != null) {
			ArrayList<TrackGoodItem> trackitems = trackgoodinfo.getTrackItems();
			if (trackitems != null) {
				for (int i = 0; i < trackitems.size(); i++) {
					TrackGoodItem trackitem = trackitems.get(i);
					trackNOs.append(trackitem.getTrackNo() + ",");
				}
			}
		}
	}

	/**
	 * Collects the numbers of the item's transports when that list is non-empty, otherwise the
	 * item's own number. Each number is followed by a comma.
	 */
	private void getTrackNOs1(TrackGoodItem trackitems) {
		trackNOs = new StringBuffer("");
		if (trackitems != null) {
			ArrayList<TrackGoodItem> trackitemsport = trackitems.getTransPorts();
			if (trackitemsport != null && trackitemsport.size() > 0) {
				for (int i = 0; i < trackitemsport.size(); i++) {
					TrackGoodItem trackitem = trackitemsport.get(i);
					trackNOs.append(trackitem.getTrackNo() + ",");
				}
			} else {
				trackNOs.append(trackitems.getTrackNo() + ",");
			}
		}
	}

	public String[] toEnd() {
		// Drops the trailing comma and splits: "A,B," gives [A, B]. An empty or unset buffer gives
		// null.
		if (trackNOs != null && trackNOs.length() >= 1) {
			String[] trackNos = trackNOs.substring(0, trackNOs.length() - 1).split(",");
			return trackNos;
		}
		return null;

	}

	/**
	 * Builds the 待转运 request body: trackid, one TrackItem holding the numbers from trackNOs (left
	 * unset when the buffer is empty), and nowOrWait "1".
	 */
	public TransportInfo toTransport() {
		TransportInfo transportinfo = new TransportInfo();
		transportinfo.setTrackid(trackid);
		ArrayList<TransportInfo.TrackItem> trackitems = new ArrayList<TransportInfo.TrackItem>();
		TransportInfo.TrackItem trackitem = transportinfo.new TrackItem();
		if (trackNOs != null && trackNOs.length() >= 1) {
			String[] trackNos = trackNOs.substring(0, trackNOs.length() - 1).split(",");
			trackitem.setTrackNos(trackNos);
		}
		trackitems.add(trackitem);
		transportinfo.setTrackItems(trackitems);
		transportinfo.setNowOrWait("1");
		return transportinfo;
	}

	/**
	 * Wraps the static item in a one-element list, so getTrackItems().get(0) in the validators is
	 * this item; a null item is still added.
	 */
	public TrackGoodInfo getTrackGoodInfo() {
		TrackGoodInfo trackgoodinfo = new TrackGoodInfo();
		ArrayList<TrackGoodItem> trackitems = new ArrayList<TrackGoodItem>();
		trackitems.add(trackiteminfo);
		trackgoodinfo.setTrackItems(trackitems);
		return trackgoodinfo;
	}

	@Override
	public void onClick(View view) {
		// Back finishes without setting a result.
		if (view.getId() == R.id.backBtn) {// 返回
			this.finish();
		}
		else if (view.getId() == R.id.btn_more) {
			CommonUtils.hideSoftKeyboard(this);
			// A new popup is built on each tap so getList reflects the current tab and status;
			// onitemclicklistener dismisses it.
			menuWindow = new IosPopupWindow(DetailTrackActivity.this, onitemclicklistener, getList());
			menuWindow.showAtLocation(DetailTrackActivity.this.findViewById(R.id.parent), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		}
	}

	/**
	 * 转运
	 */
	private Runnable runnableTransport = new Runnable() {
		@Override
		public void run() {
			if (NetworkCheck.IsHaveInternet(DetailTrackActivity.this)) {
				// PROGRESSMSG is set before PROGRESSSTART_HANDLER is sent, so the handler can read the
				// text. This runs on a worker thread, so UI work goes through handler messages.
				PROGRESSMSG = "正在进行待转运，请稍等...";
				handler_qingfeng.sendEmptyMessage(PROGRESSSTART_HANDLER);
				// toTransport is called twice, once for the log line and once for the request;
				// both read the same trackNOs.
				System.out.println(new Gson().toJson(toTransport()));
				String response = TrackServlet.actionTransport(new Gson().toJson(toTransport()));
				 handler_qingfeng.sendEmptyMessage(PROGRESSEND_HANDLER);
				// Only when checkResponse returns true does handler get message 2, which closes
				// the screen.
				if (checkResponse(response)) {
					handler.sendEmptyMessage(2);
				}

			} else {
				// Without a connection no request is made; handler_qingfeng receives
				// NONETWORK_HANDLER instead.
				handler_qingfeng.sendEmptyMessage(NONETWORK_HANDLER);
			}
		}
	};

	/**
	 * 结束跟单
	 */
	private Runnable runnableEnd = new Runnable() {
		@Override
		public void run() {
			if (NetworkCheck.IsHaveInternet(DetailTrackActivity.this)) {
				PROGRESSMSG = "正在结束跟踪，请稍等...";
				handler_qingfeng.sendEmptyMessage(PROGRESSSTART_HANDLER);
				// Numbers come from the item's transports if it has any, else the item itself; an
				// item with transports C and D sends [C, D].
				getTrackNOs1(DetailTrackActivity.trackiteminfo);
				String response = TrackServlet.actionEnd(toEnd());
				 // The progress end message is sent whatever the response holds.
				 handler_qingfeng.sendEmptyMessage(PROGRESSEND_HANDLER);
				if (checkResponse(response)) {
					handler.sendEmptyMessage(1);
				}
			} else {
				handler_qingfeng.sendEmptyMessage(NONETWORK_HANDLER);
			}
		}
	};

	/**
	 * Bound to the looper of the thread that builds the activity, so the worker threads' success
	 * messages finish the activity there.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 2 (待转运) and 1 (结束) share one path: toast, RESULT_OK for the caller, then finish.
			case 2:// 待转运成功，同结束一样回到列表
			case 1:
				Toast.makeText(DetailTrackActivity.this, "恭喜您，操作成功！", 2000).show();
				setResult(RESULT_OK);
				finish();
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results of the 0x3232 requests only reach the superclass; this screen does not refresh
		// from them.
		super.onActivityResult(requestCode, resultCode, data);
	}
}
