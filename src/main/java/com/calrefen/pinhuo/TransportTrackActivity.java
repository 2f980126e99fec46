/*
 * Lets the user pick cars from a cached list of their own cars and send a transport request that
 * hands the current tracked goods over to the chosen drivers. Car lists are fetched on background
 * threads through TrackServlet and written to the local database under the user's id. The
 * handlerCars handler then rebuilds `list` from the database on the main thread and refreshes the
 * adapter. The activity and CarAdapter share row selection through isSelect, keyed by row
 * position. The static trackgoodinfo is read by getListData and the checkbox listener; getListData
 * builds the comma-joined track numbers that toTransport sends.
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
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.calrefen.pinhuo.bean.MakeTrackingInfo;
import com.calrefen.pinhuo.bean.TrackGoodInfo;
import com.calrefen.pinhuo.bean.TrackGoodItem;
import com.calrefen.pinhuo.bean.TrackInfo;
import com.calrefen.pinhuo.bean.TransportInfo;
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

public class TransportTrackActivity extends BaseActivity implements XListView.IXListViewListener {
	@ViewInject(R.id.noDataLayout)
	LinearLayout noDataLayout;
	@ViewInject(R.id.xlistview)
	private XListView xListView;
	@ViewInject(R.id.searchEt)
	EditText searchEt;
	@ViewInject(R.id.noDataImg)
	ImageView noDataImg;
	@ViewInject(R.id.noDataMsg)
	ImageView noDataMsg;
	@ViewInject(R.id.linear_search)
	LinearLayout linear_search;
	/**
	 * Rows shown by the adapter, one map per cached TrackInfo with keys carNumber, name,
	 * phoneNumber and id; getList rebuilds it from the database.
	 */
	List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	/**
	 * Driver ids of the checked rows, refilled by getDriverIdList just before a transport is sent.
	 */
	ArrayList<String> driveridlist = new ArrayList<String>();
	/**
	 * Static, so whatever code starts this activity can hand in the goods being transported before
	 * it starts.
	 */
	public static TrackGoodInfo trackgoodinfo = null;
	String trackid = "";
	/**
	 * Track numbers of the goods, each followed by a comma, such as "A1,B2,"; toTransport drops
	 * the last comma before splitting.
	 */
	StringBuffer trackNOs;
	List<Map<String, Object>> listtrack = new ArrayList<Map<String, Object>>();
	private CarAdapter adapter;
	/**
	 * Checked flag per row position; notifyAdapter resets every flag to false, so each rebuild of
	 * the rows drops the current selection.
	 */
	private HashMap<Integer, Boolean> isSelect = new HashMap<Integer, Boolean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_transport_track);
		ViewUtils.inject(this);
		// The search bar stays hidden until notifyAdapter finds at least one row.
		linear_search.setVisibility(View.GONE);
		trackid = getIntent().getStringExtra("trackid");
		initView();
		// Shows the cars already cached for this user at once, before the network fetch below
		// finishes.
		initData();
		if (MapApplication.makeTrackingInfo == null) {
			MapApplication.makeTrackingInfo = new MakeTrackingInfo();
		}
		// 获取车辆列表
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
		xListView.setXListViewListener(this); // 下拉列表监听
		searchEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Every text change starts a new fetch of page 1 filtered by the trimmed search
				// text. These fetches run one at a time, each with the text current when it
				// starts, so the last one to write is for the latest text.
				new Thread(runnableGetTrackCars).start();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * Walks `list` by position and keeps the ids of rows whose isSelect flag is true, skipping
	 * null or empty ids. It relies on isSelect holding a flag for each position, which
	 * notifyAdapter sets up, and it always returns true.
	 */
	private boolean getDriverIdList() {
		if (null == driveridlist) {
			driveridlist = new ArrayList<String>();
		}
		driveridlist.clear();
		for (int i = 0; i < list.size(); i++) {

			if (null != adapter.getIsSelect() && adapter.getIsSelect().get(i)) {
				if (null != list.get(i).get("id") && !list.get(i).get("id").equals("")) {
					driveridlist.add(list.get(i).get("id").toString());
				}
			}
		}
		return true;
	}

	private void initData() {
		getListData();
		notifyAdapter();
	}

	// 获取车辆列表数据
	public void getList() {
		List<TrackInfo> trackInfos = null;
		try {
			// A database error leaves trackInfos null, so the list simply ends up empty.
			trackInfos = MapApplication.db.findAll(TrackInfo.class, WhereBuilder.b("userid", "=", MapApplication.userinfo.getUserid()));
		} catch (DbException e) {
		}
		list.clear();
		if (trackInfos != null) {
			for (TrackInfo trackInfo : trackInfos) {
				if (trackInfo != null) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("carNumber", trackInfo.getPlateNumber());
					map.put("name", trackInfo.getName());
					map.put("phoneNumber", trackInfo.getMobileNumber());
					map.put("id", trackInfo.getDriverid());
					list.add(map);
				}
			}
		}
	}

	public void notifyAdapter() {
		getList();
		noDataImg.setImageResource(R.drawable.gray_logo5);
		if (null != list && list.size() > 0) {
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
		// Load-more is offered only with at least 15 rows and when the last fetch did not answer
		// "-999". For example, 12 rows disables it, and 20 rows with an empty tag enables it.
		if (list.size() < 15 || (null != xListView.getTag() && xListView.getTag().toString().equals("-999"))) {
			xListView.setPullLoadEnable(false);
		} else {
			xListView.setPullLoadEnable(true);
		}
		// The adapter is created and bound once; later calls only notify it of the rebuilt rows.
		if (adapter == null) {
			adapter = new CarAdapter();
			xListView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 341587 is the request code for both adding and editing a car, so any saved change
		// triggers a fresh fetch of page 1.
		if (requestCode == 341587 && resultCode == RESULT_OK) {
			new Thread(runnableGetTrackCars).start();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		System.out.println("触摸屏幕");
		return super.onTouchEvent(event);
	}

	// 显示动画
	public void setShowAnim(View v) {
		// Slides the view in from one own width to the right over 500 ms; fill-after keeps it at
		// its final place.
		TranslateAnimation mShowAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		mShowAction.setDuration(500);
		mShowAction.setFillAfter(true);
		v.startAnimation(mShowAction);
	}

	// 隐藏动画
	public void setHiddeanAnim(View v) {
		// Mirror of setShowAnim: slides the view out one own width to the right and keeps it
		// there.
		TranslateAnimation mHiddenAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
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
			// The transport starts only if at least one checked row has a usable driver id.
			getDriverIdList();
			if (null != driveridlist && driveridlist.size() > 0) {
				new Thread(runnableTransport).start();
			} else {
				MessageBox.promptDialog("请选择车辆！", TransportTrackActivity.this);
			}
		}
	}

	// 嵌套类CarAdapter
	public class CarAdapter extends BaseAdapter {
		/**
		 * Returns the activity's own isSelect map, so the adapter and the activity see the same
		 * flags.
		 */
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
			ViewHolder holder = null;
			// Rows are inflated once and reused; the ViewHolder kept in the tag saves repeating
			// the view lookups.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(TransportTrackActivity.this).inflate(R.layout.layout_car_track, null);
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
			private LinearLayout infoLayout;
			private TextView tv_cph, tv_jsy;
			private Button btn;
			private CheckBox gouImg;

			public void setContent(final int position) {
				tv_cph.setText("车牌号：" + list.get(position).get("carNumber").toString());
				tv_jsy.setText("驾驶员：" + list.get(position).get("name").toString());
				// The row's map is stored as the button tag, so the delete dialog reads the row
				// that was bound last even after the view is recycled.
				btn.setTag(list.get(position));
				btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						final Map map = (Map) v.getTag();
						MessageBox.promptTwoDialog("您确定要删除车牌号：" + map.get("carNumber").toString() + "吗？", TransportTrackActivity.this, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The fast double-click check keeps one dialog tap from starting
								// two deletions.
								if (!CommonUtils.isFastDoubleClick()) {
									((Dialog) v.getTag()).dismiss();
									// driverid is the activity field that runnableDeleteTrackCars
									// reads, so it must be set before the thread starts.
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
						// Opens the editor with this row's fields in a Bundle under "car", using
						// the same request code as adding so a save refreshes the list.
						Intent i = new Intent(TransportTrackActivity.this, EditCarActivity.class);
						Map map = (Map) v.getTag();
						Bundle carbundle = new Bundle();
						carbundle.putString("carNumber", map.get("carNumber").toString());
						carbundle.putString("name", map.get("name").toString());
						carbundle.putString("phoneNumber", map.get("phoneNumber").toString());
						carbundle.putString("id", map.get("id").toString());
						i.putExtra("car", carbundle);
						startActivityForResult(i, 341587);
					}
				});
				// The row position is stored as the checkbox id, so the listener can tell which
				// row fired through buttonView.getId().
				gouImg.setId(position);
				gouImg.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// When the tracked goods have more than one item, only one car may be
						// chosen: checking one row clears every other flag, unchecking clears its
						// own. With one item or fewer, each row toggles on its own.
						if (trackgoodinfo.getTrackItems().size() > 1) {
							if (isChecked) {
								for (int i = 0; i < list.size(); i++) {
									if (i == buttonView.getId()) {
										isSelect.put(i, true);
									} else {
										isSelect.put(i, false);
									}
								}
								notifyDataSetChanged();
							} else {
								isSelect.put(position, false);
							}
						} else {
							isSelect.put(position, isChecked);
						}
						// A newly checked car whose phone number matches the driver of any tracked
						// item is refused: its flag is cleared, the box is unchecked and a toast
						// explains why.
						if (isChecked) {
							for (TrackGoodItem trackitem : trackgoodinfo.getTrackItems()) {
								if (list.get(position).get("phoneNumber").toString().equals(trackitem.getDriver().getMobileNumber())) {
									Toast.makeText(TransportTrackActivity.this, "不能转运给被跟踪人", 2000).show();
									isSelect.put(position, false);
									gouImg.setChecked(false);
									break;
								}
							}
						}
						// Child views are looked up with an offset of one, so the list's first
						// child is skipped. Every other visible checkbox that is found is
						// unchecked, and exceptions from missing children are swallowed.
						for (int i = 0; i < list.size(); i++) {
							View childAt = xListView.getChildAt(i + 1);
							try {
								CheckBox gouImg = (CheckBox) childAt.findViewById(R.id.gouImgView);
								if (null != gouImg && gouImg != ViewHolder.this.gouImg) {
									gouImg.setChecked(false);
								}
							} catch (Exception e) {
							}
						}
					}

				});
				// Restores the box from isSelect after the listener is attached, so a change of
				// state here runs the listener too; a missing flag throws on unboxing, and that
				// exception is swallowed.
				try {
					gouImg.setChecked(isSelect.get(position));
				} catch (Exception e) {
				}
			}
		}
	}

	// 下拉刷新
	@Override
	public void onRefresh() {
		// Pull-to-refresh reloads page 1 for the current search text.
		new Thread(runnableGetTrackCars).start();
	}

	// 加载更多
	@Override
	public void onLoadMore() {
		// Load-more fetches the next page and merges it into the cache.
		new Thread(runnableGetMoreTrackCars).start();
	}

	private Runnable runnableGetTrackCars = new Runnable() {
		@Override
		public synchronized void run() {
			if (NetworkCheck.IsHaveInternet(TransportTrackActivity.this)) {
				PROGRESSMSG = "正在获取车辆信息，请稍等...";
				String response = TrackServlet.actionGetTrackCars(1, searchEt.getText().toString().trim());
				if (checkResponse(response)) {
					// The "-999" answer is kept as the list's tag, which makes notifyAdapter turn
					// off load-more.
					if (response.equals("-999")) {
						xListView.setTag("-999");
					} else {
						xListView.setTag("");
					}
					Type lt = new TypeToken<List<TrackInfo>>() {
					}.getType();
					Gson g = new Gson();
					List<TrackInfo> l = null;
					try {
						// A parse failure leaves l null, so after the delete below the cache for
						// this user ends up empty.
						l = g.fromJson(response, lt);
					} catch (Exception e) {

					}
					try {
						// A refresh first wipes this user's cached cars, so the cache matches page
						// 1 of the current search. Load-more only adds or updates rows and
						// never deletes.
						MapApplication.db.delete(TrackInfo.class, WhereBuilder.b("userid", "=", MapApplication.userinfo.getUserid()));
					} catch (DbException e1) {
						e1.printStackTrace();
					}
					if (l != null) {
						for (TrackInfo trackInfo : l) {
							trackInfo.setUserid(MapApplication.userinfo.getUserid());
							try {
								MapApplication.db.saveOrUpdate(trackInfo);
							} catch (DbException e) {

							}
						}
					}
					// Message 1 makes the main thread rebuild the rows from the database.
					handlerCars.sendEmptyMessage(1);
				}
			}
			// Sent even when offline or when the response fails, so the refresh and load-more
			// indicators always stop.
			handlerCars.sendEmptyMessage(2167);
		}
	};
	private Runnable runnableGetMoreTrackCars = new Runnable() {
		@Override
		public void run() {
			if (NetworkCheck.IsHaveInternet(TransportTrackActivity.this)) {
				// Page number from the row count with pages of 20. For example, 40 rows gives 2 +
				// 1 = 3, 45 rows gives 2 + 1 + 1 = 4, and 0 rows gives page 1.
				int count = list.size() / 20;
				int residual = list.size() % 20;
				count = count + 1 + (residual > 0 ? 1 : 0);
				String response = TrackServlet.actionGetTrackCars(count, searchEt.getText().toString().trim());
				if (checkResponse(response)) {
					if (response.equals("-999")) {
						xListView.setTag("-999");
					} else {
						xListView.setTag("");
					}
					Type lt = new TypeToken<List<TrackInfo>>() {
					}.getType();
					Gson g = new Gson();
					List<TrackInfo> l = null;
					try {
						l = g.fromJson(response, lt);
					} catch (Exception e) {
					}
					// saveOrUpdate merges the page into the cache; rows already cached stay.
					if (l != null) {
						for (TrackInfo trackInfo : l) {
							trackInfo.setUserid(MapApplication.userinfo.getUserid());
							try {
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
	private Handler handlerCars = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// Rebuilds both the goods rows and the car rows, which also clears the selection.
				initData();
			} else if (msg.what == 2167) {
				xListView.stopLoadMore();
				xListView.stopRefresh();
			}
		}
	};

	/**
	 * Id of the car chosen for deletion. It is written by the delete dialog on the main thread and
	 * read by runnableDeleteTrackCars.
	 */
	String driverid = "";

	// 删除车辆信息
	private Runnable runnableDeleteTrackCars = new Runnable() {
		@Override
		public void run() {
			if (NetworkCheck.IsHaveInternet(TransportTrackActivity.this)) {
				PROGRESSMSG = "正在删除车辆信息，请稍等...";
				// The progress dialog is shown only around the network call, through the inherited
				// handler_qingfeng.
				handler_qingfeng.sendEmptyMessage(PROGRESSSTART_HANDLER);
				String response = TrackServlet.actionDeleteTrackCars(driverid);
				handler_qingfeng.sendEmptyMessage(PROGRESSEND_HANDLER);
				if (checkResponse(response)) {
					try {
						// Removes only this driver's cached row for the current user before the
						// rows are rebuilt.
						MapApplication.db.delete(TrackInfo.class, WhereBuilder.b("userid", "=", MapApplication.userinfo.getUserid()).and("driverid", "=", driverid));
					} catch (DbException e) {
						e.printStackTrace();
					}
					handlerCars.sendEmptyMessage(1);
				}
			}
		}
	};
	private Runnable runnableTransport = new Runnable() {

		@Override
		public void run() {
			if (NetworkCheck.IsHaveInternet(TransportTrackActivity.this)) {
				PROGRESSMSG = "正在进行转运，请稍等...";
				handler_qingfeng.sendEmptyMessage(PROGRESSSTART_HANDLER);
				Gson g = new Gson();
				System.out.println(g.toJson(toTransport()));
				// The request body is the JSON of toTransport, built from driveridlist and
				// trackNOs as they stand now.
				String response = TrackServlet.actionTransport(g.toJson(toTransport()));
				handler_qingfeng.sendEmptyMessage(PROGRESSEND_HANDLER);

				// These codes are matched before checkResponse, and each one is shown as its own
				// dialog through handler messages 2, 3 and 4.
				if (response.equals("-96")) {
					handler.sendEmptyMessage(2);
				} else if (response.equals("-93")) {
					handler.sendEmptyMessage(3);
				} else if (response.equals("-98")) {
					handler.sendEmptyMessage(4);
				} else {
					if (checkResponse(response)) {
						handler.sendEmptyMessage(1);
					}
				}
			} else {
				// Only the transport action reports a missing network to the user.
				handler_qingfeng.sendEmptyMessage(NONETWORK_HANDLER);
			}
		}

	};
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 0) {
			} else if (msg.what == 1) {
				// Confirming the success dialog returns RESULT_OK to the caller and closes this
				// screen.
				MessageBox.promptDialog("恭喜您，操作成功！", TransportTrackActivity.this, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((Dialog) v.getTag()).dismiss();
						setResult(RESULT_OK);
						finish();
					}
				});
			} else if (msg.what == 2) {
				MessageBox.promptDialog("不能转运给被跟踪人", TransportTrackActivity.this);
			} else if (msg.what == 3) {
				MessageBox.promptDialog("不能转运给被邀请人", TransportTrackActivity.this);
			} else if (msg.what == 4) {
				MessageBox.promptDialog("因有跟踪号邀请了此联系人，只能进行邀请操作！", TransportTrackActivity.this);
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Packs every chosen driver id and every track number into one TrackItem under the track id
	 * from the intent, with NowOrWait set to "0".
	 */
	public TransportInfo toTransport() {
		TransportInfo transportinfo = new TransportInfo();
		transportinfo.setTrackid(trackid);
		ArrayList<TransportInfo.TrackItem> trackitems = new ArrayList<TransportInfo.TrackItem>();
		TransportInfo.TrackItem trackitem = transportinfo.new TrackItem();

		if (null != driveridlist && driveridlist.size() > 0) {
			ArrayList<Integer> ids = new ArrayList<Integer>();
			for (String s : driveridlist) {
				// Integer.parseInt throws NumberFormatException if a cached driver id is not
				// numeric.
				ids.add(Integer.parseInt(s));
			}
			trackitem.setDriverids(ids.toArray(new Integer[0]));
		}
		if (null != trackNOs && trackNOs.length() >= 1) {

			// Drops the trailing comma and splits, so "A1,B2," becomes ["A1", "B2"].
			trackitem.setTrackNos(trackNOs.substring(0, trackNOs.length() - 1).split(","));
		}

		trackitems.add(trackitem);
		transportinfo.setTrackItems(trackitems);
		transportinfo.setNowOrWait("0");
		return transportinfo;
	}

	public void getListData() {
		// Reset on each call, so track numbers never pile up across refreshes.
		trackNOs = new StringBuffer("");
		if (trackgoodinfo != null) {
			ArrayList<TrackGoodItem> trackitems = trackgoodinfo.getTrackItems();
			if (null != trackitems) {
				listtrack.clear();
				for (int i = 0; i < trackitems.size(); i++) {
					Map<String, Object> map;
					if (trackitems.get(i) != null) {
						map = new HashMap<String, Object>();
						if (trackitems.get(i).getTrackNo() != null) {
							map.put("gdh", trackitems.get(i).getTrackNo());
						}
						if (trackitems.get(i).getFreightNumber() != null) {
							map.put("ydh", trackitems.get(i).getFreightNumber());
						}
						if (trackitems.get(i).getCargoOwner() != null) {
							map.put("hz", trackitems.get(i).getCargoOwner());
						}
						// A row gets state "1" when it has a freight number or a cargo owner.
						// Otherwise it falls back to the driver's plate and name and gets state
						// "2".
						if ((map.get("ydh") != null && !map.get("ydh").equals("")) || (map.get("hz") != null && !map.get("hz").equals(""))) {
							map.put("state", "1");
						} else {
							map.put("ydh", trackitems.get(i).getDriver().getPlateNumber());
							map.put("hz", trackitems.get(i).getDriver().getName());
							map.put("state", "2");
						}
						listtrack.add(map);
						trackNOs.append(trackitems.get(i).getTrackNo() + ",");
					}
				}
			}
		}
	}

}
