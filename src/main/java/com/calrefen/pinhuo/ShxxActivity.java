/*
 * Collects the receiving side of a cargo order: region, street address with coordinates, a
 * start/end time window and a flag to save the address. It shares state through the static
 * ThxxActivity.addCargoInfo: onCreate fills the views from its delivery region and accepte entry,
 * and onPause writes the views back into a new or existing accepte entry. An address gets
 * coordinates in one of three ways: a Baidu POI city search, a result from SearchByBaiduActivity,
 * or a saved address picked in ShdzActivity. The chosen values are carried in view tags. The next
 * button checks that every visible field is filled before starting HwxxActivity.
 */
package com.calrefen.pinhuo;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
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
import com.calrefen.pinhuo.bean.tcph.AccepteInfo;
import com.calrefen.pinhuo.bean.tcph.UserAddressInfo;
import com.calrefen.pinhuo.utils.MessageBox;
import com.calrefen.pinhuo.utils.ZoneUtil;
import com.calrefen.pinhuo.view.IosPopupWindow;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Display text and stored value are kept apart. tv_sj1 and tv_sj2 tags hold "yyyy-MM-dd HH:mm:ss"
 * strings, the et_dz1 tag holds a region id, and the et_dz2 tag holds a Bundle with name,
 * latitude, longitude and sometimes id. onPause reads the tags, not the text, so any code that
 * sets one of these texts must also set the matching tag.
 */
public class ShxxActivity extends BaseActivity {
	@ViewInject(R.id.tv_shijian1)
	private TextView tv_sj1;
	
	@ViewInject(R.id.tv_shijian2)
	private TextView tv_sj2;
	
	@ViewInject(R.id.btn_xiayibu)
	private Button btn_xyb;
	
	@ViewInject(R.id.tv_xuanqu)
	private TextView tv_xuanqu;
	
	@ViewInject(R.id.et_dizhi1)
	private TextView et_dz1;
	
	@ViewInject(R.id.et_dizhi2)
	private TextView et_dz2;
	
	@ViewInject(R.id.baocundizhi)
	private TextView baocundizhi;

	@ViewInject(R.id.btn_address)
	private Button btn_address;
	
	@ViewInject(R.id.cb_baocun)
	private CheckBox cb_bc;
	
	private int id;
	
