/*
 * Lists the current user's tracked vehicles and lets the user pick one to continue to the
 * goods-info screen, or add, edit and delete vehicles. Background runnables fetch vehicles from
 * TrackServlet, write them into the local TrackInfo table, then post message 1 to handlerCars. On
 * the main thread that message re-reads the table into the list of maps via notifyAdapter and
 * getList, so the screen always shows the database, not the raw response. The list, the isSelect
 * map and the driverid field are shared by the adapter, the click handlers and the worker threads.
 */
package com.calrefen.pinhuo;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.calrefen.pinhuo.bean.MakeTrackingInfo;
import com.calrefen.pinhuo.bean.TrackInfo;
import com.calrefen.pinhuo.request.TrackServlet;
import com.calrefen.pinhuo.utils.CommonUtils;
import com.calrefen.pinhuo.utils.MessageBox;
import com.calrefen.pinhuo.utils.NetworkCheck;
import com.calrefen.pinhuo.view.XListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 创建货物追踪 Activity
 */
public class CreateGoodsTrackActivity extends BaseActivity implements XListView.IXListViewListener {

	/**
	 * Hidden in onCreate and shown by notifyAdapter only once at least one vehicle is loaded.
	 */
	@ViewInject(R.id.linear_search)
	LinearLayout linear_search;
	@ViewInject(R.id.noDataMsg)
	ImageView noDataMsg;
	@ViewInject(R.id.noDataImg)
	ImageView noDataImg;
	@ViewInject(R.id.noDataLayout)
	LinearLayout noDataLayout;
	@ViewInject(R.id.xlistview)
	private XListView xListView;
	@ViewInject(R.id.searchEt)
	EditText searchEt;
	private CarAdapter adapter;

	/**
	 * One map per stored vehicle, with keys carNumber, name, phoneNumber and id; the adapter, the
	 * click handlers and getDriverIdList all read these keys.
	 */
	List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	//存放车辆id的List
	ArrayList<String> driveridlist = new ArrayList<String>();

