/*
 * Lets the user pick a place on a Baidu map and returns it to the caller as a Bundle "b" holding
 * name, latitude and longitude as strings. Each change of the search text runs a city POI search
 * with ten results per page. Results fill the list and place numbered markers, and paging follows
 * the shared index field. The first location fix centers the map once. A place is chosen in one of
 * three ways: a list row, the panel under a selected marker, or a long press on the map, which
 * reverse-geocodes the point into an info window.
 */
package com.calrefen.pinhuo;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.calrefen.pinhuo.service.LocationInfo;
import com.calrefen.pinhuo.service.LocationUtil;
import com.calrefen.pinhuo.utils.CommonUtils;
import com.calrefen.pinhuo.view.XListView;

import java.util.ArrayList;
import java.util.List;

public class SearchByBaiduActivity extends BaseActivity implements XListView.IXListViewListener,OnGetGeoCoderResultListener,LocationUtil.onLocationInfoListener{
	
	private PoiAdapter adapter;
	@ViewInject(R.id.xlistview)
	private XListView xListView;
	@ViewInject(R.id.noDataImg)
	ImageView noDataImg;
	@ViewInject(R.id.noDataLayout)
	LinearLayout noDataLayout;
	@ViewInject(R.id.noDataMsg)
	ImageView noDataMsg;
	@ViewInject(R.id.searchEt)
	EditText searchEt;
	@ViewInject(R.id.im_qiehuan)
	ImageButton im_qiehuan;
	
	@ViewInject(R.id.tv_)
	private TextView tv_name_;
	
	@ViewInject(R.id.tv_ithuo_)
	private TextView tv_ithuo_;
	
	@ViewInject(R.id.tv_mark)
	private TextView tv_mark;
	
	private LocationUtil locationUtil;
	
	/**
	 * Rows shown by PoiAdapter and read by the marker-click handler; page 0 replaces this
	 * reference with the result's own list, and later pages append to it.
	 */
	List<PoiInfo> list = new ArrayList<PoiInfo>();
	 PoiSearch mPoiSearch = null;
	 String city = "";
	 /**
	  * Zero-based page number for searchInCity. Text changes and onRefresh reset it to 0,
	  * onLoadMore increments it, and onGetPoiResult reads it when the reply arrives to decide
	  * between replacing and appending.
	  */
	 int index = 0;
	 
	 BaiduMap mBaiduMap;
	 
