/*
 * Collects the pickup details of a cargo order: pickup mode, city and street address with
 * coordinates, a pickup time or time window, push range and two yes/no options. Each view keeps
 * its display label as text and its machine value in its tag. onCreate starts a fresh static
 * AddCargoInfo and restores views from its DeliveryInfo. Popups, the POI search and sub-activities
 * then fill the views, and onPause copies the tags and text back into that shared object. The
 * next-step button validates the form before opening ShxxActivity, and onDestroy drops the shared
 * object.
 */
package com.calrefen.pinhuo;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.calrefen.pinhuo.bean.ChengShiInfo;
import com.calrefen.pinhuo.bean.tcph.AddCargoInfo;
import com.calrefen.pinhuo.bean.tcph.DeliveryInfo;
import com.calrefen.pinhuo.bean.tcph.UserAddressInfo;
import com.calrefen.pinhuo.enumtype.tcph.TiHuoFangShi;
import com.calrefen.pinhuo.enumtype.tcph.TuiSongFanWei;
import com.calrefen.pinhuo.utils.CommonUtils;
import com.calrefen.pinhuo.utils.MessageBox;
import com.calrefen.pinhuo.utils.ZoneUtil;
import com.calrefen.pinhuo.view.IosPopupWindow;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**   
 * <p>Description: 提货信息 </p>                
 */

public class ThxxActivity extends BaseActivity {

	@ViewInject(R.id.tv_tihuofangshi)
	private TextView tv_thfs; // 提货方式

	/**
	 * Its tag holds the region id of the chosen city, which onPause stores as the address region
	 * id.
	 */
	@ViewInject(R.id.et_dizhi1)
	private TextView et_dz1; // 地址1

	/**
	 * Its tag holds a Bundle with "name", "latitude" and "longitude", plus "id" when the address
	 * comes from the saved-address screen.
	 */
	@ViewInject(R.id.et_dizhi2)
	private EditText et_dz2; // 地址2

	@ViewInject(R.id.v_hengxian)
	private View v_hx; // 横线

	/**
	 * Text is the label shown by the time picker and the tag is the same moment as a "yyyy-MM-dd
	 * HH:mm:ss" string; tv_sj2 follows the same convention.
	 */
	@ViewInject(R.id.tv_shijian1)
	private TextView tv_sj1; // 提货时间1

	@ViewInject(R.id.tv_shijian2)
	private TextView tv_sj2; // 提货时间2

	@ViewInject(R.id.tv_xuanqu)
	private TextView tv_xq; // 从常用选取

	@ViewInject(R.id.tv_tuisongfanwei)
	private TextView tv_tsfw; // 推送范围

	@ViewInject(R.id.cb_baocun)
	private CheckBox cb_bc; // 保存为常用提货地址

	@ViewInject(R.id.cb_shangchuan)
	private CheckBox cb_sc; // 需要提供回执单上传服务

	@ViewInject(R.id.btn_xiayibu)
	private Button btn_xyb; // 下一步

	@ViewInject(R.id.btn_address)
	private Button btn_address; // 地址匹配选项

	@ViewInject(R.id.huowuweizhi)
	private TextView hwwz; // 货物位置或提货地址

	@ViewInject(R.id.baocundizhi)
	private TextView bcdz; // 保存为常用地址

	@ViewInject(R.id.shijianduan)
	private TextView sjd; // 提货时间段

	/**
	 * Id of the last clicked view; itemClickListener reads it to tell which popup list produced
	 * the selected item.
	 */
	private int id; // 控件ID
	private IosPopupWindow popupWindow;
	/**
	 * Start time picked for tv_sj1; the end-time picker compares against it.
	 */
	private Date date;

	/**
	 * End time picked for tv_sj2; non-null makes a new start pick recheck the existing end.
	 */
	private Date date1;

