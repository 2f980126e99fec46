/*
 * Shows the detail of one tracked shipment taken from the static
 * DetailTrackActivity.trackiteminfo. The screen has a header with tracking, waybill and owner
 * text, one row per vehicle with its driver, and a list of log entries. The log list is built by
 * getListData from the local xUtils database, not from the network reply directly. onCreateView
 * draws the stored data at once and starts runnableDetailTrack, which saves fresh logs to the
 * database and then signals handler so initData redraws everything from the stored rows. Each
 * vehicle row carries its driver's name and phone, so tapping the phone icon opens a call
 * confirmation dialog.
 */
package com.calrefen.pinhuo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.calrefen.pinhuo.adapter.Fragment1Adapter;
import com.calrefen.pinhuo.bean.DetailTrackItem;
import com.calrefen.pinhuo.bean.DetailTrackLogsInfo;
import com.calrefen.pinhuo.bean.TrackGoodItem;
import com.calrefen.pinhuo.datamanage.MyApplication;
import com.calrefen.pinhuo.enumtype.TrackUserType;
import com.calrefen.pinhuo.request.TrackServlet;
import com.calrefen.pinhuo.utils.CommonUtils;
import com.calrefen.pinhuo.utils.JsonUtils;
import com.calrefen.pinhuo.utils.MessageBox;
import com.calrefen.pinhuo.utils.NetworkCheck;

import java.util.ArrayList;
import java.util.HashMap;

public class Fragment01 extends BaseFragment implements View.OnClickListener {
	private View v;
	@ViewInject(R.id.listView1)
	private ListView listView;
	private Context mContext;
	@ViewInject(R.id.tv_gzh)
	private TextView tv_gzh;
	@ViewInject(R.id.tv_huozhu)
	private TextView tv_huozhu;
	@ViewInject(R.id.tv_ydh)
	private TextView tv_ydh;
	private Fragment1Adapter myAdapter;
	
