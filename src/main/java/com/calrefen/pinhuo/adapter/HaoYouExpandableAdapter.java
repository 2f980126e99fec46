/*
 * Feeds an expandable contact list. Group rows show a name, the child count and an expand arrow.
 * Child rows show a contact's avatar, name, work count and truck text, plus a check box and a call
 * button. Check states live in the static mHashMap, keyed by group position and then child
 * position as strings. getGroupView creates each group's inner map and getChildView reads and
 * writes it, so a group row must be inflated before its children are bound. The call button opens
 * a confirmation dialog that places the call.
 */
package com.calrefen.pinhuo.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrefen.pinhuo.MapApplication;
import com.calrefen.pinhuo.R;
import com.calrefen.pinhuo.bean.tcph.ContactInfo;
import com.calrefen.pinhuo.bean.tcph.GroupsInfo;
import com.calrefen.pinhuo.datamanage.MyApplication;
import com.calrefen.pinhuo.enumtype.tcph.CheLiangLeiXing;
import com.calrefen.pinhuo.utils.CommonUtils;
import com.calrefen.pinhuo.utils.ImageDownloaderId;
import com.calrefen.pinhuo.utils.MD5;
import com.calrefen.pinhuo.utils.MessageBox;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * @Description:联系人页面对ExpandableListView进行设值
 */
public class HaoYouExpandableAdapter extends BaseExpandableListAdapter {
	private LayoutInflater inflater;
	private ArrayList<ArrayList<ContactInfo>> list_child;
	private ArrayList<GroupsInfo> list_group;
	private int resourceId_child;
	private int resourceId_group;
	private Context mContext;
	/**
	 * Static, so every adapter instance shares it. Keys are positions as strings: group 1, child 3
	 * is mHashMap.get("1").get("3").
	 */
	public static HashMap<String, HashMap<String, Boolean>> mHashMap = new HashMap<String, HashMap<String, Boolean>>();
	/**
	 * True until the first group row is inflated. That call replaces every group's map, clearing
	 * checks left by an earlier adapter.
	 */
	private boolean firstGroupView = true;

	/**
	 * Null lists become empty lists. list_child is indexed by group position, so it needs one
	 * inner list for each group.
	 */
	public HaoYouExpandableAdapter(ArrayList<ArrayList<ContactInfo>> list_child, ArrayList<GroupsInfo> list_group, Context mContext, int resourceId_child, int resourceId_group) {
		super();
		if (list_child != null) {
			this.list_child = list_child;
		} else {
			this.list_child = new ArrayList<ArrayList<ContactInfo>>();
		}
		if (list_group != null) {
			this.list_group = list_group;
		} else {
			this.list_group = new ArrayList<GroupsInfo>();
		}
		this.mContext = mContext;
		this.resourceId_child = resourceId_child;
		this.resourceId_group = resourceId_group;
		this.inflater = LayoutInflater.from(mContext);
	}