	/**
	 * Markers from the latest response only, in result order; each marker's title holds its
	 * zero-based position in that response.
	 */
	private ArrayList<Marker> markerlist = new ArrayList<Marker>();
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_searchbybaidu);
		ViewUtils.inject(this);
		if(getIntent().getStringExtra("city")!=null){
			city  = getIntent().getStringExtra("city");
		}
		initView();
		
		notifyAdapter();
		
		// 初始化检索模块
		 
			mPoiSearch = PoiSearch.newInstance();
			// 设置检索监听器
			OnGetPoiSearchResultListener poiListener = new OnGetPoiSearchResultListener() {
				
				@Override
				public void onGetPoiResult(PoiResult result) {
					// Clears the end-of-results mark so notifyAdapter can allow paging again. It
					// is set to "-999" below only when a later page comes back empty.
					xListView.setTag("");
					// Only page 0 starts the list afresh; later pages keep the earlier ones.
					if(index == 0){
						list.clear();
					}
					// Markers and overlays are rebuilt from this response alone, even when list
					// keeps earlier pages, so they stand for the last rows of list.
					markerlist.clear();
					mBaiduMap.clear();
					if(index == 0){
						if(result!=null&&result.getAllPoi()!=null&&result.getAllPoi().size()>0){
							list = result.getAllPoi();
						}
					}else{
						if(result!=null&&result.getAllPoi()!=null&&result.getAllPoi().size()>0){
							list.addAll(result.getAllPoi());
						}else{
							xListView.setTag("-999");
						}
					}
					 notifyAdapter();
					 if (result.error == SearchResult.ERRORNO.NO_ERROR) {
						 //添加覆盖物
						 for(PoiInfo pi : result.getAllPoi()){
							// 定义Maker坐标点
						        LatLng point = pi.location;
						     // 构建Marker图标
						        BitmapDescriptor bitmap = BitmapDescriptorFactory
						             .fromView(getMarkView(R.drawable.huowu_weizhi_map2,result.getAllPoi().indexOf(pi)+1));
						        // 构建MarkerOption，用于在地图上添加Marker
						        OverlayOptions option = new MarkerOptions()
						            .position(point)
						            .icon(bitmap);
						        // 在地图上添加Marker，并显示
						        Marker m = (Marker) mBaiduMap.addOverlay(option);
						        // The zero-based position is stored as text so the click handler
						        // can parse it back with Integer.parseInt.
						        m.setTitle(result.getAllPoi().indexOf(pi)+"");
						        markerlist.add(m);
						        //移动到此处的Poi
						        MapStatus mMapStatus = new MapStatus.Builder()
						        .target(pi.location)
						        .zoom(mBaiduMap.getMaxZoomLevel()/2)
						        .build();
						 	//定义MapStatusUpdate对象，以便描述地图状态将要发生的变化
						 	MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
						 	// Moving the map on every pass means the view ends centered on the
						 	// last POI, at half the maximum zoom level.
						 	mBaiduMap.setMapStatus(mMapStatusUpdate);
						 }
						 // Highlights marker 1 to match the default selection set below. A
						 // NO_ERROR result is taken to hold at least one POI, otherwise get(0) has
						 // nothing to return.
						 markerlist.get(0).setIcon(BitmapDescriptorFactory
					             .fromView(getMarkView(R.drawable.huowu_weizhi_map1,1)));
						 mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {

							 //mark的点击事件
							 
							@Override
							public boolean onMarkerClick(Marker marker) {
								// Every marker first gets the plain icon back with its 1-based
								// label, so only the clicked one stays highlighted.
								for(Marker mark : markerlist){
									mark.setIcon(BitmapDescriptorFactory
							                .fromView(getMarkView(R.drawable.huowu_weizhi_map2,markerlist.indexOf(mark)+1)));
								}
								int index = Integer.parseInt(marker.getTitle());
								marker.setIcon(BitmapDescriptorFactory
						                .fromView(getMarkView(R.drawable.huowu_weizhi_map1,index+1)));
								// The markers stand for the last markerlist.size() rows of list.
								// For example, after two pages list holds 20 rows, there are 10
								// markers, and marker 3 maps to list.get(20 - 10 + 3) =
								// list.get(13).
								PoiInfo poi = list.get(list.size() - markerlist.size() + index);
								tv_name_.setText(poi.address);
								tv_mark.setText((index+1)+"");
								// The tag carries the selected PoiInfo; the listener reads it back
								// when clicked, so it returns whichever POI was selected last.
								tv_ithuo_.setTag(poi);
								tv_ithuo_.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										Bundle b = new Bundle();
										Intent data = new Intent();
										PoiInfo poi = (PoiInfo) v.getTag();
										b.putString("name", poi.address);
										b.putString("latitude", poi.location.latitude+"");
										b.putString("longitude", poi.location.longitude+"");
										data.putExtra("b", b);
										setResult(RESULT_OK, data);
										finish();
									}
								});
								// Returning false leaves the event unconsumed, so the map's own
								// marker handling still runs.
								return false;
							}
						});
						 // Before any marker is clicked, the panel shows the first POI of this
						 // response.
						 PoiInfo poi = result.getAllPoi().get(0);
						 tv_name_.setText(poi.address);
						 tv_ithuo_.setTag(poi);
						 // 默认选中第一个标记
						 tv_mark.setText(1+"");
						 tv_ithuo_.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Bundle b = new Bundle();
								Intent data = new Intent();
								PoiInfo poi = (PoiInfo) v.getTag();
								b.putString("name", poi.address);
								b.putString("latitude", poi.location.latitude+"");
								b.putString("longitude", poi.location.longitude+"");
								data.putExtra("b", b);
								setResult(RESULT_OK, data);
								finish();
							}
						});
					 }
				}
				
				@Override
				public void onGetPoiDetailResult(PoiDetailResult result) {
					
				}
			};
			mPoiSearch.setOnGetPoiSearchResultListener(poiListener);
		
			im_qiehuan.setOnClickListener(this);
			if(list!=null&&list.size()>0){
				findViewById(R.id.ll_xianshi).setVisibility(View.VISIBLE);
			}else{
				findViewById(R.id.ll_xianshi).setVisibility(View.GONE);
			}
	}
	
	/**
	 * 表示地点
	 * @param res 背景图资源
	 * @param i 显示的序号
	 * @return 标记视图
	 */
	public View getMarkView(int res,int i){
		// The marker image is this TextView rendered by BitmapDescriptorFactory.fromView: white
		// 12sp centered number over the given drawable, with 10 px bottom padding that lifts the
		// digit.
		TextView v = new TextView(this);
		
		v.setTextColor(Color.parseColor("#ffffff"));
		v.setTextSize(12);
		v.setGravity(Gravity.CENTER);
		v.setPadding(0, 0, 0, 10);
		v.setBackgroundResource(res);
		v.setText(i+"");
		
		return v;
	}
	
	
	@Override
	protected void onDestroy() {
		if(mPoiSearch != null)mPoiSearch.destroy();
		super.onDestroy();
	};

	 MapView mMapView = null;
	 GeoCoder mSearch = null;
	 
	private void initView() {
		
		mMapView = (MapView) findViewById(R.id.bmapsView);
		mBaiduMap = mMapView.getMap();
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);
		// A long press asks GeoCoder for the address of that point; the answer comes back in
		// onGetReverseGeoCodeResult, which opens the info window.
		mBaiduMap.setOnMapLongClickListener(new BaiduMap.OnMapLongClickListener() {
			
			@Override
			public void onMapLongClick(LatLng point) {
				mSearch.reverseGeoCode(new ReverseGeoCodeOption()
                .location(point));
			}
		});
		
		findViewById(R.id.backBtn).setOnClickListener(this);
		xListView.setXListViewListener(this);
		xListView.setPullLoadEnable(true);
		xListView.setPullRefreshEnable(true);
		xListView.setDivider(null);
		searchEt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Every keystroke restarts at page 0 and searches the full text. Trim is used only
				// for the blank check, so the keyword keeps its spaces. Blank text clears the list
				// without a search.
				index = 0;
				if(!searchEt.getText().toString().trim().equals("")){
					mPoiSearch.searchInCity((new PoiCitySearchOption())
				            .city(city)
				            .keyword(searchEt.getText().toString())
				            .pageCapacity(10)
				            .pageNum(index));
				}else{
					list.clear();
					notifyAdapter();
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		
		//定位
		locationUtil = new LocationUtil(getApplication());
		locationUtil.setOnLocationInfoListener(this);
		locationUtil.setLocationOption(InitLocation());
		locationUtil.startLoaction();
	}
	

	/**
	 * Requests Baidu bd09ll coordinates with address and GPS, updating every 3000 ms until a
	 * usable fix stops it.
	 */
	private LocationClientOption InitLocation() {
		LocationClientOption option = new LocationClientOption();
        option.setCoorType("bd09ll");
        option.setIsNeedAddress(true);
		option.setOpenGps(true);
		int span = 3 * 1000;
		option.setScanSpan(span);
		return option;
	}
	
	@Override
	public void locationInfo(LocationInfo locationInfo) {
		// A zero latitude or longitude counts as no fix. The first usable fix centers the map and
		// stops updates, so the map is centered only once.
		if(null!=locationInfo&&locationInfo.getLatitude()!=0&&locationInfo.getLontitude()!=0){
			LatLng cenpt = new LatLng(locationInfo.getLatitude(), locationInfo.getLontitude());
			 MapStatus mMapStatus = new MapStatus.Builder()
		        .target(cenpt)
		        .zoom(mBaiduMap.getMaxZoomLevel()/2)
		        .build();
		 	//定义MapStatusUpdate对象，以便描述地图状态将要发生的变化
		 	MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
		 	mBaiduMap.setMapStatus(mMapStatusUpdate);
		 	locationUtil.stopLoaction();
		}
	}
	
	
	public void notifyAdapter(){
		noDataImg.setImageResource(R.drawable.gray_logo5);
		if(list!=null&&list.size()>0){
			noDataLayout.setVisibility(View.GONE);
			xListView.setVisibility(View.VISIBLE);
		}else{
			noDataLayout.setVisibility(View.VISIBLE);
			xListView.setVisibility(View.GONE);
		}
		// Pull-to-load stays enabled only when the list holds at least one full page of 10 rows
		// and no empty later page has been seen. For example, a first page of 7 rows disables it.
		if(list.size()>=10&&(xListView.getTag()==null||!xListView.getTag().toString().equals("-999"))){
			xListView.setPullLoadEnable(true);
		}else{
			xListView.setPullLoadEnable(false);
		}
		if(adapter == null){
			adapter = new PoiAdapter();
		}
		
		// Setting the adapter again on each call makes the list redraw from list. Stopping
		// load-more and refresh ends any pull animation the request began.
		xListView.setAdapter(adapter);
		
		xListView.stopLoadMore();
		xListView.stopRefresh();
		if(list!=null&&list.size()>0){
			findViewById(R.id.ll_xianshi).setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.ll_xianshi).setVisibility(View.GONE);
		}
	};
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		if(v.getId() == R.id.backBtn){
			finish();
		}else if(v.getId() == R.id.im_qiehuan){
			CommonUtils.hideSoftKeyboard(SearchByBaiduActivity.this);
			// When both the list and the empty placeholder are hidden, the map is in front and
			// notifyAdapter brings the list back; otherwise both are hidden to reveal the map. The
			// icon shows which mode is active.
			if(!xListView.isShown()&&!noDataLayout.isShown()){
				notifyAdapter();
				im_qiehuan.setImageResource(R.drawable.huowu_weizhi_top_ico2);
			}else{
				xListView.setVisibility(View.GONE);
				noDataLayout.setVisibility(View.GONE);
				im_qiehuan.setImageResource(R.drawable.huowu_weizhi_top_ico1);
			}
		}
	}

	public class PoiAdapter extends BaseAdapter{
		
		@Override
		public int getCount() {
			// list is read through the outer field on every call, so the adapter still follows it
			// after page 0 replaces the reference.
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder ;
			if(convertView == null){
				holder = new ViewHolder();
				convertView = LayoutInflater.from(SearchByBaiduActivity.this).inflate(R.layout.item_searchbybaidu, null);
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv);
				holder.tv_ithuo = (TextView) convertView.findViewById(R.id.tv_ithuo);
				convertView.setTag(holder);
			}
			else holder = (ViewHolder) convertView.getTag();
			
			holder.setContent(position);
			return convertView;
		}

		public class ViewHolder{
			private TextView tv_name;
			private TextView tv_ithuo;
			
			
			public void setContent(int position){
				// Rows are numbered from 1, for example "1.address" for position 0.
				tv_name.setText((position+1)+"."+list.get(position).address);
				// The row position is kept in the view's id and read back by the click listener,
				// because the holder's views are reused across positions.
				tv_ithuo.setId(position);
				tv_ithuo.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Bundle b = new Bundle();
						Intent data = new Intent();
						b.putString("name", list.get(v.getId()).address);
						b.putString("latitude", list.get(v.getId()).location.latitude+"");
						b.putString("longitude", list.get(v.getId()).location.longitude+"");
						data.putExtra("b", b);
						setResult(RESULT_OK, data);
						finish();
					}
				});
			}
		}
	}
	

	@Override
	public void onRefresh() {
		// Same steps as a text change: restart at page 0, or clear the list when the search box is
		// blank.
		index = 0;
		if(!searchEt.getText().toString().trim().equals("")){
			mPoiSearch.searchInCity((new PoiCitySearchOption())
		            .city(city)
		            .keyword(searchEt.getText().toString())
		            .pageCapacity(10)
		            .pageNum(index));
		}else{
			list.clear();
			notifyAdapter();
		}
	}

	@Override
	public void onLoadMore() {
		// The page number goes up before the request. The first load-more therefore asks for
		// pageNum 1, the second page, and the footer shows that index.
		index++;
		xListView.getFootView().getMhitView().setText("第"+index+"页");
		if(!searchEt.getText().toString().trim().equals("")){
			mPoiSearch.searchInCity((new PoiCitySearchOption())
		            .city(city)
		            .keyword(searchEt.getText().toString())
		            .pageCapacity(10)
		            .pageNum(index));
		}else{
			// With a blank keyword index stays incremented; the next text change or refresh resets
			// it.
			list.clear();
			notifyAdapter();
		}
	}

	/**
	 * 地理编码结果返回
	 */
	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		
	}
	
	/**
	 * 反向定位结果返回
	 */
	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		if(result!=null&&result.error == SearchResult.ERRORNO.NO_ERROR){
			createPop(result);
			
		}
	}
	
	public void createPop(ReverseGeoCodeResult result){
		// Builds the info-window view for a reverse-geocode result. Its selection Bundle is stored
		// as a tag and is handed back only when the window is clicked.
		View view = LayoutInflater.from(this).inflate(R.layout.infowindow_searchbybaidu, null);
		TextView _tv_name = (TextView) view.findViewById(R.id.tv);
		final TextView _tv_ithuo = (TextView) view.findViewById(R.id.tv_ithuo);
		_tv_name.setText("正在获取...");
		Toast.makeText(SearchByBaiduActivity.this, result.getAddress(), 2000).show();
		Bundle b = new Bundle();
		b.putString("name", result.getAddress());
		b.putString("latitude", result.getLocation().latitude+"");
		b.putString("longitude", result.getLocation().longitude+"");
		if(_tv_ithuo!=null&&_tv_name!=null){
			// The placeholder text is replaced at once when both views exist. The Bundle goes on
			// the select view's tag for the click listener.
			_tv_name.setText(result.getAddress());
			_tv_ithuo.setTag(b);
		}
		
		
		InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() {
			@Override
			public void onInfoWindowClick() {
				Intent data = new Intent();
				// A click only returns a result when the Bundle was stored, that is when both
				// views were found in the inflated layout.
				if(_tv_ithuo.getTag()!=null){
					data.putExtra("b", (Bundle)_tv_ithuo.getTag());
					setResult(RESULT_OK, data);
					finish();
				}
			}
		};
		// The window is anchored at the geocoded location and shown over the map.
		InfoWindow mInfoWindow = new InfoWindow(view, result.getLocation(), listener);
		 mBaiduMap.showInfoWindow(mInfoWindow);
	}
}