	private ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The attached activity is kept as the context for the list adapter created in
		// notifyAdapter.
		mContext = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.fragment_01, null);
		ViewUtils.inject(v);
		// initView must run before initData, because linear_addtrack is found only in initView and
		// initData empties and fills it.
		initView(v);
		initData();
		// The detail fetch starts after the stored rows are drawn, so the screen shows stored logs
		// first and is redrawn once the fetch has saved new ones.
		new Thread(runnableDetailTrack).start();
		return v;
	}
	
	public void initData() {
		if(DetailTrackActivity.trackiteminfo!=null){
		
			TrackGoodItem trackItem = DetailTrackActivity.trackiteminfo;
			String gdhStr=trackItem.getTrackNo();
			String ydhStr = "";if(trackItem.getFreightNumber()!=null){
				ydhStr=trackItem.getFreightNumber();
			}
			String hzStr = "";if(trackItem.getCargoOwner()!=null){
				hzStr=trackItem.getCargoOwner();
			}
			tv_gzh.setText("跟踪号：" + gdhStr);
			// Picks the header layout from which of waybill number and owner are non-empty. With
			// neither, both lines are hidden. With only one, it goes into tv_ydh and tv_huozhu is
			// blanked, so an owner alone appears on the first line. With both, the waybill goes to
			// tv_ydh and the owner to tv_huozhu. For example, an empty waybill with a set owner
			// shows only the owner text, in tv_ydh.
			if(ydhStr.equals("")&&hzStr.equals("")){
				tv_ydh.setVisibility(View.GONE);
				tv_huozhu.setVisibility(View.GONE);
			}else if(!ydhStr.equals("")&&hzStr.equals("")){
				tv_ydh.setText("运单号：" + ydhStr);
				tv_huozhu.setText("");
			}else if(!hzStr.equals("")&&ydhStr.equals("")){
				tv_ydh.setText("货主：" + hzStr);
				tv_huozhu.setText("");
			}else if(!hzStr.equals("")&&!ydhStr.equals("")){
				tv_ydh.setText("运单号：" + ydhStr);
				tv_huozhu.setText("货主：" + hzStr);
			}
			
			// Clearing first stops vehicle rows from doubling when handler calls initData again
			// after a fetch.
			linear_addtrack.removeAllViews();

			// When the item has transports, each transport whose driver has both a plate and a
			// name gets a row. Otherwise the item itself is the only candidate, under the same
			// driver check. addNewCarLayout relies on this check when it builds the plate(name)
			// text.
			if (trackItem.getTransPorts() != null
					&& trackItem.getTransPorts().size() > 0) {
				for (TrackGoodItem transports :  trackItem.getTransPorts()) {
					if (transports.getDriver() != null
							&& transports.getDriver().getPlateNumber() != null
							&& transports.getDriver().getName() != null) {
						linear_addtrack.addView(addNewCarLayout(transports));
					}
				}
			} else {
				if (trackItem.getDriver() != null
						&& trackItem.getDriver().getPlateNumber() != null
						&& trackItem.getDriver().getName() != null) {
					linear_addtrack.addView(addNewCarLayout(trackItem));
				}
			}
			
			
		}
		notifyAdapter();
	}
	
	/**
	 * Each call creates a new adapter over the shared list, which getListData refills first.
	 */
	public void notifyAdapter(){
		getListData();
		myAdapter=new Fragment1Adapter(list, mContext, R.layout.list_item);
		listView.setAdapter(myAdapter);
	}
	
	/**
	 * Refills list with one map per stored log whose track number matches the current item's, in
	 * the order the database returns them. Null entries and entries with empty content are
	 * skipped. A database error is only printed and leaves the list empty.
	 */
	public void getListData(){
		list.clear();
		
		ArrayList<DetailTrackLogsInfo> detailTrackLogsInfos = null;
		try {
			detailTrackLogsInfos = (ArrayList<DetailTrackLogsInfo>) MapApplication.db.findAll(
					DetailTrackLogsInfo.class, WhereBuilder.b("trackno_",
							"=", DetailTrackActivity.trackiteminfo.getTrackNo()));
		} catch (DbException e) {
			e.printStackTrace();
		}
		
		if(detailTrackLogsInfos != null && detailTrackLogsInfos.size()>0){
			if(detailTrackLogsInfos != null && detailTrackLogsInfos.size()>0){
				HashMap<String, String> map = null;
				for (DetailTrackLogsInfo detailTrackLogsInfo : detailTrackLogsInfos) {
					if(detailTrackLogsInfo==null){
						continue;
					}
					map = new HashMap<String, String>();
					String content=detailTrackLogsInfo.getContent();
					if(content==null||content.equals("")){
						continue;
					}else{
						map.put("content", content);
						map.put("time", detailTrackLogsInfo.getCreateTime());
					}
					list.add(map);
				}
			}
			
		}
		//type_1 为 1 时添加感谢使用
		if(getActivity().getIntent().getStringExtra("type_1") != null
				&& getActivity().getIntent().getStringExtra("type_1").equals("1")){
			// The thank-you entry goes in at index 0 and copies the time of the entry that was
			// first before the insert. If every stored log was skipped, the list is empty and
			// nothing is added.
			if(detailTrackLogsInfos != null && detailTrackLogsInfos.size()>0){
				if(list.size()>0){
					if(detailTrackLogsInfos != null && detailTrackLogsInfos.size()>0){
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("content", "感谢您使用货物跟踪服务，欢迎下次继续使用！");
						map.put("time", list.get(0).get("time"));
						list.add(0, map);
					}
				}		
			}			
		}
	}
	
	/*
	 * 取详细的数据
	 */
	private Runnable runnableDetailTrack = new Runnable() {
		// Runs on its own thread. Each returned log is tagged with the current track number before
		// saveOrUpdate, so getListData's trackno_ query finds it. A failed save is printed and the
		// loop goes on. Without network, on a rejected reply, or on any exception, no message is
		// sent and the screen keeps the stored data.
		public void run() {
			try {
				if (NetworkCheck.IsHaveInternet(getActivity())) {
					
					String jsonString = TrackServlet.actionTrackDetail(DetailTrackActivity.trackiteminfo.getTrackNo());
					if (checkResponseNoDialog(jsonString)) {
						DetailTrackItem detailTrackItem = JsonUtils.jsonObject(
								DetailTrackItem.class, jsonString);
						ArrayList<DetailTrackLogsInfo> trackLogs = detailTrackItem
								.getTrackLogs();
						if (trackLogs != null
								&& trackLogs.size() > 0) {
							for (DetailTrackLogsInfo d : trackLogs) {
								if(d == null){
									
									continue;
								}
								d.setTrackNo_(DetailTrackActivity.trackiteminfo
										.getTrackNo());
								try {
									MapApplication.db.saveOrUpdate(d);
								} catch (DbException e) {
									e.printStackTrace();
								}
							}
						}				
						handler.sendEmptyMessage(0);
					}
				}
			} catch (Exception e) {
			}
		}
	};
	
	/**
	 * Created with the fragment, so initData runs on the main thread rather than on the fetch
	 * thread. A fetch that ends after the fragment has left its activity redraws nothing.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0 && isAdded()) {
				initData();
			}
		}
	};
	
	@Override
	public void onClick(View view) {
	}
	
	private LinearLayout linear_addtrack;
	
	/**
	 * Builds one vehicle row. The caller has already checked that driver, plate and name are
	 * non-null. The checkbox in the item layout is hidden here.
	 */
	private View addNewCarLayout(TrackGoodItem trackItem) {
		View newView = LayoutInflater.from(getActivity()).inflate(
				R.layout.item_item_trackexpandable, null);
		TextView tv_name_carnumber = ((TextView) newView
				.findViewById(R.id.tv_name_carnumber));
		TextView tv_statustxt = ((TextView) newView
				.findViewById(R.id.tv_statustxt));
		TextView tv_address = (TextView) newView.findViewById(R.id.tv_address);
		ImageView iv_phone = ((ImageView) newView.findViewById(R.id.iv_phone));
		CheckBox checkBox = (CheckBox) newView.findViewById(R.id.checkBox);
		checkBox.setVisibility(View.GONE);
		tv_name_carnumber.setText(new StringBuilder(
				trackItem.getDriver().getPlateNumber()).append("(")
				.append(trackItem.getDriver().getName()).append(")").toString());

		tv_statustxt.setText("");
		// Status codes 0 to 6 map to fixed labels. Any other non-empty code leaves the label
		// visible but blank, and a null or empty status hides it.
		if (trackItem.getStatus() != null && !trackItem.getStatus().equals("")) {
			tv_statustxt.setVisibility(View.VISIBLE);
			if (trackItem.getStatus().equals("0")) {
				tv_statustxt.setText("司机未接受");
			} else if (trackItem.getStatus().equals("1")) {
				tv_statustxt.setText("跟踪中");
			} else if (trackItem.getStatus().equals("2")) {
				tv_statustxt.setText("司机申请结束跟踪");
			} else if (trackItem.getStatus().equals("3")) {
				tv_statustxt.setText("已转运");
			} else if (trackItem.getStatus().equals("4")) {
				tv_statustxt.setText("跟踪结束");
			} else if (trackItem.getStatus().equals("5")) {
				tv_statustxt.setText("司机已拒绝");
			} else if (trackItem.getStatus().equals("6")) {
				tv_statustxt.setText("待转运");
			}
		} else {
			tv_statustxt.setVisibility(View.GONE);
		}
		
	 
								
		if (trackItem.getAddress() != null && !trackItem.getAddress().equals("")) {
			tv_address.setVisibility(View.VISIBLE);
			tv_address.setText(trackItem.getAddress());
		} else {
			tv_address.setVisibility(View.GONE);
		}

		// The bundle travels on the phone icon's tag, so the click listener reads this row's name
		// and phone rather than a shared field.
		Bundle b = new Bundle();
		b.putString("name", trackItem.getDriver().getName());
		b.putString("phone", trackItem.getDriver().getMobileNumber());
		
		//控制手机的显示与隐藏
		String trackusertype= getActivity().getIntent().getStringExtra("type_");
		// This expects the hosting intent to carry the type_ extra. When it equals
		// TrackUserType.yaoqing's value, the icon is made INVISIBLE, which keeps its space in the
		// row; otherwise it is shown.
		if(trackusertype.equals(TrackUserType.yaoqing.getValue())){
			iv_phone.setVisibility(View.INVISIBLE);
		}else{
			iv_phone.setVisibility(View.VISIBLE);
		}
		
		iv_phone.setTag(b);
		iv_phone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!CommonUtils.isFastDoubleClick()) {
					showCallDialog((Bundle) v.getTag());
				}
			}
		});

		return newView;
	}
	
	/**
	 * Kept in a field so the button listeners built in showCallDialog dismiss the dialog created
	 * most recently.
	 */
	public Dialog alertDialog = null;
	/**
	 * 号码
	 * 
	 * @param b
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void showCallDialog(Bundle b) {
		// The dialog is created before the phone check, but with no phone number the method
		// returns before anything is shown. An empty or null name is replaced by a fixed
		// placeholder. Any exception while building or showing the dialog falls through to a
		// prompt saying the number is unusable.
		try {
			alertDialog = new Dialog(getActivity(), R.style.sc_FullScreenDialog);
			LayoutInflater inflater = (LayoutInflater) getActivity()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View dialogView = inflater
					.inflate(R.layout.dialog_phone, null);
			String name = b.getString("name");
			final String phone = b.getString("phone");
			if (phone == null || phone.equals(""))
				return;
			if (name == null || name.equals(""))
				name = "未知";
			((TextView) dialogView.findViewById(R.id.tellTv)).setText("是否拨打"
					+ name + "的电话？");

			// The content width is 80% of MyApplication.screenW, truncated to int; for example, a
			// width of 1080 pixels gives 864.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					(int) (MyApplication.screenW * 0.8),
					LinearLayout.LayoutParams.WRAP_CONTENT);
			alertDialog.addContentView(dialogView, params);
			alertDialog.show();

			Button rb1 = (Button) dialogView.findViewById(R.id.rb1);
			Button rb2 = (Button) dialogView.findViewById(R.id.rb2);
			rb1.setTag(phone);
			// Confirming dismisses the dialog and starts ACTION_CALL with a tel: URI built from
			// the number in the button's tag. Errors here are caught inside the listener and never
			// reach the outer prompt.
			rb1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {
						alertDialog.dismiss();
						Intent intent = new Intent("android.intent.action.CALL");
						intent.setData(Uri.parse("tel:" + v.getTag().toString()));
						startActivity(intent);
					} catch (Exception e) {
					}
				}
			});
			
			rb2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					alertDialog.dismiss();
				}
			});
		} catch (Exception e1) {
			MessageBox.promptDialog("对不起，电话号码不可用",getActivity());
		}
	}

	/**
	 * These lookups repeat what ViewUtils.inject already set for the annotated fields.
	 * linear_addtrack has no annotation and is found only here.
	 */
	private void initView(View v) {
		tv_gzh = ((TextView) v.findViewById(R.id.tv_gzh));
		tv_huozhu = ((TextView) v.findViewById(R.id.tv_huozhu));
		tv_ydh = ((TextView) v.findViewById(R.id.tv_ydh));
		listView = ((ListView) v.findViewById(R.id.listView1));
		linear_addtrack = ((LinearLayout) v.findViewById(R.id.linear_addtrack));		
	}
}
