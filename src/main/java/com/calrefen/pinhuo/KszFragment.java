/*
 * Fills a contact-match list. When the host activity fires its onKsz callback, a background thread
 * reads every phone row from the device contacts and posts them to the server as JSON. The parsed
 * reply then goes to a Handler, which clears and refills the same list instance given to
 * KszAdapter and notifies the adapter.
 */
package com.calrefen.pinhuo;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.calrefen.pinhuo.adapter.KszAdapter;
import com.calrefen.pinhuo.bean.tcph.TongXunLuInfo;
import com.calrefen.pinhuo.request.FriendServlet;
import com.calrefen.pinhuo.utils.NetworkCheck;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 看谁在（FghyActivity 的第二页）：选中此页时读手机通讯录，交服务器比对，
 * 已注册的可加为好友、未注册的可短信邀请、已是好友的标明（KszAdapter）。
 */
public class KszFragment extends BaseFragment {
	@ViewInject(R.id.lv_kansheizai)
	private ListView lv_ksz;
	private ArrayList<TongXunLuInfo> list = new ArrayList<TongXunLuInfo>();
	private KszAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_kansheizai, null);
		ViewUtils.inject(this, v);
		adapter = new KszAdapter(list, R.layout.item_two_tv_btn, getActivity());
		lv_ksz.setAdapter(adapter);
		((FghyActivity) getActivity()).setOnKsz(new FghyActivity.onKansheizaiListener() {
			@Override
			public void onKsz() {
				// The cast ties this fragment to FghyActivity. Each signal starts a new thread.
				new Thread(runnable_getPhoneNumbers).start();
			}
		});
		return v;
	}

	/**
	 * Bound to the looper of the thread that builds the fragment, so list and adapter change only
	 * there; msg.obj must be the ArrayList parsed in the runnable.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			list.clear();
			list.addAll((ArrayList<TongXunLuInfo>) msg.obj);
			adapter.notifyDataSetChanged();
		}
	};

	/** 通讯录的姓名、号码以 [{name, phoneNumber}] 发给服务器，回复每项带 status */
	Runnable runnable_getPhoneNumbers = new Runnable() {
		@Override
		public void run() {
			if (NetworkCheck.IsHaveInternet(getActivity())) {
				ArrayList<HashMap<String, String>> phones = new ArrayList<HashMap<String, String>>();
				// The query returns one row per phone number, so a contact with several numbers
				// becomes several entries with the same name.
				Cursor cursor = getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);
				if (cursor != null) {
					while (cursor.moveToNext()) {
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("name", cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)));
						map.put("phoneNumber", cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
						phones.add(map);
					}
					cursor.close();
				}
				// Progress covers only the network call, not the contacts scan.
				handler_qingfeng.sendEmptyMessage(PROGRESSSTART_HANDLER);
				String response = FriendServlet.actionGetPhoneNumbers(new Gson().toJson(phones));
				handler_qingfeng.sendEmptyMessage(PROGRESSEND_HANDLER);
				// If checkResponse rejects the reply, no message is sent and the list keeps its
				// old contents.
				if (checkResponse(response)) {
					ArrayList<TongXunLuInfo> result = new Gson().fromJson(response, new TypeToken<ArrayList<TongXunLuInfo>>() {}.getType());
					handler.obtainMessage(0, result).sendToTarget();
				}
			} else {
				handler_qingfeng.sendEmptyMessage(NONETWORK_HANDLER);
			}
		}
	};
}
