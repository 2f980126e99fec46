/*
 * Shows goods-tracking records in four views picked from a drop-down popup. The owner's current
 * and history tracks appear in a pull-to-refresh expandable list grouped by track. The
 * driver-facing "tracking me" current and past tracks appear in a flat XListView. Every load runs
 * runnableTrackList on a worker thread: it fetches one JSON page, rewrites the local xUtils
 * database cache, then sends handler message 0, after which the main thread rebuilds `list`,
 * `groups` and `childs` from that cache and redraws. The shared integers currentTypeTrack, status
 * and list_state together choose the endpoint, the filter, the cache partition and whether cached
 * rows are replaced or added to. Action buttons act on the group in mGroupposition and the boxes
 * checked in TrackExpandableList.views, run a network runnable, and show a success dialog whose
 * dismissal reloads the list.
 */
package com.calrefen.pinhuo;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.calrefen.pinhuo.adapter.TrackExpandableList;
import com.calrefen.pinhuo.bean.CargoOwnesInfo;
import com.calrefen.pinhuo.bean.DriverInfo;
import com.calrefen.pinhuo.bean.InviteTrackingInfo;
import com.calrefen.pinhuo.bean.LocationInfo_;
import com.calrefen.pinhuo.bean.MakeTrackingInfo;
import com.calrefen.pinhuo.bean.OperateInfo;
import com.calrefen.pinhuo.bean.TrackDriver;
import com.calrefen.pinhuo.bean.TrackGoodInfo;
import com.calrefen.pinhuo.bean.TrackGoodItem;
import com.calrefen.pinhuo.bean.TransportInfo;
import com.calrefen.pinhuo.bean.UserDriver;
import com.calrefen.pinhuo.datamanage.MyApplication;
import com.calrefen.pinhuo.enumtype.TrackUserType;
import com.calrefen.pinhuo.request.TrackServlet;
import com.calrefen.pinhuo.request.UploadData;
import com.calrefen.pinhuo.request.UserServlet;
import com.calrefen.pinhuo.service.LocationInfo;
import com.calrefen.pinhuo.service.MapService;
import com.calrefen.pinhuo.utils.CommonUtils;
import com.calrefen.pinhuo.utils.JsonUtils;
import com.calrefen.pinhuo.utils.MessageBox;
import com.calrefen.pinhuo.utils.NetworkCheck;
import com.calrefen.pinhuo.view.XListView;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements three list-listener interfaces because two different list widgets are driven from the
 * same fields. View clicks come through onClick, which the inherited base activity also receives
 * first.
 */
public class GoodsTrack1Activity extends BaseActivity implements AdapterView.OnItemClickListener, XListView.IXListViewListener, PullToRefreshBase.OnRefreshListener2<ExpandableListView>{
	
	/**
	 * Action string that FaQiBroadCast listens for; receiving it starts runnableFaQi for the group
	 * at mGroupposition.
	 */
	public static String BROAD_FAQI="chongxinfaqi"; 
	/**
	 * View selector: 0 is the owner's own tracks, 1 is history, 3 is "currently tracking me", 4 is
	 * "once tracked me". It also tags cached rows in the status_ column, so each view reads back
	 * only its own partition.
	 */
	public static int currentTypeTrack=0;
	@ViewInject(R.id.iv_jiantou) ImageView iv_jiantou;
	@ViewInject(R.id.tv_gongxiang) public TextView tv_gongxiang;
	@ViewInject(R.id.tv_zhuanyun) public TextView tv_zhuanyun;
	@ViewInject(R.id.tv_yaoqing) public TextView tv_yaoqing;
	@ViewInject(R.id.tv_jiesu) public TextView tv_jiesu;
	public static int select_flag=1;
	LinearLayout topTypeLayout;
	XListView listView;
	RelativeLayout topLayout;
	TextView typeTv;
	
	TextView track1,track2,track3,track4;
	ImageView topSjxImg;
	
	@ViewInject(R.id.noDataMsg) ImageView noDataMsg;
	@ViewInject(R.id.searchEt) EditText searchEt;
	@ViewInject(R.id.noDataImg) ImageView noDataImg;
	@ViewInject(R.id.noDataLayout) LinearLayout noDataLayout;
	@ViewInject(R.id.linear_search) LinearLayout linear_search;
	
	/**
	 * Backing list for both adapters. It is rebuilt from the database by getListData1, and group
	 * positions in the expandable list index straight into it, so list.get(groupPosition) must
	 * stay aligned with `groups`.
	 */
	List<TrackGoodInfo> list=new ArrayList<TrackGoodInfo>();
	
	private PullToRefreshExpandableListView expandableListView;
	ExpandableListView actualListView;
	BaseAdapter adapter;

	/**
	 * Group rows for TrackExpandableList, one map per track with the keys type, title, trackid and
	 * type_1, filled by getListData.
	 */
	private List<HashMap<String,String>> groups=new ArrayList<HashMap<String,String>>();
	/**
	 * Child rows for TrackExpandableList; childs.get(n) holds the non-null items of the track
	 * behind groups.get(n).
	 */
	private List<List<TrackGoodItem>> childs=new ArrayList<List<TrackGoodItem>>();
	TrackExpandableList expandableadapter=null;

	private PopupWindow selectPopupWindow=null;
	/**
	 * trackid and driverid are set by a group click or a row-button click. They must hold the
	 * target track before runnableAccept, runnableRefuse, runnableApply4Ending or
	 * runnableTransport is started.
	 */
	String trackid="";
	String driverid="";
	private int mGroupposition=0;//当前点击了哪一个分组
	
	public Dialog alertDialog=null;
	
	/**
	 * Registered in initView and unregistered in onDestroy. initView must therefore run exactly
	 * once per activity; the handler's message 1 would register a second receiver.
	 */
	private FaQiBroadCast faQiBroadCast;

