/*
 * Turns a list of maps into rows that show each map's "modelname" and "modelcontent". The two
 * TextViews are cached in a ViewHolder kept as the row's tag.
 */
package com.calrefen.pinhuo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calrefen.pinhuo.R;

import java.util.List;
import java.util.Map;

/**
 * 添加模块列表：每行是一个还没加到首页的模块（键 imgid, modelname, modelcontent）
 */
public class MainAddModelAdapter extends BaseAdapter {
	private List<Map<String, Object>> list;
	private LayoutInflater inflater;

	public MainAddModelAdapter(Context mContext, List<Map<String, Object>> list) {
		this.list = list;
		this.inflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Map<String, Object> getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only newly inflated rows get a holder. A reused row must have been inflated here, or the
		// cast of its tag fails.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_addmodel, null);
			holder = new ViewHolder();
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Both keys must map to non-null values, since toString is called on them.
		holder.tv_name.setText(getItem(position).get("modelname").toString());
		holder.tv_content.setText(getItem(position).get("modelcontent").toString());
		return convertView;
	}

	/**
	 * Stored through setTag so reused rows skip findViewById.
	 */
	class ViewHolder {
		TextView tv_name;
		TextView tv_content;
	}
}