	/**
	 * Day index reported by the picker for the start time; index1 is the one for the end time, and
	 * -1 means nothing picked yet.
	 */
	private int index = -1;
	private int index1 = -1;

	/**
	 * Static so other code can read the order being built; set in onCreate, filled in onPause,
	 * cleared in onDestroy.
	 */
	public static AddCargoInfo addCargoInfo = null; // 要发送的对象

	/**
	 * Position of the chosen pickup mode in TiHuoFangShi.values(); initView resets it to 0.
	 */
	public static int qufen = 0; // 提货方式区分标记

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_tihuoxinxi);
		ViewUtils.inject(this);
		mPoiSearch = PoiSearch.newInstance();
		OnGetPoiSearchResultListener poiListener = new OnGetPoiSearchResultListener() {
			// Uses only the first POI of the result, so the coordinates belong to the best match
			// for the typed keyword.
			public void onGetPoiResult(PoiResult result) {
				// 获取POI检索结果
				if (result.error == SearchResult.ERRORNO.NO_ERROR
						&& result.getAllPoi() != null
						&& result.getAllPoi().size() > 0) {
					PoiInfo info = result.getAllPoi().get(0);
					Bundle b = new Bundle();
					b.putString("name", et_dz2.getText().toString());
					b.putString("latitude", info.location.latitude + "");
					b.putString("longitude", info.location.longitude + "");
					// Replacing the tag keeps the typed text as "name" with the found coordinates,
					// and onPause later reads it back.
					et_dz2.setTag(b);
					Toast.makeText(ThxxActivity.this,
							((Bundle) et_dz2.getTag()).getString("latitude"),
							2000).show();
					// Hiding the match button marks the address as resolved; focusing the field or
					// editing it shows the button again.
					btn_address.setVisibility(View.GONE);
				} else {
					MessageBox.promptDialog("地址信息有误，请重新输入",
							ThxxActivity.this);
				}
			}

			public void onGetPoiDetailResult(PoiDetailResult result) {
				// 获取Place详情页检索结果
			}
		};
		mPoiSearch.setOnGetPoiSearchResultListener(poiListener);

		initView();
		// 加载数据 有左右对应
		addCargoInfo = new AddCargoInfo();
		DeliveryInfo deliveryInfo = addCargoInfo.getDelivery();
		if (deliveryInfo != null) {
			if (deliveryInfo.getDeliveryStartTime() != null
					&& deliveryInfo.getDeliveryStartTime1() != null) {
				tv_sj1.setText(deliveryInfo.getDeliveryStartTime1());
				tv_sj1.setTag(deliveryInfo.getDeliveryStartTime());
			}
			// Runs after the start-time block and also writes tv_sj1, so the latest time wins when
			// both are present.
			if (deliveryInfo.getLatestDeliveryTime() != null
					&& deliveryInfo.getLatestDeliveryTime1() != null) {
				tv_sj1.setText(deliveryInfo.getLatestDeliveryTime1());
				tv_sj1.setTag(deliveryInfo.getLatestDeliveryTime());
			}
			if (deliveryInfo.getDeliveryEndTime() != null
					&& deliveryInfo.getDeliveryEndTime1() != null) {
				tv_sj2.setText(deliveryInfo.getDeliveryEndTime1());
				tv_sj2.setTag(deliveryInfo.getDeliveryEndTime());
			}
			UserAddressInfo userAdderssInfo = deliveryInfo.getUserAddress();
			if (userAdderssInfo != null) {
				Bundle b = new Bundle();
				b.putString("name", userAdderssInfo.getAddress());
				b.putString("latitude", userAdderssInfo.getLatitude());
				b.putString("longitude", userAdderssInfo.getLongitude());
				et_dz2.setTag(b);
				et_dz2.setText(userAdderssInfo.getAddress());
				// Flags are stored as "1" or "0" strings; anything other than "1", including null,
				// leaves the box unchecked.
				if (userAdderssInfo.getIsSaveDelivery() != null &&  userAdderssInfo.getIsSaveDelivery().equals("1") ) {
					cb_bc.setChecked(true);
				}
			}
			if (deliveryInfo.getIsDeliveryReceipt() != null && deliveryInfo.getIsDeliveryReceipt().equals("1") ) {
				cb_sc.setChecked(true);
			}
			if (deliveryInfo.getDeliveryType() != null && !deliveryInfo.getDeliveryType().equals("")) {
				tv_thfs.setTag(deliveryInfo.getDeliveryType());
				// The stored type is an integer string; TiHuoFangShi.getName turns it back into
				// the label shown.
				tv_thfs.setText(TiHuoFangShi.getName(Integer.parseInt(deliveryInfo.getDeliveryType())));
			}
			if (deliveryInfo.getPushRange() != null && !deliveryInfo.getPushRange().equals("")) {
				tv_tsfw.setTag(deliveryInfo.getPushRange());
				tv_tsfw.setText(TuiSongFanWei.getName(Integer.parseInt(deliveryInfo.getPushRange())));
			}
		}
	}

	@Override
	protected void onPause() {
		// Reuses the existing DeliveryInfo if present, so fields skipped below because their tag
		// is empty keep their earlier values.
		DeliveryInfo deliveryInfo = addCargoInfo.getDelivery();
		if (deliveryInfo == null) {
			deliveryInfo = new DeliveryInfo();
		}
		// 提货方式
		if (tv_thfs.getTag() != null && !tv_thfs.getTag().equals("") ) {
			deliveryInfo.setDeliveryType(tv_thfs.getTag().toString());
		}
		// 推送范围
		if (tv_tsfw.getTag() != null && !tv_tsfw.getTag().equals("") ) {
			deliveryInfo.setPushRange(tv_tsfw.getTag().toString());
		}
		// 提货开始时间
		if (tv_sj1.getTag() != null && !tv_sj1.getTag().equals("") ) {
			deliveryInfo.setDeliveryStartTime(tv_sj1.getTag().toString());
			deliveryInfo.setDeliveryStartTime1(tv_sj1.getText().toString());
		}
		// 提货结束时间
		if (tv_sj2.getTag() != null && !tv_sj2.getTag().equals("") ) {
			deliveryInfo.setDeliveryEndTime(tv_sj2.getTag().toString());
			deliveryInfo.setDeliveryEndTime1(tv_sj2.getText().toString());
		}
		// 最晚送货时间
		if (tv_sj1.getTag() != null && !tv_sj1.getTag().equals("") ) {
			deliveryInfo.setLatestDeliveryTime(tv_sj1.getTag().toString());
			deliveryInfo.setLatestDeliveryTime1(tv_sj1.getText().toString());
		}
		
		// 是否需要提供回执单上传服务
		deliveryInfo.setIsDeliveryReceipt(cb_sc.isChecked() ? "1" : "0");
		
		
		// The address object is always rebuilt, so it reflects only the current state of the
		// address views.
		UserAddressInfo userAdderssInfo = new UserAddressInfo();
		// 具体地址
		userAdderssInfo.setAddress(et_dz2.getText().toString());
		// 是否保存为常用地址
		userAdderssInfo.setIsSaveDelivery(cb_bc.isChecked() ? "1" : "0");
		// 城市ID
		if (et_dz1.getTag() != null && !et_dz1.getTag().equals("") ) {
			userAdderssInfo.setRegionid(et_dz1.getTag().toString());
		}
		// 具体地址的百度坐标
		if (et_dz2.getTag() != null) {
			Bundle b = (Bundle) et_dz2.getTag();
			userAdderssInfo.setAddress(b.getString("name"));
			userAdderssInfo.setLatitude(b.getString("latitude"));
			userAdderssInfo.setLongitude(b.getString("longitude"));

			// Latitude and longitude both "0" mark an address taken from the saved list (see
			// request 484728), whose Bundle carries the saved entry's "id".
			if (userAdderssInfo.getLatitude().equals("0")
					&& userAdderssInfo.getLongitude().equals("0")) {
				deliveryInfo.setDeliveryUserRegionid(b.getString("id"));
			} else {
				deliveryInfo.setDeliveryUserRegionid("");
			}
		}
		userAdderssInfo.setType("1");
		deliveryInfo.setUserAddress(userAdderssInfo);
		addCargoInfo.setDelivery(deliveryInfo);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Clearing the static reference ends the order's lifetime with this screen.
		addCargoInfo = null;
		super.onDestroy();
	}

	private void initView() {

		tv_sj1.setOnTouchListener(this);
		tv_sj2.setOnTouchListener(this);
		tv_thfs.setOnClickListener(this);

		tv_tsfw.setOnClickListener(this);
		btn_xyb.setOnClickListener(this);
		tv_xq.setOnClickListener(this);
		et_dz1.setOnClickListener(this);

		// Defaults to the first pickup mode, with its value as the tag, and gaiBian sets the
		// matching labels.
		qufen = 0;
		tv_thfs.setText(TiHuoFangShi.values()[0].getName());
		tv_thfs.setTag(TiHuoFangShi.values()[0].getValue() + "");
		gaiBian(TiHuoFangShi.values()[0].getName());

		// Focusing the street address offers the match button, so edited text can be resolved to
		// new coordinates.
		et_dz2.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					btn_address.setVisibility(View.VISIBLE);
				}
			}
		});

		// MyFilter blocks typing until a city is chosen, because the POI search needs the city
		// name.
		et_dz2.setFilters(new InputFilter[] { new MyFilter() });
		btn_address.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Searches by keyword inside the city named in et_dz1, asking for page 0 with up
				// to 10 results; the answer arrives in the listener set in onCreate.
				mPoiSearch.searchInCity(new PoiCitySearchOption()
						.city(et_dz1.getText().toString())
						.keyword(et_dz2.getText().toString()).pageCapacity(10)
						.pageNum(0));
			}
		});

		findViewById(R.id.backBtn).setOnClickListener(this);
	}

	/**
	 * Input filter for the street address: deletions pass through and show the match button;
	 * insertions pass only when a city is filled in.
	 */
	public class MyFilter implements InputFilter {

		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			// An empty source means characters are being removed; returning it unchanged lets the
			// deletion happen.
			if (source.toString().equals("")) {
				btn_address.setVisibility(View.VISIBLE);
			} else {
				if (biJiao(et_dz1)) {
					kaiShiYaoHuang(et_dz1);
					// Returning the replaced span keeps the field as it was; typing "a" into an
					// empty field gives dstart = dend = 0, so "" is returned and nothing is
					// inserted.
					source = dest.subSequence(dstart, dend);
				} else {
					btn_address.setVisibility(View.VISIBLE);
					// The new input replaces the selected text.
					source = source.subSequence(start, end);
				}
			}
			return source;
		}
	}

	public void onClick(View v) {
		// Stored before the switch so the popup item listener can later tell which field opened
		// it.
		id = v.getId();
		switch (v.getId()) {
		case R.id.backBtn:
			finish();
			break;
		case R.id.btn_xiayibu:
			if (feiKongPanDuan()) {
				Intent intent = new Intent(ThxxActivity.this,
						ShxxActivity.class);
				Bundle b = new Bundle();
				// When the end field is shown, the end time goes to the next screen; otherwise the
				// single picked time does.
				if (tv_sj2.getVisibility() == View.VISIBLE) {
					b.putSerializable("date", date1);
				} else {
					b.putSerializable("date", date);
				}
				intent.putExtras(b);
				startActivity(intent);
			}
			break;
		case R.id.tv_tihuofangshi:
			CommonUtils.hideSoftKeyboard(this);
			popupWindow = new IosPopupWindow(ThxxActivity.this, itemClickListener, getList(v.getId()));
			popupWindow.showAtLocation(findViewById(R.id.parent), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.tv_xuanqu:
			Intent intent2 = new Intent(ThxxActivity.this, ShdzActivity.class);
			intent2.putExtra("from", 0);
			// Each request code here is matched by a branch in onActivityResult.
			startActivityForResult(intent2, 484728);
			break;
		case R.id.et_dizhi1:
			Intent intent = new Intent(ThxxActivity.this,
					CitySelectActivity.class);
			startActivityForResult(intent, 484726);
			break;
		case R.id.et_dizhi2:
			if (biJiao(et_dz1)) {
				kaiShiYaoHuang(et_dz1);
				et_dz2.setText("");
			}
			break;
		case R.id.btn_address:
			btn_address.setVisibility(View.GONE);
			break;
		case R.id.tv_tuisongfanwei:
			CommonUtils.hideSoftKeyboard(this);
			popupWindow = new IosPopupWindow(ThxxActivity.this, itemClickListener, getList(v.getId()));
			popupWindow.showAtLocation(findViewById(R.id.parent), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results change nothing.
		if (resultCode == RESULT_OK) {
			if (requestCode == 484726) {
				if (data != null && data.getStringExtra("name") != null && data.getStringExtra("id") != null) {
					et_dz1.setText(data.getStringExtra("name"));
					et_dz1.setTag(data.getStringExtra("id"));
					// Picking a city also puts the city name into the street field, but leaves
					// that field's coordinate tag as it was.
					et_dz2.setText(data.getStringExtra("name"));
				}
			} else if (requestCode == 484727) {
				if (data != null && data.getBundleExtra("b") != null && data.getBundleExtra("b").getString("name") != null) {
					et_dz2.setText(data.getBundleExtra("b").getString("name"));
					et_dz2.setTag(data.getBundleExtra("b"));
				}
			}else if (requestCode == 484728) {
				if (data != null &&  data.getSerializableExtra("city") != null) {
					Bundle b = new Bundle();
					b.putString("name", ((ChengShiInfo)data.getSerializableExtra("city")).getAddress());
					// Zero coordinates tell onPause that the region id comes from the saved
					// entry's "id" instead of a POI lookup.
					b.putString("latitude", "0");
					b.putString("longitude", "0");
					b.putString("id", ((ChengShiInfo)data.getSerializableExtra("city")).getUserRegionid());
					et_dz1.setText(ZoneUtil.getName(this,((ChengShiInfo)data.getSerializableExtra("city")).getRegionid()));
					et_dz1.setTag(((ChengShiInfo)data.getSerializableExtra("city")).getRegionid());
					et_dz2.setTag(b);
					et_dz2.setText(((ChengShiInfo)data.getSerializableExtra("city")).getAddress());
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/** 表单非空判断 */
	private boolean feiKongPanDuan() {
		// Checks the fields in screen order and shakes only the first empty one, so the user sees
		// one problem at a time.
		boolean b = true;
		if (biJiao(tv_thfs)) {
			kaiShiYaoHuang((View) tv_thfs.getParent());
			b = false;
		} else if (biJiao(et_dz1)) {
			kaiShiYaoHuang(et_dz1);
			b = false;
		} else if (biJiao(et_dz2)) {
			kaiShiYaoHuang(et_dz2);
			b = false;
		} else if (biJiao(tv_sj1)) {
			kaiShiYaoHuang(tv_sj1);
			b = false;
		} else if (biJiao(tv_sj2)) {
			kaiShiYaoHuang(tv_sj2);
			b = false;
		} else if (biJiao(tv_tsfw)) {
			kaiShiYaoHuang((View) tv_tsfw.getParent());
			b = false;
		}
		return b;
	}

	private void kaiShiYaoHuang(View v) {
		v.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
	}

	/** 文本框是否为空 */
	private boolean biJiao(TextView v) {
		boolean b = false;
		// A field that is GONE, or whose parent is GONE, never counts as empty; this lets the
		// hidden end-time field pass validation.
		if (v.getVisibility() != View.GONE
				&& ((View) v.getParent()).getVisibility() != View.GONE) {
			if (v instanceof EditText) {
				if (((EditText) v).getText().toString().equals("")) {
					b = true;
				}
			} else {
				if (v.getText().toString().equals("")) {
					b = true;
				}
			}
		}
		return b;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			break;
		case MotionEvent.ACTION_UP:
			switch (v.getId()) {
			case R.id.tv_shijian1:
				popupWindow = new IosPopupWindow(ThxxActivity.this);
				popupWindow.showAtLocation(findViewById(R.id.parent),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				popupWindow.setOnGetTimeListener(new IosPopupWindow.onGetTimeListener() {
					@Override
					public void onTime(String string, Date date, int index) {
						// The start must be more than 1200000 ms (20 minutes) after now, as the
						// toast says.
						if (shiJianPanDuan(date.getTime(),
								new Date().getTime(), 1200000)) {
							// With an end time already set, the new start is checked against it
							// before the end is kept.
							if (date1 != null) {
								if (shiJianPanDuan(date.getTime(),
										new Date().getTime(), 1200000)) {
									ThxxActivity.this.index = index;
									// The end survives only if it is on the same day index and
									// strictly after the new start; otherwise its text is cleared.
									if (ThxxActivity.this.index1 == index
											&& shiJianPanDuan(date1.getTime(),
													date.getTime(), 0)) {
										tv_sj1.setText(string);
										tv_sj1.setTag(new SimpleDateFormat(
												"yyyy-MM-dd HH:mm:ss")
												.format(date));
									} else {
										tv_sj2.setText("");
										tv_sj1.setText(string);
										tv_sj1.setTag(new SimpleDateFormat(
												"yyyy-MM-dd HH:mm:ss")
												.format(date));
									}
									ThxxActivity.this.date = date;
									popupWindow.dismiss();
								} else {
									Toast.makeText(ThxxActivity.this,
											"至少提前预约20分钟 !", 1000).show();
								}
							} else {
								ThxxActivity.this.index = index;
								tv_sj1.setText(string);
								tv_sj1.setTag(new SimpleDateFormat(
										"yyyy-MM-dd HH:mm:ss").format(date));
								ThxxActivity.this.date = date;
								popupWindow.dismiss();
							}
						} else {
							Toast.makeText(ThxxActivity.this, "至少提前预约20分钟 !",
									1000).show();
						}
					}
				});

				break;
			case R.id.tv_shijian2:
				// An end time can be picked only after a start time exists; otherwise the start
				// field shakes.
				if (!biJiao(tv_sj1)) {
					popupWindow = new IosPopupWindow(ThxxActivity.this);
					popupWindow.showAtLocation(findViewById(R.id.parent),
							Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
					popupWindow.setOnGetTimeListener(new IosPopupWindow.onGetTimeListener() {
						@Override
						public void onTime(String string, Date date, int index) {
							// The end must be strictly later than the start (margin 0); equal
							// times are rejected.
							if (shiJianPanDuan(date.getTime(),
									ThxxActivity.this.date.getTime(), 0)) {
								System.out.println(ThxxActivity.this.index
										+ "      " + index);
								// A different day index from the start's means a different day, so
								// the pick is refused.
								if (ThxxActivity.this.index != index) {
									Toast.makeText(ThxxActivity.this, "必须同日 !",
											1000).show();
								} else {
									tv_sj2.setText(string);
									tv_sj2.setTag(new SimpleDateFormat(
											"yyyy-MM-dd HH:mm:ss").format(date));
									ThxxActivity.this.date1 = date;
									ThxxActivity.this.index1 = index;
									popupWindow.dismiss();
								}
							} else {
								Toast.makeText(ThxxActivity.this, "操作有误 !",
										1000).show();
							}
						}
					});
				} else {
					kaiShiYaoHuang(tv_sj1);
				}
				break;
			default:
				break;
			}
			break;
		}
		return super.onTouch(v, event);
	}

	/**
	 * Lists labels in enum order, so a popup position maps straight to values()[position].
	 */
	private ArrayList<String> getList(int id) {
		ArrayList<String> list = new ArrayList<String>();
		switch (id) {
		case R.id.tv_tuisongfanwei: // 推送范围
			for (TuiSongFanWei status : TuiSongFanWei.values()) {
				list.add(status.getName());
			}
			break;
		case R.id.tv_tihuofangshi: // 提货方式
			for (TiHuoFangShi status : TiHuoFangShi.values()) {
				list.add(status.getName());
			}
			break;
		default:
			break;
		}
		return list;
	}

	/**
	 * Shared by both list popups; the id field decides whether a position updates pickup mode or
	 * push range.
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view,
				int position, long i) {
			popupWindow.dismiss();
			// For pickup mode the position is also kept in qufen and gaiBian relabels the form.
			switch (id) {
			case R.id.tv_tihuofangshi:
				qufen = position;
				tv_thfs.setText(TiHuoFangShi.values()[position].getName());
				tv_thfs.setTag(TiHuoFangShi.values()[position].getValue() + "");
				gaiBian(TiHuoFangShi.values()[position].getName());
				break;

			case R.id.tv_tuisongfanwei:
				tv_tsfw.setText(TuiSongFanWei.values()[position].getName());
				tv_tsfw.setTag(TuiSongFanWei.values()[position].getValue() + "");
				break;
			}
		}

		private void setText(String s) {
			switch (id) {
			case R.id.tv_tihuofangshi:
				tv_thfs.setText(s);
				gaiBian(s);
				break;

			case R.id.tv_tuisongfanwei:
				tv_tsfw.setText(s);
				break;
			}
		}
	};

	private void yinCangJianPan(EditText et) {
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		Class<?> cls = et.getClass();
		Method setSoftInputShownOnFocus;
		try {
			setSoftInputShownOnFocus = cls.getMethod(
					"setShowSoftInputOnFocus", boolean.class);
			setSoftInputShownOnFocus.setAccessible(true);
			setSoftInputShownOnFocus.invoke(et, false);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/** 根据提货方式切换界面文字 */
	private void gaiBian(String s) {
		// Compares the label with the names of fangshi1 and fangshi2; any other label leaves the
		// text and visibility unchanged.
		if (s.equals(TiHuoFangShi.fangshi1.getName())) {
			hwwz.setText("提货地址");
			tv_xq.setText("从常用提货地址选取");
			bcdz.setText("保存为常用提货地址");
			sjd.setText("提货时间段");
			v_hx.setVisibility(View.VISIBLE);
			tv_sj2.setVisibility(View.VISIBLE);
		} else if (s.equals(TiHuoFangShi.fangshi2.getName())) {
			hwwz.setText("货物位置");
			tv_xq.setText("从常用货物地址选取");
			bcdz.setText("保存为常用货物地址");
			sjd.setText("最晚送货时间");
			tv_sj1.setHint("最晚送货时间");
			// The second mode hides the end time, so only tv_sj1 is used and validated.
			v_hx.setVisibility(View.GONE);
			tv_sj2.setVisibility(View.GONE);
		}
	}

	/**
	 * True when time1 exceeds time2 by more than wei ms; for example, time1 = now + 1300000 and
	 * time2 = now with wei 1200000 gives 100000 > 0, so true.
	 */
	private boolean shiJianPanDuan(Long time1, Long time2, int wei) {
		boolean b = false;
		if (time1 - time2 > wei) {
			b = true;
		}
		return b;
	}

}
