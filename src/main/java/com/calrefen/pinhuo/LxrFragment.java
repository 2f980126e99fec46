/*
 * Shows the signed-in user's contacts in a pull-to-refresh expandable list, grouped. The host
 * activity's button either publishes a cargo to the ticked contacts or opens a menu for adding
 * contacts. A background Runnable fetches the contact groups from FriendServlet, replaces this
 * user's cached HaoYouInfo2 and ContactInfo rows in MapApplication.db, then posts to handler. The
 * handler ends any refresh and calls notifyListView, which rebuilds list_group and list_child from
 * the database through getList and then binds or refreshes the adapter. Selection state lives in
 * HaoYouExpandableAdapter.mHashMap, keyed by group and child index, and getContactids turns it
 * into the id list that the publish request sends.
 */
package com.calrefen.pinhuo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.calrefen.pinhuo.adapter.HaoYouExpandableAdapter;
import com.calrefen.pinhuo.bean.tcph.AddCargoInfo;
import com.calrefen.pinhuo.bean.tcph.ContactInfo;
import com.calrefen.pinhuo.bean.tcph.ContactInfo.ContactInfoHistory;
import com.calrefen.pinhuo.bean.tcph.ContactInfo.ContactInfoTruck;
import com.calrefen.pinhuo.bean.tcph.ContactInfo.ContactInfoUser;
import com.calrefen.pinhuo.bean.tcph.GroupsInfo;
import com.calrefen.pinhuo.bean.tcph.HaoYouInfo2;
import com.calrefen.pinhuo.datamanage.MyApplication;
import com.calrefen.pinhuo.request.FriendServlet;
import com.calrefen.pinhuo.request.SameCityServlet;
import com.calrefen.pinhuo.utils.JsonUtils;
import com.calrefen.pinhuo.utils.MessageBox;
import com.calrefen.pinhuo.utils.NetworkCheck;
import com.calrefen.pinhuo.view.IosPopupWindow;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Set;

public class LxrFragment extends BaseFragment {
	private Context mContext;
	private HaoYouExpandableAdapter adapter;
	@ViewInject(R.id.elv_haoyou)
	private PullToRefreshExpandableListView listView;
	@ViewInject(R.id.et_searchEt)
	private EditText et_se;
	/**
	 * Static, so every instance shares it. getList empties and refills this list in place rather
	 * than replacing it, because the adapter keeps this same list object.
	 */
	public  static ArrayList<GroupsInfo>  list_group = new ArrayList<GroupsInfo>();
	/**
	 * One contact list per group, in the same order as list_group, so child indexes match those of
	 * the adapter and of mHashMap.
	 */
	private ArrayList<ArrayList<ContactInfo>>  list_child = new ArrayList<ArrayList<ContactInfo>>();
	private PopupWindow popupWindow;
	/**
	 * 0 makes the next fetch show the progress dialog; 1 marks a pull-to-refresh, which shows its
	 * own indicator instead. onStart resets it to 0.
	 */
	private int list_state = 0;
	/**
	 * The cargo to publish when the button reads 完成. It is serialized to JSON in runnableMakeTrack
	 * and cleared in onDestroy.
	 */
	public static AddCargoInfo addcargo = null;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public void onDestroy() {
		addcargo = null;
		super.onDestroy();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_lianxiren, null);
		ViewUtils.inject(this, v);
	
