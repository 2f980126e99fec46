/*
 * Manages the user's friend groups: it lists them and lets the user add, rename and delete them
 * through FriendServlet calls made on background threads. Each runnable talks to the server off
 * the UI thread and posts a code to handler. Code 1 copies arrayList into list and refreshes the
 * adapter. Code 0 shows a success dialog whose button reloads the groups. Code 2 reports a
 * duplicate group. The fields groupid and et carry the chosen group and the dialog's input from
 * the click handlers to the runnables, so they are set before each thread starts.
 */
package com.calrefen.pinhuo;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.calrefen.pinhuo.bean.tcph.GroupsInfo;
import com.calrefen.pinhuo.request.FriendServlet;
import com.calrefen.pinhuo.utils.MessageBox;
import com.calrefen.pinhuo.utils.NetworkCheck;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FzglActivity extends BaseActivity {
	private String groupid;
	@ViewInject(R.id.ib_tianjiafenzu)
	private ImageButton ib_tjfz;
	@ViewInject(R.id.btn_baocun)
	private Button btn_bc;
	@ViewInject(R.id.lv_fenzuguanli)
	private ListView lv_fzgl;
	@ViewInject(R.id.backBtn)
	private ImageButton ib_back;

	private FzglAdapter fzglAdapter;
	private ArrayList<GroupsInfo> list;

	private ArrayList<GroupsInfo> arrayList;

	/**
	 * Created on the main thread with the activity, so handleMessage runs on the UI thread; the
	 * worker runnables post codes here instead of touching the views or the adapter themselves.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				notifyListView();
				break;
			case 0:
				MessageBox.promptDialog("操作成功 !", FzglActivity.this,
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// After any successful change the whole group list is fetched
								// again, rather than the local list being edited.
								new Thread(runnable_getGroups).start();
								((Dialog) v.getTag()).dismiss();
							}
						});
				break;
			case 2:
				MessageBox.promptDialog("您已经添加过该分组了！", FzglActivity.this);
				break;

			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_fenzuguanli);
		ViewUtils.inject(this);
		// 返回时好友列表按新的分组重新加载
		setResult(RESULT_OK);

		initView();
		// Runs before the first fetch, while arrayList is still null, so the adapter is created
		// with an empty list and is ready when code 1 arrives.
		initData();

		new Thread(runnable_getGroups).start();
	}

	private void initData() {
		notifyListView();
	}

	private void notifyListView() {
		getList();
		if (fzglAdapter == null) {
			fzglAdapter = new FzglAdapter();
			lv_fzgl.setAdapter(fzglAdapter);
		} else {
			fzglAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Only the worker threads write arrayList, and only the adapter reads list. Copying one into
	 * the other here, on the UI thread, means the adapter's data changes only when notifyListView
	 * runs.
	 */
	private void getList() {
		if (list == null) {
			list = new ArrayList<GroupsInfo>();
		} else {
			list.clear();
		}
		if (arrayList != null) {
			list.addAll(arrayList);
		}
	}

	private void initView() {
		ib_back.setOnClickListener(this);

		btn_bc.setOnClickListener(this);
		ib_tjfz.setOnClickListener(this);
		lv_fzgl.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The default "我的好友" group cannot be renamed, so tapping it does nothing.
				if (!((GroupsInfo) parent.getItemAtPosition(position)).getName()
						.equals("我的好友")) {
					groupid = ((GroupsInfo) parent.getItemAtPosition(position))
							.getGroupId();
					MessageBox.promptEtDialog("修改分组", "请输入新的分组名称",
							((GroupsInfo) parent.getItemAtPosition(position))
									.getName(), FzglActivity.this,
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {

									// The dialog passes its EditText in tag0 and itself in tag1.
									// The EditText is kept in et for runnable_upDataGroup. Empty
									// input leaves the dialog open and sends nothing.
									et = (EditText) v.getTag(R.id.tag0);

									if (et.getText().toString() != null
											&& !et.getText().toString()
													.equals("")) {

										new Thread(runnable_upDataGroup)
												.start();
										((Dialog) v.getTag(R.id.tag1))
												.dismiss();
									}

								}
							});

				}

			}
		});
	}

	Runnable runnable_addGroup = new Runnable() {

		@Override
		public void run() {
			if (NetworkCheck.IsHaveInternet(FzglActivity.this)) {
				handler_qingfeng.sendEmptyMessage(PROGRESSSTART_HANDLER);
				// et is read here on the worker thread, so it must be set before this thread is
				// started.
				String result = FriendServlet.actionAddGroup(et.getText().toString());
				handler_qingfeng.sendEmptyMessage(PROGRESSEND_HANDLER);
				// "-110" is tested before checkResponse and leads to code 2, the duplicate-group
				// prompt; only "0" counts as success.
				if (result.equals("-110")) {
					handler.sendEmptyMessage(2);

				} else if (checkResponse(result)) {
					if (result.equals("0")) {
						handler.sendEmptyMessage(0);
					}
				}
			} else {
				handler_qingfeng.sendEmptyMessage(NONETWORK_HANDLER);
			}
		}
	};
	Runnable runnable_getGroups = new Runnable() {

		@Override
		public void run() {
			// A new list is made on each fetch. Code 1 is sent only when the result parses as a
			// JSON array, so after a failed fetch the screen keeps what it already showed.
			arrayList = new ArrayList<GroupsInfo>();
			if (NetworkCheck.IsHaveInternet(FzglActivity.this)) {
				handler_qingfeng.sendEmptyMessage(PROGRESSSTART_HANDLER);
				String result = FriendServlet.actionGetGroups();
				handler_qingfeng.sendEmptyMessage(PROGRESSEND_HANDLER);
				if (checkResponse(result)) {
					JSONArray jsonArray = null;
					try {
						jsonArray = new JSONArray(result);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (jsonArray != null) {
						JSONObject json;
						// Entries that are not objects are skipped; a missing key becomes an empty
						// string through optString.
						for (int i = 0; i < jsonArray.length(); i++) {
							json = jsonArray.optJSONObject(i);
							if (json != null) {
								GroupsInfo groupsInfo = new GroupsInfo();
								groupsInfo.setCreateTime(json
										.optString("createTime"));
								groupsInfo.setGroupId(json.optString("groupid"));
								groupsInfo.setName(json.optString("name"));
								arrayList.add(groupsInfo);
							}

						}
						handler.sendEmptyMessage(1);
					}
				}
			} else {
				handler_qingfeng.sendEmptyMessage(NONETWORK_HANDLER);
			}
		}
	};
	Runnable runnable_deleteGroups = new Runnable() {

		@Override
		public void run() {
			arrayList = new ArrayList<GroupsInfo>();
			if (NetworkCheck.IsHaveInternet(FzglActivity.this)) {
				handler_qingfeng.sendEmptyMessage(PROGRESSSTART_HANDLER);
				// groupid was set by the row's delete confirmation just before this thread
				// started.
				String result = FriendServlet.actionDeleteGroup(groupid);
				handler_qingfeng.sendEmptyMessage(PROGRESSEND_HANDLER);
				if (checkResponse(result)) {
					if (result.equals("0")) {
						handler.sendEmptyMessage(0);
					}
				}
			} else {
				handler_qingfeng.sendEmptyMessage(NONETWORK_HANDLER);
			}
		}
	};
	Runnable runnable_upDataGroup = new Runnable() {

		@Override
		public void run() {
			arrayList = new ArrayList<GroupsInfo>();
			if (NetworkCheck.IsHaveInternet(FzglActivity.this)) {
				handler_qingfeng.sendEmptyMessage(PROGRESSSTART_HANDLER);
				String result = FriendServlet.actionUpDateGroup(groupid, et
						.getText().toString());
				handler_qingfeng.sendEmptyMessage(PROGRESSEND_HANDLER);
				if (checkResponseNoDialog(result)) {
					if (result.equals("0")) {
						handler.sendEmptyMessage(0);
					}
				} else {
					handler_qingfeng
							.sendEmptyMessage(NONETWORK_HANDLER);
				}
			}
		}
	};
	/**
	 * Set by whichever add or rename dialog was confirmed last, and shared by runnable_addGroup
	 * and runnable_upDataGroup.
	 */
	private EditText et;

	/**
	 * 分组管理
	 * 
	 */
	class FzglAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public GroupsInfo getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id comes from the GroupsInfo hash code, not from the position.
			return list.get(position).hashCode();
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ViewHolder viewHolder;
			if (convertView == null) {
				inflater = LayoutInflater.from(FzglActivity.this);
				convertView = inflater
						.inflate(R.layout.item_fenzuguanli, null);
				viewHolder = new ViewHolder();
				viewHolder.v = convertView.findViewById(R.id.view);
				viewHolder.tv_zuming = (TextView) convertView
						.findViewById(R.id.tv_zuming);
				viewHolder.btn_tubiao = (Button) convertView
						.findViewById(R.id.btn_tubiao);
				viewHolder.btn_tubiao
						.setBackgroundResource(R.drawable.lianxiren_delete);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			GroupsInfo groupsInfo = getItem(position);

			// The default group's row is hidden rather than left out of the list, so positions
			// still match the indices in list.
			if (groupsInfo.getName().equals("我的好友")) {
				viewHolder.btn_tubiao.setVisibility(View.GONE);
				viewHolder.tv_zuming.setVisibility(View.GONE);
				viewHolder.v.setVisibility(View.GONE);
			} else {
				viewHolder.btn_tubiao.setVisibility(View.VISIBLE);
				viewHolder.tv_zuming.setVisibility(View.VISIBLE);
				viewHolder.v.setVisibility(View.VISIBLE);
			}
			// The listener is set again on every bind so that it captures this row's current
			// position, not the position of a recycled row.
			viewHolder.btn_tubiao.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					MessageBox.promptTwoDialog("确定要删除改组吗 ?",
							FzglActivity.this, new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// groupid changes only when the delete is confirmed, so
									// cancelling leaves it unchanged.
									groupid = getItem(position).getGroupId();
									new Thread(runnable_deleteGroups).start();
									((Dialog) v.getTag()).dismiss();
								}
							});

				}
			});
			viewHolder.tv_zuming.setText(groupsInfo.getName());
			return convertView;
		}

		class ViewHolder {
			private View v;
			private TextView tv_zuming;
			private Button btn_tubiao;
		}

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// The add dialog starts with an empty name; a confirmed name goes through et to
		// runnable_addGroup.
		case R.id.ib_tianjiafenzu:
			MessageBox.promptEtDialog("添加分组", "请输入新的分组名称", "", FzglActivity.this,
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							et = (EditText) v.getTag(R.id.tag0);

							if (et.getText().toString() != null
									&& !et.getText().toString().equals("")) {

								new Thread(runnable_addGroup).start();
								((Dialog) v.getTag(R.id.tag1)).dismiss();
							}

						}
					});
			break;
		case R.id.backBtn:
			finish();
			break;
		// Saving only closes the screen, because each add, rename and delete has already been sent
		// to the server.
		case R.id.btn_baocun:
			finish();
			break;
		default:
			break;
		}

	}
}
