/*
 * Shows the signed-in user's published cargo listings. It keeps them in the local xUtils database
 * as a cache and refreshes them from the same-city server. A worker thread (runnableFabu)
 * downloads a page and stores each item's acceptance, delivery and cargo parts in three tables,
 * stamped with the user id and cargoInfoid. It then posts message 0 so the main thread rebuilds
 * list from those tables through getList and redraws. Row buttons store their position as the view
 * id and hand work to other worker threads through the shared fields mPosition or CargoInfoid;
 * results come back through handler.
 */
package com.calrefen.pinhuo;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.calrefen.pinhuo.bean.tcph.AccepteInfo;
import com.calrefen.pinhuo.bean.tcph.AddCargoInfo;
import com.calrefen.pinhuo.bean.tcph.DeliveryInfo;
import com.calrefen.pinhuo.bean.tcph.TcphCargoInfo;
import com.calrefen.pinhuo.bean.tcph.UserAddressInfo;
import com.calrefen.pinhuo.request.SameCityServlet;
import com.calrefen.pinhuo.utils.JsonUtils;
import com.calrefen.pinhuo.utils.MessageBox;
import com.calrefen.pinhuo.utils.NetworkCheck;
import com.calrefen.pinhuo.utils.TimeUtil;
import com.calrefen.pinhuo.view.XListView;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/***
 * 我发布的货源
 * 
 */
public class WfbdxxActivity extends BaseActivity implements XListView.IXListViewListener {
	@ViewInject(R.id.backBtn)
	private ImageButton iv_back;
	@ViewInject(R.id.lv_wofabudexinxi)
	private XListView listView;
	@ViewInject(R.id.noDataImg)
	ImageView noDataImg;
	/**
	 * Shown in place of the list whenever getList yields no rows.
	 */
	@ViewInject(R.id.noDataLayout)
	LinearLayout noDataLayout;
	@ViewInject(R.id.noDataMsg)
	ImageView noDataMsg;

