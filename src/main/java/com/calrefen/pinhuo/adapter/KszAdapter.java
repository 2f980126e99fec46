/*
 * Lists address-book entries, each with a name and a status button whose label, color and action
 * come from a numeric status string. Status 1 opens TjhyActivity with the name and phone, 2 opens
 * the ShareSDK short-message platform, and 3 shows a plain label with no action. A null status
 * leaves a blank button with no listener.
 */
package com.calrefen.pinhuo.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.system.text.ShortMessage;

import com.calrefen.pinhuo.R;
import com.calrefen.pinhuo.TjhyActivity;
import com.calrefen.pinhuo.bean.tcph.TongXunLuInfo;

import java.util.ArrayList;

public class KszAdapter extends BaseAdapter {
	private ArrayList<TongXunLuInfo> list;
	private LayoutInflater inflater;
	private int resourceId;
	private Context mContext;

	/**
	 * The parameter order differs from the other adapters: list, layout, then context. A null list
	 * becomes an empty list.
	 */
	public KszAdapter(ArrayList<TongXunLuInfo> list, int resourceId, Context mContext) {
		super();
		if (list == null) {
			this.list = new ArrayList<TongXunLuInfo>();
		} else {
			this.list = list;
		}
		this.resourceId = resourceId;
		this.inflater = LayoutInflater.from(mContext);
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public TongXunLuInfo getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return list.get(position).hashCode();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Text size, padding and name color are set only when a row is inflated, since they do
			// not vary per item.
			convertView = inflater.inflate(resourceId, null);
			holder.tv_mingzi = (TextView) convertView.findViewById(R.id.item_tv_1);
			holder.tv_mingzi.setTextSize(20);
			holder.tv_mingzi.setPadding(10, 0, 0, 0);
			holder.btn_zhuangtai = (Button) convertView.findViewById(R.id.item_btn_1);
			holder.btn_zhuangtai.setTextSize(18);
			holder.btn_zhuangtai.setPadding(0, 0, 10, 0);
			convertView.setTag(holder);
			holder.tv_mingzi.setTextColor(0xff333333);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		TongXunLuInfo info = getItem(position);
		holder.tv_mingzi.setText(info.getName());
		if (info.getStatus() == null) {
			holder.btn_zhuangtai.setText("");
			holder.btn_zhuangtai.setOnClickListener(null);
		} else {
			// The status must parse as an integer, or parseInt throws out of getView. Any number
			// other than 1 to 3 leaves the button's text, color and listener as they were.
			int index = Integer.parseInt(info.getStatus());
			switch (index) {
			case 1:
				holder.btn_zhuangtai.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext, TjhyActivity.class);
						// The entry is read again at click time through the captured position.
						intent.putExtra("name", getItem(position).getName());
						intent.putExtra("phone", getItem(position).getPhoneNumber());
						mContext.startActivity(intent);
					}
				});
				holder.btn_zhuangtai.setText("+ 加为好友");
				holder.btn_zhuangtai.setTextColor(0xff78BD3E);
				break;
			case 2:
				holder.btn_zhuangtai.setText("邀请");
				holder.btn_zhuangtai.setTextColor(0xff4192E3);
				holder.btn_zhuangtai.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						//SMS分享
						ShareSDK.initSDK(mContext);
						Platform.ShareParams sp = new Platform.ShareParams();
						Platform sms = ShareSDK.getPlatform(mContext, ShortMessage.NAME);
						sms.share(sp);
					}
				});
				break;
			case 3:
				holder.btn_zhuangtai.setText("好友");
				holder.btn_zhuangtai.setTextColor(0xff000000);
				// The listener is cleared so a recycled row that had status 1 or 2 loses its
				// action.
				holder.btn_zhuangtai.setOnClickListener(null);
				break;
			default:
				break;
			}
		}

		return convertView;
	}

	class ViewHolder {
		Button btn_zhuangtai;
		TextView tv_mingzi;
	}

}
