/*
 * Shows the signed-in user's type-1 messages from the local database in a pull-to-refresh list,
 * and keeps that table in step with the server. When the view is created, the list is filled from
 * the database and a background fetch of page 1 starts. Pull-down re-fetches page 1 and pull-up
 * fetches a further page, both on worker threads. The worker threads write results to the database
 * and then post to `handler`, which re-reads the table on the UI thread via `notifyListView`.
 * Tapping an unread row marks it read on the server and then in the database.
 */
package com.calrefen.pinhuo;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.calrefen.pinhuo.adapter.XiaoXiAdapter;
import com.calrefen.pinhuo.bean.Messages;
import com.calrefen.pinhuo.request.UserServlet;
import com.calrefen.pinhuo.utils.NetworkCheck;
import com.calrefen.pinhuo.view.XListView;

import java.util.ArrayList;
import java.util.List;

public class XiaoXiFragment02 extends BaseFragment implements AdapterView.OnItemClickListener {
	private Context mContext;
	private XiaoXiAdapter xiaoXiAdapter;
	private XListView listView;
	@ViewInject(R.id.noDataLayout)
	LinearLayout noDataLayout;
	private List<Messages> messages;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mContext = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_xiaoxi01, null);
		ViewUtils.inject(this, view);
		initView(view);
		initData();

		new Thread(runnableGetMessages).start();
		return view;
	}

	private void initData() {
		// The list is filled from what the database already holds, so stored messages show before
		// the network fetch started next finishes.
		notifyListView();
	}

	/**
	 * Re-reads the database into the shared `messages` list, then sets load-more, the empty-state
	 * layout and the adapter from that list.
	 */
	private void notifyListView() {
		// Leaves `messages` non-null, so the size check below cannot meet a null list.
		getListData();
		// Load-more is offered only when at least 15 rows are present and the last fetch did not
		// answer "-999"; for example, 15 rows and an empty tag turn it on, and 30 rows with tag
		// "-999" turn it off.
		if (messages.size() >= 15
				&& (listView.getTag() == null || !listView.getTag().equals("-999"))) {
			listView.setPullLoadEnable(true);
		} else {
			listView.setPullLoadEnable(false);
		}

		if (messages != null && messages.size() > 0) {
			noDataLayout.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		} else {
			noDataLayout.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}

		// The adapter keeps the same `messages` list, which `getListData` clears and refills in
		// place, so notifying it is enough to show the new rows.
		if (xiaoXiAdapter == null) {
			xiaoXiAdapter = new XiaoXiAdapter(messages, R.layout.item_xiaoxi,
					mContext, 1);
		} else {
			xiaoXiAdapter.notifyDataSetChanged();
		}
		listView.setAdapter(xiaoXiAdapter);

	}

	/**
	 * 0 means the pending fetch came from pull-to-refresh and replaces the stored messages; 1
	 * means it came from load-more and appends to them.
	 */
	private int list_status;

	private void initView(View view) {
		listView = (XListView) view.findViewById(R.id.pulltorefreshlistview);

		listView.setPullLoadEnable(true);// 设置上拉加载效果
		listView.setPullRefreshEnable(true);// 设置下拉刷新效果
		listView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				list_status = 0;
				new Thread(runnablePullMessages).start();
			}

			@Override
			public void onLoadMore() {
				list_status = 1;
				new Thread(runnablePullMessages).start();
			}
		});
		listView.setOnItemClickListener(this);
	}

	/**
	 * Empties and refills `messages` with the rows matching the current user id and type "1",
	 * which are the same keys the fetch runnables delete by and stamp. A `DbException` leaves the
	 * list empty.
	 */
	private void getListData() {
		if (messages == null) {
			messages = new ArrayList<Messages>();
		} else {
			messages.clear();
		}
		try {
			List<Messages> findAll = MapApplication.db.findAll(Messages.class,
					WhereBuilder.b("userid", "=", MapApplication.userinfo.getUserid())
							.and("type", "=", "1"));
			if (findAll != null && findAll.size() > 0) {
				messages.addAll(findAll);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		((ImageView) view.findViewById(R.id.iv_zhuangtai))
				.setImageResource(R.drawable.xiaoxi_dot_gray);
		System.out.println("这里由执行过");
		((TextView) view.findViewById(R.id.tv_neirong)).setMaxLines(100);
		// Each row's position is one more than its index in `messages`, so tapping position 1
		// reads `messages.get(0)`.
		userMessageid = messages.get(position - 1).getUserMessageid();
		messageid = messages.get(position - 1).getMessageid();
		// Only unread rows (status 0) start the server call. The ids are stored in fields first,
		// because the runnable reads them from there.
		if (messages.get(position - 1).getStatus() == 0) {
			new Thread(runnableMessage).start();
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// Both fetch runnables post `what` 0 with the raw response. A "-999" answer is kept as
			// the list tag, and `notifyListView` then turns load-more off.
			if (msg.what == 0) {
				if (msg.getData().getString("response").equals("-999")) {
					listView.setTag("-999");
				} else {
					listView.setTag("");
				}
				notifyListView();
			}
			// The refresh and load-more indicators are stopped for every message that reaches the
			// handler.
			listView.stopLoadMore();
			listView.stopRefresh();
		}
	};

	private String userMessageid = "";
	private String messageid = "";

	/**
	 * Reports the tapped message as read to the server. Only if the server accepts it does the
	 * runnable set status 1 on the stored row, so a later reload shows it as read.
	 */
	private Runnable runnableMessage = new Runnable() {
		@Override
		public void run() {
			if (NetworkCheck.IsHaveInternet(getActivity())) {
				String response = UserServlet.actionReadMessage(userMessageid);
				if (checkResponse(response)) {
					try {
						Messages messagesinfo = MapApplication.db.findById(
								Messages.class, messageid);
						messagesinfo.setStatus(1);
						MapApplication.db.saveOrUpdate(messagesinfo);
					} catch (DbException e) {
						e.printStackTrace();
					}
				}
			}
		}
	};
	/**
	 * Runs at view creation to fetch page 1 with a progress message. Stored messages are replaced
	 * unless a load-more is marked in `list_status`.
	 */
	private Runnable runnableGetMessages = new Runnable() {

		@Override
		public void run() {

			if (NetworkCheck.IsHaveInternet(getActivity())) {
				// The text is set before the start message is sent, because the base class's
				// progress handler displays it.
				PROGRESSMSG = "正在获取信息,请稍等!";
				handler_qingfeng.sendEmptyMessage(PROGRESSSTART_HANDLER);
				String response = UserServlet.actionGetMessages("1","1");
				if (checkResponse(response)) {
					System.out.println(response);
					List<Messages> bean = null;
					Gson gson = new Gson();
					try {
						bean = gson.fromJson(response,
								new TypeToken<List<Messages>>() {
								}.getType());
					} catch (Exception e) {
					}
					if (bean != null && bean.size() > 0) {
						try {
							// When this is not a load-more, the user's type-1 rows are deleted
							// first, so the list becomes exactly the fetched page.
							if (list_status != 1) {
								MapApplication.db.delete(
										Messages.class,
										WhereBuilder.b("userid", "=",
												MapApplication.userinfo.getUserid())
												.and("type", "=", "1"));
							}
							for (Messages msg : bean) {
								// Only type-1 entries are saved, each stamped with the current
								// user id, so that `getListData`'s query finds them.
								if (msg != null && msg.getType() == 1) {
									msg.setUserid(MapApplication.userinfo.getUserid());
									MapApplication.db.saveOrUpdate(msg);
								}
							}
						} catch (DbException e) {
							e.printStackTrace();
						}
					}
				}
				android.os.Message msg = handler.obtainMessage(0);
				Bundle b = msg.getData();
				// A null response becomes "", because the handler calls `equals` on this string.
				if (response == null) {
					response = "";
				}
				b.putString("response", response);
				msg.sendToTarget();
				handler_qingfeng.sendEmptyMessage(PROGRESSEND_HANDLER);
			}
		}
	};

	/**
	 * Serves both pull directions. Unlike the start-up fetch, it shows no progress message, and
	 * its page number depends on the direction.
	 */
	private Runnable runnablePullMessages = new Runnable() {

		@Override
		public void run() {
			if (NetworkCheck.IsHaveInternet(getActivity())) {
				// Read once, so a later pull in the other direction does not change this fetch.
				int status = list_status;
				int page =1;
				if(status == 1){
					// Load-more page: size/20 + 1, plus 1 more when size is not a multiple of 20.
					// For example, 20 rows give page 2 and 25 rows give page 3.
					page = messages.size()/20 + 1 + (messages.size()%20==0?0:1);
				}
				
				String response = UserServlet.actionGetMessages(page+"","1");
				if (checkResponse(response)) {
					System.out.println(response);
					List<Messages> bean = null;
					Gson gson = new Gson();
					try {
						bean = gson.fromJson(response,
								new TypeToken<List<Messages>>() {
								}.getType());
					} catch (Exception e) {
					}
					if (bean != null && bean.size() > 0) {
						try {
							// Refresh replaces the stored type-1 messages, and load-more keeps
							// them and adds the new page.
							if (status != 1) {
								MapApplication.db.delete(Messages.class,
										WhereBuilder.b("userid", "=",
												MapApplication.userinfo.getUserid())
												.and("type", "=", "1"));
							}
							
							for (Messages msg : bean) {
								if (msg != null && msg.getType() == 1) {
									msg.setUserid(MapApplication.userinfo.getUserid());
									MapApplication.db.saveOrUpdate(msg);
								}
							}
						} catch (DbException e) {
							e.printStackTrace();
						}
					}
				}
				// The handler is posted even when the response failed the check, so
				// `notifyListView` still runs; the base class's progress handler is also told to
				// end.
				android.os.Message msg = handler.obtainMessage(0);
				Bundle b = msg.getData();
				if (response == null) {
					response = "";
				}
				b.putString("response", response);
				msg.sendToTarget();
				handler_qingfeng.sendEmptyMessage(PROGRESSEND_HANDLER);
			}
		}
	};

}