		// The host must be FghyActivity, whose button this fragment takes over.
		Button btn_fs = ((FghyActivity)getActivity()).btn_fs;
		// A qufen extra of 1 or 5 turns the button into a publish action for the ticked contacts;
		// any other value makes it open the add-contact menu.
		if(getActivity().getIntent().getStringExtra("qufen").equals("1")||getActivity().getIntent().getStringExtra("qufen").equals("5")){
			btn_fs.setText("完成");
			btn_fs.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(getContactids() == null || getContactids().equals("")){
						MessageBox.promptDialog("您尚未选择任何联系人！", getActivity());
					}else{
						// The count is the number of comma-separated ids, so "12,34,56" reports 3
						// friends.
						MessageBox.promptTwoDialog("确认发布", "您选择了"+getContactids().split(",").length+"个好友进行指定发布", getActivity(), new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								((Dialog) v.getTag()).dismiss();
								// The button's tag holds its dialog, which is closed before the
								// publish request starts on a worker thread.
								new Thread(runnableMakeTrack).start();
							}
						});
					}
				}
			});
		}else{
			btn_fs.setText("添加");
			btn_fs.setOnClickListener(new OnClickListener() {				
				@Override
				public void onClick(View v) {
					// The popup lists the two entries from getList1, and itemClickListener maps
					// their positions 0 and 1 to actions.
					popupWindow = new IosPopupWindow(getActivity(),itemClickListener,getList1());
					popupWindow.showAtLocation(((FghyActivity)getActivity()).parentview, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);		
			}
		});
		}
		// The list is first filled from the cached database rows, so content shows before the
		// network fetch started next replaces it.
		initView();
		initData();
		new Thread(runnable_getGroups).start();

		return v;
	}
	private ArrayList<String> getList1(){
		ArrayList<String> arrayList = new ArrayList<String>();
		arrayList.add("从手机通讯录添加");
		arrayList.add("手机添加");
		return arrayList;
	}

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Position 0 opens the system contact picker. Because it is started through the
			// activity, the picked contact goes to the host activity's onActivityResult, not to
			// this fragment's. Position 1 opens TjhyActivity.
			switch (position) {
			case 0: {
				popupWindow.dismiss();
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_PICK);
				intent.setData(ContactsContract.Contacts.CONTENT_URI);
				getActivity().startActivityForResult(intent, 0x6666);
			}
				break;
			case 1: {
				popupWindow.dismiss();
				Intent intent = new Intent(getActivity(),TjhyActivity.class);
				getActivity().startActivity(intent);
			}
				break;

			default:
				break;
			}
		}
	};
	/**
	 * Counts the true flags across every inner map of the two-level selection map; for
	 * {"0":{"0":true,"1":false},"1":{"0":true}} it returns 2.
	 */
	private int jiSuan(HashMap<String, HashMap<String, Boolean>> mHashMap) {
		Set<Entry<String, HashMap<String, Boolean>>> set = mHashMap.entrySet();
		Iterator<Entry<String, HashMap<String, Boolean>>> iterator = set.iterator();
		int i = 0 ;
		while (iterator.hasNext()) {
			Entry<String, HashMap<String, Boolean>> next = iterator.next();
			HashMap<String, Boolean> value = next.getValue();
			Set<Entry<String, Boolean>> set2 = value.entrySet();
			Iterator<Entry<String, Boolean>> iterator2 = set2.iterator();
			while (iterator2.hasNext()) {
				Entry<String, Boolean> nt = iterator2.next();
				if(nt.getValue()){
					i ++ ;
				}
			}
		}
		return i;
	}
	@Override
	public void onStart() {
		super.onStart();
		list_state = 0;
		
	}
	private void initData(){
		 notifyListView();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == Activity.RESULT_OK){
			// 0x777 is the request code used for both the contact-detail and the group-management
			// screens; a RESULT_OK from either starts a fresh fetch so that edits appear in the
			// list.
			if(requestCode == 0x777){
				new Thread(runnable_getGroups).start();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	public void initView(){
		listView.getRefreshableView().setOnChildClickListener(new OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				Intent intent = new Intent(mContext,HyzlActivity.class);
				// The chosen contact is handed to the detail screen through a static field before
				// that screen starts.
				HyzlActivity.contactInfo = list_child.get(groupPosition).get(childPosition);
				startActivityForResult(intent, 0x777);
				return true;
			}
		});
		listView.getRefreshableView().setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				boolean flag = false;
				int type = ExpandableListView.getPackedPositionType(id);
				// Only group rows get the popup and consume the long click; on child rows the
				// method returns false, leaving the event to default handling.
				if(type == ExpandableListView.PACKED_POSITION_TYPE_GROUP){
					final View v  = LayoutInflater.from(mContext).inflate(R.layout.item_image, null);
					// The popup is a quarter of the screen width wide and 11% of it tall; for a
					// screenW of 1080 that is 270 by 118 pixels.
					LayoutParams params = new LayoutParams(MyApplication.screenW/4, MyApplication.screenW*110/1000);
					v.setLayoutParams(params);
					popupWindow = new PopupWindow(v,LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
					popupWindow.setContentView(v);
					// An empty background is set so that the outside-touchable popup can be
					// dismissed by a tap outside it.
					popupWindow.setBackgroundDrawable(new BitmapDrawable());
					popupWindow.setOutsideTouchable(true);
					System.out.println("kuandu : "+ v.getWidth() +"             view.kuandu"+view.getWidth());
					// The x offset of screenW/2 − screenW/8 centers the quarter-width popup on the
					// screen (1080: 540 − 135 = 405, so its center lands at 540). The y offset
					// lifts it by about one and a half popup heights (1080: −178).
					popupWindow.showAsDropDown(parent.getChildAt(position), MyApplication.screenW/2-MyApplication.screenW/8, -(MyApplication.screenW*110*3/2000));
					v.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
								Intent intent = new Intent(mContext,FzglActivity.class);
								startActivityForResult(intent, 0x777);
								popupWindow.dismiss();
						}
					});
					flag = true;
				}
				return flag;
			}
		});
		listView.setOnRefreshListener(new OnRefreshListener<ExpandableListView>() {
			
			@Override
			public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
				// Marks this fetch as a pull-to-refresh so that no progress dialog covers the
				// list's own indicator.
				list_state = 1;
				new Thread(runnable_getGroups).start();
			}
		});
	}
	
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Runs on the thread that created the handler, ending the refresh animation and
			// reloading the list from the database.
			case 1:{
				listView.onRefreshComplete();
				notifyListView();
			}
				break;

			default:
				break;
			}
		};
	};
	private void notifyListView(){
		getList();
		// With no groups, pull-to-refresh is disabled, so an empty list can only be refilled by a
		// fetch started elsewhere, such as in onCreateView or after a 0x777 result.
		if(list_group == null || list_group.isEmpty()){
			 listView.setMode(Mode.DISABLED);
		}else{
			listView.setMode(Mode.PULL_DOWN_TO_REFRESH);
			listView.setEnabled(true);
		}
		// The adapter is built once over list_child and list_group; later calls only notify it,
		// which works because getList refills those same objects.
		if(adapter == null){
			adapter = new HaoYouExpandableAdapter(list_child, list_group, mContext, R.layout.item_haoyou, R.layout.item_haoyou_group);
			listView.getRefreshableView().setAdapter(adapter);
		}else{
			adapter.notifyDataSetChanged();
		}
	}
	Runnable runnable_getGroups = new Runnable() {
		
		@Override
		public void run() {
			if(NetworkCheck.IsHaveInternet(mContext)){
				String response ;
				// Only a fetch started with list_state 0 is wrapped in progress start and end
				// messages.
				if(list_state == 0){
					handler_qingfeng.sendEmptyMessage(PROGRESSSTART_HANDLER);
					response = FriendServlet.actionGetContacts();                
					handler_qingfeng.sendEmptyMessage(PROGRESSEND_HANDLER);
				}else{
					response = FriendServlet.actionGetContacts();
				}
				// Only a response that passes checkResponseNoDialog is parsed; otherwise the
				// cached rows stay as they are.
				if(checkResponseNoDialog(response)){
					Type listType = new TypeToken<ArrayList<HaoYouInfo2>>() {}.getType();
				    Gson gson = new Gson();
					try {
						ArrayList<HaoYouInfo2> objectarray = gson.fromJson(response, listType);
						// The user's cached groups and contacts are deleted only when the server
						// returns at least one group, so an empty or unparsable reply keeps the
						// old rows. Any exception during parsing or saving is swallowed.
						if(objectarray !=null &&objectarray.size()>0 ){
							if(objectarray !=null){
								MapApplication.db.delete(HaoYouInfo2.class, WhereBuilder.b("userid", "=", MapApplication.userinfo.getUserid()));
								MapApplication.db.delete(ContactInfo.class, WhereBuilder.b("userid", "=", MapApplication.userinfo.getUserid()));
							}
							for(HaoYouInfo2 haoyou: objectarray){
								// A group without contacts gets an empty list, so the loop below
								// runs without error and the group row itself is still saved.
								if(haoyou.getContacts() == null || haoyou.getContacts().size() == 0 ){
									haoyou.setContacts(new ArrayList<ContactInfo>());
								}
								for (ContactInfo info : haoyou.getContacts()) {
									Log.w("info", "用户名 : "+info.getName());
									Gson gson1 = new Gson();
									// The nested user, truck and history objects are stored as
									// JSON strings on the row, and getList parses them back. Each
									// contact is also tagged with its group id and the signed-in
									// user id, which are the columns getList queries by.
									info.setUserstr(gson1.toJson(info.getUser()));
									info.setTruckstr(gson1.toJson(info.getTruck()));
									info.setHistorystr(gson1.toJson(info.getHistorys(), new TypeToken<ArrayList<ContactInfoHistory>>(){}.getType()));		
									info.setGroupid(haoyou.getGroupid());
									info.setUserid(MapApplication.userinfo.getUserid());
									MapApplication.db.saveOrUpdate(info);
								}
								haoyou.setUserid(MapApplication.userinfo.getUserid());
								MapApplication.db.saveOrUpdate(haoyou);
							}
						}
					} catch (Exception e) {
					}
				}
			}else{
				handler_qingfeng.sendEmptyMessage(NONETWORK_HANDLER);
			}
			// Sent after every fetch, even a failed one, so a pull-to-refresh always ends and the
			// list reloads from whatever the database holds.
			handler.sendEmptyMessage(1);
		}
	};
	

	/**
	 * Rebuilds both lists for the signed-in user: one GroupsInfo per cached HaoYouInfo2 row and,
	 * at the same index, that group's contacts with user, truck and history restored from their
	 * stored JSON. Results are gathered in local lists and copied in at the end, so after a
	 * DbException the groups read so far are still copied in.
	 */
	private void getList(){
		if(list_child == null){
			list_child = new ArrayList<ArrayList<ContactInfo>>();
		}else{
			list_child.clear();
		}
		if(list_group == null){
			list_group = new ArrayList<GroupsInfo>();
		}else{
			list_group.clear();
		}
		ArrayList<GroupsInfo> group = new ArrayList<GroupsInfo>();
		ArrayList<ArrayList<ContactInfo>> child = new ArrayList<ArrayList<ContactInfo>>();
		try {
			ArrayList<HaoYouInfo2> haoYouInfo2s = (ArrayList<HaoYouInfo2>) MapApplication.db.findAll(HaoYouInfo2.class,WhereBuilder.b("userid", "=", MapApplication.userinfo.getUserid()));
			if(haoYouInfo2s!=null){
			for(HaoYouInfo2 haoyou :haoYouInfo2s){
				Log.i("haoyou", haoyou.toString());
				GroupsInfo info = new GroupsInfo();
				info.setName(haoyou.getName());
				info.setGroupId(haoyou.getGroupid());
				info.setCreateTime(haoyou.getCreateTime());
				group.add(info);// 添加联系人组信息
				ArrayList<ContactInfo> contactInfos = (ArrayList<ContactInfo>) MapApplication.db.findAll(ContactInfo.class, WhereBuilder.b("groupid", "=", haoyou.getGroupid()).and("userid", "=", MapApplication.userinfo.getUserid()));
				if(contactInfos!=null&&contactInfos.size()>0){
					for (int i = 0; i < contactInfos.size(); i++) {
						// An empty or null JSON string leaves the matching object as the database
						// loaded it, and a history string that fails to parse is ignored.
						if(contactInfos.get(i)!=null&&contactInfos.get(i).getUserstr()!=null&&!contactInfos.get(i).getUserstr().equals("")){
					 		ContactInfoUser contactInfoUser = JsonUtils.jsonObject(ContactInfoUser.class, contactInfos.get(i).getUserstr());
					 		contactInfos.get(i).setUser(contactInfoUser);
						} 						
						if(contactInfos.get(i)!=null&&contactInfos.get(i).getTruckstr()!=null&&!contactInfos.get(i).getTruckstr().equals("")){
							ContactInfoTruck contactInfoTruck = JsonUtils.jsonObject(ContactInfoTruck.class, contactInfos.get(i).getTruckstr());
							contactInfos.get(i).setTruck(contactInfoTruck);
						}
						if(contactInfos.get(i)!=null&&contactInfos.get(i).getHistorystr()!=null&&!contactInfos.get(i).getHistorystr().equals("")){					
							Type listType = new TypeToken<ArrayList<ContactInfoHistory>>() {}.getType();
						    Gson gson = new Gson();
							try {
								ArrayList<ContactInfoHistory> objectarray = gson.fromJson(contactInfos.get(i).getHistorystr(), listType);
								if(objectarray !=null){
									contactInfos.get(i).setHistorys(objectarray);
								}
							} catch (Exception e) {
							}
						}						
					}
			
					child.add(contactInfos);// 添加联系人信息
				}else{
					// 没有联系人的组也占一个位置，list_child 才与 list_group 对齐
					child.add(contactInfos!=null?contactInfos:new ArrayList<ContactInfo>());// 添加联系人信息
				
				}
			}			
			}
	

		} catch (DbException e) {
			e.printStackTrace();
		}
		
		if(group != null && !group.isEmpty()){
			list_group.addAll(group);
		}
		if(child != null && !child.isEmpty()){
			list_child.addAll(child);
		}

	}
	/**
	 * Walks list_child in order, using the group and child indexes as string keys into the
	 * adapter's selection map, and joins the ids of ticked contacts with commas. Ids 12 and 34
	 * give "12,34,", and the trailing comma is cut to leave "12,34"; with none ticked it returns
	 * an empty string.
	 */
	public  String getContactids(){
		HashMap<String,HashMap<String,Boolean>> mHashMap = HaoYouExpandableAdapter.mHashMap;
		StringBuffer contacts = new StringBuffer();
		int mgroup = 0;
		for(ArrayList<ContactInfo> grou:list_child){
			int mchild = 0;
			for(ContactInfo contactinfo:grou){
				 if(mHashMap.get(""+mgroup).get(""+mchild)!=null && mHashMap.get(""+mgroup).get(""+mchild)){//表示选中
					 contacts.append(contactinfo.getContactid()+","); 
				 }
				mchild++;
			}
			mgroup++;
		}
		return contacts.length()>1?contacts.substring(0, contacts.length()-1):"";
	}
	private Runnable runnableMakeTrack = new Runnable() {

		@Override
		public void run() {
			if (NetworkCheck.IsHaveInternet(getActivity())) {
				PROGRESSMSG="正在发起同城拼货，请稍等...";
				handler_qingfeng
						.sendEmptyMessage(PROGRESSSTART_HANDLER);
				// Sends addcargo as JSON with type "2" and the ticked ids. On success it clears
				// the other activities, opens WfbdxxActivity and finishes the host.
				String response = SameCityServlet.actionAddCargo("2",
						new Gson().toJson(addcargo), getContactids());
		
				handler_qingfeng
						.sendEmptyMessage(PROGRESSEND_HANDLER);
				if (checkResponse(response)) {
					MapApplication.clearallOutMainActivity();
					Intent  intent = new Intent(getActivity(), WfbdxxActivity.class);
					startActivity(intent);	
					getActivity().finish();
				}
			} else {
				handler_qingfeng.sendEmptyMessage(NONETWORK_HANDLER);
			}
		}
	};
	
}