	@Override
	public ContactInfo getChild(int groupPosition, int childPosition) {
		return list_child.get(groupPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// The id is the contact's hash code. hasStableIds returns false, so the list does not rely
		// on these ids staying fixed.
		return list_child.get(groupPosition).get(childPosition).hashCode();
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(resourceId_child, null);
			holder.cb = (CheckBox) findChildView(convertView, R.id.cb_xuanze);
			holder.iv = (ImageView) findChildView(convertView, R.id.iv_touxiang);
			holder.tv_mingzi = (TextView) findChildView(convertView, R.id.tv_mingzi);
			holder.tv_zhuangtai = (TextView) findChildView(convertView, R.id.tv_zhuangtai);
			holder.tv_che = (TextView) findChildView(convertView, R.id.tv_che);
			holder.tv_cishu = (TextView) findChildView(convertView, R.id.tv_cishu);
			holder.btn_dianhua = (ImageButton) findChildView(convertView, R.id.btn_dianhua);

			// The avatar is a square a sixth of the screen width less 20 px; a 720-wide screen
			// gives 100 x 100.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(MyApplication.screenW / 6 - 20, MyApplication.screenW / 6 - 20);
			holder.iv.setLayoutParams(params);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final ContactInfo conInfo = list_child.get(groupPosition).get(childPosition);

		// The name and phone go into a Bundle on the button's tag, so a click reads the values
		// last bound to this row.
		Bundle b = new Bundle();
		if (conInfo != null && conInfo.getName() != null) {
			b.putString("name", conInfo.getName());
		}
		if (conInfo != null && conInfo.getMobileNumber() != null) {
			b.putString("phone", conInfo.getMobileNumber());
		}

		holder.btn_dianhua.setTag(b);
		holder.btn_dianhua.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicks that CommonUtils judges to be fast repeats are ignored.
				if (!CommonUtils.isFastDoubleClick()) {
					showCallDialog((Bundle) v.getTag());
				}
			}
		});

		// The listener is replaced before setChecked below. Otherwise restoring a recycled row's
		// state would fire the old listener and write into the previous row's key.
		holder.cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mHashMap.get(groupPosition + "").put(childPosition + "", isChecked);
			}
		});

		holder.cb.setVisibility(View.VISIBLE);
		// A missing child entry reads as unchecked. The group's map must already exist, or get
		// returns null and this line throws.
		holder.cb.setChecked(mHashMap.get(groupPosition + "").get(childPosition + "") == null ? false : mHashMap.get(groupPosition + "").get(childPosition + ""));

		// Any failure here, such as a null contact, user or truck, is swallowed. The vehicle text is
		// then cleared, so a recycled row does not show the previous contact's truck.
		try {
			Log.w("name", "名字 : " + conInfo.getName());
			String fileid = null;
			// A missing user is treated like an absent avatar: the inner catch leaves fileid null,
			// so gray_logo is shown.
			try {
				fileid = conInfo.getUser().getAvatar();
			} catch (Exception e) {
			}
			if (fileid == null || fileid.equals("")) {
				holder.iv.setImageResource(R.drawable.gray_logo);
			} else {
				// MapApplication.rootPath is created if absent, then used as the folder for avatar
				// files named from MD5.getMD5 of the avatar id.
				File file = new File(MapApplication.rootPath);
				if (!file.exists()) {
					file.mkdirs();
				}
				File headFile = new File(file, MD5.getMD5(fileid) + ".png");
				// The cached file is tried first. When it yields no bitmap, ImageDownloaderId is
				// given the target file, the avatar id and the image view.
				Bitmap bm = CommonUtils.getDrawable(headFile.getAbsolutePath(), null);
				if (bm != null) {
					holder.iv.setImageBitmap(bm);
				} else {
					ImageDownloaderId imagedownloaderid = new ImageDownloaderId(mContext, 10);
					imagedownloaderid.download(headFile, fileid, holder.iv);
				}
			}
			holder.tv_mingzi.setText(conInfo.getName());
			holder.tv_cishu.setText(conInfo.getWorkTimes());
			// The truck type string is a CheLiangLeiXing value, so "1" reads 普货车-厢式; the text
			// reads "<type>(<plate>)". A non-numeric value throws into the outer catch.
			holder.tv_che.setText(CheLiangLeiXing.getName(Integer.parseInt(conInfo.getTruck().getType())) + "(" + conInfo.getTruck().getPlateNumber() + ")");
		} catch (Exception e) {
			holder.tv_che.setText("");
		}
		return convertView;
	}

	class ViewHolder {
		private ImageView iv;
		private CheckBox cb;
		private TextView tv_mingzi;
		private ImageButton btn_dianhua;
		private TextView tv_zhuangtai;
		private TextView tv_che;
		private TextView tv_cishu;
	}

	private View findChildView(View convertView, int id) {
		return convertView.findViewById(id);
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return list_child.get(groupPosition).size();
	}

	@Override
	public GroupsInfo getGroup(int groupPosition) {
		return list_group.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return list_group.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return list_group.get(groupPosition).hashCode();
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		GroupViewHolder holder;
		if (convertView == null) {

			// The first group row of this adapter creates an empty check map for every group; later
			// rows only add maps for groups that have none. getChildView relies on its group's entry
			// existing.
			//联系人是否选中初始化
			for (int i = 0; i < getGroupCount(); i++) {
				if (firstGroupView || mHashMap.get(i + "") == null) {
					HashMap<String, Boolean> map = new HashMap<String, Boolean>();
					mHashMap.put(i + "", map);
				}
			}
			firstGroupView = false;

			holder = new GroupViewHolder();
			convertView = inflater.inflate(resourceId_group, null);
			holder.tv_zuming = (TextView) findChildView(convertView, R.id.tv_zuming);
			holder.tv_shuliang = (TextView) findChildView(convertView, R.id.tv_shuliang);
			holder.iv_fangxiang = (ImageView) findChildView(convertView, R.id.iv_fangxiang);
			convertView.setTag(holder);
		} else {
			holder = (GroupViewHolder) convertView.getTag();
		}
		// The arrow image is set on every bind from the expand state, because group rows are
		// recycled.
		if (isExpanded) {
			holder.iv_fangxiang.setImageResource(R.drawable.lianxiren_ico1);
		} else {
			holder.iv_fangxiang.setImageResource(R.drawable.lianxiren_ico2);
		}
		GroupsInfo info = getGroup(groupPosition);
		holder.tv_zuming.setText(info.getName());
		// The count shown is the size of that group's child list.
		holder.tv_shuliang.setText(getChildrenCount(groupPosition) + "");
		return convertView;
	}

	class GroupViewHolder {
		private TextView tv_shuliang;
		private ImageView iv_fangxiang;
		private TextView tv_zuming;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Holds the dialog most recently built by showCallDialog; both button listeners dismiss
	 * through this field.
	 */
	public Dialog alertDialog = null;

	/** 
	 * 描述：选择是否打电话 
	 * 返回类型:void
	 */
	public void showCallDialog(Bundle b) {
		try {
			// The dialog is built before the phone check, so an empty phone returns without
			// showing it. Any exception while building or showing it leads to the prompt in the
			// catch.
			alertDialog = new Dialog(mContext, R.style.sc_FullScreenDialog);
			LayoutInflater inflaterDl = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View dialogView = inflaterDl.inflate(R.layout.dialog_phone, null);
			String name = b.getString("name");
			final String phone = b.getString("phone");
			// Without a phone number nothing is shown. A blank name is shown as 未知.
			if (phone == null || phone.equals("")) {
				return;
			}
			if (name == null || name.equals("")) {
				name = "未知";
			}
			TextView tellTv = (TextView) dialogView.findViewById(R.id.tellTv);
			tellTv.setText("是否拨打" + name + "的电话？");
			// The content is 80% of the screen width, so a 720-wide screen gives 576.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (MyApplication.screenW * 0.8), LinearLayout.LayoutParams.WRAP_CONTENT);
			alertDialog.addContentView(dialogView, params);
			alertDialog.show();
			Button rb1 = (Button) dialogView.findViewById(R.id.rb1);
			Button rb2 = (Button) dialogView.findViewById(R.id.rb2);
			// The number rides on rb1's tag. A click dismisses the dialog and starts ACTION_CALL
			// with "tel:" plus that number; any failure there, such as a missing call permission
			// or no handler, is swallowed.
			rb1.setTag(phone);
			rb1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						alertDialog.dismiss();
						Intent intent = new Intent(Intent.ACTION_CALL);
						intent.setData(Uri.parse("tel:" + v.getTag().toString()));
						mContext.startActivity(intent);
					} catch (Exception e) {
					}
				}
			});
			rb2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					alertDialog.dismiss();
				}
			});

		} catch (Exception e) {
			MessageBox.promptDialog("对不起，电话号码不可用", mContext);
		}
	}
}