	private IosPopupWindow popupWindow;
	
	
	/**
	 * date is the picked start, date1 the picked end, and date2 the earliest allowed start taken
	 * from the "date" intent extra. The picker callbacks name a parameter date1, which is why they
	 * write ShxxActivity.this.date1 to reach the field.
	 */
	private Date date,date1,date2;
	/**
	 * These hold the picker index of the chosen start and end, with -1 before any pick. Start and
	 * end must share an index before an end is accepted.
	 */
	private int index=-1, index1=-1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_tihuoxinxi);
		ViewUtils.inject(this);
		mPoiSearch=PoiSearch.newInstance();
		// On success the first POI's coordinates go into a fresh Bundle that replaces et_dz2's
		// tag, so onPause saves them. The stored name is the typed text, not the POI name. Hiding
		// the lookup button marks the address as resolved.
		OnGetPoiSearchResultListener poiListener = new OnGetPoiSearchResultListener() {
			public void onGetPoiDetailResult(PoiDetailResult result) {}
			public void onGetPoiResult(PoiResult result) {
				// An error, a null list or an empty list shows a prompt and leaves the old tag in
				// place.
				if (result.error == SearchResult.ERRORNO.NO_ERROR
						&& result.getAllPoi()!=null && result.getAllPoi().size()>0) {
					PoiInfo poi = result.getAllPoi().get(0);
					Bundle b=new Bundle();
					b.putString("name", et_dz2.getText().toString());
					b.putString("latitude", poi.location.latitude+"");
					b.putString("longitude", poi.location.longitude+"");
					et_dz2.setTag(b);
					Toast.makeText(ShxxActivity.this, ((Bundle)et_dz2.getTag()).getString("latitude"), 2000).show();
					btn_address.setVisibility(View.GONE);
				} else { // 检索出错或没有找到检索结果
					MessageBox.promptDialog("地址信息有误，请重新输入",ShxxActivity.this);
				}
			}
		};
		mPoiSearch.setOnGetPoiSearchResultListener(poiListener);
		initView();
		// The delivery region is applied first, and a region on the accepte address replaces it at
		// 125. Removing et_dz1's click listener only works because initView has already run;
		// called in the other order, initView would set the listener again.
		AccepteInfo accepteInfo=ThxxActivity.addCargoInfo.getAccepte();
		UserAddressInfo userAdderssInfo1=ThxxActivity.addCargoInfo.getDelivery().getUserAddress();
		if(userAdderssInfo1.getRegionid()!=null){
			et_dz1.setText(ZoneUtil.getName(this, userAdderssInfo1.getRegionid()));
			et_dz1.setTag(userAdderssInfo1.getRegionid());
			et_dz1.setOnClickListener(null);
		}
		if(accepteInfo!=null){
			// Both forms must be present, because the text is the picker label and the tag is the
			// formatted timestamp.
			if(accepteInfo.getAccepteStartTime()!=null && accepteInfo.getAccepteStartTime1()!=null){
				tv_sj1.setText(accepteInfo.getAccepteStartTime1());
				// 注意现在getTag和getText取到的值不一样
				tv_sj1.setTag(accepteInfo.getAccepteStartTime());
			}
			
			if(accepteInfo.getAccepteEndTime()!=null && accepteInfo.getAccepteEndTime1()!=null){
				tv_sj2.setText(accepteInfo.getAccepteEndTime1());
				tv_sj2.setTag(accepteInfo.getAccepteEndTime());
			}
			UserAddressInfo userAdderssInfo=accepteInfo.getUserAddress();
			if(userAdderssInfo!=null){
				Bundle b=new Bundle();
				b.putString("name", userAdderssInfo.getAddress());
				b.putString("latitude", userAdderssInfo.getLatitude());
				b.putString("longitude", userAdderssInfo.getLongitude());
				et_dz2.setTag(b);
				et_dz2.setText(userAdderssInfo.getAddress());
				if(userAdderssInfo.getRegionid()!=null){
					et_dz1.setText(ZoneUtil.getName(this, userAdderssInfo.getRegionid()));
					et_dz1.setTag(userAdderssInfo.getRegionid());
				}
				// "1" here matches the "1"/"0" that onPause writes from the checkbox.
				if(userAdderssInfo.getIsSaveAccepte()!=null && userAdderssInfo.getIsSaveAccepte().equals("1")){
					cb_bc.setChecked(true);
				}
				
			}
		}
	}
	
	@Override
	protected void onPause() {
		// This runs whenever the screen leaves the foreground, including while a picker activity
		// is open, so the shared order keeps the latest input. Times are written only when their
		// tag is non-empty, so earlier stored times survive.
		AccepteInfo accepteInfo=ThxxActivity.addCargoInfo.getAccepte();
		if(accepteInfo==null)
			accepteInfo=new AccepteInfo();
		if(tv_sj1.getTag()!=null && !tv_sj1.getTag().equals("")){
			accepteInfo.setAccepteStartTime(tv_sj1.getTag()+"");
			accepteInfo.setAccepteStartTime1(tv_sj1.getText().toString());
		}
		if(tv_sj2.getTag()!=null && !tv_sj2.getTag().equals("")){
			accepteInfo.setAccepteEndTime(tv_sj2.getTag()+"");
			accepteInfo.setAccepteEndTime1(tv_sj2.getText().toString());
		}
		UserAddressInfo userAdderssInfo=new UserAddressInfo();
		userAdderssInfo.setAddress(et_dz2.getText().toString());
		userAdderssInfo.setIsSaveAccepte(cb_bc.isChecked()?"1":"0");
		if(et_dz1.getTag()!=null && !et_dz1.getTag().equals("")){
			userAdderssInfo.setRegionid(et_dz1.getTag()+"");
		}
		// Without a tag the address keeps only the typed text and gets no coordinates.
		if(et_dz2.getTag()!=null ){
			Bundle b=(Bundle)et_dz2.getTag();
			userAdderssInfo.setAddress(b.getString("name"));
			userAdderssInfo.setLatitude(b.getString("latitude"));
			userAdderssInfo.setLongitude(b.getString("longitude"));
			// Zero latitude and longitude mark an address taken from the saved list (request
			// 484728), whose Bundle also carries "id". That id becomes the accepte user region id;
			// any other coordinates clear it. A null coordinate makes equals throw, and the empty
			// catch then leaves the region id as it was.
			try{
				if(userAdderssInfo.getLatitude().equals("0")&&userAdderssInfo.getLongitude().equals("0")){
					accepteInfo.setAccepteUserRegionid(b.getString("id"));
				}else {
					accepteInfo.setAccepteUserRegionid("");
				}
			}catch(Exception ex){
			}
		}
		userAdderssInfo.setType("2");
		accepteInfo.setUserAddress(userAdderssInfo);
		ThxxActivity.addCargoInfo.setAccepte(accepteInfo);
		super.onPause();
	}

	private void initView() {
		// The layout is shared, so two rows are hidden and the labels are rewritten here. date2
		// may be null, and then every start pick is rejected at 327.
		ThxxActivity.qufen=0;
		date2=(Date) getIntent().getSerializableExtra("date");
		findViewById(R.id.linear_keyingcang).setVisibility(View.GONE);
		findViewById(R.id.linear_keyingcang0).setVisibility(View.GONE);
		((TextView)findViewById(R.id.textView1)).setText("填写收货信息");
		((TextView)findViewById(R.id.huowuweizhi)).setText("收货地址");
		((TextView)findViewById(R.id.shijianduan)).setText("收货时间段");
		tv_xuanqu.setText("从常用收货地址选取");
		
		tv_sj1.setOnTouchListener(this);
		tv_sj2.setOnTouchListener(this);
		btn_xyb.setOnClickListener(this);
		et_dz1.setOnClickListener(this);
		// The lookup button appears when the address gains focus, and the filter also shows it
		// while the user types.
		et_dz2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					btn_address.setVisibility(View.VISIBLE);
				}
			}
		});
		
		// The filter refuses typing until a region is chosen.
		et_dz2.setFilters(new InputFilter[]{new MyFilter()});
		baocundizhi.setText("保存为常用收货地址");
		btn_address.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The search is limited to the city named in et_dz1, first page of ten. The answer
				// arrives in the listener set up in onCreate.
				mPoiSearch.searchInCity(new PoiCitySearchOption()
			    	.city(et_dz1.getText().toString()) //当前城市
			    	.keyword(et_dz2.getText().toString()) //关键字
					.pageCapacity(10) //每页容量
					.pageNum(0)); //分页编号（从0起：第一页）		
			}
		});
		tv_xuanqu.setOnClickListener(this);
		findViewById(R.id.backBtn).setOnClickListener(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results that are not OK are ignored. 484726 is from the city picker (name and id),
		// 484727 is from the search screen (a ready Bundle used as the tag), and 484728 is from
		// the saved list, where a Bundle with zero coordinates and the saved id is built.
		if(resultCode==RESULT_OK){
			if(requestCode==484726){
				if(data!=null&&data.getStringExtra("name")!=null&&data.getStringExtra("id")!=null){
					et_dz1.setText(data.getStringExtra("name"));
					et_dz1.setTag(data.getStringExtra("id"));
				}
			}else if(requestCode==484727){
				if(data!=null&&data.getBundleExtra("b")!=null&&data.getBundleExtra("b").getString("name")!=null){
					et_dz2.setText(data.getBundleExtra("b").getString("name"));
					et_dz2.setTag(data.getBundleExtra("b"));
				}
			}else if(requestCode==484728){
				Bundle b=new Bundle();
				b.putString("name",((ChengShiInfo)data.getSerializableExtra("city")).getAddress());
				b.putString("latitude","0");
				b.putString("longitude","0");
				b.putString("id", ((ChengShiInfo)data.getSerializableExtra("city")).getUserRegionid());
				et_dz1.setText(ZoneUtil.getName(this, ((ChengShiInfo)data.getSerializableExtra("city")).getRegionid()));
				et_dz1.setTag(((ChengShiInfo)data.getSerializableExtra("city")).getRegionid());
				et_dz2.setText(((ChengShiInfo)data.getSerializableExtra("city")).getAddress());
				et_dz2.setTag(b);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onClick(View v) {
		id=v.getId();
		Intent intent;
		switch (v.getId()) {
		case R.id.backBtn:
			finish();
			break;
		case R.id.btn_xiayibu:
			// The next screen opens only when the check passes. Otherwise the first empty field
			// shakes.
			if (feiKongPanDuan()) {
				intent=new Intent(this,HwxxActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.tv_xuanqu:
			intent=new Intent(this, ShdzActivity.class);
			intent.putExtra("from", 1);
			startActivityForResult(intent, 484728);
			break;
		case R.id.et_dizhi1:
			intent=new Intent(this,CitySelectActivity.class);
			startActivityForResult(intent, 484726);
			break;
		case R.id.et_dizhi2:
			if(biJiao(et_dz1))
				kaiShiYaoHuang(et_dz1);
			else {
				intent=new Intent(this, SearchByBaiduActivity.class);
				intent.putExtra("city", et_dz1.getText().toString());
				startActivityForResult(intent, 484727);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Fields are checked in a fixed order (region, address, start, end), and only the first empty
	 * one shakes. The result is true only when none is reported empty.
	 */
	private boolean feiKongPanDuan() {
		boolean b=false;
		if(biJiao(et_dz1)){
			kaiShiYaoHuang(et_dz1);
		}else if(biJiao(et_dz2)){
			kaiShiYaoHuang(et_dz2);
		}else if(biJiao(tv_sj1)){
			kaiShiYaoHuang(tv_sj1);
		}else if(biJiao(tv_sj2)){
			kaiShiYaoHuang(tv_sj2);
		}else {
			b=true;
		}
		return b;
	}

	private void kaiShiYaoHuang(View v) {
		v.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
	}

	/**
	 * Returns true only for a visible, empty field. A view that is GONE, or whose direct parent is
	 * GONE, counts as filled, so hidden rows never block the next step. Only the direct parent is
	 * checked.
	 */
	private boolean biJiao(TextView v) {
		boolean b=false;
		if(!(v.getVisibility()==View.GONE)&&!(((View)v.getParent()).getVisibility()==View.GONE)){
			if(v instanceof EditText){
				if(((EditText)v).getText().toString().equals("")){
					b=true;
				}
			}else if (v.getText().toString().equals("")) {
				b=true;
			}
		}
		return b;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only ACTION_UP opens a picker, and each time it creates a new IosPopupWindow. The return
		// value always comes from super.onTouch.
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			switch (v.getId()) {
			case R.id.tv_shijian1:
				popupWindow=new IosPopupWindow(this);
				popupWindow.showAtLocation(findViewById(R.id.parent), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				popupWindow.setOnGetTimeListener(new IosPopupWindow.onGetTimeListener() {
					
					@Override
					public void onTime(String time, Date date1, int index) {
						// The start must be strictly after date2. With date2 at 10:00, picking
						// 10:00 gives 0 > 0, which is false, so the toast shows.
						if(date2!=null && shiJianPanDuan(date1.getTime(), date2.getTime(), 0)){
							if(ShxxActivity.this.date1!=null){
								if(shiJianPanDuan(date1.getTime(), date2.getTime(), 0)){
									ShxxActivity.this.index=index;
									// An existing end is kept only if it has the same index and is
									// still after the new start. For example, with the end at
									// 14:00 and a new start of 15:00, the difference is negative,
									// so the end text is cleared.
									if(index1==index && shiJianPanDuan(ShxxActivity.this.date1.getTime(), date1.getTime(), 0)==true){
										tv_sj1.setText(time);
										tv_sj1.setTag(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date1));
									}else {
										tv_sj2.setText("");
										tv_sj1.setText(time);
										tv_sj1.setTag(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date1));
									}
									date=date1;
									popupWindow.dismiss();
								}else {
									Toast.makeText(ShxxActivity.this, "不能早于提货时间 !", 1000).show();
								}
							}else {
								ShxxActivity.this.index=index;
								tv_sj1.setText(time);
								tv_sj1.setTag(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date1));
								date=date1;
								popupWindow.dismiss();
							}
						}else {
							Toast.makeText(ShxxActivity.this, "不能早于提货时间 !", 1000).show();
						}
					}
				});
				return super.onTouch(v, event);
			case R.id.tv_shijian2:
				// The end picker opens only once the start has text. Otherwise the start field
				// shakes.
				if(!biJiao(tv_sj1)){
					popupWindow=new IosPopupWindow(this);
					popupWindow.showAtLocation(findViewById(R.id.parent), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
					popupWindow.setOnGetTimeListener(new IosPopupWindow.onGetTimeListener() {
						@Override
						public void onTime(String time, Date date1, int index) {
							// The end must be strictly after date and share the start's index.
							// date is set only by a start pick in this activity instance, so a
							// start restored in onCreate does not satisfy this check.
							if(date!=null && shiJianPanDuan(date1.getTime(), date.getTime(), 0)){
								
								System.out.println(ShxxActivity.this.index+"      "+index);
								if(ShxxActivity.this.index==index){
									tv_sj2.setText(time);
									tv_sj2.setTag(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date1));
									ShxxActivity.this.date1=date1;
									index1=index;
									popupWindow.dismiss();
								}else {
									Toast.makeText(ShxxActivity.this, "必须同日 !", 1000).show();
								}
							}else {
								Toast.makeText(ShxxActivity.this, "操作有误 !", 1000).show();
							}
						}
					});
					return super.onTouch(v, event);
				}else{
					kaiShiYaoHuang(tv_sj1);
					return super.onTouch(v, event);
				}
			default:
				return super.onTouch(v, event);
			}
		default:
			break;
		}
		return super.onTouch(v, event);
	}

	/**
	 * Returns true when data1 exceeds data2 by more than time milliseconds. Every call passes 0,
	 * so it means strictly later. For example, 1000 and 1000 give false, while 1001 and 1000 give
	 * true.
	 */
	private boolean shiJianPanDuan(Long data1, Long data2, int time) {
		return (data1-data2>time);
	}
	
	/**
	 * Runs on every edit of et_dz2, in addition to the focus listener, to reveal the lookup
	 * button.
	 */
	public class MyFilter implements InputFilter{

		/**
		@param source 新输入的字符串
		@param start 新输入的字符串起始下标
		@param end 新输入的字符串结束下标（不含）
		@param dest 输入之前文本框内容
		@param dstart dest中被替换区间的起始下标
		@param dend dest中被替换区间的结束下标（不含）
		 */
		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			// An empty source means a deletion, which is always allowed.
			if(source.toString().equals("")){
				btn_address.setVisibility(View.VISIBLE);
			}else {
				if(biJiao(et_dz1)){
					kaiShiYaoHuang(et_dz1);
				
					// Returning the replaced range leaves dest unchanged, which cancels the edit.
					// For example, typing "c" at the end of "ab" gives dstart = dend = 2, so "" is
					// returned and nothing is inserted.
					source=dest.subSequence(dstart, dend);
				}else {
					// Once a region is set, input is accepted as typed.
					btn_address.setVisibility(View.VISIBLE);
					// The new input replaces the selected text (or the word being composed).
					source=source.subSequence(start, end);
				}
			}
			return source;
		}
		
	}
}
