/*
 * Fills a list view with ten placeholder rows built in memory. Each row holds a "content" and a
 * "time" string, and Fragment1Adapter renders it with the list_item2 layout.
 */
package com.calrefen.pinhuo;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.calrefen.pinhuo.adapter.Fragment1Adapter;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class Fragment03 extends Fragment {
	private Context mContext;
	private ListView list;
	private ArrayList<HashMap<String, String>> array;
	private Fragment1Adapter myAdapter;
	
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext=activity;
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_03, null);
		list = (ListView) v.findViewById(R.id.fragment03_list);
		addData();
		// The adapter gets mContext, which onAttach sets before the view is created.
		myAdapter=new Fragment1Adapter(array, mContext, R.layout.list_item2);
		list.setAdapter(myAdapter);
		return v;
	}
	/**
	 * 添加数据
	 * */
	private void addData() {
		// A new list is built each time, so recreating the view does not add rows on top of the
		// old ones.
		array = new ArrayList<HashMap<String, String>>();
		
		for (int i = 0; i < 10; i++) {
			HashMap<String, String> map = new HashMap<String, String>();
			// The row text ends with its index, so rows read "测试数据 : 0" through "测试数据 : 9".
			map.put("content", "测试数据 : " + i);
			// getYear counts from 1900 and getMonth from 0, so both are shifted; getDate is the day
			// of the month. Each field reads a new Date, so the fields can straddle a second boundary.
			map.put("time", (new Date().getYear() + 1900) + " - " + (new Date().getMonth() + 1) + " - " + new Date().getDate() + " " + new Date().getHours()
					+ " : " + new Date().getMinutes() + " : " + new Date().getSeconds());
			array.add(map);
		}
	}
	
}
