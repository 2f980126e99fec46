/*
 * Shows feedback entries, each with its question and creation time, plus an answer and its time
 * when both are present. Views are found once per inflated row and kept in a holder set as the
 * row's tag.
 */
package com.calrefen.pinhuo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calrefen.pinhuo.R;
import com.calrefen.pinhuo.bean.FeedBackInfo;

import java.util.ArrayList;
import java.util.List;

public class HuiFuAdapter extends BaseAdapter {
	private List<FeedBackInfo> backInfos;
	private LayoutInflater inflater;
	private int ResourceId;

	public HuiFuAdapter() {}

	/**
	 * A null list becomes an empty list, so getCount returns 0.
	 */
	public HuiFuAdapter(List<FeedBackInfo> backInfos, Context mContext, int ResourceId ) {
		super();
		if(backInfos!=null) {
			this.backInfos=backInfos;
		}
		else {
			this.backInfos=new ArrayList<FeedBackInfo>();
		}
		this.inflater=LayoutInflater.from(mContext);
		this.ResourceId=ResourceId;
	}
	
	@Override
	public int getCount() {
		return backInfos.size();
	}

	@Override
	public FeedBackInfo getItem(int position) {
		return backInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the entry's hash code.
		return backInfos.get(position).hashCode();
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView==null)
		{
			convertView=inflater.inflate(ResourceId, null);
			holder=new ViewHolder();	
			// The tag is set before the lookups, which is fine because the holder is filled before
			// getView returns.
			convertView.setTag(holder);
			holder.tv_shijian0 = (TextView)convertView.findViewById(R.id.tv_shijian0);
			holder.tv_wenti0 = (TextView)convertView.findViewById(R.id.tv_wenti0);
			holder.tv_shijian1 = (TextView)convertView.findViewById(R.id.tv_shijian1);
			holder.tv_huifu1 = (TextView)convertView.findViewById(R.id.tv_dafu1);
		}
		else {
			holder=(ViewHolder) convertView.getTag();
		}
		FeedBackInfo feedBackInfo = getItem(position);
		// The answer pair is shown only when both the time and the answer are non-null. Otherwise
		// both views are GONE so the row collapses. The other branch restores VISIBLE because a
		// recycled row may have been hidden.
		if (feedBackInfo.getAnswerTime()== null || feedBackInfo.getAnswer() == null) {
			holder.tv_shijian1.setVisibility(View.GONE);
			holder.tv_huifu1.setVisibility(View.GONE);
		} else {
			holder.tv_shijian1.setText(feedBackInfo.getAnswerTime());
			holder.tv_huifu1.setText(feedBackInfo.getAnswer());
			holder.tv_shijian1.setVisibility(View.VISIBLE);
			holder.tv_huifu1.setVisibility(View.VISIBLE);
		}
		holder.tv_shijian0.setText(feedBackInfo.getCreateTime());
		holder.tv_wenti0.setText(feedBackInfo.getContent());
		return convertView;
	}

	class ViewHolder {
		TextView tv_shijian0;
		TextView tv_wenti0;
		TextView tv_shijian1;
		TextView tv_huifu1;
	}

}