	/**
	 * Sets the initial view in a fixed order: inject views, build listeners, then pick a type from
	 * the extras and start the first load with list_state 1.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_goods_track);
		// currentTypeTrack is static and can still hold a value from an earlier instance, so it is
		// reset before initView reads it to choose which list is visible.
		currentTypeTrack=0;
		ViewUtils.inject(this);
		initView();
		
		// An "effect" extra picks the starting view directly. Values 1 and 2 open the owner view,
		// 3 opens "once tracked me" (status 3), 4 opens history (status 2), and 0 or any other
		// value loads nothing.
		if(getIntent().getIntExtra("effect",-1)!=-1){
			switch (getIntent().getIntExtra("effect",-1)) {
			case 1:
				currentTypeTrack=0;
				typeTv.setText("我的货物跟踪");
				// track1..track4 exist only after the popup has been inflated once by
				// showTypeGoodsTrack, so the highlight is skipped while they are still null.
				if(track1!=null){
					track1.setBackgroundColor(Color.parseColor("#EFEFEF"));
					track2.setBackgroundColor(Color.parseColor("#ffffff"));
				}
				findViewById(R.id.bottomLayout).setVisibility(View.GONE);
				status = 1;
				list_state = 1;
				new Thread(runnableTrackList).start();
				break;
			case 2:
				currentTypeTrack=0;
				typeTv.setText("我的货物跟踪");
				if(track1!=null){
					track1.setBackgroundColor(Color.parseColor("#EFEFEF"));
					track2.setBackgroundColor(Color.parseColor("#ffffff"));
				}
				findViewById(R.id.bottomLayout).setVisibility(View.GONE);
				status = 1;
				list_state = 1;
				new Thread(runnableTrackList).start();
				break;
			// Type 4 pairs with status 3, which makes runnableTrackList pass "3" to the
			// driver-list endpoint.
			case 3:
				typeTv.setText("曾经跟踪我的");
				findViewById(R.id.bottomLayout).setVisibility(View.GONE);
				currentTypeTrack=4;
				if(track1!=null){
					track2.setBackgroundColor(Color.parseColor("#EFEFEF"));
					track1.setBackgroundColor(Color.parseColor("#ffffff"));
				}
				status = 3;
				list_state = 1;
				new Thread(runnableTrackList).start();
				break;
			// Type 1 pairs with status 2, which makes the owner-list request pass "2".
			case 4:
				typeTv.setText("历史货物跟踪");
				findViewById(R.id.bottomLayout).setVisibility(View.GONE);
				currentTypeTrack=1;
				if(track1!=null){
					track2.setBackgroundColor(Color.parseColor("#EFEFEF"));
					track1.setBackgroundColor(Color.parseColor("#ffffff"));
				}
				status=2;
				list_state = 1;
				new Thread(runnableTrackList).start();
				break;
			// Only the initial setup from initView applies here: no request is started and
			// initData is not called.
			case 0:
			default:
				break;
			}
		}else{
			// Without "effect", a "type" extra of 1 forces the default owner view. Otherwise the
			// global hastrack flag decides whether to open on "currently tracking me".
			if(getIntent().getIntExtra("type", 0)==1){
				initData();
				select_flag=1;
				list_state=1;
				new Thread(runnableTrackList).start();
			}else{
				if(MapApplication.hastrack.equals("1")){//有进行中的跟踪
					typeTv.setText("正在跟踪我的");
					// status 1 means the driver-list request passes an empty filter.
					currentTypeTrack=3;
					if(track1!=null){
						track2.setBackgroundColor(Color.parseColor("#EFEFEF"));
						track1.setBackgroundColor(Color.parseColor("#ffffff"));
					}
					status = 1;
					list_state = 1;
					initData();
					new Thread(runnableTrackList).start();
				}else{
					initData();
					select_flag=1;
					list_state=1;
					new Thread(runnableTrackList).start();
				}
			}
		}
	}
	
	/**
	 * Wires every button to onClick, sets up both list widgets and the search box, and registers
	 * the broadcast receiver. Both lists are built, but only one is visible at a time.
	 */
	private void initView() { 
		linear_search.setVisibility(View.GONE);
		tv_gongxiang.setOnClickListener(this);
		tv_jiesu.setOnClickListener(this);
		tv_yaoqing.setOnClickListener(this);
		tv_zhuanyun.setOnClickListener(this);
		findViewById(R.id.view_gongxiang).setOnClickListener(this);
		findViewById(R.id.view_zhuanyun).setOnClickListener(this);
		findViewById(R.id.view_yaoqing).setOnClickListener(this);
		findViewById(R.id.view_jiesu).setOnClickListener(this);
		findViewById(R.id.backBtn).setOnClickListener(this);
		findViewById(R.id.btnCreateTrack).setOnClickListener(this);
		topTypeLayout = (LinearLayout) findViewById(R.id.topTypeLayout);
		topTypeLayout.setOnClickListener(this);
		
		expandableListView = (PullToRefreshExpandableListView) findViewById(R.id.expandableListView);
		// BOTH enables pull-down refresh and pull-up load-more; the labels below apply only to the
		// pull-up footer (second argument true).
		expandableListView.setMode(PullToRefreshBase.Mode.BOTH);
		expandableListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
		expandableListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("加载中...");
		expandableListView.getLoadingLayoutProxy(false, true).setReleaseLabel("松开加载数据");
		
		expandableListView.setOnRefreshListener(this);
		actualListView=expandableListView.getRefreshableView();
		
		actualListView.setGroupIndicator(null); 
		actualListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				return false;
			}
		});
		// Tapping a group drops the previous checkbox registry and the selection mode, so checked
		// boxes from another track cannot leak into getTrackGoodInfo. It also records the track id
		// that later actions use.
		actualListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				TrackExpandableList.views.clear();
				findViewById(R.id.bottomLayout).setVisibility(View.GONE);
				TrackExpandableList.select_tag = false;
				mGroupposition=groupPosition;
				trackid=list.get(groupPosition).getTrackid();
				// Returning false lets the widget carry out its normal expand or collapse, which
				// then fires the expand listener below.
				return false;
			}
		});
		// Runs after a group opens. It decides whether the bottom action bar appears and for which
		// role, then collapses every other group so at most one group is open.
		actualListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int groupPosition) {
				mGroupposition=groupPosition;
				String trackusertype=list.get(groupPosition).getType();
				// The bottom bar appears only while the adapter is in selection mode. An initiator
				// sees all actions, a shared track hides share, and an invited user gets no bar at
				// all.
				if(TrackExpandableList.select_tag){
					findViewById(R.id.tv_gongxiang).setVisibility(View.VISIBLE);
					findViewById(R.id.view_gongxiang).setVisibility(View.VISIBLE);
					findViewById(R.id.tv_yaoqing).setVisibility(View.VISIBLE);
					findViewById(R.id.tv_jiesu).setVisibility(View.VISIBLE);
					findViewById(R.id.tv_zhuanyun).setVisibility(View.VISIBLE);
					findViewById(R.id.view_zhuanyun).setVisibility(View.VISIBLE);
					findViewById(R.id.bottomLayout).setVisibility(View.VISIBLE);
					if(trackusertype.equals(TrackUserType.faqiren.getValue())){//如果是发起人，
						findViewById(R.id.tv_gongxiang).setVisibility(View.VISIBLE);
						findViewById(R.id.view_gongxiang).setVisibility(View.VISIBLE);
					}else{
						if(trackusertype.equals(TrackUserType.gongxiang.getValue())){//共享给我的跟踪
							findViewById(R.id.tv_gongxiang).setVisibility(View.GONE);
							findViewById(R.id.view_gongxiang).setVisibility(View.GONE);
						}else if(trackusertype.equals(TrackUserType.yaoqing.getValue())){//被邀请人的跟踪列表
							findViewById(R.id.bottomLayout).setVisibility(View.GONE);
						}
					}
				}else{findViewById(R.id.bottomLayout).setVisibility(View.GONE);}
				// Keeping a single open group keeps mGroupposition and TrackExpandableList.views
				// referring to the same track. onPullUpToRefresh also relies on this check to
				// block load-more.
				for (int i = 0; i < expandableadapter.getGroupCount(); i++) {
					if (groupPosition != i) {// 关闭其他分组
						actualListView.collapseGroup(i);
					}
				}
			}
		});
		
		listView = (XListView) findViewById(R.id.goodsTrackListView);
		
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		
		listView.setOnItemClickListener(this);
		listView.setXListViewListener(this);
		topLayout = (RelativeLayout) findViewById(R.id.topLayout);
		topSjxImg = (ImageView) findViewById(R.id.topSJXIMG);
		typeTv = (TextView) findViewById(R.id.typeTv);
		// At this point currentTypeTrack is still 0 from onCreate, so the expandable list starts
		// visible. The notify methods switch visibility later.
		if(currentTypeTrack==0){
			expandableListView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}else{
			expandableListView.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
		}
		// Each keystroke restarts the list load as a refresh (list_state 2); runnableTrackList
		// reads the trimmed search text itself.
		searchEt.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				// Calls overReponse on every entry in UploadData.uploadlist before the new request
				// starts.
				for(UploadData uploadData:UploadData.uploadlist){
					uploadData.overReponse();
				}
				list_state = 2;
				new Thread(runnableTrackList).start();
			}
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			public void afterTextChanged(Editable s) {}
		});
		iv_jiantou.setOnClickListener(this);
		if(currentTypeTrack==0){
			findViewById(R.id.bottomLayout).setVisibility(View.GONE);
		}else{
			findViewById(R.id.bottomLayout).setVisibility(View.GONE);
		}
		
		//针对发起重新跟踪添加广播
		IntentFilter intentFilter = new IntentFilter(); 
		// This filter matches only the action in BROAD_FAQI.
		intentFilter.addAction(GoodsTrack1Activity.BROAD_FAQI);
		faQiBroadCast = new FaQiBroadCast();
		// With the not-exported flag, the receiver is registered so that only broadcasts from
		// within this application reach it.
		if (android.os.Build.VERSION.SDK_INT >= 26) {//Android 14 起须声明：只收本应用的广播
			registerReceiver(faQiBroadCast, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(faQiBroadCast, intentFilter);
		}
	}
	/**
	 * 所选跟单中是否存在未接受的跟踪
	 * @param trackgoodinfo
	 * @return
	 */
	public boolean validate1(TrackGoodInfo trackgoodinfo){
		// Returns true to allow the action. Only the first selected item is inspected: if it
		// carries transports, every transport's status is checked; otherwise its own status is. A
		// status of "0" fails and shows a prompt. An empty item list passes.
		boolean yanzheng=true;
		// An empty selection falls through with yanzheng still true; the callers check for an
		// empty selection separately.
		if(trackgoodinfo!=null&&trackgoodinfo.getTrackItems().size()<=0){
			
		}else if(trackgoodinfo.getTrackItems().get(0).getTransPorts()!=null&&trackgoodinfo.getTrackItems().get(0).getTransPorts().size()>0){
			boolean has=true;
			// One unaccepted transport among several is enough to fail the whole selection.
			for(TrackGoodItem trackItem:trackgoodinfo.getTrackItems().get(0).getTransPorts()){
				if(trackItem.getStatus().equals("0")){
					has=false;
				}
			}
			if (!has) {
				yanzheng=false;
				MessageBox.promptDialog("未接受的跟踪不能够进行转运操作！", GoodsTrack1Activity.this);
				return yanzheng;
			}
		}else if(trackgoodinfo.getTrackItems().get(0).getStatus().equals("0")){
			yanzheng=false;
			MessageBox.promptDialog("未接受的跟踪不能够进行转运操作！", GoodsTrack1Activity.this);
			return yanzheng;
		}
		return yanzheng;
	}
	
	
	/**
	 * 所选跟单中是否存在已拒绝的跟踪
	 * @param trackgoodinfo
	 * @return
	 */
	public boolean validate2(TrackGoodInfo trackgoodinfo){
		// Same shape as validate1, but rejects status "5". Share, invite and transfer all run it
		// before opening their screens.
		boolean yanzheng=true;
		if(trackgoodinfo!=null&&trackgoodinfo.getTrackItems().size()<=0){
			
		}else if(trackgoodinfo.getTrackItems().get(0).getTransPorts()!=null&&trackgoodinfo.getTrackItems().get(0).getTransPorts().size()>0){
			boolean has=true;
			for(TrackGoodItem trackItem:trackgoodinfo.getTrackItems().get(0).getTransPorts()){//，所选择的跟踪单当中存在已拒绝的
				if(trackItem.getStatus().equals("5")){
					has=false;
				}
			}
			if (!has) {
				yanzheng=false;
				MessageBox.promptDialog("已拒绝的跟踪不能够操作！", GoodsTrack1Activity.this);
				return yanzheng;
			}
		}else if(trackgoodinfo.getTrackItems().get(0).getStatus().equals("5")){
			yanzheng=false;
			MessageBox.promptDialog("已拒绝的跟踪不能够操作！", GoodsTrack1Activity.this);
			return yanzheng;
		}
		return yanzheng;
	}
	
	/**
	 * 所选跟单是否有地理位置
	 * @param trackgoodinfo
	 * @return
	 */
	public boolean validate3(TrackGoodInfo trackgoodinfo){
		// Same shape again, but fails when the first item, or any of its transports, has a null or
		// empty address. Transfer runs it last, after validate1 and validate2.
		boolean yanzheng=true;
		if(trackgoodinfo!=null&&trackgoodinfo.getTrackItems().size()<=0){
			
		}else if(trackgoodinfo.getTrackItems().get(0).getTransPorts()!=null&&trackgoodinfo.getTrackItems().get(0).getTransPorts().size()>0){
			boolean has=true;
			for(TrackGoodItem trackItem:trackgoodinfo.getTrackItems().get(0).getTransPorts()){
				if(trackItem.getAddress()==null||trackItem.getAddress().equals("")){
					has=false;
				}
			}
			if (!has) {
				MessageBox.promptDialog("所选跟单尚未有地理位置，不能转运", GoodsTrack1Activity.this);
				yanzheng=false;
				return yanzheng;
			}
		}else if(trackgoodinfo.getTrackItems().get(0).getAddress()==null||trackgoodinfo.getTrackItems().get(0).getAddress().equals("")){
			yanzheng=false;
			MessageBox.promptDialog("所选跟单尚未有地理位置，不能转运", GoodsTrack1Activity.this);
			return yanzheng;
		}
		return yanzheng;
	}
	
	/**
	 * 初始化数据
	 */
	private void initData(){
		// Draws the current cache right away, before any network result arrives: types 0 and 1 use
		// the expandable list, the others use the flat list.
		if(currentTypeTrack==0||currentTypeTrack==1){
			notifyListView1();
		}else{
			notifyListView();
		}
		// Gives the app-wide holder a fresh MakeTrackingInfo each time this screen initialises.
		MapApplication.makeTrackingInfo=new MakeTrackingInfo();
		
		// On a worker thread, tells the map receiver which state to enter: 3 when the hastrack
		// flag is "1", 4 otherwise.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Intent myIntent = new Intent();
				if(MapApplication.hastrack.equals("1")){//有跟踪
					handler.sendEmptyMessage(558967);
					myIntent.putExtra("STATE_MAP", 3);
					myIntent.setAction("com.calrefen.pinhuo.service.MapReceiver");
					// setPackage limits delivery of the broadcast to receivers in this app.
					myIntent.setPackage(getPackageName());
					sendBroadcast(myIntent);

				}else{
					myIntent.putExtra("STATE_MAP", 4);
					myIntent.setAction("com.calrefen.pinhuo.service.MapReceiver");
					myIntent.setPackage(getPackageName());
					sendBroadcast(myIntent);
				}
			}
		}).start();
		
	}

	/**
	 * 列表加载方式 1首次加载 2刷新 3加载更多
	 */
	private int list_state = 1;
	
	/**
	 * Filter state: 1 means current tracks, 2 means owner history, 3 means driver past tracks. It
	 * is mapped to a request parameter in each runnable.
	 */
	private int status = 1;
	private String searchItem = "";
	
	/**
	 * Main loader. It runs off the main thread and fills the database, never the adapters; message
	 * 0 later makes the main thread read the database back into `list`. Message 3 is always sent
	 * at the end, so the refresh spinners close even when there is no network or the response is
	 * rejected.
	 */
	private Runnable runnableTrackList = new Runnable() {
		public void run() {
			if(NetworkCheck.IsHaveInternet(GoodsTrack1Activity.this)) {
				PROGRESSMSG = "正在获取信息，请稍等...";
				// The search term is read here and kept in searchItem, so the accept, refuse and
				// end runnables reuse the last search.
				searchItem = searchEt.getText().toString().trim();
				int pageNo = 1;
				// Load-more only: if the list's tag shows it was drawn for another view, the stale
				// rows are dropped before the page is computed.
				if(list_state==3){
					if(!(listView.getTag() == null || listView.getTag().toString().equals(currentTypeTrack + "") || listView.getTag().toString().equals(""))){
						list.clear();
					}
					// The page number comes from the rows already shown; for example, 40 rows
					// gives 40/20+1+0 = 3.
					pageNo = list.size()/20+1+(list.size()%20==0?0:1);
				}
				String jsonStr = "";
				// The two branches send the same request. The only difference is that a first load
				// (list_state 1) also shows the progress dialog.
				if(list_state == 1){
					handler_qingfeng.sendEmptyMessage(PROGRESSSTART_HANDLER);
					
					// Owner views use actionTrackList with "" or "2"; driver views use
					// actionTrackList4Driver with "" or "3".
					if(currentTypeTrack==0||currentTypeTrack==1){//拼货
						jsonStr = TrackServlet.actionTrackList(status == 1 ? "" : "2",searchItem,pageNo);
					}else{//发起跟踪
						jsonStr = TrackServlet.actionTrackList4Driver(status==1?"":"3", searchItem, pageNo);
					}
				}else {
					if(currentTypeTrack==0||currentTypeTrack==1){//拼货
						jsonStr = TrackServlet.actionTrackList(status == 1 ? "" : "2",searchItem,pageNo);
					}else{//发起跟踪
						jsonStr = TrackServlet.actionTrackList4Driver(status==1?"":"3", searchItem, pageNo);
					}
				}
				// "-999" marks the end of the data. Message 0 shows "no more data" for it only on
				// a load-more.
				if (jsonStr.equals("-999")) { //没有数据
					nodata_tag = true;
				}
				
				// Parsing and caching happen only when checkResponseNoDialog accepts the response.
				if (checkResponseNoDialog(jsonStr)) {
					Type listType = new TypeToken<ArrayList<TrackGoodInfo>>(){}.getType();
					Gson gson = new Gson();
					ArrayList<TrackGoodInfo> objectarray = null;
					try {
						// A parse failure leaves objectarray null, so the cache is still cleared
						// on a refresh and the view ends up empty.
						objectarray = gson.fromJson(jsonStr, listType);
					} catch (Exception e) { }
					// A first load or a refresh replaces this user's cached tracks for the current
					// view. Items, drivers, user drivers and operators are cleared for every view
					// because they carry no user key. Load-more keeps all cached rows and only
					// adds to them.
					if (list_state != 3) {
						try {
							MapApplication.db.delete(TrackGoodInfo.class,WhereBuilder.b("userid_", "=", MapApplication.userinfo.getUserid()).and("status_", "=", currentTypeTrack+""));
							MapApplication.db.deleteAll(TrackGoodItem.class);
							//司机和操作人数据一并清除，避免重复
							MapApplication.db.deleteAll(TrackDriver.class);
							MapApplication.db.deleteAll(UserDriver.class);
							MapApplication.db.deleteAll(OperateInfo.class);
						} catch (DbException e) {
							e.printStackTrace();
						}
					}
					if(objectarray != null && objectarray.size()>0){
						for(TrackGoodInfo trackGoodInfo : objectarray){
							// userid_ and status_ are the keys getListData1 queries on, so they
							// must be stamped before saving.
							trackGoodInfo.setUserid_(MapApplication.userinfo.getUserid());
							trackGoodInfo.setStatus_(currentTypeTrack+"");
							
							//缓存数据到本地数据库
							try {
								MapApplication.db.saveOrUpdate(trackGoodInfo);
							} catch (DbException e) {
								e.printStackTrace();
							}
							// The track-level driver is linked by trackid; getListData1 reads it
							// back as a UserDriver.
							if(trackGoodInfo.getDriver()!= null){//车务获取的司机数据
								trackGoodInfo.getDriver().setTrackid(trackGoodInfo.getTrackid());
								trackGoodInfo.getDriver().setStatus_(currentTypeTrack+"");
								try {
									MapApplication.db.saveOrUpdate(trackGoodInfo.getDriver());
								} catch (DbException e) {
									e.printStackTrace();
								}	
							}
							
							if (trackGoodInfo.getTrackItems() != null) {
								for(TrackGoodItem trackitem:trackGoodInfo.getTrackItems()){
									trackitem.setTrackid(trackGoodInfo.getTrackid());
									trackitem.setStatus_(currentTypeTrack+"");
									// The nested transport list is stored as a JSON string in
									// transPorts_, and getListData1 parses it back into
									// transPorts.
									if(trackitem.getTransPorts()!=null&&trackitem.getTransPorts().size()>0){
										trackitem.setTransPorts_(new Gson().toJson(trackitem.getTransPorts()));
									}
									try {
										MapApplication.db.saveOrUpdate(trackitem);
									} catch (DbException e) {
										e.printStackTrace();
									}
										//司机的信息
										if(trackitem.getDriver()!=null){
											trackitem.getDriver().setTrackno(trackitem.getTrackNo());
											trackitem.getDriver().setStatus_(currentTypeTrack+"");
											try {
												MapApplication.db.saveOrUpdate(trackitem.getDriver());
											} catch (DbException e) {
												e.printStackTrace();
											}
										}
										//司机发起的跟踪
										if(trackitem.getTrackDriver()!=null){
											trackitem.getTrackDriver().setTrackno(trackitem.getTrackNo());
											trackitem.getTrackDriver().setStatus_(currentTypeTrack+"");
											try {
												MapApplication.db.saveOrUpdate(trackitem.getTrackDriver());
											} catch (DbException e) {
												e.printStackTrace();
											}
										}
									//我发起的跟踪
									if(trackitem.getOperate()!=null){
										trackitem.getOperate().setTrackno(trackitem.getTrackNo());
										trackitem.getOperate().setStatus_(currentTypeTrack+"");
										try {
											MapApplication.db.saveOrUpdate(trackitem.getOperate());
										} catch (DbException e) {
											e.printStackTrace();
										}
									}
								}
							}
						}
					}
					// Sent only after a successful parse, so an empty or rejected page leaves the
					// screen as it was.
					handler.sendEmptyMessage(0);
				}
				
				// Closes the progress dialog that only a first load opened.
				if (list_state == 1) {
					handler_qingfeng.sendEmptyMessage(PROGRESSEND_HANDLER);
				}
				
			}else{
				handler_qingfeng.sendEmptyMessage(NONETWORK_HANDLER);
			}
			handler.sendEmptyMessage(3);
		}
	};
	
	/**
	 * Set when a response is "-999". It disables pull-up loading in notifyListView and is cleared
	 * by message 0 except after a load-more.
	 */
	private boolean nodata_tag = false;//判断是否有更多数据
	
	/**
	 * Main-thread dispatcher for the worker runnables. Every message first stops the XListView
	 * refresh spinner.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			listView.stopRefresh();
			// Message 0 redraws from the cache: types 0 and 1 use the grouped list, 3 and 4 the
			// flat list.
			if (msg.what == 0) {
				if(currentTypeTrack==0||currentTypeTrack==1){//拼货跟踪
					notifyListView1();
				}else{//第三方跟踪
					notifyListView();
				}
				if(nodata_tag&&list_state==3){
					Toast.makeText(GoodsTrack1Activity.this, "无更多数据", 2000).show();
				}else{
					nodata_tag=false;
				}
				// The tag records which view the flat list now shows. The notify methods compare
				// it with currentTypeTrack to decide whether to reuse or replace the adapter, and
				// the loader compares it to decide whether to clear `list`.
				listView.setTag(currentTypeTrack);
			}else if(msg.what == 1){
				// Message 1 runs initView again, which adds listeners and registers the receiver
				// once more.
				initView();
			}else if(msg.what==2){
				// Message 2 is the shared success dialog for every action; closing it starts a
				// reload with the current list_state.
				MessageBox.promptDialog("恭喜您，操作成功~！", GoodsTrack1Activity.this,new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((Dialog)v.getTag()).dismiss();
						new Thread(runnableTrackList).start();
					}
				});
			}else if(msg.what==3){
				// Message 3 closes the footer and header of the flat list and the pull-to-refresh
				// of the grouped list.
				listView.stopLoadMore();//收缩加载更多控件
				listView.stopRefresh();//收缩刷新控件
				expandableListView.onRefreshComplete();
			}else if(msg.what==4){
				Toast.makeText(GoodsTrack1Activity.this, "刷新", 1000).show();
			}
			super.handleMessage(msg);
		};
	};
	
	/**
	 * Accepts the track in trackid for driverid. On success it refetches the driver list, reports
	 * success, sets hastrack to "1" and tells the map receiver to enter state 3.
	 */
	private Runnable runnableAccept = new Runnable() {
		public void run() {
			if(NetworkCheck.IsHaveInternet(GoodsTrack1Activity.this)) {
				PROGRESSMSG = "正在接受跟踪，请稍等...";
				handler_qingfeng.sendEmptyMessage(PROGRESSSTART_HANDLER);
				String jsonStr = TrackServlet.actionAccept(trackid,driverid);
				boolean accept=false;
				if(checkResponse(jsonStr)) {
					accept=true;
					// The page is derived from the current row count; for example, 25 rows gives
					// 25/20+1 = 2.
					jsonStr = TrackServlet.actionTrackList4Driver(status==1?"":"3", searchItem, list.size()/20+1);
					if(checkResponse(jsonStr)){
						Type listType = new TypeToken<ArrayList<TrackGoodInfo>>(){}.getType();
						Gson gson = new Gson();
						ArrayList<TrackGoodInfo> objectarray = null;
						try {
							objectarray = gson.fromJson(jsonStr, listType);
						} catch (Exception e) {
							e.printStackTrace();
						}
						// The swap is posted to the same handler before message 0 is sent, so it
						// runs first and message 0 sees the swapped list.
						final ArrayList<TrackGoodInfo> fresh = objectarray;
						handler.post(new Runnable() {//适配器在主线程读列表，列表也只在主线程改
							public void run() {
								list.clear();
								if(fresh != null && fresh.size()>0){
									list.addAll(fresh);
								}
							}
						});
						// Message 0 then calls getListData1, which reloads `list` from the
						// database cache.
						handler.sendEmptyMessage(0);
					}
				}
				// The progress dialog closes before the success dialog opens.
				handler_qingfeng.sendEmptyMessage(PROGRESSEND_HANDLER);
				if(accept){
					handler.sendEmptyMessage(2);
					//任务监听 更新地图
					handler.sendEmptyMessage(558967);
					// Marks a running track so the next initData sends state 3 to the map
					// receiver.
					MapApplication.hastrack = "1";
					Intent myIntent = new Intent();
					myIntent.putExtra("STATE_MAP", 3);
					myIntent.setAction("com.calrefen.pinhuo.service.MapReceiver");
					myIntent.setPackage(getPackageName());
					sendBroadcast(myIntent);
				}
				
			}
		}
	};
	
	
	/**
	 * Refuses the track in trackid for driverid, then refetches the driver list the same way
	 * runnableAccept does, without touching the map state.
	 */
	private Runnable runnableRefuse= new Runnable() {
		@Override
		public void run() {
			if(NetworkCheck.IsHaveInternet(GoodsTrack1Activity.this)) {
				PROGRESSMSG = "正在拒绝跟踪，请稍等...";
				handler_qingfeng.sendEmptyMessage(PROGRESSSTART_HANDLER);
				String jsonStr = TrackServlet.actionRefuse(trackid,driverid);
				boolean accept=false;
				if(checkResponse(jsonStr)) {
					accept=true;
					jsonStr = TrackServlet.actionTrackList4Driver(status==1?"":"3", searchItem, list.size()/20+1);
					if(checkResponse(jsonStr)){
						Type listType = new TypeToken<ArrayList<TrackGoodInfo>>(){}.getType();
						Gson gson = new Gson();
						ArrayList<TrackGoodInfo> objectarray = null;
						try {
							objectarray = gson.fromJson(jsonStr, listType);
						} catch (Exception e) {
							e.printStackTrace();
						}
						final ArrayList<TrackGoodInfo> fresh = objectarray;
						handler.post(new Runnable() {//适配器在主线程读列表，列表也只在主线程改
							public void run() {
								list.clear();
								if(fresh != null && fresh.size()>0){
									list.addAll(fresh);
								}
							}
						});
						handler.sendEmptyMessage(0);
					}
				}
				if(accept){
					handler.sendEmptyMessage(2);
				}
				handler_qingfeng.sendEmptyMessage(PROGRESSEND_HANDLER);
				
			}
		}
	};
	
	/**
	 * Re-initiates the track of the selected group, then reloads page 1 of the owner list.
	 */
	private Runnable runnableFaQi= new Runnable() {
		@Override
		public void run() {
			if(NetworkCheck.IsHaveInternet(GoodsTrack1Activity.this)) {
				PROGRESSMSG = "正在重新发起跟踪，请稍等...";
				handler_qingfeng.sendEmptyMessage(PROGRESSSTART_HANDLER);
				// mGroupposition must be a valid index into `list` when the broadcast arrives.
				String jsonStr = TrackServlet.actionTrackRansmission(list.get(mGroupposition).getTrackid());
				boolean accept=false;
				if(checkResponse(jsonStr)) {
					accept=true;
					// The refetch always asks for page 1, whatever load-more has already added.
					jsonStr = TrackServlet.actionTrackList(status==1?"":"2", searchItem, 1);
					if(checkResponse(jsonStr)){
						Type listType = new TypeToken<ArrayList<TrackGoodInfo>>(){}.getType();
						Gson gson = new Gson();
						ArrayList<TrackGoodInfo> objectarray = null;
						try {
							objectarray = gson.fromJson(jsonStr, listType);
						} catch (Exception e) {
							e.printStackTrace();
						}
						list.clear();
						if(objectarray != null && objectarray.size()>0){
							list.addAll(objectarray);
						}
						handler.sendEmptyMessage(0);
					}
				}
				if(accept){
					handler.sendEmptyMessage(2);
				}
				handler_qingfeng.sendEmptyMessage(PROGRESSEND_HANDLER);
				
			}
		}
	};
	
	/**
	 * Asks to end the track in trackid for driverid, then refetches the driver list like
	 * runnableAccept.
	 */
	private Runnable runnableApply4Ending= new Runnable() {
		@Override
		public void run() {
			if(NetworkCheck.IsHaveInternet(GoodsTrack1Activity.this)) {
				PROGRESSMSG = "正在申请结束跟踪，请稍等...";
				handler_qingfeng.sendEmptyMessage(PROGRESSSTART_HANDLER);
				String jsonStr = TrackServlet.actionApply4Ending(trackid,driverid);
				boolean accept=false;
				// A "-999" reply sets nodata_tag, which keeps pull-up loading off in the flat
				// list.
				if (jsonStr.equals("-999")) { //没有数据
					nodata_tag = true;
				}
				if(checkResponse(jsonStr)) {
					accept=true;
					jsonStr = TrackServlet.actionTrackList4Driver(status==1?"":"3", searchItem, list.size()/20+1);
					if(checkResponse(jsonStr)){
						Type listType = new TypeToken<ArrayList<TrackGoodInfo>>(){}.getType();
						Gson gson = new Gson();
						ArrayList<TrackGoodInfo> objectarray = null;
						try {
							objectarray = gson.fromJson(jsonStr, listType);
						} catch (Exception e) {
							e.printStackTrace();
						}
						final ArrayList<TrackGoodInfo> fresh = objectarray;
						handler.post(new Runnable() {//适配器在主线程读列表，列表也只在主线程改
							public void run() {
								list.clear();
								if(fresh != null && fresh.size()>0){
									list.addAll(fresh);
								}
							}
						});
						handler.sendEmptyMessage(0);
					}
				}
				if(accept){
					handler.sendEmptyMessage(2);
				}
				handler_qingfeng.sendEmptyMessage(PROGRESSEND_HANDLER);
			}
		}
	};
	
	/**
	 * 判断是否需要先修改姓名或公司
	 */
	private Runnable runnableWhetherUpdateName =new Runnable() {
		// Asks the server whether the user must set a name or company before creating a track,
		// then opens the matching screen.
		@Override
		public void run() {
			if (NetworkCheck.IsHaveInternet(GoodsTrack1Activity.this)) {
				PROGRESSMSG = "正在发起跟踪，请稍等...";
				handler_qingfeng.sendEmptyMessage(PROGRESSSTART_HANDLER);
				String jsonStr = UserServlet.actionWhetherUpdateName();
				boolean iswhether=true;
				if(checkResponse(jsonStr)) {
					try {
						JSONObject jsonObject = new JSONObject(jsonStr);
						// "1" routes to UpdateNameOrCompanyActivity. "0", or any other value,
						// keeps the default and opens CreateGoodsTrackActivity. A missing key
						// throws JSONException, so no screen opens.
						String isWhether = jsonObject.getString("isWhether");
						if(isWhether.equals("1")){
							//需要先修改姓名或公司
							iswhether=false;
						}else if(isWhether.equals("0")){
							//直接发起跟踪
							iswhether=true;
						}
						handler_qingfeng.sendEmptyMessage(PROGRESSEND_HANDLER);
						Intent i = new Intent();
						if (iswhether) {
							i.setClass(GoodsTrack1Activity.this, CreateGoodsTrackActivity.class);
						} else {
							i.setClass(GoodsTrack1Activity.this, UpdateNameOrCompanyActivity.class);
						}
						startActivity(i);
						// The early return skips the second PROGRESSEND_HANDLER below, which is
						// reached only when no screen was opened.
						return;
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				handler_qingfeng.sendEmptyMessage(PROGRESSEND_HANDLER);
			}
			
		}
	};
	
	/**
	 * Ending a track first uploads every cached location point, oldest first, and then ends the
	 * selected track numbers.
	 */
	private Runnable runnableEnd = new Runnable() {
		public void run() {
			if(NetworkCheck.IsHaveInternet(GoodsTrack1Activity.this)) {
				// This local list hides the field of the same name; the displayed rows are not
				// touched here.
				List<LocationInfo> list = null;
				try {
					// julianday is an SQLite function, so the points are ordered by their time
					// string read as a date.
					list = MapApplication.db.findAll(Selector.from(LocationInfo.class).orderBy("julianday(time)"));
				} catch (DbException e1) {
					e1.printStackTrace();
				}
				PROGRESSMSG = "正在结束跟踪，请稍等...";
				
				handler_qingfeng.sendEmptyMessage(PROGRESSSTART_HANDLER);
				if(list!=null){
					List<LocationInfo_> list_=new ArrayList<LocationInfo_>();
					for(LocationInfo locationInfo:list){
						LocationInfo_ locationInfo1=new LocationInfo_();
						locationInfo1.setAddress(locationInfo.getAddr());
						locationInfo1.setCreateTime(locationInfo.getTime());
						// Coordinates are sent as strings built by concatenation; the address and
						// time are copied as they are.
						locationInfo1.setLatitude(locationInfo.getLatitude()+"");
						locationInfo1.setLongitude(locationInfo.getLontitude()+"");
						list_.add(locationInfo1);
					}
					String response = TrackServlet.actionUploadLocation(new Gson().toJson(list_));
					MapService.StateInfo stateinfo= JsonUtils.jsonObject(MapService.StateInfo.class, response);
					if(stateinfo!=null){
						if(stateinfo.getIsContinue()!=null){
							//保留最后一个定位点，删除其余已上传的
							try {
								// After an upload the server answers, all points but the newest
								// are deleted; for example, 5 points leaves 1. A single point is
								// always kept.
								if(list!=null&&list.size()>1){
									list.remove(list.size()-1);
									MapApplication.db.deleteAll(list);
								}
							} catch (DbException e) {}
							
							// hastrack changes only for "0" or "1"; any other isContinue value
							// leaves it as it was.
							if(stateinfo.getIsContinue().equals("0")||stateinfo.getIsContinue().equals("1")){
								MapApplication.hastrack=stateinfo.getIsContinue();
							}
						}
					}
					
				}
				
				// toEnd splits trackNOs, so getTrackNOs must have run for the current selection
				// before this thread started.
				String jsonstr = TrackServlet.actionEnd(toEnd());
				handler_qingfeng.sendEmptyMessage(PROGRESSEND_HANDLER);
				if(checkResponse(jsonstr)) {
					handler.sendEmptyMessage(2);
				}
			}else {
				handler_qingfeng.sendEmptyMessage(NONETWORK_HANDLER);
			}
		}
	};
	
	/**
	 * 货主列表
	 */
	private Runnable runnableGetCargoOwnes = new Runnable() {
		// Replaces this user's cached cargo-owner list with the server copy. It runs in the
		// background while the create-track screen opens.
		@Override
		public void run() {
			if(NetworkCheck.IsHaveInternet(GoodsTrack1Activity.this)) {
				String jsonstr = TrackServlet.actionGetCargoOwners();
				if(checkResponse(jsonstr)){
					Type listType = new TypeToken<List<CargoOwnesInfo>>(){}.getType();
					Gson gson = new Gson();
					List<CargoOwnesInfo> objectarray = null;
					try {
						objectarray = gson.fromJson(jsonstr, listType);
					} catch (Exception e) {}
					try {
						// Old rows are deleted even if parsing fails, which leaves the cache empty
						// in that case.
						MapApplication.db.delete(CargoOwnesInfo.class,WhereBuilder.b("userid", "=", MapApplication.userinfo.getUserid()));
					} catch (DbException e) {
						e.printStackTrace();
					}
					if(objectarray!=null){
						for(CargoOwnesInfo cargoownesinfo:objectarray){
							cargoownesinfo.setUserid(MapApplication.userinfo.getUserid());
							try {
								MapApplication.db.saveOrUpdate(cargoownesinfo);
							} catch (DbException e) {}
						}
					}
				}
			}
		}
	};
	
	/**
	 * Submits the selected track numbers as a transport request built by toTransport.
	 */
	private Runnable runnableTransport = new Runnable() {
		@Override
		public void run() {
			if(NetworkCheck.IsHaveInternet(GoodsTrack1Activity.this)) {
				PROGRESSMSG = "正在进行待转运，请稍等...";
				handler_qingfeng.sendEmptyMessage(PROGRESSSTART_HANDLER);
				System.out.println(new Gson().toJson(toTransport()));
				// toTransport reads trackid and trackNOs, so both must already be set for the
				// selected group.
				String jsonstr = TrackServlet.actionTransport(new Gson().toJson(toTransport()));
				handler_qingfeng.sendEmptyMessage(PROGRESSEND_HANDLER);
				if(checkResponse(jsonstr)){
					handler.sendEmptyMessage(2);
				}
			}else {
				handler_qingfeng.sendEmptyMessage(NONETWORK_HANDLER);
			}
			
		}
	};
	
	/**
	 * Dispatches every button by view id or identity. Popup-entry clicks switch the view and start
	 * a first load; action-bar clicks validate the current selection first.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		if(v.getId() == R.id.backBtn) {
			finish();
		}else if(v.getId() == R.id.btnCreateTrack) {
			//发起跟踪，没有姓名时先判断是否需要修改姓名
			new Thread(runnableGetCargoOwnes).start();
			// A user with no name on record first checks with the server whether name or company
			// must be filled in; otherwise the create screen opens directly.
			if (MapApplication.userinfo.getName() == null || MapApplication.userinfo.getName().equals("")) {
				new Thread(runnableWhetherUpdateName).start();
			}else{
				Intent intent = new Intent(GoodsTrack1Activity.this,CreateGoodsTrackActivity.class);
				startActivity(intent);
			}
		}else if(v.getId() == R.id.topTypeLayout) {
			// The type label toggles the popup; each showTypeGoodsTrack call builds a new popup.
			if(selectPopupWindow != null && selectPopupWindow.isShowing()) {
				selectPopupWindow.dismiss();
			}else{
				showTypeGoodsTrack(topLayout);
			}
		}else if(v.getId() == R.id.track1) {
			// The popup entries track1..track4 map to types 0, 1, 3 and 4, with status 1, 2, 1 and
			// 3.
			currentTypeTrack=0;
			typeTv.setText("我的货物跟踪");
			if(track1!=null){
				track1.setBackgroundColor(Color.parseColor("#EFEFEF"));
				track2.setBackgroundColor(Color.parseColor("#ffffff"));
			}
			findViewById(R.id.bottomLayout).setVisibility(View.GONE);
			// The popup exists here, because these entries can only be clicked from inside it.
			selectPopupWindow.dismiss();
			status = 1;
			list_state = 1;
			new Thread(runnableTrackList).start();
		}else if(v.getId() == R.id.track2) {
			typeTv.setText("历史货物跟踪");
			findViewById(R.id.bottomLayout).setVisibility(View.GONE);
			currentTypeTrack=1;
			if(track1!=null){
				track2.setBackgroundColor(Color.parseColor("#EFEFEF"));
				track1.setBackgroundColor(Color.parseColor("#ffffff"));
			}
			status=2;
			list_state = 1;
			new Thread(runnableTrackList).start();
			selectPopupWindow.dismiss();
		}else if(v.getId() == R.id.track3) {
			typeTv.setText("正在跟踪我的");
			findViewById(R.id.bottomLayout).setVisibility(View.GONE);
			currentTypeTrack=3;
			if(track1!=null){
				track2.setBackgroundColor(Color.parseColor("#EFEFEF"));
				track1.setBackgroundColor(Color.parseColor("#ffffff"));
			}
			status = 1;
			list_state = 1;
			new Thread(runnableTrackList).start();
			selectPopupWindow.dismiss();
		}else if(v.getId() == R.id.track4) {
			typeTv.setText("曾经跟踪我的");
			findViewById(R.id.bottomLayout).setVisibility(View.GONE);
			currentTypeTrack=4;
			if(track1!=null){
				track2.setBackgroundColor(Color.parseColor("#EFEFEF"));
				track1.setBackgroundColor(Color.parseColor("#ffffff"));
			}
			status=3;
			list_state = 1;
			new Thread(runnableTrackList).start();
			selectPopupWindow.dismiss();
		}else if(v.getId() == R.id.iv_jiantou) {
			// The arrow leaves selection mode and redraws the grouped list, which clears the
			// selection flag again.
			findViewById(R.id.bottomLayout).setVisibility(View.GONE);
			TrackExpandableList.select_tag = false;
			notifyListView1();
		}
		
		else if(v==tv_gongxiang||v==tv_yaoqing||v.getId()==R.id.view_gongxiang||v.getId()==R.id.view_yaoqing){//共享或邀请
			// Share and invite share one path; the clicked view's tag string tells
			// ShareOrInviteActivity which of the two was chosen.
			Intent i=new Intent(this, ShareOrInviteActivity.class);
			// The selection is passed through a static field on the target activity, not through
			// the intent.
			ShareOrInviteActivity.trackgoodinfo=getTrackGoodInfo();
			if (!(ShareOrInviteActivity.trackgoodinfo.getTrackItems() == null || ShareOrInviteActivity.trackgoodinfo == null || ShareOrInviteActivity.trackgoodinfo.getTrackItems().size() <= 0)) {
				if(validate2(ShareOrInviteActivity.trackgoodinfo)){//已拒绝的跟踪不能操作
					// Besides the checked items, the intent carries the group's role type and
					// track id; request code 12850 reloads the list on RESULT_OK.
					i.putExtra("type",v.getTag().toString());
					i.putExtra("type_", list.get(mGroupposition).getType());
					i.putExtra("trackid", list.get(mGroupposition).getTrackid());
					startActivityForResult(i, 12850);
				}
			}else{
				MessageBox.promptDialog("您还未进行任何选择~！", this);
			}
		}else if(v==tv_zhuanyun||v.getId()==R.id.view_zhuanyun){
			// Transfer runs validate1, validate2 and validate3 in that order, so the user sees
			// only the first failing prompt.
			TransportTrackActivity.trackgoodinfo=getTrackGoodInfo();
			if(!validate1(TransportTrackActivity.trackgoodinfo)){//未接受的跟踪不能转运
				return;
			}
			if(!validate2(TransportTrackActivity.trackgoodinfo)){//已拒绝的跟踪不能操作
				return;
			}
			if(!validate3(TransportTrackActivity.trackgoodinfo)){//没有地理位置不能转运
				return;
			}
			if (!(TransportTrackActivity.trackgoodinfo.getTrackItems() == null || TransportTrackActivity.trackgoodinfo == null || TransportTrackActivity.trackgoodinfo.getTrackItems().size() <= 0)) {
				// The dialog gives two choices. The first button opens TransportTrackActivity on
				// the selection; the second submits right away through runnableTransport, which
				// sends NowOrWait "1".
				MessageBox.promptTwoDialog("立即转运", "待转运", "是否立即转运？", GoodsTrack1Activity.this,
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if(CommonUtils.isFastDoubleClick()){
									return;
								}else{
									((Dialog)v.getTag()).dismiss();
									// CommonUtils.isFastDoubleClick ignores a quick repeat tap so
									// the screen is not opened twice.
									Intent i=new Intent(GoodsTrack1Activity.this, TransportTrackActivity.class);
									i.putExtra("type",tv_zhuanyun.getTag().toString());
									i.putExtra("type_", list.get(mGroupposition).getType());
									i.putExtra("trackid", list.get(mGroupposition).getTrackid());
									startActivityForResult(i, 12850);
								}
							}
						}, 
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if(CommonUtils.isFastDoubleClick()){
									return;
								}else{
									((Dialog)v.getTag()).dismiss();
									//转运请求
									TrackGoodInfo trackgoodinfo=getTrackGoodInfo();
									// trackNOs must be filled before the thread starts, because
									// toTransport reads it.
									getTrackNOs(trackgoodinfo);
									new Thread(runnableTransport).start();
								}
							}
						}
					);
			}else{
				MessageBox.promptDialog("您还未进行任何选择~！", this);
			}
		}else if(v==tv_jiesu||v.getId()==R.id.view_jiesu){
			// Ending needs at least one checked item.
			TrackGoodInfo trackgoodinfo=getTrackGoodInfo();
			getTrackNOs(trackgoodinfo);
			// Each track number is added with a trailing comma, so any selection gives a length of
			// at least 2 (for example "A,"), while an empty selection gives 0.
			if(trackNOs.length() > 1){
				MessageBox.promptTwoDialog("您确定要结束选择的跟单吗？", this,new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((Dialog)v.getTag()).dismiss();
						new Thread(runnableEnd).start();
					}
				});
			}else{
				MessageBox.promptDialog("请选择需要结束的跟单！", this);
			}
		}
	}

	/**
	 * Comma-terminated list of the selected track numbers, such as "T1,T2,". toEnd and toTransport
	 * strip the last comma before splitting.
	 */
	StringBuffer trackNOs;
	
	/**
	 * Rebuilds trackNOs from scratch, so a null argument or empty items leaves it empty rather
	 * than keeping the previous selection.
	 */
	public void getTrackNOs(TrackGoodInfo trackgoodinfo){
		trackNOs=new StringBuffer("");
		if(trackgoodinfo!=null){
			ArrayList<TrackGoodItem> trackitems = trackgoodinfo.getTrackItems();
			if (trackitems != null) {
				for (int i = 0; i < trackitems.size(); i++) {
					TrackGoodItem trackitem=trackitems.get(i);
					trackNOs.append(trackitem.getTrackNo()+",");
				}
			}
		}
	}
	
	/**
	 * Builds the selection from the checkboxes registered by the adapter: each checked box's tag
	 * is its TrackGoodItem. Track id and create time come from the group at mGroupposition, so
	 * `list` must not be empty.
	 */
	public TrackGoodInfo getTrackGoodInfo(){
		TrackGoodInfo trackgoodinfo_=new TrackGoodInfo();
		ArrayList<View> views=TrackExpandableList.views;
		ArrayList<TrackGoodItem> trackitems=new ArrayList<TrackGoodItem>();
		// Only boxes that are checked at call time count; the registry is cleared on every group
		// click.
		for (View view : views) {
			CheckBox checkBox=(CheckBox)view;
			if(checkBox.isChecked()){//选中了
				trackitems.add((TrackGoodItem)view.getTag());
			}
		}
		trackgoodinfo_.setTrackItems(trackitems);
		trackgoodinfo_.setTrackid(list.get(mGroupposition).getTrackid());
		trackgoodinfo_.setCreateTime(list.get(mGroupposition).getCreateTime());
		return trackgoodinfo_;
	}

	/**
	 * Inflates a new full-screen popup each call and rebinds track1..track4 to its views,
	 * highlighting the entry for the current type.
	 */
	public void showTypeGoodsTrack(View parent) {
		View selectTypeView = getLayoutInflater().inflate(R.layout.dialog_select_type_goods_track, null);
		track1 = (TextView) selectTypeView.findViewById(R.id.track1);
		track1.setOnClickListener(this);
		track2 = (TextView) selectTypeView.findViewById(R.id.track2);
		track2.setOnClickListener(this);
		track3 = (TextView) selectTypeView.findViewById(R.id.track3);
		track3.setOnClickListener(this);
		track4 = (TextView) selectTypeView.findViewById(R.id.track4);
		track4.setOnClickListener(this);
		if(currentTypeTrack==0){
			track1.setBackgroundColor(Color.parseColor("#EFEFEF"));
			track2.setBackgroundColor(Color.parseColor("#ffffff"));
			track3.setBackgroundColor(Color.parseColor("#ffffff"));
			track4.setBackgroundColor(Color.parseColor("#ffffff"));
		}else if(currentTypeTrack==1){
			track2.setBackgroundColor(Color.parseColor("#EFEFEF"));
			track1.setBackgroundColor(Color.parseColor("#ffffff"));
			track3.setBackgroundColor(Color.parseColor("#ffffff"));
			track4.setBackgroundColor(Color.parseColor("#ffffff"));
		}else if(currentTypeTrack==3){
			track3.setBackgroundColor(Color.parseColor("#EFEFEF"));
			track2.setBackgroundColor(Color.parseColor("#ffffff"));
			track1.setBackgroundColor(Color.parseColor("#ffffff"));
			track4.setBackgroundColor(Color.parseColor("#ffffff"));
		}else if(currentTypeTrack==4){
			track4.setBackgroundColor(Color.parseColor("#EFEFEF"));
			track2.setBackgroundColor(Color.parseColor("#ffffff"));
			track3.setBackgroundColor(Color.parseColor("#ffffff"));
			track1.setBackgroundColor(Color.parseColor("#ffffff"));
		}
		
		ImageView img = (ImageView) selectTypeView.findViewById(R.id.sanjiaoxing);
		int[] location = new int[2];
		topSjxImg.getLocationOnScreen(location);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Places the pointer image under topSjxImg. For example, screen x 300 with width 40 gives
		// a left margin of 280.
		params.setMargins(location[0]-topSjxImg.getWidth()/2, 0, 0, 0);
		img.setLayoutParams(params);
		// Alpha 180 of 255 lets the dimmed screen show through the popup background.
		selectTypeView.getBackground().setAlpha(180);
		selectPopupWindow = new PopupWindow(selectTypeView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, true);
		// A background drawable combined with setOutsideTouchable lets a tap outside the popup
		// close it.
		selectPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		selectPopupWindow.setOutsideTouchable(true);
		selectPopupWindow.showAsDropDown(parent, 0, 0);
		selectPopupWindow.update();
	}

	/**
	 * 按司机分组，统计车辆数
	 */
	public int getCarCount(ArrayList<TrackGoodItem> trackitems){
		// Counts distinct drivers among the items by grouping them by driver id. For example,
		// drivers A, A and B give 2. Every item needs a non-null driver.
		InviteTrackingInfo inviteTrackingInfo=new InviteTrackingInfo();
		ArrayList<InviteTrackingInfo.Car> invitecars=new ArrayList<InviteTrackingInfo.Car>();
		HashMap<String, ArrayList<InviteTrackingInfo.CarGo>> map=new HashMap<String, ArrayList<InviteTrackingInfo.CarGo>>();
		for (int i = 0; i < trackitems.size(); i++) {
			InviteTrackingInfo.CarGo invitecargo=inviteTrackingInfo.new CarGo();
			DriverInfo driver=trackitems.get(i).getDriver();
			String driverid=driver.getDriverid();
			ArrayList<InviteTrackingInfo.CarGo> invitecargos;
			// The first item for a driver starts a new list; later items with the same id are
			// added to it.
			if(map.get(driverid)==null){
				invitecargos=new ArrayList<InviteTrackingInfo.CarGo>();
			}else{
				invitecargos=map.get(driverid);
			}
			invitecargos.add(invitecargo);
			map.put(driverid, invitecargos);
		}
		for (Map.Entry<String, ArrayList<InviteTrackingInfo.CarGo>> entry : map.entrySet()) {
			InviteTrackingInfo.Car car=inviteTrackingInfo.new Car();
			String driverid=entry.getKey();
			ArrayList<InviteTrackingInfo.CarGo> cargos=entry.getValue();
			car.setCargos(cargos);
			car.setDriverid(driverid);
			invitecars.add(car);
		}
		// Only the number of groups is returned; the built Car objects are discarded.
		return invitecars.size();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Row clicks only print the position and id.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		System.out.println("------------"+arg2+"$$$$$$$$$$$$$$$$"+arg3);
	}
	
	/**
	 * Shows a dialog 80 percent of the screen width wide, with two buttons that both just close
	 * it.
	 */
	public void showStopDialog(){
		alertDialog=new Dialog(this, R.style.sc_FullScreenDialog);
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View stopView = inflater.inflate(R.layout.dialog_stop_track, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (MyApplication.screenW * 0.8),LinearLayout.LayoutParams.WRAP_CONTENT);
		alertDialog.addContentView(stopView, params);
		alertDialog.show();
		Button rb1=(Button)stopView.findViewById(R.id.rb1);
		Button rb2=(Button)stopView.findViewById(R.id.rb2);
		rb1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
		rb2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
	}
	
	/**
	 * XListView pull-down: reload as a refresh, replacing the cached rows.
	 */
	@Override
	public void onRefresh() {
		list_state=2;
		new Thread(runnableTrackList).start();//运行一个线程
	}

	/**
	 * XListView pull-up: load the next page and add it to the cache.
	 */
	@Override
	public void onLoadMore() {
		list_state=3;
		new Thread(runnableTrackList).start();
	}
	
	/**
	 * Each of the four request codes reloads the list on RESULT_OK, using whatever list_state was
	 * last set.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
 		if(requestCode==1654&&resultCode==RESULT_OK){
			new Thread(runnableTrackList).start();
		}else if(requestCode == 9251 && resultCode == RESULT_OK){
			new Thread(runnableTrackList).start();
		}else if(requestCode==12850&&resultCode==RESULT_OK){
			new Thread(runnableTrackList).start();
		}else if(requestCode==33330&&resultCode==RESULT_OK){
			new Thread(runnableTrackList).start();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	/**
	 * Turns "T1,T2," into ["T1","T2"]; returns null when nothing has been collected yet.
	 */
	public String[] toEnd(){
		return trackNOs!=null&&trackNOs.length()>=1?trackNOs.substring(0, trackNOs.length()-1).split(","):null;
	}
	
	/**
	 * 拼货跟踪数据
	 */
	public void getListData() {
		// Rebuilds groups and childs from `list`, skipping null items. Tracks that end up with no
		// items are removed from `list` afterwards, so list index n always matches group n.
		if (list!=null) {
			groups.clear();
			childs.clear();
			ArrayList<TrackGoodInfo> trackgoodinfolist=new ArrayList<TrackGoodInfo>();
			for (TrackGoodInfo trackgoodinfo : list) {
				List<TrackGoodItem> tempchilds = new ArrayList<TrackGoodItem>();
				if (trackgoodinfo != null) {
					ArrayList<TrackGoodItem> trackitems = trackgoodinfo.getTrackItems();
					if (trackitems != null) {
						for (int i = 0; i < trackitems.size(); i++) {
							if(trackitems.get(i)!=null){
								tempchilds.add(trackitems.get(i));
							}
						}
					}
				}
				// A group is created only for a track with at least one item; type_1 carries the
				// current view type to the adapter.
				if(tempchilds.size()>0){
					HashMap<String, String> map=new HashMap<String, String>();
					map.put("type", trackgoodinfo.getType());
					map.put("title", trackgoodinfo.getTitle());
					map.put("trackid", trackgoodinfo.getTrackid());
					map.put("type_1", currentTypeTrack+"");
					groups.add(map);
					childs.add(tempchilds);
				}else {
					trackgoodinfolist.add(trackgoodinfo);
				}
			}
			// Removal waits until the loop ends so the list is not changed while it is being
			// iterated.
			list.removeAll(trackgoodinfolist);
		}
	}
	
	/**
	 * Builds the transport request: the current trackid, a single TrackItem holding every selected
	 * number, and NowOrWait "1".
	 */
	public TransportInfo toTransport(){
		TransportInfo transportinfo=new TransportInfo();
		transportinfo.setTrackid(trackid);
		ArrayList<TransportInfo.TrackItem> trackitems=new ArrayList<TransportInfo.TrackItem>();
		TransportInfo.TrackItem trackitem=transportinfo.new TrackItem();
		// With no selection, trackNos is left unset on the item.
		if(trackNOs!=null&&trackNOs.length()>=1){
			trackitem.setTrackNos(trackNOs.substring(0, trackNOs.length()-1).split(","));
		}
		trackitems.add(trackitem);
		transportinfo.setTrackItems(trackitems);
		transportinfo.setNowOrWait("1");
		return transportinfo;
	}
	
	/**
	 * 从本地数据库读取跟踪列表
	 */
	private void getListData1() {
		// Rebuilds `list` entirely from the database cache for the current user and view, so the
		// screen shows what runnableTrackList last stored.
		list.clear();
		try {
			// Tracks come from the partition stamped with userid_ and status_; each one then gets
			// its items and drivers attached.
			ArrayList<TrackGoodInfo> trackGoodInfoss = (ArrayList<TrackGoodInfo>) MapApplication.db.findAll(TrackGoodInfo.class,WhereBuilder.b("userid_", "=", MapApplication.userinfo.getUserid()).and("status_", "=", currentTypeTrack));
			if (null != trackGoodInfoss) {
				for (int i = 0; i < trackGoodInfoss.size(); i++) {
					ArrayList<TrackGoodItem> trackItems = (ArrayList<TrackGoodItem>) MapApplication.db.findAll(TrackGoodItem.class,WhereBuilder.b("trackid", "=", trackGoodInfoss.get(i).getTrackid()));
					if (null != trackItems && trackItems.size() > 0) {
						for (int j = 0; j < trackItems.size(); j++) {
							
							if(trackItems.get(j)!=null){
								// Transports stored as a JSON string in transPorts_ are parsed
								// back; a parse error leaves the item without transports.
								if(trackItems.get(j).getTransPorts_()!=null&&!trackItems.get(j).getTransPorts_().equals("")){
									Type listType = new TypeToken<ArrayList<TrackGoodItem>>(){}.getType();
									Gson gson = new Gson();
									try {
										ArrayList<TrackGoodItem> objectarray = gson.fromJson(trackItems.get(j).getTransPorts_(), listType);
										if(objectarray!=null){
											trackItems.get(j).setTransPorts(objectarray);
										}
									} catch (Exception e) {}
								}
								// Operator, item driver and driver-initiated record are found by
								// the item's track number, and the first match of each is
								// attached.
								OperateInfo operateinfo = MapApplication.db.findFirst(Selector.from(OperateInfo.class).where("trackno", "=", trackItems.get(j).getTrackNo()));
								//司机的信息
								DriverInfo driver = MapApplication.db.findFirst(Selector.from(DriverInfo.class).where("trackno", "=", trackItems.get(j).getTrackNo()));
								//司机发起的跟踪
								TrackDriver trackdriver = MapApplication.db.findFirst(Selector.from(TrackDriver.class).where("trackno", "=", trackItems.get(j).getTrackNo()));
								trackItems.get(j).setDriver(driver);
								trackItems.get(j).setTrackDriver(trackdriver);
								trackItems.get(j).setOperate(operateinfo);
							}
						}
						trackGoodInfoss.get(i).setTrackItems(trackItems);
					}
					// The track-level driver is found by trackid, matching how runnableTrackList
					// saved it.
					UserDriver user = MapApplication.db.findFirst(Selector.from(UserDriver.class).where("trackid", "=", trackGoodInfoss.get(i).getTrackid()));
					trackGoodInfoss.get(i).setDriver(user);
				}
				if(trackGoodInfoss!= null && trackGoodInfoss.size()>0){
					list.addAll(trackGoodInfoss);
				}
			}
		} catch (DbException e2) {
			e2.printStackTrace();
		}
	}
	
	/**
	 * Redraws the flat driver list from the cache and switches the empty-state image, visibility
	 * and adapter to match.
	 */
	private void notifyListView() {
		getListData1();
		// Pull-up loading stays on only with at least 15 rows and no end-of-data mark; for
		// example, 12 rows turns it off.
		if(list.size()<15||nodata_tag){
			listView.setPullLoadEnable(false);
		}else{
			listView.setPullLoadEnable(true);
		}
		if (currentTypeTrack == 3) {
			noDataImg.setImageResource(R.drawable.gray_logo3);
		} else {
			noDataImg.setImageResource(R.drawable.gray_logo4);
		}
		if (list == null || list.size() <= 0) {
			noDataLayout.setVisibility(View.VISIBLE);
			expandableListView.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
		}else{
			linear_search.setVisibility(View.VISIBLE);
			noDataLayout.setVisibility(View.GONE);
			expandableListView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		} 
		// The create button is hidden in the driver views and shown again by notifyListView1.
		findViewById(R.id.btnCreateTrack).setVisibility(View.INVISIBLE);
		Object tag=listView.getTag();
		// A matching tag means the list already shows this view, so the existing adapter is
		// refreshed. A missing or different tag creates a new adapter.
		if (!(tag == null || !tag.toString().equals(currentTypeTrack + ""))) {
			if (adapter == null) {
				adapter = new GoodsTrackAdapter();
				listView.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
		}else{
			adapter = new GoodsTrackAdapter();
			listView.setAdapter(adapter);
		}
		listView.setSelector(new ColorDrawable(Color.TRANSPARENT));//去除点击状态
	}
	
	
	/**
	 * Redraws the grouped owner list. It leaves selection mode, rebuilds groups from the cache and
	 * reopens the group that was open before.
	 */
	private void notifyListView1() {
		getListData1();
		if(currentTypeTrack==0){
			noDataImg.setImageResource(R.drawable.gray_logo1);
		}else{
			noDataImg.setImageResource(R.drawable.gray_logo2);
		}
		findViewById(R.id.btnCreateTrack).setVisibility(View.VISIBLE);
		TrackExpandableList.select_tag = false;
		// Must run after getListData1, because it derives groups from the freshly loaded `list`
		// and removes empty tracks from it.
		getListData();
		if (groups == null || groups.size() <= 0) {
			noDataLayout.setVisibility(View.VISIBLE);
			expandableListView.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
			
			findViewById(R.id.bottomLayout).setVisibility(View.GONE);
		}else{
			expandableListView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			noDataLayout.setVisibility(View.GONE);
			linear_search.setVisibility(View.VISIBLE);
		}
		// Reuses or replaces the grouped adapter with the same tag test as notifyListView.
		Object tag=listView.getTag();
		if (!(tag == null || !tag.toString().equals(currentTypeTrack + ""))) {
			if (expandableadapter == null) {
				expandableadapter = new TrackExpandableList(this, groups, childs, actualListView);
				actualListView.setAdapter(expandableadapter);
			} else {
				expandableadapter.notifyDataSetChanged();
			}
		}else{
			expandableadapter = new TrackExpandableList(this, groups, childs, actualListView);
			actualListView.setAdapter(expandableadapter);
		}
		// The previous group is reopened only if it still exists; for example, mGroupposition 2
		// with 2 groups opens nothing.
		if (groups.size()>mGroupposition) {
			actualListView.expandGroup(mGroupposition);
		}
	}

	/**
	 * Adapter for the flat driver-facing list. It reads `list` and the first item of each track to
	 * choose the row's text and buttons.
	 */
	public class GoodsTrackAdapter extends BaseAdapter {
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
			return position;
		}

		@Override
		public View getView(int position, View holderView, ViewGroup parent) {
			// Errors while binding are caught by the outer catch, which returns the row as bound
			// so far.
			try {
				ViewHolder holder = null;
				if (holderView == null) {
					holder = new ViewHolder();
					try {
						holderView = LayoutInflater.from(GoodsTrack1Activity.this).inflate(R.layout.item_goods_track2, null);
						holder.tv_fromname = (TextView) holderView.findViewById(R.id.tv_fromname);
						holder.tv_status1 = (TextView) holderView.findViewById(R.id.tv_status1);
						holder.tv_status2 = (TextView) holderView.findViewById(R.id.tv_status2);
						holder.iv_phone = (ImageView) holderView.findViewById(R.id.iv_phone);
						holder.tv_name = (TextView) holderView.findViewById(R.id.tv_name);
						holder.tv_state = (TextView) holderView.findViewById(R.id.tv_state);
						holder.iv_jian = (ImageView) holderView.findViewById(R.id.iv_jian);
						holderView.setTag(holder);
					} catch (Exception e) {return holderView;}
				} else {
					holder = (ViewHolder) holderView.getTag();
				}
				// An empty or null title is shown as the fixed "no title" text.
				if (list.get(position).getTitle() == null || list.get(position).getTitle().equals("")) {
					holder.tv_name.setText("无标题");
				} else {
					holder.tv_name.setText(list.get(position).getTitle());
				}
				if (holder.iv_phone != null) {
					// The phone icon's tag carries name and number for showCallDialog; a tap with
					// no tag shows a "no number" prompt.
					if (list.get(position).getDriver() != null && list.get(position).getDriver().getMobileNumber() != null) {
						Bundle b = new Bundle();
						b.putString("name", list.get(position).getDriver().getName());
						b.putString("phone", list.get(position).getDriver().getMobileNumber());
						holder.iv_phone.setTag(b);
					}
				}
				if (holder.iv_phone != null) {
					holder.iv_phone.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (CommonUtils.isFastDoubleClick()) {
								return;
							} else {
								if (v.getTag() == null) {
									MessageBox.promptDialog("对不起，未发现可拨打的电话！", GoodsTrack1Activity.this);
								} else {
									showCallDialog((Bundle) v.getTag());
								}
							}
						}
					});
				}

				// The notice line joins company name and operator name with a dash; for example,
				// "C" and "N" give "C-N". It is shown only when the first item has an operator.
				if (holder.tv_fromname != null) {
					if (list.get(position).getTrackItems().get(0).getOperate() != null) {
						String name = list.get(position).getTrackItems().get(0).getOperate().getName();
						String companyname = list.get(position).getTrackItems().get(0).getOperate().getCompanyName();
						String companyname_ = "";
						companyname_ = companyname;
						if (companyname == null) {
							companyname_ = "";
						}
						companyname = companyname_ + (name != null && !name.equals("") ? "-" + name : "");

						try {
							String createTime = new SimpleDateFormat("M月d日 HH:mm").format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(list.get(position).getCreateTime()));
							holder.tv_fromname.setText("小拼提示：" + createTime + companyname + "对您发起了货物跟踪！");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				// Tracks of type "3" overwrite the notice with a transfer message, joining company
				// and name without a dash.
				if (list.get(position).getType() != null && list.get(position).getType().equals("3")) {
					if (holder.tv_fromname != null) {
						if (list.get(position).getTrackItems().get(0).getOperate() != null) {
							String name = list.get(position).getTrackItems().get(0).getOperate().getName();
							String companyname = list.get(position).getTrackItems().get(0).getOperate().getCompanyName();
							String companyname_ = "";
							companyname_ = companyname;
							if (companyname == null) {
								companyname_ = "";
							}
							companyname = companyname_ + (name != null && !name.equals("") ? "" + name : "");
							try {
								String createTime = new SimpleDateFormat("M月d日 HH:mm").format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(list.get(position).getCreateTime()));
								holder.tv_fromname.setText("小拼提示：" + createTime + companyname + "转运给您！");
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}

				// Rows are recycled, so state text, row click, and button colour and background
				// are reset before the status branches set them.
				holder.tv_state.setText("");
				holderView.setOnClickListener(null);//复用的行不带上一行（已结束）的点击

				holder.tv_status1.setTextColor(Color.parseColor("#0163C4"));
				holder.tv_status1.setBackgroundResource(R.drawable.btn_tracklist_bg);

				// The iv_jian icon shows only in view 4; the refused, transferred and
				// pending-transfer branches hide it again.
				if (currentTypeTrack == 4) {
					holder.iv_jian.setVisibility(View.VISIBLE);
				} else {
					holder.iv_jian.setVisibility(View.INVISIBLE);
				}
				// The first item's status picks the row layout: 0 pending, 5 refused, 1 tracking,
				// 2 end requested, 3 transferred, 4 or 7 ended, 6 waiting for transfer. A null
				// status hides both buttons.
				if (holder.tv_status1 != null && list.get(position).getTrackItems().get(0).getStatus() != null) {
					if (list.get(position).getTrackItems().get(0).getStatus().equals("0")) {// 未处理
						holder.tv_status1.setText("拒绝");
						holder.tv_status2.setText("接受");
						holder.tv_status1.setVisibility(View.VISIBLE);
						holder.tv_status2.setVisibility(View.VISIBLE);
					}else{
						if(list.get(position).getTrackItems().get(0).getStatus().equals("5")){//已拒绝
							holder.tv_state.setText("已拒绝");
							holder.tv_status1.setVisibility(View.GONE);
							holder.tv_status2.setVisibility(View.GONE);
							holder.iv_jian.setVisibility(View.INVISIBLE);
						}else if(list.get(position).getTrackItems().get(0).getStatus().equals("1")){//跟踪中
							holder.tv_status1.setText("跟踪中（可申请结束）");
							holder.tv_status1.setVisibility(View.VISIBLE);
							holder.tv_status2.setVisibility(View.GONE);
						}else if(list.get(position).getTrackItems().get(0).getStatus().equals("2")){//跟踪中
							holder.tv_status1.setText("跟踪中（已申请结束）");
							holder.tv_status1.setVisibility(View.VISIBLE);
							holder.tv_status1.setTextColor(Color.parseColor("#C5C5C5"));
							holder.tv_status1.setBackgroundResource(R.drawable.btn_tracklist_bg1);
							holder.tv_status2.setVisibility(View.GONE);
						}else if(list.get(position).getTrackItems().get(0).getStatus().equals("3")){//已转运
							holder.tv_state.setText("已转运");
							holder.tv_status1.setVisibility(View.GONE);
							holder.tv_status2.setVisibility(View.GONE);
							holder.iv_jian.setVisibility(View.INVISIBLE);
						}else if(list.get(position).getTrackItems().get(0).getStatus().equals("4")||list.get(position).getTrackItems().get(0).getStatus().equals("7")){//已结束
							holder.tv_state.setText("已结束");
							holderView.setId(position);
							holderView.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent i = new Intent(GoodsTrack1Activity.this, GoodsTrackActivity.class);
									GoodsTrackActivity.trackgoodinfo = list.get(v.getId());
									startActivity(i);					
								}
							});
							holder.tv_status1.setVisibility(View.GONE);
							holder.tv_status2.setVisibility(View.GONE);
						}else if(list.get(position).getTrackItems().get(0).getStatus().equals("6")){//待转运
							holder.tv_status1.setText("待转运");
							holder.iv_jian.setVisibility(View.INVISIBLE);
							holder.tv_status1.setVisibility(View.VISIBLE);
							holder.tv_status1.setTextColor(Color.parseColor("#C5C5C5"));
							holder.tv_status1.setBackgroundResource(R.drawable.btn_tracklist_bg1);
							holder.tv_status2.setVisibility(View.GONE);
						}
					}
					// Button ids hold the row position so the listeners read the current row. The
					// right button acts only on pending rows (accept).
					holder.tv_status2.setId(position);
					holder.tv_status2.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The target is stored in trackid and driverid first, because the
							// runnables read only these fields.
							trackid=list.get(v.getId()).getTrackid();
							driverid=list.get(v.getId()).getTrackItems().get(0).getDriver().getDriverid();
							if (list.get(v.getId()).getTrackItems().get(0).getStatus().equals("0")) {
								MessageBox.promptTwoDialog("是否接受此跟踪", GoodsTrack1Activity.this,new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										try {((Dialog) v.getTag()).dismiss();} catch (Exception e) {}
										new Thread(runnableAccept).start();
									}
								});
							}
						}
					});
					// The left button means refuse when pending, apply-to-end when tracking, and
					// shows a receipt toast for ended rows in view 4.
					holder.tv_status1.setId(position);
					holder.tv_status1.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							trackid=list.get(v.getId()).getTrackid();
							driverid=list.get(v.getId()).getTrackItems().get(0).getDriver().getDriverid();
							if (list.get(v.getId()).getTrackItems().get(0).getStatus().equals("0")) {
								MessageBox.promptTwoDialog("是否拒绝该跟踪", GoodsTrack1Activity.this,new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										try {((Dialog)v.getTag()).dismiss();} catch (Exception e) {}
										new Thread(runnableRefuse).start();
									}
								});
							}else if(list.get(v.getId()).getTrackItems().get(0).getStatus().equals("5")){//已拒绝
								
							}else if(list.get(v.getId()).getTrackItems().get(0).getStatus().equals("1")){//跟踪中
								// The dialog message is the track title, or the fixed no-title
								// question when the title is empty.
								MessageBox.promptTwoDialog("申请结束", list.get(v.getId()).getTitle()!=null&&!list.get(v.getId()).getTitle().equals("")?list.get(v.getId()).getTitle():"无标题的正在跟踪中，您需要申请结束跟踪吗？",
										GoodsTrack1Activity.this,new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										try {((Dialog)v.getTag()).dismiss();} catch (Exception e) {}
										new Thread(runnableApply4Ending).start();
									}
								});
							}else if(list.get(v.getId()).getTrackItems().get(0).getStatus().equals("2")){//已申请结束
								
							}else if(list.get(v.getId()).getTrackItems().get(0).getStatus().equals("4")){//跟踪结束
								if (currentTypeTrack == 4) {
									Toast.makeText(GoodsTrack1Activity.this, "上传回单",2000).show();
								}
							}
						}
					});
				} else {
					if (holder.tv_status1 != null) {
						holder.tv_status1.setVisibility(View.GONE);
					}
					if (holder.tv_status2 != null) {
						holder.tv_status2.setVisibility(View.GONE);
					}
				}
			} catch (Exception e) {}
			// Always returns a view, even when binding threw part way through.
			return holderView;
		}

		/**
		 * Caches the row's child views so recycled rows skip findViewById.
		 */
		class ViewHolder {
			TextView tv_fromname;
			TextView tv_status1;
			TextView tv_status2;
			ImageView iv_phone;
			TextView tv_name;
			TextView tv_state;
			ImageView iv_jian;
		}
	}
	
	
	/**
	 * Unregisters the receiver registered in initView.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(faQiBroadCast);
	}

	/**
	 * Reacts only to the BROAD_FAQI action and re-initiates the track in the selected group on a
	 * worker thread.
	 */
	class FaQiBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(BROAD_FAQI.equals(intent.getAction())){
				//执行发起跟踪的方法
				new Thread(runnableFaQi).start();
			}
		}
	}
	
	/**
	 * Grouped-list pull-down: reload as a refresh.
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
		list_state=2;
		new Thread(runnableTrackList).start();//运行一个线程
	}

	/**
	 * Pull-up is cancelled while any group is open, because an open group must stay aligned with
	 * `list`; the footer is closed at once instead.
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
		boolean isGroupExpanded=false;
		for (int i = 0; i < expandableadapter.getGroupCount(); i++) {
			if (actualListView.isGroupExpanded(i)) {
				isGroupExpanded=true;
				expandableListView.onRefreshComplete();
				break;
			}
		}
		//有展开的分组时不加载更多
		if (!isGroupExpanded) {
			// With every group closed, the next page is loaded and added to the cache.
			list_state=3;
			new Thread(runnableTrackList).start();
		}
	}
	
}
