/*
 * Shows tracked shipments in an expandable list: each group is a string map and each child a
 * TrackGoodItem with its tracking number, freight number, cargo owner, an invite or share tip, and
 * one sub-row per vehicle. A selection mode toggled from a group header lives in static
 * select_tag, with checked tracking numbers in static selectmap and checked box views in static
 * views, so the host screen can read them across rebinds. Tapping the arrow opens
 * DetailTrackActivity for a result, and a refused-driver link broadcasts BROAD_FAQI.
 */
package com.calrefen.pinhuo.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrefen.pinhuo.BaseActivity;
import com.calrefen.pinhuo.DetailTrackActivity;
import com.calrefen.pinhuo.GoodsTrack1Activity;
import com.calrefen.pinhuo.R;
import com.calrefen.pinhuo.bean.TrackGoodItem;
import com.calrefen.pinhuo.enumtype.TrackUserType;
import com.calrefen.pinhuo.utils.CommonUtils;
import com.calrefen.pinhuo.utils.MessageBox;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TrackExpandableList extends BaseExpandableListAdapter {

	private Context context;

	/**
	 * One map per group; keys read here are "title", "type", "type_1" and "trackid".
	 */
	private List<HashMap<String, String>> groups;// 组列表

	/**
	 * childs.get(g) holds the items of group g, so childs needs an entry for every index of
	 * groups.
	 */
	private List<List<TrackGoodItem>> childs;// 子列表

	private LayoutInflater mInflater;
	/**
	 * Maps a tracking number to whether its box is checked; static, so it outlives each adapter
	 * and is cleared only on a mode toggle.
	 */
	public static HashMap<String, Boolean> selectmap = new HashMap<String, Boolean>();
	/**
	 * Checked checkbox views, added and removed as boxes toggle, and cleared by each new adapter
	 * and each mode toggle.
	 */
	public static ArrayList<View> views = new ArrayList<View>();
	/**
	 * True while selection mode is on; it decides checkbox visibility and whether the header reads
	 * 选择 or 取消.
	 */
	public static boolean select_tag = false;

	private ExpandableListView expandableListView;

	public TrackExpandableList(Context context, List<HashMap<String, String>> groups, List<List<TrackGoodItem>> childs,
			ExpandableListView expandableListView) {
		// Clears views left by an earlier adapter; selectmap and select_tag keep their values.
		views.clear();
		this.context = context;
		this.groups = groups;
		this.childs = childs;
		this.expandableListView = expandableListView;
		mInflater = LayoutInflater.from(context);

	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childs.get(groupPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are plain positions and hasStableIds returns false, so ids do not follow items when
		// data changes.
		return childPosition;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_trackexpandable, null);
			viewHolder = new ViewHolder();
			viewHolder.gdhTv = (TextView) convertView.findViewById(R.id.gdhTv);
			viewHolder.ydhTv = (TextView) convertView.findViewById(R.id.ydhTv);
			viewHolder.hzTv = (TextView) convertView.findViewById(R.id.hzTv);
			viewHolder.iv_jiantou = (ImageView) convertView.findViewById(R.id.iv_jiantou);
			viewHolder.tv_tishi = (TextView) convertView.findViewById(R.id.tv_tishi);
			viewHolder.checkBox1 = (CheckBox) convertView.findViewById(R.id.checkBox1);

			viewHolder.linear_addtrack = (LinearLayout) convertView.findViewById(R.id.linear_addtrack);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// checkBox1 is only INVISIBLE (space kept) or GONE, never shown; the usable checkboxes are
		// in the vehicle sub-rows.
		if (select_tag) {
			viewHolder.checkBox1.setVisibility(View.INVISIBLE);
		} else {
			viewHolder.checkBox1.setVisibility(View.GONE);
		}

		final TrackGoodItem trackItem = childs.get(groupPosition).get(childPosition);
		
		
		/**
		 * 获取运单号 跟踪号 货主
		 */

		String gdhStr = trackItem.getTrackNo();
		String ydhStr = "";

		String trackusertype = groups.get(groupPosition).get("type");
		// Hidden first so a recycled row does not keep another item's tip; only the yaoqing and
		// gongxiang group types show it.
		viewHolder.tv_tishi.setVisibility(View.GONE);
		if (trackusertype.equals(TrackUserType.yaoqing.getValue())) {
			if (trackItem.getOperate() != null) {
				String name = trackItem.getOperate().getName();
				String companyName = trackItem.getOperate().getCompanyName();
				if(companyName==null){
					companyName="";
				}
				// Builds the sender label: company "A" with name "B" gives "A-B", null company
				// with name "B" gives "-B"; if the result is empty, the operator's mobile number
				// is shown instead.
				companyName+=(name==null||name.equals(""))?"":("-"+name);
				viewHolder.tv_tishi.setVisibility(View.VISIBLE);
				viewHolder.tv_tishi.setText("小拼提示：以上货物由" + (companyName.equals("")?trackItem.getOperate().getMobileNumber():companyName) + "邀请您一起跟踪！");
			}
		}else if (trackusertype.equals(TrackUserType.gongxiang.getValue())) {
			if (trackItem.getOperate() != null) {
				String name = trackItem.getOperate().getName();
				String companyName = trackItem.getOperate().getCompanyName();
				if(companyName==null){
					companyName="";
				}
				companyName+=(name==null||name.equals(""))?"":("-"+name);
				viewHolder.tv_tishi.setVisibility(View.VISIBLE);
				viewHolder.tv_tishi.setText("小拼提示：以上货物由" + (companyName.equals("")?trackItem.getOperate().getMobileNumber():companyName) + "共享给您一起跟踪！");
			}
		}
		if (trackItem.getFreightNumber() != null) {
			ydhStr = trackItem.getFreightNumber();
		}
		String hzStr = "";
		if (trackItem.getCargoOwner() != null) {
			hzStr = trackItem.getCargoOwner();
		}
		viewHolder.gdhTv.setText("跟踪号：" + gdhStr);
		viewHolder.ydhTv.setVisibility(View.VISIBLE);
		viewHolder.hzTv.setVisibility(View.VISIBLE);

		// Both empty hides both lines; only one present puts it on the first line with its label
		// and blanks the second; both present fill both lines.
		if (ydhStr.equals("") && hzStr.equals("")) {
			viewHolder.ydhTv.setVisibility(View.GONE);
			viewHolder.hzTv.setVisibility(View.GONE);
		} else if (!ydhStr.equals("") && hzStr.equals("")) {// 有运单号 没有货主
			viewHolder.ydhTv.setText("运单号：" + ydhStr);
			viewHolder.hzTv.setText("");
		} else if (!hzStr.equals("") && ydhStr.equals("")) {// 没有运单号 有货主
			viewHolder.ydhTv.setText("货主：" + hzStr);
			viewHolder.hzTv.setText("");
		} else if (!hzStr.equals("") && !ydhStr.equals("")) {// 有运单号 有 货主
			viewHolder.ydhTv.setText("运单号：" + ydhStr);
			viewHolder.hzTv.setText("货主：" + hzStr);

		}

		// Cleared on every bind so a recycled row does not keep vehicle sub-rows from a previous
		// item.
		viewHolder.linear_addtrack.removeAllViews();
		// An item with transport legs gets one sub-row per leg, otherwise the item itself is the
		// single sub-row; sub-rows without a driver come back null and are skipped.
		if (trackItem.getTransPorts() != null && trackItem.getTransPorts().size() > 0) {
			for (TrackGoodItem titem : trackItem.getTransPorts()) {

				View view = addNewCarLayout(titem, groupPosition);

				if (view != null) {
					viewHolder.linear_addtrack.addView(view);
				}
			}
		} else {

			View view = addNewCarLayout(trackItem, groupPosition);
			if (view != null) {
				viewHolder.linear_addtrack.addView(view);
			}
		}

		viewHolder.iv_jiantou.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(context, DetailTrackActivity.class);
				// The chosen item goes through a static field on DetailTrackActivity, not the
				// intent; the group's type values and trackid go as extras, and the context must
				// be a GoodsTrack1Activity to receive result code 9251.
				DetailTrackActivity.trackiteminfo = childs.get(groupPosition).get(childPosition);
				i.putExtra("type_1", groups.get(groupPosition).get("type_1"));
				i.putExtra("type_", groups.get(groupPosition).get("type"));
				i.putExtra("trackid", groups.get(groupPosition).get("trackid"));
				((GoodsTrack1Activity) context).startActivityForResult(i, 9251);
			}
		});

		return convertView;
	}

	/**
	 * Builds one vehicle sub-row with plate and driver name, status, address, selection box and
	 * call icon; it returns null when the item has no driver.
	 */
	private View addNewCarLayout(final TrackGoodItem trackItem, final int groupPosition) {
		View newView = LayoutInflater.from(context).inflate(R.layout.item_item_trackexpandable, null);

		TextView tv_name_carnumber = (TextView) newView.findViewById(R.id.tv_name_carnumber);
		TextView tv_statustxt = (TextView) newView.findViewById(R.id.tv_statustxt);
		TextView tv_address = (TextView) newView.findViewById(R.id.tv_address);
		ImageView iv_phone = (ImageView) newView.findViewById(R.id.iv_phone);
		if (trackItem.getDriver() == null) {
			newView = null;
		} else {

			final CheckBox checkBox=(CheckBox) newView.findViewById(R.id.checkBox);
			// The item rides on the box's tag so the listener can read its tracking number.
			checkBox.setTag(trackItem);
			checkBox.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Each toggle writes true or false to selectmap under the tracking number and
					// adds the box to views or removes it.
					if(( (CheckBox)v).isChecked()){
						TrackExpandableList.selectmap.put(((TrackGoodItem)v.getTag()).getTrackNo(), true);
						TrackExpandableList.views.add(v);
					}else{
						TrackExpandableList.selectmap.put(((TrackGoodItem)v.getTag()).getTrackNo(), false);
						TrackExpandableList.views.remove(v);
					}
				}
			});
		
			// Sub-rows are rebuilt on every bind, so in selection mode each box is restored from
			// selectmap, and a tracking number not in the map shows unchecked.
			if(select_tag ){
				if(TrackExpandableList.selectmap.get(trackItem.getTrackNo())!=null){
					checkBox.setChecked(TrackExpandableList.selectmap.get(trackItem.getTrackNo()));
				}else{
					checkBox.setChecked(false);
				}
				checkBox.setVisibility(View.VISIBLE);
			}else{
				checkBox.setVisibility(View.GONE);
			}
			
				if (trackItem.getDriver() != null && trackItem.getDriver().getPlateNumber() != null)
					tv_name_carnumber.setText(trackItem.getDriver().getPlateNumber() + "(" + trackItem.getDriver().getName() + ")");
			tv_statustxt.setText("");
			// Codes "0" to "6" map to fixed texts; any other non-empty code leaves the text empty
			// but visible, and a null or empty status hides it.
			if (trackItem.getStatus() != null && !trackItem.getStatus().equals("")) {
				tv_statustxt.setVisibility(View.VISIBLE);
				if (trackItem.getStatus().equals("0")) {
					tv_statustxt.setText("司机未接受");
				} else if (trackItem.getStatus().equals("1")) {
					tv_statustxt.setText("跟踪中");
				} else if (trackItem.getStatus().equals("2")) {
					tv_statustxt.setText("司机申请结束跟踪");
				} else if (trackItem.getStatus().equals("3")) {
					tv_statustxt.setText("已转运");
				} else if (trackItem.getStatus().equals("4")) {
					tv_statustxt.setText("跟踪结束");
				} else if (trackItem.getStatus().equals("5")) {
					// For invited groups a refusal is a plain label; elsewhere it is underlined
					// and clickable, and once confirmed it sends the BROAD_FAQI broadcast from a
					// new thread.
					String trackusertype = groups.get(groupPosition).get("type");
					if (trackusertype.equals(TrackUserType.yaoqing.getValue())) {
						tv_statustxt.setText("司机已拒绝");
					} else {
						tv_statustxt.setText(Html.fromHtml("<u>司机已拒绝</u>"));
						tv_statustxt.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								MessageBox.promptTwoDialog("确定继续发起此跟踪吗？", context, new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										// Any error from getting or dismissing the dialog is
										// ignored, so the broadcast is still sent.
										try {
											Dialog dialog = (Dialog) v.getTag();
											dialog.dismiss();
										} catch (Exception e) {
										}
										new Thread(new Runnable() {

											@Override
											public void run() {
												context.sendBroadcast(new Intent(GoodsTrack1Activity.BROAD_FAQI));
											}
										}).start();
									}
								});
							}
						});
					}
				} else if (trackItem.getStatus().equals("6")) {
					tv_statustxt.setText("待转运");
				}
			} else {
				tv_statustxt.setVisibility(View.GONE);
			}

			if (trackItem.getAddress() != null && !trackItem.getAddress().equals("")) {
				tv_address.setVisibility(View.VISIBLE);
				tv_address.setText(trackItem.getAddress());
			} else {
				tv_address.setVisibility(View.GONE);
			}
          
			// Name and phone are added only when present; the bundle travels in the icon's tag to
			// showCallDialog.
			Bundle b = new Bundle();
			if (trackItem.getDriver() != null && trackItem.getDriver().getName() != null)
				b.putString("name", trackItem.getDriver().getName());
			if (trackItem.getDriver() != null && trackItem.getDriver().getMobileNumber() != null)
				b.putString("phone", trackItem.getDriver().getMobileNumber());
			
			String trackusertype = groups.get(groupPosition).get("type");
			// Invited groups keep the call icon's space but hide it.
			if (trackusertype.equals(TrackUserType.yaoqing.getValue())) {
				iv_phone.setVisibility(View.INVISIBLE);
			}else{
				iv_phone.setVisibility(View.VISIBLE);
			}
			iv_phone.setTag(b);
			iv_phone.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// isFastDoubleClick drops quick repeat taps, and the context must be a
					// BaseActivity.
					if (!CommonUtils.isFastDoubleClick()) {
						((BaseActivity) context).showCallDialog((Bundle) v.getTag());
					}
				}
			});

		}
		return newView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return childs.get(groupPosition).size();

	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		ViewHolder1 viewholder1;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_goods_track1, null);
			viewholder1 = new ViewHolder1();

			viewholder1.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			viewholder1.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			viewholder1.tv_select = (TextView) convertView.findViewById(R.id.tv_select);
			convertView.setTag(viewholder1);
		} else {
			viewholder1 = (ViewHolder1) convertView.getTag();
		}
		viewholder1.tv_name.setText(groups.get(groupPosition).get("title"));

		String trackusertype = groups.get(groupPosition).get("type");
		if (trackusertype.equals(TrackUserType.yaoqing.getValue())) {
			viewholder1.tv_select.setVisibility(View.INVISIBLE);
		} else {
			viewholder1.tv_select.setVisibility(View.VISIBLE);
		}

		// Expanded headers show the select label except for invited groups; collapsed headers
		// always hide it, and the arrow icon reflects the state.
		if (isExpanded) {
			if (trackusertype.equals(TrackUserType.yaoqing.getValue())) {
				viewholder1.tv_select.setVisibility(View.INVISIBLE);
			} else {
				viewholder1.tv_select.setVisibility(View.VISIBLE);

			}
			viewholder1.iv_icon.setImageResource(R.drawable.icon_list_downa);
		} else {
			viewholder1.tv_select.setVisibility(View.GONE);
			viewholder1.iv_icon.setImageResource(R.drawable.icon_list_hidea);
		}
		// The view id holds the group position so the click handler knows which group to collapse
		// and expand again.
		viewholder1.tv_select.setId(groupPosition);

		if (select_tag) {
			viewholder1.tv_select.setText("取消");
		} else {
			viewholder1.tv_select.setText("选择");
		}

		viewholder1.tv_select.setOnClickListener(new View.OnClickListener() {// 选择

					@Override
					public void onClick(View v) {
						// Each tap flips select_tag, clears both selection stores, then collapses
						// and expands the group so its children rebind with the new checkbox
						// state.
						if (select_tag) {
							((TextView) v).setText("选择");
							select_tag = false;

							views.clear();
							selectmap.clear();
							expandableListView.collapseGroup(v.getId());
							expandableListView.expandGroup(v.getId());
						} else {
							((TextView) v).setText("取消");
							select_tag = true;
							selectmap.clear();
							views.clear();
							expandableListView.collapseGroup(v.getId());
							expandableListView.expandGroup(v.getId());
						}
					}
				});
		// When currentTypeTrack is 1, selection mode is switched off during binding and the label
		// hidden, overriding the settings above.
		if (GoodsTrack1Activity.currentTypeTrack == 1) {
			select_tag = false;
			viewholder1.tv_select.setVisibility(View.GONE);
		}
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	private class ViewHolder {
		TextView gdhTv;// 跟踪号
		TextView ydhTv;// 运单号
		TextView hzTv;// 货主
		CheckBox checkBox1;
		ImageView iv_jiantou;
		TextView tv_tishi;
		LinearLayout linear_addtrack;
	}

	private class ViewHolder1 {

		TextView tv_name;
		ImageView iv_icon;

		TextView tv_select;
	}

}
