/*
 * Lets the user build the list of cargo entries (owner name and freight number) for one vehicle
 * before a tracking request starts. The header shows the driver name and plate of the first id
 * from the "driverids" intent extra that is found in the local database. The list is rebuilt from
 * the application-wide MakeTrackingInfo right after onCreate. Rows are added or edited through
 * AddGoodsActivity results and removed through a confirm dialog in each adapter row. Pressing next
 * writes the list back into MakeTrackingInfo as a single car, and a separate runnable can send
 * that shared info as JSON to TrackServlet.
 */
package com.calrefen.pinhuo;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.calrefen.pinhuo.bean.MakeTrackingInfo;
import com.calrefen.pinhuo.bean.TrackInfo;
import com.calrefen.pinhuo.request.TrackServlet;
import com.calrefen.pinhuo.utils.CommonUtils;
import com.calrefen.pinhuo.utils.MessageBox;
import com.calrefen.pinhuo.utils.NetworkCheck;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SiteGoodsInfoActivity extends BaseActivity{
	
	@ViewInject(R.id.listview)
	ListView listview;
	GoodsInfoAdapter adapter;
	/**
	 * Each entry stores the cargo owner under "name" and the freight number under "ydh"; the
	 * adapter, CheckSubmitInfo and the result handlers all use these two keys.
	 */
	List<HashMap<String,String>> list = new ArrayList<HashMap<String,String>>();
	
	@ViewInject(R.id.tv_carname)
	TextView tv_carname;
	@ViewInject(R.id.tv_carnumber)
	TextView tv_carnumber;
	
	@ViewInject(R.id.noDataLayout)
	LinearLayout noDataLayout;
	@ViewInject(R.id.noDataImg)
	ImageView  noDataImg;
	@ViewInject(R.id.noDataMsg)
	ImageView noDataMsg;
	
	ArrayList<String> driveridlist = new ArrayList<String>();
	
	/**
	 * mPosition is the row opened for editing, saved when the row is tapped and read when request
	 * 144453 returns; mmPosition is the row waiting for delete confirmation.
	 */
	private int mPosition = 0,mmPosition=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_site_goods_info);
		ViewUtils.inject(this);
		
		initView();
		initData();
		
		SharedPreferences goodstag = getSharedPreferences("pinhuowang",Context.MODE_PRIVATE);
		// A missing key defaults to "0", so the tip shows on first launch and on every later visit
		// until the second button stores "1".
		String value = goodstag.getString("goodstag", "0");
		if(!value.equals("1")){
			MessageBox.promptTwoDialog("我知道了", "以后不再提示", "如果您的车上有多个货主的货物，请分别添加货物信息，以便区分跟踪！", this, new android.view.View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The button's tag holds the Dialog, which is cast here to dismiss it.
					if(!CommonUtils.isFastDoubleClick())
						((Dialog)v.getTag()).dismiss();
				}
			}, new android.view.View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(!CommonUtils.isFastDoubleClick()){
						SharedPreferences pinhuowang = getSharedPreferences("pinhuowang",Context.MODE_PRIVATE);
						SharedPreferences.Editor sharedata = pinhuowang.edit();
						sharedata.putString("goodstag", "1");
						// commit writes the flag synchronously before the dialog closes.
						sharedata.commit();
						((Dialog)v.getTag()).dismiss();
					}
				}
			});
		}
		
	}
	
	private void initView(){
		findViewById(R.id.backBtn).setOnClickListener(this);
		findViewById(R.id.nextBtn).setOnClickListener(this);
		findViewById(R.id.btn_addgoods).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		if(v.getId() == R.id.backBtn){
			finish();
		}else if(v.getId() == R.id.nextBtn){
			// Fills the shared tracking info from the current list; SetTitleActivity shows the
			// title and launches it.
			CheckSubmitInfo();
			startActivity(new Intent(this, SetTitleActivity.class));
		}else if(v.getId() == R.id.btn_addgoods){
			Intent i = new Intent(this,AddGoodsActivity.class);
			// Type 1 opens the form for a new entry; its result comes back under request code
			// 144454 and is appended in onActivityResult.
			i.putExtra("type", 1);
			startActivityForResult(i, 144454);
		}
	}
	
	private void initData(){
		list.clear();
		
		driveridlist = getIntent().getStringArrayListExtra("driverids");
		if(driveridlist != null && driveridlist.size() > 0){
			// Walks the ids and stops at the first one that resolves to a TrackInfo; a lookup
			// exception is swallowed, so a bad id just moves on to the next, and if none resolve
			// the labels keep their layout text.
			for(int i=0;i<driveridlist.size();i++){
				try{
					TrackInfo trackInfo = MapApplication.db.findById(TrackInfo.class, driveridlist.get(i));
					if(trackInfo != null){
						tv_carname.setText("驾驶员："+trackInfo.getName());
						tv_carnumber.setText("车牌号："+trackInfo.getPlateNumber());
						break;
					}
				}catch (Exception e) {
				}
			}
		}
		
		// Created lazily so that InitGoodInfo and CheckSubmitInfo can dereference it without a
		// null check.
		if(MapApplication.makeTrackingInfo == null)
			MapApplication.makeTrackingInfo = new MakeTrackingInfo();
		
		// The list is rebuilt from the shared tracking info right after onCreate, before a tap on
		// next can rebuild that info from an empty list.
		handler_qingfeng.post(new Runnable() {
			
			@Override
			public void run() {
				InitGoodInfo();
				notifyListView();
			}
		});
		
	}
	
	private void notifyListView(){
		// An empty list shows the placeholder layout instead of rows.
		if(list.size()<=0){
			noDataLayout.setVisibility(View.VISIBLE);
		}else{
			noDataLayout.setVisibility(View.GONE);
		}
		// The adapter is created only once; setAdapter is called again after notify so visible
		// rows are rebound.
		if(adapter == null)
			adapter = new GoodsInfoAdapter();
		adapter.notifyDataSetChanged();
		listview.setAdapter(adapter);
	}
	
	private Runnable runnableMakeTrack = new Runnable() {
		
		@Override
		public void run() {
			if (NetworkCheck.IsHaveInternet(SiteGoodsInfoActivity.this)) {
				// Set before PROGRESSSTART_HANDLER is sent so the progress text is already in place when
				// the handler shows it.
				PROGRESSMSG = "正在发起跟踪，请稍等...";
				handler_qingfeng.sendEmptyMessage(PROGRESSSTART_HANDLER);
				// Gson serializes the whole shared object, including the car that CheckSubmitInfo
				// wrote.
				String json = new Gson().toJson(MapApplication.makeTrackingInfo);
				String response = TrackServlet.actionLaunch2Track(json);
				handler_qingfeng.sendEmptyMessage(PROGRESSEND_HANDLER);
				
				if(checkResponse(response)){
					MapApplication.clearallOutMainActivity();
					Intent i = new Intent(SiteGoodsInfoActivity.this, SuccessCreateTrackActivity.class);
					// The raw response string is passed on as the track id.
					i.putExtra("trackid", response);
					startActivity(i);
					finish();
				}
			}else {
				handler_qingfeng.sendEmptyMessage(NONETWORK_HANDLER);
			}
		}
	};
	
	/**
	 * Replaces any cars in the shared info with exactly one car whose cargos mirror the list in
	 * order, each with an empty contact list. For example, two rows give one car holding two CarGo
	 * entries.
	 */
	public void CheckSubmitInfo(){
		ArrayList<MakeTrackingInfo.Car> cars = new ArrayList<MakeTrackingInfo.Car>();
		noDataImg.setImageResource(R.drawable.gray_logo9);
		MakeTrackingInfo.Car car = MapApplication.makeTrackingInfo.new Car();
		
		ArrayList<MakeTrackingInfo.CarGo> cargos = new ArrayList<MakeTrackingInfo.CarGo>();
		for(int i=0;i<list.size();i++){
			MakeTrackingInfo.CarGo cargo = MapApplication.makeTrackingInfo.new CarGo();
			cargo.setCargoOwner(list.get(i).get("name"));
			cargo.setFreightNumber(list.get(i).get("ydh"));
			
			ArrayList<MakeTrackingInfo.Contact> contacts = new ArrayList<MakeTrackingInfo.Contact>();
			cargo.setContacts(contacts);
			
			cargos.add(cargo);
		}
		car.setCargos(cargos);
		// The driver id is always the first entry of driveridlist, which need not be the id whose
		// name the header shows.
		car.setDriverid(driveridlist.get(0));
		cars.add(car);
		
		MapApplication.makeTrackingInfo.setCars(cars);
	}
	
	/**
	 * Appends and does not clear, adding one map per cargo across all cars in order; initData
	 * clears the list before posting this. If a getter throws, that field is stored as an empty
	 * string.
	 */
	public void InitGoodInfo(){
		ArrayList<MakeTrackingInfo.Car> cars = MapApplication.makeTrackingInfo.getCars();
		if(cars != null && cars.size() > 0){
			
			for (int n = 0; n < cars.size(); n++) {
				
				ArrayList<MakeTrackingInfo.CarGo> cargos = cars.get(n).getCargos();
				if (cargos != null && cargos.size() > 0) {
					for (int i = 0; i < cargos.size(); i++) {
						String name = "";
						try {
							name = cargos.get(i).getCargoOwner();
						} catch (Exception e) {
						}
						String ydh = "";
						try {
							ydh = cargos.get(i).getFreightNumber();
						} catch (Exception e) {
						}
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("name", name);
						map.put("ydh", ydh);
						list.add(map);
					}
				}
				
			}
		}
	}
	
	@Override
	public void onActivityResult(int reqCode, int resultCode, Intent data) {
		super.onActivityResult(reqCode, resultCode, data);
		switch (reqCode) {
		case 144453:
			if (resultCode == RESULT_OK) {
				//result
				list.get(mPosition).put("name", data.getStringExtra("name"));
				list.get(mPosition).put("ydh", data.getStringExtra("ydh"));
				notifyListView();
				
			}
			break;
		case 144454:
			if (resultCode == RESULT_OK) {
				//add
				HashMap<String, String> map = new HashMap<String, String>();
				// An add result appends a new row at the end of the list.
				map.put("name", data.getStringExtra("name"));
				map.put("ydh", data.getStringExtra("ydh"));
				list.add(map);
				
				notifyListView();
			}
			break;	
		}
	}
	

	public class GoodsInfoAdapter extends BaseAdapter{
		class ViewHolder{
			TextView tv_name,tv_numbers;
			ImageView gouImg;
			LinearLayout linear_goodsinfo2;
			
			public void setContent(int position){
				HashMap<String,String> map = list.get(position);
				tv_name.setText(map.get("name"));
				tv_numbers.setText(map.get("ydh"));
				// The view id is set to the row position so the click listeners can read the row
				// back through v.getId(); recycled views re-run setContent, so the id always
				// follows the current position.
				linear_goodsinfo2.setId(position);
				linear_goodsinfo2.setOnClickListener(new android.view.View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent i = new Intent(SiteGoodsInfoActivity.this,AddGoodsActivity.class);
						// Saved in a field so the 144453 result can find the row after the form
						// closes.
						mPosition = v.getId();
						
						// Type 2 opens the form prefilled with this row's current values.
						i.putExtra("type", 2);
						i.putExtra("name", list.get(v.getId()).get("name"));
						i.putExtra("ydh", list.get(v.getId()).get("ydh"));
						startActivityForResult(i, 144453);
					}
				});
				
				gouImg.setId(position);
				gouImg.setOnClickListener(new android.view.View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Kept in a field because the confirm listener's own view is the dialog
						// button, not this row.
						mmPosition = v.getId();
						MessageBox.promptTwoDialog("你确定要删除该货物信息吗？", SiteGoodsInfoActivity.this, new android.view.View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								((Dialog)v.getTag()).dismiss();
								// Removes by index, so later rows shift down by one;
								// notifyListView then rebinds them and resets their ids.
								list.remove(mmPosition);
								notifyListView();
							}
						});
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
			// The position doubles as the item id because rows have no stable key of their own.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A view is inflated only when none is recycled; its child lookups are cached in a
			// ViewHolder stored as the view's tag.
			if(convertView == null){
				holder = new ViewHolder();
				convertView = LayoutInflater.from(SiteGoodsInfoActivity.this).inflate(R.layout.layout_goodsinfo, null);
				holder.gouImg = (ImageView)convertView.findViewById(R.id.gouImgView);
				holder.tv_name = (TextView)convertView.findViewById(R.id.tv_name);
				holder.tv_numbers = (TextView)convertView.findViewById(R.id.tv_numbers);
				holder.linear_goodsinfo2 = (LinearLayout)convertView.findViewById(R.id.linear_goodsinfo2);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			holder.setContent(position);
			return convertView;
		}
		
		
		
	}
}