	/**
	 * Checked state keyed by list position; notifyAdapter resets every entry to false on each
	 * reload.
	 */
	private HashMap<Integer, Boolean> isSelect = new HashMap<Integer, Boolean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_create_goods_track);
		ViewUtils.inject(this);
		linear_search.setVisibility(View.GONE);
		initView();
		initData();
		// Shared application-level object, created only if no earlier screen has set it.
		if (MapApplication.makeTrackingInfo==null) {
			MapApplication.makeTrackingInfo = new MakeTrackingInfo();
		}
		// Loads the first page from the server at once; the list drawn by initData above comes
		// from whatever the table already holds.
		new Thread(runnableGetTrackCars).start();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initView() {
		findViewById(R.id.backBtn).setOnClickListener(this);
		findViewById(R.id.btn_addcars).setOnClickListener(this);
		findViewById(R.id.nextBtn).setOnClickListener(this);
		xListView.setXListViewListener(this);
		searchEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Each keystroke starts a new fetch; the synchronized run method makes them run
				// one after another.
				new Thread(runnableGetTrackCars).start();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * Collects the ids of checked rows; because the checkbox listener keeps a single row checked,
	 * this yields zero or one id.
	 */
	private void getDriverIdList(){
		if (driveridlist == null) {
			driveridlist = new ArrayList<String>();
		}
		driveridlist.clear();
		for(int i=0;i<list.size();i++){
			if (adapter.getIsSelect().get(i)) {
				driveridlist.add(list.get(i).get("id").toString());
			}
		}

	}

	private void initData() {
		notifyAdapter();
	}

	public void getList(){
		List<TrackInfo> trackInfos = null;
		//获取所有车辆信息
		try {
			// Reads only the rows tagged with the current user id; on DbException trackInfos stays
			// null, so the list ends up empty.
			trackInfos = MapApplication.db
			.findAll(TrackInfo.class, WhereBuilder.b("userid", "=", MapApplication.userinfo.getUserid()));
		} catch (DbException e) {
		}

		list.clear();
		if (trackInfos!=null) {
			for (TrackInfo trackInfo : trackInfos) {
				if (trackInfo!= null) {
					Map map = new HashMap();
					map.put("carNumber", trackInfo.getPlateNumber());
					map.put("name", trackInfo.getName());
					map.put("phoneNumber", trackInfo.getMobileNumber());
					map.put("id", trackInfo.getDriverid());
					list.add(map);
				}
			}
		}
		
	}
	
	/**
	 * 刷新数据
	 */
	public void notifyAdapter() {
		// Rebuilds the list from the table, switches between the list and the no-data layout, and
		// clears all selections before redrawing.
		noDataImg.setImageResource(R.drawable.gray_logo5);	
		getList();
		if (list != null && list.size()>0) {
			linear_search.setVisibility(View.VISIBLE);
			noDataLayout.setVisibility(View.GONE);
			xListView.setVisibility(View.VISIBLE);
		} else {
			noDataLayout.setVisibility(View.VISIBLE);
			xListView.setVisibility(View.GONE);
		}

		isSelect.clear();
		for (int i = 0; i < list.size(); i++) {
			isSelect.put(i, false);
		}
		// Pull-to-load is offered only for 15 or more rows, and not once a fetch has tagged the
		// list view with "-999".
		if (list.size() >= 15) {
			//判断是否加载完
			if (xListView.getTag()!=null && xListView.getTag().toString().equals("-999")) {
				xListView.setPullLoadEnable(false);
			}else{
				xListView.setPullLoadEnable(true);
			}
		} else {
			xListView.setPullLoadEnable(false);
		}

		// The adapter is created once and reads the shared list, so later reloads only need
		// notifyDataSetChanged.
		if (adapter == null) {
			adapter = new CarAdapter();
			xListView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Returning from EditCarActivity (add or edit) with RESULT_OK reloads the vehicles from
		// the server.
		if (requestCode==341587 && resultCode==RESULT_OK) {
			new Thread(runnableGetTrackCars).start();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	public class CarAdapter extends BaseAdapter {

		/**
		 * Every row starts unchecked.
		 */
		public CarAdapter() {
			for (int i = 0; i < list.size(); i++) {
				isSelect.put(i, false);
			}
		}

		public HashMap<Integer, Boolean> getIsSelect() {
			return isSelect;
		}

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
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(CreateGoodsTrackActivity.this).inflate(R.layout.layout_car_track, null);

				holder.btn = (Button) convertView.findViewById(R.id.btn_delete);
				holder.infoLayout = (LinearLayout) convertView.findViewById(R.id.infoLayout);
				holder.gouImg = (CheckBox) convertView.findViewById(R.id.gouImgView);
				holder.tv_cph = (TextView) convertView.findViewById(R.id.carNumberTv);
				holder.tv_jsy = (TextView) convertView.findViewById(R.id.nameTv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.setContent(position);
			return convertView;
		}

		public class ViewHolder {
			private TextView tv_cph;
			private TextView tv_jsy;
			private CheckBox gouImg;
			private Button btn;
			private LinearLayout infoLayout;

			public void setContent(final int position) {
				// Binding fails here if a row's carNumber or name value is null.
				tv_cph.setText("车牌号：" +list.get(position).get("carNumber").toString());
				tv_jsy.setText("驾驶员：" + list.get(position).get("name").toString());
				// The row's map travels on the view tag, so the click handlers read the data of
				// the row the view was last bound to.
				btn.setTag(list.get(position));
				btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						final Map map = (Map) v.getTag();
						MessageBox.promptTwoDialog("您确定要删除车牌号："
								+ map.get("carNumber").toString() + "吗？", CreateGoodsTrackActivity.this,
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// Closes the dialog (passed on the button's tag) and
										// starts the delete, unless isFastDoubleClick reports a
										// repeated tap.
										if(!CommonUtils.isFastDoubleClick()){
											((Dialog) v.getTag()).dismiss();
											// Stores the id in the shared field that the delete
											// runnable reads when it runs.
											driverid = map.get("id").toString();
											new Thread(runnableDeleteTrackCars).start();
										}
									}
								});
					}
				});
				infoLayout.setTag(list.get(position));
				infoLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent(CreateGoodsTrackActivity.this, EditCarActivity.class);
						Map map = (Map) v.getTag();
						Bundle carbundle = new Bundle();
						carbundle.putString("carNumber", map
								.get("carNumber").toString());
						carbundle.putString("name", map.get("name")
								.toString());
						carbundle.putString("phoneNumber",
								map.get("phoneNumber").toString());
						carbundle.putString("id",
								map.get("id").toString());
						i.putExtra("car", carbundle);
						// Same request code as the add button, so onActivityResult reloads after
						// an edit too.
						startActivityForResult(i, 341587);
					}
				});

				// The checkbox's view id carries its row position into the listener below.
				gouImg.setId(position);
				gouImg.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// 单选：只保留当前勾选的一项
						if (isChecked) {
							for (int i = 0; i < list.size(); i++) {

								if(i==buttonView.getId()){
									isSelect.put(i,true);
								}else{
									isSelect.put(i,false);
								}

							}
							// Rebinding every row makes the other checkboxes show their cleared
							// state.
							notifyDataSetChanged();


						} else {
							isSelect.put(buttonView.getId(), false);
						}
					}
				});
				// The listener is attached before setChecked, so restoring a recycled row's state
				// also runs it with the new position. If the position has no entry, unboxing
				// throws and the catch leaves the box as it was.
				try {
					gouImg.setChecked(isSelect.get(position));	
				} catch (Exception e) {
				}

			}

		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Prints a line to standard output, then falls back to the default touch handling.
		System.out.println("触摸屏幕");
		return super.onTouchEvent(event);
	}

	public void setShowAnim(View v) {
		// Slides the view in from one view-width to the right over 500 ms; fillAfter keeps it at
		// the end position.
		TranslateAnimation mShowAction = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		mShowAction.setDuration(500);
		mShowAction.setFillAfter(true);
		v.startAnimation(mShowAction);
	}

	public void setHiddeanAnim(View v) {
		// The reverse of setShowAnim: slides the view one view-width to the right over 500 ms and
		// leaves it there.
		TranslateAnimation mHiddenAction = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		mHiddenAction.setFillAfter(true);
		mHiddenAction.setDuration(500);
		v.startAnimation(mHiddenAction);

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.backBtn) {
			finish();
		} else if (v.getId() == R.id.btn_addcars) {
			Intent i = new Intent(this, EditCarActivity.class);
			startActivityForResult(i, 341587);
		} else if (v.getId() == R.id.nextBtn) {
			getDriverIdList();
			if (driveridlist != null && driveridlist.size()>0) {
				// Passes empty region ids along with the selected driver ids.
				Intent intent = new Intent(this, SiteGoodsInfoActivity.class);
				intent.putExtra("fromregionid", "");
				intent.putExtra("toregionid", "");
				intent.putStringArrayListExtra("driverids", driveridlist);
				startActivity(intent);
			}else{
				MessageBox.promptDialog("请选择车辆！", this);
			}
		}
	}
	
	@Override
	public void onRefresh() {//刷新
		new Thread(runnableGetTrackCars).start();
	}

	@Override
	public void onLoadMore() {//加载更多
		new Thread(runnableGetMoreTrackCars).start();
	}
	
	private Runnable runnableGetTrackCars = new Runnable() {
		@Override
		public synchronized void run() {// 一次一个：并发的删与存会交错
			if (NetworkCheck.IsHaveInternet(CreateGoodsTrackActivity.this)) {
				// Only sets the progress text; this runnable sends no progress start or end
				// messages.
				PROGRESSMSG = "正在获取车辆信息，请稍等...";
				String search = searchEt.getText().toString().trim();
				String response = TrackServlet.actionGetTrackCars(1, search);
				// 搜索词已变时丢弃旧查询的结果，留给新的一次
				if (search.equals(searchEt.getText().toString().trim()) && checkResponse(response)) {
					if (response.equals("-999")) {//判断是否加载完
						// "-999" is checked before the JSON parse; the tag it sets is what
						// notifyAdapter uses to switch off pull-to-load.
						xListView.setTag("-999");
					}else{
						xListView.setTag("");
					}
					Type lt = new TypeToken<List<TrackInfo>>(){}.getType();
					Gson g = new Gson();
					List<TrackInfo> l = null;
					try {
						// If parsing fails, l stays null, and after the delete below the user's
						// table is left empty.
						l = g.fromJson(response, lt);
					} catch (Exception e) {
					}
					
					//清除表中本用户所有的车辆信息
					try {
						// Deleting first makes the table hold only the first page of the latest
						// search rather than a mix with older results.
						MapApplication.db
							.delete(TrackInfo.class,WhereBuilder.b("userid","=",MapApplication.userinfo.getUserid()));
					} catch (DbException e1) {
						e1.printStackTrace();
					}
					
					if (l!=null) {
						for (TrackInfo trackInfo : l) {
							trackInfo.setUserid(MapApplication.userinfo.getUserid());
							
							try {
								//主键存在就update,不存在就save
								MapApplication.db.saveOrUpdate(trackInfo);
							} catch (DbException e) {
							}
						}
					}
					handlerCars.sendEmptyMessage(1);
				}
			}
			// Sent on every path, even with no network, so the pull-to-refresh and load-more
			// indicators always stop.
			handlerCars.sendEmptyMessage(2167);
		}
	};
	
	private Runnable runnableGetMoreTrackCars = new Runnable() {
		@Override
		public void run() {
			if (NetworkCheck.IsHaveInternet(CreateGoodsTrackActivity.this)) {
				// The page count is rounded up from the rows held, at 20 per page; with 45 rows,
				// pages is 2, residue is 5, pages becomes 3, and page 4 is requested.
				int pages = list.size()/20;//求页数
				int residue = list.size()%20;//求余数
				pages += residue>0?1:0;
				
				String response = TrackServlet.actionGetTrackCars(pages+1,
						searchEt.getText().toString().trim());
				if (checkResponse(response)) {
					if (response.equals("-999")) {//判断是否加载完
						xListView.setTag("-999");
					}else{
						xListView.setTag("");
					}
					Type lt = new TypeToken<List<TrackInfo>>(){}.getType();
					Gson g = new Gson();
					List<TrackInfo> l = null;
					try {
						l = g.fromJson(response, lt);
					} catch (Exception e) {
					}
					
					// No delete here, so the new page is added to the rows already stored, and
					// message 1 redraws from the whole table.
					if (l!=null) {
						for (TrackInfo trackInfo : l) {
							trackInfo.setUserid(MapApplication.userinfo.getUserid());
							
							try {
								//主键存在就update,不存在就save
								MapApplication.db.saveOrUpdate(trackInfo);
							} catch (DbException e) {
							}
						}
					}
					handlerCars.sendEmptyMessage(1);
				}
			}
			handlerCars.sendEmptyMessage(2167);
		}
	};
	
	/**
	 * Created on the main thread during construction, so both messages are handled there and may
	 * touch views.
	 */
	private Handler handlerCars = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message 1 reloads the list from the table; 2167 ends the pull indicators.
			if (msg.what==1) {
				initData();
			}else if(msg.what==2167){
				xListView.stopLoadMore();
				xListView.stopRefresh();
			}
		};
	};
	
	//删除车辆信息
	String driverid = "";
	private Runnable runnableDeleteTrackCars = new Runnable() {
		@Override
		public void run() {
			if (NetworkCheck.IsHaveInternet(CreateGoodsTrackActivity.this)) {
				PROGRESSMSG = "正在删除车辆信息，请稍等...";
				// The progress start and end messages bracket only the network call.
				handler_qingfeng.sendEmptyMessage(PROGRESSSTART_HANDLER);
				
				String response = TrackServlet.actionDeleteTrackCars(driverid);
				
				handler_qingfeng.sendEmptyMessage(PROGRESSEND_HANDLER);
				
				if (checkResponse(response)) {
					try {
						// Removes only this driver's row for the current user, and only after the
						// server accepts the delete.
						MapApplication.db
							.delete(TrackInfo.class,WhereBuilder.b("userid","=",MapApplication.userinfo.getUserid())
									.and("driverid","=",driverid));
					} catch (DbException e1) {
						e1.printStackTrace();
					}

					handlerCars.sendEmptyMessage(1);
				}
			}
		}
	};
}
