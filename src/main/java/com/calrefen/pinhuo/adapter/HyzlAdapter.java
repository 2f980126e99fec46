/*
 * Turns a list of string maps into rows of two text views, using the layout id the caller
 * supplies. That layout must contain item_tv_1 and item_tv_2.
 */
package com.calrefen.pinhuo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calrefen.pinhuo.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 好友资料的合作记录：每行地点（"didian"）和日期（"shijian"）
 */
public class HyzlAdapter extends BaseAdapter {
	private ArrayList<HashMap<String, String>> list;
	private LayoutInflater inflater;
	private int resourceId;

	public HyzlAdapter(ArrayList<HashMap<String, String>> list, int resourceId, Context mContext) {
		super();
		this.list = list;
		this.resourceId = resourceId;
		this.inflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	/**
	 * Returns the caller's map itself, which getView reads for both keys.
	 */
	@Override
	public HashMap<String, String> getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated with a null parent, so layout params on the row root are not applied.
			convertView = inflater.inflate(resourceId, null);
		}
		((TextView) convertView.findViewById(R.id.item_tv_1)).setText(getItem(position).get("didian"));
		((TextView) convertView.findViewById(R.id.item_tv_2)).setText(getItem(position).get("shijian"));
		return convertView;
	}
}
