/*
 * Binds a list of Messages to the rows of an AdapterView. Each row's layout is inflated once, and
 * its child views are cached in a ViewHolder stored as the view's tag. For each position, getView
 * fills in the title, the content, and a time built by TimeUtil from the parsed createTime. It
 * then picks a red or gray dot from the status, and for type 1 messages it hides the arrow and
 * limits the content to one line. The list is kept by reference, so a caller that changes it must
 * call notifyDataSetChanged for the rows to update.
 */
package com.calrefen.pinhuo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrefen.pinhuo.R;
import com.calrefen.pinhuo.bean.Messages;
import com.calrefen.pinhuo.utils.TimeUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class XiaoXiAdapter extends BaseAdapter {
	private List<Messages> list;
	private int ResourceId;
	private LayoutInflater inflater;
	private int index;
	private Context mContext;
	/**
	 * Reassigned on every getView call, so it only ever holds the holder of the row being bound,
	 * not per-row state.
	 */
	ViewHolder viewHolder = null;

	public final static String TV_LAIZI = "tv_neironglaizi";
	public final static String TV_SHIJIAN = "tv_shijian";
	public final static String TV_NEIRONG = "tv_jutineirong";
	public final static String IV_ZHUANGTAI = "iv_tupianxianshizhuangtai";
	
	/**
	 * The single m and s letters still accept two-digit minutes and seconds when parsing, so both
	 * "09:05:03" and "09:5:3" are read.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:m:s");

	public XiaoXiAdapter(List<Messages> list, int ResourceId, Context mContext,
			int index) {
		// A null list becomes an empty one, so getCount returns 0 instead of throwing.
		if (list != null) {
			this.list = list;
		} else {
			this.list = new ArrayList<Messages>();
		}
		this.ResourceId = ResourceId;
		inflater = LayoutInflater.from(mContext);
		this.index = index;
		this.mContext = mContext;

	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Messages getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id comes from the message's hashCode rather than its position.
		return list.get(position).hashCode();

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// Inflating with a null parent means the root's layout params from the layout file are
			// not applied to the row.
			convertView = inflater.inflate(ResourceId, null);
			viewHolder.tv_laizi = ((TextView) convertView
					.findViewById(R.id.tv_laizi));
			viewHolder.tv_shijian = ((TextView) convertView
					.findViewById(R.id.tv_shijian));
			viewHolder.tv_neirong = (TextView) convertView
					.findViewById(R.id.tv_neirong);
			viewHolder.iv_zhuangtai = (ImageView) convertView
					.findViewById(R.id.iv_zhuangtai);
			viewHolder.iv_jiantou = (ImageView) convertView
					.findViewById(R.id.iv_jiantou);

			// The tag lets a recycled convertView skip the findViewById lookups on later binds.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// The line limit is set on every bind, since a recycled row may come from another type.
		if (getItem(position).getType() == 1) {
			viewHolder.tv_neirong.setMaxLines(1);
		} else {
			viewHolder.tv_neirong.setMaxLines(100);
		}

		Messages mss = getItem(position);

		viewHolder.tv_laizi.setText(mss.getTitle());
		// If createTime fails to parse, the stack trace is printed and date stays null, and that
		// null is passed to TimeUtil.format as is.
		Date date = null;
		try {
			date = format.parse(mss.getCreateTime());
		} catch (ParseException e) {
			e.printStackTrace();

		}
		
		viewHolder.tv_shijian.setText(TimeUtil.format(date));
		viewHolder.tv_neirong.setText(mss.getContent());

		// Prepending "" turns the status into text whatever its type. So 0 or "0" gives the red
		// dot, and anything else, including null (which becomes "null"), gives the gray one.
		if ((""+mss.getStatus()).equals("0")) {
			viewHolder.iv_zhuangtai.setImageResource(R.drawable.xiaoxi_dot_red);
		} else {
			viewHolder.iv_zhuangtai.setImageResource(R.drawable.xiaoxi_dot_gray);
		}

		if (mss.getType() == 1) {
			// INVISIBLE rather than GONE keeps the arrow's space, so type 1 rows keep the same
			// layout as the others.
			viewHolder.iv_jiantou.setVisibility(View.INVISIBLE);
		} else {
			viewHolder.iv_jiantou.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	/**
	 * Holds the five child views found once in a row and reused through the row's tag.
	 */
	class ViewHolder {

		TextView tv_laizi, tv_shijian, tv_neirong;
		ImageView iv_zhuangtai;
		ImageView iv_jiantou;

	}

}
