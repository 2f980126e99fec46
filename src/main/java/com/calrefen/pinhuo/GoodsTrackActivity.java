/*
 * Lists the tracking items of the shared TrackGoodInfo and filters them live from a search box.
 * Each text change rebuilds list from the source and refreshes the adapter, showing the no-data
 * layout when nothing matches. Each row shows the tracking number, waybill or owner, and
 * initiator. A phone icon opens a call dialog, and a status label opens HuidanListActivity for
 * that item's tracking number. Pull refresh and load-more are turned off, and their callbacks and
 * item clicks do nothing.
 */
package com.calrefen.pinhuo;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.calrefen.pinhuo.bean.TrackGoodInfo;
import com.calrefen.pinhuo.bean.TrackGoodItem;
import com.calrefen.pinhuo.utils.CommonUtils;
import com.calrefen.pinhuo.view.XListView;

import java.util.ArrayList;

/**
 * Shows the items of the static trackgoodinfo. It must be set before the screen starts, because
 * initView reads its title. onDestroy clears it when the screen finishes, not when it is
 * recreated, since the new instance reads it again.
 */
public class GoodsTrackActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, XListView.IXListViewListener {

	XListView listView;

	public static TrackGoodInfo trackgoodinfo = null;

	@ViewInject(R.id.noDataLayout)
	LinearLayout noDataLayout;
	@ViewInject(R.id.noDataImg)
	ImageView noDataImg;
	@ViewInject(R.id.noDataMsg)
	ImageView noDataMsg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_goods_track1);
		ViewUtils.inject(this);
		initView();
		initData();
	}

	@Override
	protected void onDestroy() {
		if (isFinishing())
			trackgoodinfo = null;
		super.onDestroy();
	}

	public ArrayList<TrackGoodItem> list = new ArrayList<TrackGoodItem>();

	private void initView() {
		TextView typeTv = (TextView) findViewById(R.id.typeTv);
		typeTv.setText(trackgoodinfo.getTitle());
		findViewById(R.id.backBtn).setOnClickListener(this);
		listView = (XListView) findViewById(R.id.goodsTrackListView);
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);
		listView.setOnItemClickListener(this);

		// Each edit refilters the whole list; there is no delay or batching between keystrokes.
		searchEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				notifyListView();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	GoodsTrackAdapter adapter = null;

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
	}

	@ViewInject(R.id.searchEt)
	private EditText searchEt;

	private void initData() {
		notifyListView();
	}

	private void notifyListView() {
		getListData();
		// The list and the no-data layout swap visibility, so exactly one of them shows after each
		// filter.
		if (list != null && list.size() > 0) {
			noDataLayout.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		} else {
			noDataLayout.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}

		if (adapter == null) {
			adapter = new GoodsTrackAdapter();
			listView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
		// Runs on every refresh so that pressed rows show no highlight.
		listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
	}
	String keyword = "";
	/**
	 * An empty keyword keeps every non-null item. Otherwise an item stays if its freight number,
	 * tracking number or driver name contains the keyword as a case-sensitive substring. For
	 * example, keyword "12" keeps an item with freight number "A123" and drops one with "A213".
	 */
	private void getListData() {
		list.clear();
		keyword = searchEt.getText().toString();
		if (trackgoodinfo != null && trackgoodinfo.getTrackItems() != null) {
			if (trackgoodinfo.getTrackItems().size() > 0) {
				for (TrackGoodItem trackItem : trackgoodinfo.getTrackItems()) {
					if (trackItem!=null) {
						if (keyword.equals("")) {
							list.add(trackItem);
						}else {
							if ((trackItem.getFreightNumber()!=null&&!trackItem.getFreightNumber().equals("") && trackItem.getFreightNumber().contains(keyword))
									|| (trackItem.getTrackNo()!=null&&!trackItem.getTrackNo().equals("") && trackItem.getTrackNo().contains(keyword))
									|| (trackItem.getDriver()!=null && trackItem.getDriver().getName()!=null&&!trackItem.getDriver().getName().equals("") && trackItem.getDriver().getName().contains(keyword))) {
									list.add(trackItem);
							}
						}
					}
				}
			}
		}
	}

	public class GoodsTrackAdapter extends BaseAdapter {

		class ViewHolder {
			TextView tv_gdh;
			TextView tv_ydh;
			TextView tv_hz;
			TextView tv_fqr;
			TextView tv_status;
			ImageView iv_phone;

			/**
			 * Every field is set or cleared on each call, because recycled rows keep the text of
			 * the item shown before.
			 */
			public void setContent(TrackGoodItem trackItem) {
				tv_gdh.setText("跟踪号：" + trackItem.getTrackNo());
				String fw_number = trackItem.getFreightNumber() == null ? ""
						: trackItem.getFreightNumber();
				String per_order = trackItem.getCargoOwner() == null ? ""
						: trackItem.getCargoOwner();
				// If only a freight number is present, tv_ydh shows it. If only an owner is
				// present, tv_ydh shows the owner. If both are present, they are split across
				// tv_ydh and tv_hz. Both are cleared first, as a recycled row holds the last item's.
				tv_ydh.setText("");
				tv_hz.setText("");
				if (!fw_number.equals("") && per_order.equals("")) {
					tv_ydh.setText("运单号：" + fw_number);
				} else if (!per_order.equals("") && fw_number.equals("")) {
					tv_ydh.setText("货主：" + per_order);
				} else if (!per_order.equals("") && !fw_number.equals("")) {
					tv_ydh.setText("运单号：" + fw_number);
					tv_hz.setText("货主：" + per_order);
				}
				// The initiator shows as "company-name" when a company is known, otherwise as the
				// name alone. Without an initiator name the text is cleared.
				if (tv_fqr != null && trackItem.getOperate() != null
						&& trackItem.getOperate().getName() != null) {
					if (trackItem.getOperate() != null
							&& trackItem.getOperate().getCompanyName() != null) {
						tv_fqr.setText("发起人："
								+ (trackItem.getOperate().getCompanyName() + "-" + trackItem
										.getOperate().getName()));
					} else {
						tv_fqr.setText("发起人："
								+ (trackItem.getOperate().getName()));
					}
				} else if (tv_fqr != null) {
					tv_fqr.setText("");
				}

				// The tag holds the name and phone for the call dialog, so the one click listener
				// reads them from the view. Without an initiator it stays empty and no dialog shows.
				Bundle b = new Bundle();
				if (trackItem.getOperate() != null) {
					b.putString("name", trackItem.getOperate().getName());
					b.putString("phone", trackItem.getOperate().getMobileNumber());
				}
				iv_phone.setTag(b);
				iv_phone.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// isFastDoubleClick drops rapid repeat taps so that the call dialog does
						// not open twice.
						if (!CommonUtils.isFastDoubleClick()) {
						showCallDialog((Bundle) v.getTag());
						}
					}
				});
			}
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is just the position, so it changes when the filter changes.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(GoodsTrackActivity.this)
						.inflate(R.layout.item_goods_track3, null);
				holder.tv_gdh = (TextView) convertView
						.findViewById(R.id.tv_gzh);
				holder.tv_fqr = (TextView) convertView
						.findViewById(R.id.tv_fqr);
				holder.tv_ydh = (TextView) convertView
						.findViewById(R.id.tv_ydh);
				holder.tv_hz = (TextView) convertView.findViewById(R.id.tv_hz);
				holder.iv_phone = (ImageView) convertView
						.findViewById(R.id.iv_phone);
				holder.tv_status = (TextView) convertView
						.findViewById(R.id.tv_status);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The position is stored in the view's id so that the shared listener can read
			// list.get(v.getId()). The id is replaced on each bind, so a recycled row points at
			// its new item. The holder already keeps the view, so losing the layout id does no
			// harm.
			holder.tv_status.setId(position);
			holder.tv_status.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(GoodsTrackActivity.this,
							HuidanListActivity.class);
					// The info's type and the row's tracking number let the next screen load the
					// matching receipts.
					i.putExtra("type_", trackgoodinfo.getType());
					i.putExtra("trackNo", list.get(v.getId()).getTrackNo());
					startActivity(i);
				}
			});
			holder.setContent(list.get(position));
			return convertView;
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.backBtn) {
			finish();
		}
	}

	/**
	 * Required by IXListViewListener. It is left empty because pull refresh and load-more are
	 * turned off in initView.
	 */
	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
	}

}