	/**
	 * Rows rebuilt from the database by getList. The adapter reads it directly and worker threads
	 * index into it, so it is cleared and refilled in place, never reassigned.
	 */
	List<AddCargoInfo> list = new ArrayList<AddCargoInfo>();
	/**
	 * Row index chosen by the last item or tv_status1 click, read later by runnableMakeTrack and
	 * runnableGetCargoInfo on their threads.
	 */
	private int mPosition = 0;
	/**
	 * Fetch mode read by runnableFabu: 0 is first load or reload after delete, 1 is
	 * pull-to-refresh, 2 is load-more.
	 */
	public int list_state = 0;
	/**
	 * Id of the listing chosen for deletion, set by a tv_status3 click before runnableDeleteCargo
	 * reads it.
	 */
	private String CargoInfoid = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_wofabudexinxi);

		ViewUtils.inject(this);
		initView();
		// The cached rows are drawn before the network fetch starts; the fetch redraws them later
		// through message 0.
		initData();
		new Thread(runnableFabu).start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn:

			finish();
			break;

		default:
			break;
		}

		// The click is passed on to BaseActivity after the back button is handled here.
		super.onClick(v);
	}

	private void initData() {
		notifyAdapter();
	}

	private void initView() {
		listView.setXListViewListener(this);
		// Enabled here only as a start; notifyAdapter recomputes it after every reload.
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position 含下拉刷新的表头
				mPosition = position - listView.getHeaderViewsCount();

				Intent intent = new Intent(WfbdxxActivity.this, TcphCargoDetails.class);
				intent.putExtra("tag", 1);
				// The chosen row reaches TcphCargoDetails through its static aci field, not
				// through the intent; only the tag extra 1 travels with the intent.
				TcphCargoDetails.aci = list.get(mPosition);

				startActivity(intent);

			}
		});
		findViewById(R.id.backBtn).setOnClickListener(this);
	}

	/**
	 * Runs on the main thread. It rebuilds list from the cache, swaps between the list and the
	 * no-data layout, sets load-more, and ends any refresh or load-more in progress.
	 */
	public void notifyAdapter() {
		noDataImg.setImageResource(R.drawable.gray_logo5);
		getList();
		if (list != null && list.size() > 0) {
			noDataLayout.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		} else {
			noDataLayout.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);

		}
		// Load-more stays on only with at least 15 rows and when the last fetch did not return
		// "-999". For example, 14 rows turns it off, and so does 30 rows with tag "-999".
		if (list.size() >= 15 && (listView.getTag() == null || !listView.getTag().toString().equals("-999"))) {
			listView.setPullLoadEnable(true);
		} else {
			listView.setPullLoadEnable(false);
		}

		// The adapter is created on the first call; later calls only tell it the data changed.
		if (adapter == null) {
			adapter = new CargoAdapter();
			listView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
		listView.stopLoadMore();
		listView.stopRefresh();
	}

	/**
	 * Joins the three cached tables for the current user into AddCargoInfo rows, starting from
	 * each AccepteInfo row.
	 */
	public void getList() {
		ArrayList<AddCargoInfo> addCargoInfolist = new ArrayList<AddCargoInfo>();
		try {
			List<AccepteInfo> listAccpteInfo = MapApplication.db.findAll(AccepteInfo.class,
					WhereBuilder.b("userid", "=", MapApplication.userinfo.getUserid()));
			if (listAccpteInfo != null && listAccpteInfo.size() > 0) {
				for (AccepteInfo accepteInfo : listAccpteInfo) {
					// Delivery and cargo rows are looked up using the acceptance row's cargoInfoid
					// as their id, the same value runnableFabu stamps on all three.
					DeliveryInfo deliveryInfo = MapApplication.db.findById(DeliveryInfo.class,
							accepteInfo.getCargoInfoid());
					// The address was stored as JSON in userAddress1; it is turned back into an
					// object here for the adapter.
					UserAddressInfo userAddressInfoacc = JsonUtils.jsonObject(UserAddressInfo.class,
							accepteInfo.getUserAddress1());
					accepteInfo.setUserAddress(userAddressInfoacc);
					TcphCargoInfo tcphCargoInfo = MapApplication.db.findById(TcphCargoInfo.class,
							accepteInfo.getCargoInfoid());
					// 没有货物信息的条目无从显示（行里的各项都取自货物信息）
					if (tcphCargoInfo == null) {
						continue;
					}
					AddCargoInfo addCargoInfo = new AddCargoInfo();
					// Guards a delivery row that was not found, or whose JSON cannot be read. The
					// row is still added, with delivery left as found.
					try {
						UserAddressInfo userAddressInfodeli = JsonUtils.jsonObject(UserAddressInfo.class,
								deliveryInfo.getUserAddress1());
						deliveryInfo.setUserAddress(userAddressInfodeli);
					} catch (Exception e) {
					}

					addCargoInfo.setAccepte(accepteInfo);
					addCargoInfo.setCargoInfo(tcphCargoInfo);
					addCargoInfo.setDelivery(deliveryInfo);
					addCargoInfo.setCargoInfoid(accepteInfo.getCargoInfoid());
					addCargoInfolist.add(addCargoInfo);
				}

			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		// If a DbException stops the read partway, only the rows built before it replace the old
		// contents.
		list.clear();
		if (addCargoInfolist.size() > 0) {
			list.addAll(addCargoInfolist);
		}

	}

	public class CargoAdapter extends BaseAdapter {

		public CargoAdapter() {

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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled views keep their holder in the tag, so the row views are looked up only
			// once per inflated view.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(WfbdxxActivity.this).inflate(R.layout.item_wofabudexinxi, null);
				holder.item_tv_dizhi = (TextView) convertView.findViewById(R.id.item_tv_dizhi);
				holder.item_tv_huowumingcheng = (TextView) convertView.findViewById(R.id.item_tv_huowumingcheng);
				holder.item_tv_shijian = (TextView) convertView.findViewById(R.id.item_tv_shijian);
				holder.item_tv_zhifufangshi = (TextView) convertView.findViewById(R.id.item_tv_zhifufangshi);
				holder.tv_status1 = (TextView) convertView.findViewById(R.id.tv_status1);
				holder.tv_status2 = (TextView) convertView.findViewById(R.id.tv_status2);
				holder.tv_status3 = (TextView) convertView.findViewById(R.id.tv_status3);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.setContent(position);
			return convertView;
		}

		public class ViewHolder {
			private TextView item_tv_dizhi;
			private TextView item_tv_shijian;
			private TextView item_tv_zhifufangshi;
			private TextView item_tv_huowumingcheng;

			private TextView tv_status1;
			private TextView tv_status2;
			private TextView tv_status3;

			/**
			 * Fills every field from list[position] each time, because a recycled view still holds
			 * the previous row's text and listeners.
			 */
			public void setContent(int position) {
				item_tv_dizhi.setText(list.get(position).getAccepte().getUserAddress().getAddress());
				item_tv_huowumingcheng.setText(list.get(position).getCargoInfo().getCargoName());
				try {
					// The server time "yyyy-MM-dd HH:mm:ss" is parsed and then reformatted by
					// TimeUtil. If parsing fails, the text is left unchanged.
					item_tv_shijian.setText(TimeUtil.format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
							.parse(list.get(position).getCargoInfo().getCreateTime())));
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Pay type "1" shows escrow payment; any other value shows offline payment.
				item_tv_zhifufangshi.setText(list.get(position).getCargoInfo().getPayType().equals("1") ? "担保支付"
						: "线下支付");

				// The view id is overwritten with the row position so the shared listener can find
				// its row through v.getId().
				tv_status1.setId(position);
				tv_status1.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Push target "1" fetches the listing and opens the friend picker (message
						// 2). Target "2" fetches it and posts it again through runnableMakeTrack.
						// Other values do nothing.
						if (list.get(v.getId()).getCargoInfo().getPushTarget().equals("1")) {
							mPosition = v.getId();
							new Thread(runnableGetCargoInfo).start();
						} else if (list.get(v.getId()).getCargoInfo().getPushTarget().equals("2")) {
							mPosition = v.getId();
							new Thread(runnableMakeTrack).start();
						}
					}

				});
				tv_status3.setId(position);
				tv_status3.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// A null cargo id skips the confirmation dialog entirely.
						CargoInfoid = list.get(v.getId()).getCargoInfo().getCargoInfoid();
						if (CargoInfoid != null) {
							// The confirm button's tag carries the dialog, so it is dismissed
							// before the delete thread starts.
							MessageBox.promptTwoDialog("您确定要删除该信息吗？", WfbdxxActivity.this, new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									((Dialog) v.getTag()).dismiss();
									new Thread(runnableDeleteCargo).start();

								}
							});
						}
					}

				});
				// The label follows the same push-target codes as the click: "1" is send to my
				// friends, "2" is send to people nearby.
				if (list.get(position).getCargoInfo().getPushTarget().equals("1")) {
					tv_status1.setText("发给我的好友");
				} else if (list.get(position).getCargoInfo().getPushTarget().equals("2")) {
					tv_status1.setText("发给周边的人");
				}

				// Stays 0 when the count is missing or not a number, which hides the bids button
				// below.
				int count = 0;
				try {
					count = Integer.parseInt(list.get(position).getCargoInfo().getCount());
				} catch (Exception e) {
				}
				if (count > 0) {
					tv_status2.setText("查看竞价" + count);
					tv_status2.setVisibility(View.VISIBLE);
				} else {
					// Without bids the button is hidden, whatever the recycled view showed.
					tv_status2.setVisibility(View.GONE);

				}

			}

		}
	}

	private CargoAdapter adapter;

	/**
	 * Created on the main thread, so worker threads post here to touch views. Message 0 redraws, 1
	 * follows a delete, 2 opens the friend picker.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				notifyAdapter();
			} else if (msg.what == 1) {

				// Resets to first-load mode so the refetch wipes the cache and drops the deleted
				// listing.
				list_state = 0;
				new Thread(runnableFabu).start();
				MessageBox.promptDialog("已经成功删除", WfbdxxActivity.this);

			} else if (msg.what == 2) {
				Intent intent = new Intent(WfbdxxActivity.this, FghyActivity.class);
				// The chosen listing reaches FghyActivity through LxrFragment.addcargo, set by
				// runnableGetCargoInfo.
				intent.putExtra("qufen", "5");
				startActivity(intent);
			}
		};
	};

	@Override
	public void onRefresh() {
		list_state = 1;
		new Thread(runnableFabu).start();
	}

	@Override
	public void onLoadMore() {

		list_state = 2;
		new Thread(runnableFabu).start();
	}

	private Runnable runnableFabu = new Runnable() {

		@Override
		public void run() {
			// When offline, no request is made, but message 0 still redraws the cache.
			if (NetworkCheck.IsHaveInternet(WfbdxxActivity.this)) {
				PROGRESSMSG = "正在获取数据，请稍等...";
				String response = "";
				if (list_state == 2) {
					// The next page comes from rows already held at 20 per page. For example, 40
					// rows gives 2 + 0 + 1 = page 3, and 45 rows gives 2 + 1 + 1 = page 4.
					int count = list.size() / 20;
					int count1 = list.size() % 20;
					// The PROGRESSSTART_HANDLER/PROGRESSEND_HANDLER pair brackets the network call; PROGRESSMSG is set before it.
					handler_qingfeng.sendEmptyMessage(PROGRESSSTART_HANDLER);
					response = SameCityServlet.actionGetCargoList((count + (count1 > 0 ? 1 : 0) + 1) + "", "1");
					handler_qingfeng.sendEmptyMessage(PROGRESSEND_HANDLER);

				} else if (list_state == 1) {
					// Pull-to-refresh always fetches page 1 and shows no progress dialog.
					response = SameCityServlet.actionGetCargoList("1", "1");
				} else if (list_state == 0) {
					handler_qingfeng.sendEmptyMessage(PROGRESSSTART_HANDLER);
					response = SameCityServlet.actionGetCargoList("1", "1");
					handler_qingfeng.sendEmptyMessage(PROGRESSEND_HANDLER);
				}

				if (checkResponseNoDialog(response)) {
					// The tag records the "-999" reply so that notifyAdapter can turn load-more
					// off.
					if (response.equals("-999")) {
						listView.setTag("-999");
					} else {
						listView.setTag("");
					}
					Type listType = new TypeToken<List<AddCargoInfo>>() {
					}.getType();
					Gson gson = new Gson();

					List<AddCargoInfo> cargoList = null;
					try {
						// If the reply is not a JSON list, cargoList stays null. In modes 0 and 1
						// the cache is still cleared below, so the list redraws empty.
						cargoList = gson.fromJson(response, listType);
					} catch (Exception e) {
					}
					// Only load-more keeps earlier cached rows and adds the new page to them; the
					// other modes replace the user's cache.
					if (list_state != 2) {
						try {
							MapApplication.db.delete(AccepteInfo.class,
									WhereBuilder.b("userid", "=", MapApplication.userinfo.getUserid()));
							MapApplication.db.delete(DeliveryInfo.class,
									WhereBuilder.b("userid", "=", MapApplication.userinfo.getUserid()));
							MapApplication.db.delete(TcphCargoInfo.class,
									WhereBuilder.b("userid", "=", MapApplication.userinfo.getUserid()));
						} catch (DbException e1) {
							e1.printStackTrace();
						}
					}
					if (cargoList != null) {
						for (AddCargoInfo addcargoinfo : cargoList) {
							// Each part is stamped with the user id and cargoInfoid so getList can
							// find it again by user and join the parts by id.
							if (addcargoinfo != null && addcargoinfo.getAccepte() != null) {
								addcargoinfo.getAccepte().setUserid(MapApplication.userinfo.getUserid());
								// The address object is stored as JSON text, which getList turns
								// back into an object.
								addcargoinfo.getAccepte()
										.setUserAddress1(new Gson().toJson(addcargoinfo.getAccepte().getUserAddress()));
								addcargoinfo.getAccepte().setCargoInfoid(addcargoinfo.getCargoInfoid());

								try {
									// A failed save is ignored, so that part is simply missing
									// from the next getList.
									MapApplication.db.saveOrUpdate(addcargoinfo.getAccepte());
								} catch (DbException e) {
								}
							}
							if (addcargoinfo != null && addcargoinfo.getDelivery() != null) {
								addcargoinfo.getDelivery().setUserid(MapApplication.userinfo.getUserid());
								addcargoinfo.getDelivery().setUserAddress1(
										new Gson().toJson(addcargoinfo.getDelivery().getUserAddress()));
								addcargoinfo.getDelivery().setCargoInfoid(addcargoinfo.getCargoInfoid());
								try {
									MapApplication.db.saveOrUpdate(addcargoinfo.getDelivery());
								} catch (DbException e) {
								}
							}
							if (addcargoinfo != null && addcargoinfo.getCargoInfo() != null) {
								addcargoinfo.getCargoInfo().setUserid(MapApplication.userinfo.getUserid());
								addcargoinfo.getCargoInfo().setCargoInfoid(addcargoinfo.getCargoInfoid());
								try {
									MapApplication.db.saveOrUpdate(addcargoinfo.getCargoInfo());
								} catch (DbException e) {
								}
							}
						}
					}
				}
			}
			// Sent also when offline or when the check fails: the cached rows are redrawn and the
			// pull-to-refresh or load-more ends.
			handler.sendEmptyMessage(0);
		}
	};

	private Runnable runnableDeleteCargo = new Runnable() {

		@Override
		public void run() {
			if (NetworkCheck.IsHaveInternet(WfbdxxActivity.this)) {
				PROGRESSMSG = "正在处理，请稍等...";
				handler_qingfeng.sendEmptyMessage(PROGRESSSTART_HANDLER);
				// Deletes the listing chosen through tv_status3. On success, message 1 reloads the
				// list from page 1.
				String response = SameCityServlet.actionDeleteCargo(CargoInfoid);
				handler_qingfeng.sendEmptyMessage(PROGRESSEND_HANDLER);
				if (checkResponse(response)) {
					handler.sendEmptyMessage(1);
				}
			}
		}
	};

	/**
	 * Fetches the listing chosen in mPosition and posts it again through actionAddCargo with "1"
	 * and an empty third argument.
	 */
	private Runnable runnableMakeTrack = new Runnable() {

		@Override
		public void run() {
			if (NetworkCheck.IsHaveInternet(WfbdxxActivity.this)) {
				PROGRESSMSG = "正在发起同城拼货，请稍等...";
				handler_qingfeng.sendEmptyMessage(PROGRESSSTART_HANDLER);
				// Both the fetch and the re-post run before PROGRESSEND_HANDLER is sent, so the
				// bracket covers both calls. If parsing fails, the first response is checked instead.
				String response = SameCityServlet.actionGetCargoInfo(list.get(mPosition).getCargoInfoid());
				if (checkResponseNoDialog(response)) {
					AddCargoInfo addCargoInfo = JsonUtils.jsonObject(AddCargoInfo.class, response);
					if (addCargoInfo != null) {
						response = SameCityServlet.actionAddCargo("1", new Gson().toJson(addCargoInfo), "");
					}
				}
				handler_qingfeng.sendEmptyMessage(PROGRESSEND_HANDLER);
				if (checkResponse(response)) {
					// On success, other activities are cleared and this activity starts again, so
					// the list reloads from scratch.
					MapApplication.clearallOutMainActivity();
					Intent intent = new Intent(WfbdxxActivity.this, WfbdxxActivity.class);
					startActivity(intent);
					finish();
				}
			} else {
				handler_qingfeng.sendEmptyMessage(NONETWORK_HANDLER);
			}
		}
	};
	private Runnable runnableGetCargoInfo = new Runnable() {

		@Override
		public void run() {
			if (NetworkCheck.IsHaveInternet(WfbdxxActivity.this)) {
				PROGRESSMSG = "正在获取详情，请稍等...";
				handler_qingfeng.sendEmptyMessage(PROGRESSSTART_HANDLER);
				String response = SameCityServlet.actionGetCargoInfo(list.get(mPosition).getCargoInfoid());
				handler_qingfeng.sendEmptyMessage(PROGRESSEND_HANDLER);
				if (checkResponseNoDialog(response)) {
					AddCargoInfo addCargoInfo = JsonUtils.jsonObject(AddCargoInfo.class, response);
					if (addCargoInfo != null) {
						// Passes the fetched listing to the friend picker through a static field
						// before message 2 opens it.
						LxrFragment.addcargo = addCargoInfo;

						handler.sendEmptyMessage(2);
					}
				}
			} else {
				handler_qingfeng.sendEmptyMessage(NONETWORK_HANDLER);
			}
		}
	};
}
