/*
 * Shows a shipment's route on a Baidu map. Creating the view sets up the map, centres it on the
 * newest stored device location, draws any route points already cached for the current track
 * number, and starts a worker thread. That thread fetches the track's location list, saves each
 * point to the local database, and sends message 0 to the handler, which redraws. Each redraw
 * clears the map, reloads the points into the shared list, and adds a start marker, an end or
 * in-transit marker and a polyline. The click handlers read that list to jump to the first or last
 * point, and a status of "4" on the shared track item controls the receipt views and the end
 * marker.
 */
package com.calrefen.pinhuo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.calrefen.pinhuo.bean.LocationInfo_;
import com.calrefen.pinhuo.bean.TrackGoodInfo;
import com.calrefen.pinhuo.bean.TrackGoodItem;
import com.calrefen.pinhuo.request.TrackServlet;
import com.calrefen.pinhuo.service.LocationInfo;
import com.calrefen.pinhuo.utils.NetworkCheck;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class Fragment02 extends BaseFragment{
	
	/**
	 * Assigned in initView; until onCreateView runs it stays null, which clearmBaiduMap checks
	 * for.
	 */
	MapView mMapView = null;
	BaiduMap mBaiduMap = null;
	/**
	 * Set true on resume and after a fetch that had a connection, and false on pause and destroy.
	 */
	boolean flag = false;
	RelativeLayout relative_chufa;
	RelativeLayout  relative_shouhuo;
	/**
	 * Set in onAttach, which runs before the view is built, and used by drawingDotZhuanyun to
	 * inflate its label.
	 */
	Context mContext;

	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext=activity;
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("onCreate>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
	}
	// 创建地图显示list
		List<LocationInfo_> list = new ArrayList<LocationInfo_>();

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Draws whatever points are already in the database, so a cached route shows before the
		// network reply arrives.
		View v = inflater.inflate(R.layout.fragment_02, null);
		initView(v);
		resetmBaiduMap();//跟新界面
		// The fetch does network and database work, so it runs on its own thread instead of inside
		// the view callback.
		new Thread(runnableLocation).start();
		
		
		return v;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Redraws only when an earlier draw loaded at least one point, which refreshes the
		// overlays when the fragment becomes visible again.
		if(list.size() > 0 ){
			resetmBaiduMap();
		}
	}

	private void initView(View v) {
		mMapView = (MapView) v.findViewById(R.id.bmapsView);
		mBaiduMap = mMapView.getMap();
		relative_shouhuo = (RelativeLayout) v.findViewById(R.id.relative_shouhuo);
		relative_chufa = (RelativeLayout) v.findViewById(R.id.relative_chufa);
		relative_shouhuo.setOnClickListener(this);
		relative_chufa.setOnClickListener(this);
		
		// The child count is taken here and passed to hideZoom, which scans the map view's
		// children by index.
		int count = mMapView.getChildCount();
		// A null or empty status leaves these views as the layout defines them; only a non-empty
		// status switches them.
		if (DetailTrackActivity.trackiteminfo.getStatus() != null && !"".equals(DetailTrackActivity.trackiteminfo.getStatus())) {
			// 状态为4时显示收货
			if (DetailTrackActivity.trackiteminfo.getStatus().equals("4")) {
				v.findViewById(R.id.fragment02_v1).setVisibility(View.VISIBLE);
				v.findViewById(R.id.fragment02_v2).setVisibility(View.VISIBLE);
				v.findViewById(R.id.relative_shouhuo).setVisibility(View.VISIBLE);
			}else{
				v.findViewById(R.id.fragment02_v1).setVisibility(View.GONE);
				v.findViewById(R.id.fragment02_v2).setVisibility(View.GONE);
				v.findViewById(R.id.relative_shouhuo).setVisibility(View.GONE);
			}
		}
		hideZoom(count);//隐藏右下角的加减号
		LocationInfo oldLocation = null;
		// The query sorts ascending by julianday(time), so the last element is the newest fix. An
		// empty table makes get(-1) throw, and the empty catch leaves oldLocation null, so the map
		// keeps its default centre.
		try {
			// 按 time 升序排序，取最后一条
			List<LocationInfo> findAll = MapApplication.db.findAll(Selector.from(LocationInfo.class).orderBy("julianday(time)"));
			oldLocation = findAll.get(findAll.size()-1);
		} catch (Exception e) {
		}
		if(oldLocation != null){
			LatLng cenpt = new LatLng(oldLocation.getLatitude(), oldLocation.getLontitude());
			MapStatus mMapStatus = new MapStatus.Builder().target(cenpt).zoom(mBaiduMap.getMaxZoomLevel()).build();
			MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
			mBaiduMap.setMapStatus(mMapStatusUpdate);
		}
		
	}
	/**
	 * 隐藏右下角的加减号
	 * */
	private void hideZoom(int count) {
		// Only ZoomControls children are hidden, and they are made INVISIBLE rather than GONE, so
		// they still take up layout space.
		for(int i = 0;i < count;i++){
			View child = mMapView.getChildAt(i);
			if(child instanceof ZoomControls){
				child.setVisibility(View.INVISIBLE);
			}
		}
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.relative_chufa:
			
			// Reloads the list from the database before jumping, so index 0 is the oldest point
			// currently stored.
			resetmBaiduMap();
			MapGoTo(0);
			for(LocationInfo_ info : list){
				System.out.println(info.toString());
			}
			break;
		case R.id.relative_shouhuo:
			//只有状态为4时才可以 MapGoTo（）
			
			if (DetailTrackActivity.trackiteminfo.getStatus() != null && !"".equals(DetailTrackActivity.trackiteminfo.getStatus())) {
				if (DetailTrackActivity.trackiteminfo.getStatus().equals("4")) {
					resetmBaiduMap();
					// Jumps to the last, newest point. Like the receipt views, this only happens
					// when the status is "4".
					MapGoTo(list.size()-1);
				}
			}
			
			break;
		default:
			break;
		}
	  
	}
	/**
	 * 移动地图
	 * @param i list.size()-1 是尾部 i=0 是头部
	 * */
	private void MapGoTo(int i) {
		// Guards an empty list. Coordinates are stored as strings, so a value that is not numeric
		// makes parseDouble throw out of the click handler.
		if (list.size() != 0) {
			LocationInfo_ locationInfo_ = list.get(i);
			LatLng cenpt = new LatLng(Double.parseDouble(locationInfo_.getLatitude()), Double.parseDouble(locationInfo_.getLongitude()));
			MapStatus mMapStatus = new MapStatus.Builder().target(cenpt).zoom(mBaiduMap.getMaxZoomLevel()).build();
			MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
			mBaiduMap.setMapStatus(mMapStatusUpdate);
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 206722 with RESULT_OK is handled: the host activity gets RESULT_OK and
		// closes, and every other result goes on to the superclass.
		if(requestCode == 206722 && resultCode == Activity.RESULT_OK){
			getActivity().setResult(Activity.RESULT_OK);
			getActivity().finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * 获得货物信息项
	 * */
	public TrackGoodInfo getTrackGoodInfo() {
		// Wraps the current track item in a one-element list inside a new TrackGoodInfo.
		TrackGoodInfo trackgoodinfo_ = new TrackGoodInfo();
		ArrayList<TrackGoodItem> trackitems = new ArrayList<TrackGoodItem>();
		trackitems.add(DetailTrackActivity.trackiteminfo);
		trackgoodinfo_.setTrackItems(trackitems);
		return trackgoodinfo_;
	};
	  /**
	   * 根据地址连获取地址坐标
	   * */
	  public Runnable runnableLocation = new Runnable() {

			
			@Override
			public void run() {
				System.out.println("获得地址位置信息");
				// With no connection nothing is fetched, flag is left unchanged and no redraw is
				// sent.
				if (NetworkCheck.IsHaveInternet(getActivity())) {
					String response = TrackServlet.actionLocationList(DetailTrackActivity.trackiteminfo.getTrackNo(), "");
					//存的是acitonLocationList 所有的缓存
					try {
						// The raw response is written to the SD card before it is checked, so even
						// a rejected reply is cached.
						MapApplication.saveToSDCard1(response);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					
					// Parsing, saving and the redraw message all happen only when
					// checkResponseNoDialog accepts the response.
					if (checkResponseNoDialog(response)) {
						Type listType = new TypeToken<ArrayList<LocationInfo_>>() {}.getType();
						Gson gson = new Gson();
						ArrayList<LocationInfo_> objectarray = null;
						try {
							// A parse failure leaves objectarray null, so no points are saved, but
							// message 0 is still sent and the map is redrawn from whatever was
							// stored earlier.
							objectarray = gson.fromJson(response, listType);
						} catch (Exception e) {
							e.printStackTrace();
						}
						

						if (objectarray != null && objectarray.size() > 0) {

						for (LocationInfo_ locationInfo  : objectarray) {
							try {
								// Each point is tagged with the current track number so the
								// trackno_ filter in addCustomElementsDemo finds it. A failed save
								// is ignored and the loop moves on to the next point.
								locationInfo.setTrackNo_(DetailTrackActivity.trackiteminfo.getTrackNo());
								MapApplication.db.saveOrUpdate(locationInfo);
							} catch (Exception e) {
							}
						}
						}
						// The handler was created with the fragment, so it runs on that thread's
						// looper; this moves the redraw off the worker thread.
						handler.sendEmptyMessage(0);

					}
				
					
					flag = true;
				}
			}
		};
		public Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				// Message 0 redraws the route. Message 1 shows a success toast, then closes the
				// host activity with RESULT_OK.
				if (msg.what == 0) {
					System.out.println("线程执行完毕!!!!!!!!!!!");
					resetmBaiduMap();// 当获得地址连信息后重置地Map
				} else if(msg.what == 1){
					Toast.makeText(getActivity(), "恭喜您，操作成功！", 2000).show();
					getActivity().setResult(Activity.RESULT_OK);
					getActivity().finish();
				}
			};		
		};
	@Override
	public void onResume() {
		flag = true;
		// MapView needs the fragment's resume, pause and destroy forwarded to it. Each of these
		// callbacks also updates flag.
		mMapView.onResume();
		super.onResume();
	}

	@Override
	public void onPause() {
		mMapView.onPause();
		flag = false;
		super.onPause();
	}

	@Override
	public void onDestroy() {
		mMapView.onDestroy();
		flag = false;
		super.onDestroy();
	}
	/**
	 * 描绘轨迹折线
	 * */
	public void addCustomElementsDemo() {
		// Only points for the current track number are loaded, sorted ascending by
		// julianday(createtime), so index 0 is the oldest point and the last index is the newest.
		WhereBuilder s = WhereBuilder.b("trackno_", "=", DetailTrackActivity.trackiteminfo.getTrackNo());
		Selector selector = Selector.from(LocationInfo_.class).where(s).orderBy("julianday(createtime)");
		// The list is cleared first, so a database error leaves it empty and the method returns
		// without drawing anything.
		list.clear();
		try {
			List<LocationInfo_> list_ = MapApplication.db.findAll(selector);
			if (list_!=null&&list_.size()>0) {
				list.addAll(list_);
			}
		} catch (DbException e) {
		}

		try {
			// The marker helpers read list.get(0) and the last index, so they must not run on an
			// empty list.
			if (list.size() == 0) {
				return;
			}
			List<LatLng> points = new ArrayList<LatLng>();
			for (int i = 0; i < list.size(); i++) {
				LatLng point = new LatLng(Double.parseDouble(list.get(i).getLatitude()), Double.parseDouble(list.get(i).getLongitude()));
				points.add(point);
			}

			// 描绘起始位置
			drawingDotStart();
			// A status of "4" puts the receipt icon on the last point; any other status, including
			// null, puts the in-transit cargo icon there instead.
			if("4".equals(DetailTrackActivity.trackiteminfo.getStatus())){
				drawingDotEnd();
			}else{
				drawingDotIng();
			}

			// 缩放比例
			if (points.size() > 0) {
				// Centres on the newest point at maximum zoom.
				MapStatus mMapStatus = new MapStatus.Builder().target(points.get(list.size() - 1)).zoom(mBaiduMap.getMaxZoomLevel()).build();
				MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(mMapStatus);
				mBaiduMap.setMapStatus(u);
				
				// The polyline is 10 wide, and its colour is ARGB with alpha 0xAA over red, so it
				// is partly see-through. With three points it draws two joined segments.
				OverlayOptions ooPolyline = new PolylineOptions().width(10).color(0xAAFF0000).points(points);
				mBaiduMap.addOverlay(ooPolyline);
			}
			

		} catch (Exception e) {
		}
	}
		/**
		 * 重置地图
		 * */
		public void resetmBaiduMap() {
			try {
				// The map is cleared before anything is drawn, so repeated redraws do not stack
				// duplicate markers and lines. Any exception from either step is swallowed.
				clearmBaiduMap();
				addCustomElementsDemo();
			} catch (Exception e) {
			}
		}

		/**
		 * 清除地图
		 */
		public void clearmBaiduMap() {
			try {
				// Before initView has run mMapView is null, and the check makes this call do
				// nothing.
				if (mMapView != null && mMapView.getMap() != null) {
					mMapView.getMap().clear();
					System.out.println("这里有没有被执行了");
				}
			} catch (Exception e) {
			}
		}
	/**
	 * 描绘起始位置
	 * */
	public void drawingDotStart() {
		BitmapDescriptor bitmap = BitmapDescriptorFactory .fromResource(R.drawable.map_chufa);

		// Index 0 is the earliest point by createtime, so it is the departure point.
		LatLng point = new LatLng(Double.parseDouble(list.get(0).getLatitude()), Double.parseDouble(list.get(0).getLongitude()));

		OverlayOptions option = new MarkerOptions().position(point).icon(bitmap);
		mBaiduMap.addOverlay(option);
	};
	/**
	 * 描绘终点为收货位置
	 * */
	public void drawingDotEnd() {
		// The only caller checks for status "4", so this guard always passes there.
		if (DetailTrackActivity.trackiteminfo.getStatus() != null && !"".equals(DetailTrackActivity.trackiteminfo.getStatus())) {
			BitmapDescriptor bitmap = BitmapDescriptorFactory .fromResource(R.drawable.map_shouhuo);

			LatLng point = new LatLng(Double.parseDouble(list.get(list.size() - 1).getLatitude()), Double.parseDouble(list.get(list.size() - 1).getLongitude()));

			OverlayOptions option = new MarkerOptions().position(point).icon(bitmap);
			mBaiduMap.addOverlay(option);
	
		}
	};
	/**
	 * 正在转运中
	 * */
	public void drawingDotZhuanyun() {
		// Shows an inflated label at the newest point as an info window, without a click listener.
		// It needs a non-empty list and a mContext set by onAttach.
		if (DetailTrackActivity.trackiteminfo.getStatus() != null && !"".equals(DetailTrackActivity.trackiteminfo.getStatus())) {
			LatLng point = new LatLng(Double.parseDouble(list.get(list.size() - 1).getLatitude()),Double.parseDouble(list.get(list.size() - 1).getLongitude()));

			// 使用TextView显示当前位置描述
			TextView tv_zd = (TextView) LayoutInflater.from(mContext).inflate(R.layout.baidu_tv_chufa, null);

			// 使用InfoWindow显示当前位置
			InfoWindow infoWindow_zd = new InfoWindow(tv_zd, point, null);
			// 显示InfoWindow
			if (infoWindow_zd != null) {
				mBaiduMap.showInfoWindow(infoWindow_zd);
			}
		}
	};
	/**
	 * 描绘最后网点
	 * */
	public void drawingDotIng() {
		BitmapDescriptor bitmap = BitmapDescriptorFactory .fromResource(R.drawable.huowu_ico);

		// Marks the newest point with the cargo icon. It is drawn when the status is not "4".
		LatLng point = new LatLng(Double.parseDouble(list.get(list.size() - 1).getLatitude()), Double.parseDouble(list.get(list.size() - 1).getLongitude()));

		OverlayOptions option = new MarkerOptions().position(point).icon(bitmap);
		mBaiduMap.addOverlay(option);
	};
}
