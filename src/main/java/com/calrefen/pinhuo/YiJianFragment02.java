/*
 * Shows replies to the user's feedback in a pull-to-refresh list that is always rebuilt from the
 * local database, not from the latest response. runnableHuiFu does the first load under a progress
 * dialog; runnableHuiFu1 serves pull-to-refresh (list_tag 0) and load-more (list_tag 1). Both
 * store FeedBackInfo rows for the current user and then post message 0 to handlerRunnable.
 * handlerRunnable records the "-999" marker in the list tag and calls notifyListView, which
 * reloads backInfos through getListData, sets load-more and the empty view, and creates or
 * refreshes the adapter.
 */
package com.calrefen.pinhuo;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.calrefen.pinhuo.adapter.HuiFuAdapter;
import com.calrefen.pinhuo.bean.FeedBackInfo;
import com.calrefen.pinhuo.request.UserServlet;
import com.calrefen.pinhuo.utils.NetworkCheck;
import com.calrefen.pinhuo.view.XListView;

import java.util.ArrayList;
import java.util.List;

/** 意见小拼-回复 */
public class YiJianFragment02 extends BaseFragment {

	@ViewInject(R.id.noDataLayout)
	LinearLayout noDataLayout;

	public HuiFuAdapter huiFuAdapter;
	public int list_tag = 0;
	private XListView listView;
	private List<FeedBackInfo> backInfos;
	public static int count = 0;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment02_huifu, null);
		ViewUtils.inject(this, v);
		initView(v);
		// Cached rows are shown right away, before the network fetch started on the next line
		// finishes.
		initData();
		new Thread(runnableHuiFu).start();
		return v;
	}

	public void initData() {
		notifyListView();
	}

	private void initView(View v) {
		listView = (XListView) (v.findViewById(R.id.pulltorefreshlistview));
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(new XListView.IXListViewListener() {
			public void onRefresh() {
				// list_tag is set before the thread starts because the runnable reads it to choose
				// between refresh and load-more.
				list_tag = 0;
				new Thread(runnableHuiFu1).start();
			}

			public void onLoadMore() {
				list_tag = 1;
				new Thread(runnableHuiFu1).start();

			}
		});

	}

	@Override
	public void onPause() {
		// Clearing the adapter makes the next notifyListView build a new one and attach it to the
		// list.
		huiFuAdapter = null;
		super.onPause();
	}

	public void notifyListView() {
		getListData();
		// Load-more stays enabled only with at least 15 rows and no "-999" marker; for example 14
		// rows or a "-999" tag turns it off.
		if (backInfos.size() >= 15 && (listView.getTag() == null || !listView.getTag().toString().equals("-999"))) {
			listView.setPullLoadEnable(true);
		} else {
			listView.setPullLoadEnable(false);
		}
		if (backInfos != null && backInfos.size() > 0) {
			noDataLayout.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		} else {
			noDataLayout.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}
		if (huiFuAdapter == null) {
			huiFuAdapter = new HuiFuAdapter(backInfos, getActivity(), R.layout.item_huifu);
			listView.setAdapter(huiFuAdapter);
		} else {
			huiFuAdapter.notifyDataSetChanged();
		}
	}

	private Runnable runnableHuiFu1 = new Runnable() {
		public void run() {
			if (NetworkCheck.IsHaveInternet(getActivity())) {
				// Read once, so a later pull in the other direction does not change this fetch.
				int tag = list_tag;
				int page = 1;
				if (tag == 1) {
					// Page size is taken as 20: 20 rows give 20/20+1+0 = 2, and 25 rows give 1+1+1
					// = 3.
					page = backInfos.size() / 20 + 1 + (backInfos.size() % 20 == 0 ? 0 : 1);
				}

				String response = UserServlet.actionGetFeedAnswer(page);
				if (checkResponse(response)) {
					Gson gson = new Gson();
					List<FeedBackInfo> beans = null;
					try {
						beans = gson.fromJson(response, new TypeToken<List<FeedBackInfo>>() {
						}.getType());
					} catch (Exception e) {
					}
					try {
						if (beans != null && beans.size() > 0) {
							// A refresh removes the user's stored rows before saving the new page,
							// while load-more only adds or updates rows; an empty or unparsable
							// page leaves the stored rows unchanged.
							if (tag != 1) {
								MapApplication.db.delete(FeedBackInfo.class, WhereBuilder.b("userid", "=", MapApplication.userinfo.getUserid()));
							}
							for (FeedBackInfo feedBackInfo : beans) {
								if (feedBackInfo != null) {
									MapApplication.db.saveOrUpdate(feedBackInfo);
								}
							}
						}
					} catch (DbException e) {
						e.printStackTrace();
					}
				}
				Message msg = new Message();
				Bundle bundle = new Bundle();
				// A null response is stored as "" so the handler's string comparison has a value;
				// the message is sent even when the check fails, so the pull indicators are still
				// stopped.
				bundle.putString("response", (response == null ? "" : response));
				msg.setData(bundle);
				msg.what = 0;
				handlerRunnable.sendMessage(msg);
			}
		}
	};

	private Runnable runnableHuiFu = new Runnable() {
		public void run() {
			if (NetworkCheck.IsHaveInternet(getActivity())) {
				// 4884: 显示进度框, 4885: 关闭进度框
				handler_qingfeng.sendEmptyMessage(PROGRESSSTART_HANDLER);
				String response = UserServlet.actionGetFeedAnswer(1);
				if (checkResponse(response)) {
					List<FeedBackInfo> beans = null;
					Gson gson = new Gson();
					try {
						beans = gson.fromJson(response, new TypeToken<List<FeedBackInfo>>() {
						}.getType());
					} catch (Exception e) {
					}
					try {
						if (beans != null && beans.size() > 0) {
							MapApplication.db.delete(FeedBackInfo.class, WhereBuilder.b("userid", "=", MapApplication.userinfo.getUserid()));
							for (FeedBackInfo feedBackInfo : beans) {
								MapApplication.db.saveOrUpdate(feedBackInfo);
							}
						}
					} catch (DbException e) {
						e.printStackTrace();
					}
				}
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("response", (response == null ? "" : response));
				msg.setData(bundle);
				msg.what = 0;
				handlerRunnable.sendMessage(msg);
				handler_qingfeng.sendEmptyMessage(PROGRESSEND_HANDLER);
			}
		}
	};

	public Handler handlerRunnable = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Bundle bundle = msg.getData();
				// Only a response exactly equal to "-999" sets the tag that disables load-more;
				// any other response clears it.
				if (bundle != null && bundle.getString("response") != null && bundle.getString("response").equals("-999")) {
					listView.setTag("-999");
				} else {
					listView.setTag("");
				}
				notifyListView();
				break;
			default:
				break;
			}
			// Both indicators are stopped on every message, whichever gesture started the fetch.
			listView.stopLoadMore();
			listView.stopRefresh();

		}
	};

	/** 获取本地数据 */
	public void getListData() {
		if (backInfos == null) {
			backInfos = new ArrayList<FeedBackInfo>();
		}
		// The list is cleared and refilled in place, so it stays the same object that was passed
		// to the adapter.
		backInfos.clear();
		List<FeedBackInfo> backInfos_ = new ArrayList<FeedBackInfo>();
		try {
			backInfos_ = MapApplication.db.findAll(FeedBackInfo.class, WhereBuilder.b("userid", "=", MapApplication.userinfo.getUserid()));
		} catch (DbException e) {
			e.printStackTrace();
		}
		// A database error or no rows leaves backInfos empty, which notifyListView shows as the
		// no-data layout.
		if (backInfos_ != null && backInfos_.size() > 0) {
			backInfos.addAll(backInfos_);
		}
	}

}
