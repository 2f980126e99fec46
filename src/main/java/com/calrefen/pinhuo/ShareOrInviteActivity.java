/*
 * Lets the user pick phone contacts for the tracks held in trackgoodinfo, then invite those
 * contacts, share the tracks with them, or transport the tracks, depending on the "type" extra
 * ("1", "2" or "3"). onCreate reads the extras. getListData turns the track items into row maps in
 * listtrack and joins their track numbers into trackNOs. Contacts enter list from the device
 * contacts picker or from AddShareOrInviteActivity through onActivityResult, and jianCe checks
 * each one for duplicates. The next button runs validate and then one background runnable, which
 * builds its request with toInvite, toShare or toTransport and reports back through handler
 * messages.
 */
package com.calrefen.pinhuo;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.calrefen.pinhuo.bean.DriverInfo;
import com.calrefen.pinhuo.bean.InviteTrackingInfo;
import com.calrefen.pinhuo.bean.ShareInfo;
import com.calrefen.pinhuo.bean.TrackGoodInfo;
import com.calrefen.pinhuo.bean.TrackGoodItem;
import com.calrefen.pinhuo.bean.TrackInfo;
import com.calrefen.pinhuo.bean.TransportInfo;
import com.calrefen.pinhuo.request.TrackServlet;
import com.calrefen.pinhuo.utils.CommonUtils;
import com.calrefen.pinhuo.utils.MessageBox;
import com.calrefen.pinhuo.utils.NetworkCheck;
import com.calrefen.pinhuo.utils.StringUtil;
import com.calrefen.pinhuo.view.IosPopupWindow;
import com.calrefen.pinhuo.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareOrInviteActivity extends BaseActivity {
	XListView listView;
	ShareOrInviteActivity.GoodsTrackAdapter adapter;
	TextView typeTv,track1,track2;
	@ViewInject(R.id.tv_from) public TextView tv_from;
	@ViewInject(R.id.noDataLayout) LinearLayout noDataLayout;
	@ViewInject(R.id.noDataImg) ImageView noDataImg;
	@ViewInject(R.id.noDataMsg) ImageView noDataMsg;
	@ViewInject(R.id.nextBtn) public Button nextBtn;
	@ViewInject(R.id.tv_count) public TextView tv_count;
	@ViewInject(R.id.linear_scan) public LinearLayout linear_scan;
	/**
	 * Set by the screen that opens this one, before it starts; all track rows and the request
	 * payloads are read from it, and onDestroy clears it. A recreated screen takes it back from
	 * its saved state.
	 */
	public  static TrackGoodInfo trackgoodinfo = null;
	/**
	 * Chosen contacts, each a map with "name" and "phone" strings. It backs the adapter and
	 * supplies the contacts for toInvite and toShare.
	 */
	List<Map<String, Object>> list = new ArrayList<Map<String,Object>>();
	/**
	 * One map per non-null track item, built by getListData: "gdh" is the track number; "ydh"/"hz"
	 * hold either the freight number and cargo owner or, when both are missing, the plate number
	 * and driver name; "state" is "1" or "2" to tell which.
	 */
	List<Map<String, Object>> listtrack = new ArrayList<Map<String,Object>>();
	/**
	 * Cell numbers found on the last picked device contact. onActivityResult clears and refills
	 * it, and the multi-number popup indexes into it by position.
	 */
	List<Map<String, Object>> list_ = new ArrayList<Map<String,Object>>();
	public String type = "";
	/**
	 * Filled from the "driverids" result extra. toTransport parses each entry as an Integer.
	 */
	ArrayList<String> driveridlist = new ArrayList<String>();
	String trackid = "";
	/**
	 * Track numbers joined by getListData with a comma after each one, e.g. "A1,B2,". toShare and
	 * toTransport cut the last comma and split it back into an array.
	 */
	StringBuffer trackNOs;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onDestroy clears the static field, so a recreated screen restores it from the JSON
		// written in onSaveInstanceState before any view reads it.
		if (savedInstanceState != null)
			trackgoodinfo = new Gson().fromJson(savedInstanceState.getString("trackgoodinfo"), TrackGoodInfo.class);
		setContentView(R.layout.a_shareorinvite);
		ViewUtils.inject(this);
		// initView and initData call equals on type, so the "type" extra must be present.
		type = getIntent().getStringExtra("type");
		trackid = getIntent().getStringExtra("trackid");
		initView();
		initData();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("trackgoodinfo", new Gson().toJson(trackgoodinfo));
	}

	@Override
	protected void onDestroy() {
		// Clears the shared static so a later screen does not see these tracks. Recreation has
		// already saved it into the bundle by this point.
		trackgoodinfo = null;
		super.onDestroy();
	}

	private Button btnCreateTrack;
	private void initView() {
		
		btnCreateTrack = (Button) findViewById(R.id.btnCreateTrack);
		
		findViewById(R.id.backBtn).setOnClickListener(this);
		findViewById(R.id.btnCreateTrack).setOnClickListener(this);
		findViewById(R.id.nextBtn).setOnClickListener(this);
		linear_scan.setOnClickListener(this);
		
		listView = (XListView)findViewById(R.id.goodsTrackListView);
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);
		
		typeTv = (TextView) findViewById(R.id.typeTv);
		// The empty-state image depends only on whether type is "1"; types "2" and "3" use the
		// same image.
		if(type.equals("1")){
			noDataImg.setImageResource(R.drawable.gray_logo6);
		}else{
			noDataImg.setImageResource(R.drawable.gray_logo7);
		}
		
	}
	
	
	private void initData() {
		if (type.equals("1")) {
			typeTv.setText("邀请");
			tv_from.setText("邀请：");
		} else if (type.equals("2")) {
			typeTv.setText("共享");
			tv_from.setText("共享给：");
		}else if(type.equals("3")){
			typeTv.setText("转运");
			tv_from.setText("转运给：");
		}
		
		// Must run before the count text so listtrack holds the current items, e.g. three items
		// give "您已选择了3票货物跟踪".
		getListData();
		if (listtrack!=null) {
			tv_count.setText("您已选择了"+listtrack.size()+"票货物跟踪");
		}
		
		
		
		// On first open list is empty, so this shows the empty layout and creates the adapter.
		notifyListView();
	}
	
	/**
	 * trackNOs is reset on every call, but listtrack is cleared only when an item list exists.
	 * With a null trackgoodinfo, trackNOs stays "" and the later requests carry no track numbers.
	 */
	public void getListData(){
		trackNOs = new StringBuffer("");
		if (trackgoodinfo != null) {
			ArrayList<TrackGoodItem> trackitems = trackgoodinfo.getTrackItems();
			if (trackitems!=null) {
				listtrack.clear();
				for(int i=0;i<trackitems.size();i++){
					if(trackitems.get(i)!=null){
						Map<String, Object> map = new HashMap<String, Object>();
						if(trackitems.get(i).getTrackNo()!=null){
							map.put("gdh", trackitems.get(i).getTrackNo());
						}
						if(trackitems.get(i).getFreightNumber()!=null){
							map.put("ydh", trackitems.get(i).getFreightNumber());
						}
						if(trackitems.get(i).getCargoOwner()!=null){
							map.put("hz", trackitems.get(i).getCargoOwner());
						}
						// An item with neither a freight number nor a cargo owner is shown by its
						// driver instead: ydh null and hz "" give ydh = plate number, hz = driver
						// name, state "2". getDriver() must be non-null in that case.
						if((map.get("ydh")==null||map.get("ydh").equals(""))&&(map.get("hz")==null||map.get("hz").equals(""))){
							map.put("ydh", trackitems.get(i).getDriver().getPlateNumber());
							map.put("hz", trackitems.get(i).getDriver().getName());
							map.put("state", "2");
						}else{
							map.put("state", "1");
						}
						listtrack.add(map);
						// Each track number gets a trailing comma, which toShare and toTransport
						// strip before splitting.
						trackNOs.append(trackitems.get(i).getTrackNo()+",");
					}
				}
			}
			
		}
	}
	/**
	 * 将跟踪号生成可滚动的列表视图
	 */
	public ScrollView getListScrollView(){
		// Builds a new scrollable column each time it is called, with one inflated row per
		// listtrack map, for the drop-down that showGenzong opens.
		ScrollView scrollView = new ScrollView(this);
		scrollView.setVerticalScrollBarEnabled(true);
		LinearLayout linearLayout = new LinearLayout(this);
		LinearLayout.LayoutParams prarms = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		linearLayout.setLayoutParams(prarms);
		// 设置元素排列为垂直排列
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		
		
		
		// Row text follows "state". For "1" a single line is used when only the freight number or
		// only the owner is set, both lines when both are set, and neither when both are empty.
		// For "2" the plate number and the driver are shown.
		for(int i=0;i<listtrack.size();i++){
			View view = LayoutInflater.from(this).inflate(R.layout.item_goods_track_success1, null);
			TextView gdhTv = (TextView) view.findViewById(R.id.gdhTv);
			TextView ydhTv = (TextView) view.findViewById(R.id.ydhTv);
			TextView hzTv = (TextView) view.findViewById(R.id.hzTv);
			
			Map<String, Object> map = listtrack.get(i);
			// "gdh" must be present because toString is called on it directly; "ydh" and "hz" fall
			// back to "" when absent.
			String gdhStr = map.get("gdh").toString();	String ydhStr = "";	try{ydhStr = map.get("ydh").toString();}catch(Exception e){}	String hzStr = "";	try{hzStr = map.get("hz").toString();}catch(Exception e){}
			gdhTv.setText("跟踪号："+gdhStr);
			 if(map.get("state").toString().equals("1")){		//未排车
				 if(!ydhStr.equals("")&&hzStr.equals("")){
					 ydhTv.setText("运单号："+ydhStr);
				 }else if(!hzStr.equals("")&&ydhStr.equals("")){
					 ydhTv.setText("货主："+hzStr);
				 }else if(!hzStr.equals("")&&!ydhStr.equals("")){
					 ydhTv.setText("运单号："+ydhStr);
					 hzTv.setText("货主："+hzStr);
				 }
			 }else{		//已排车
				 ydhTv.setText("车牌号："+ydhStr);
				 hzTv.setText("司机："+hzStr);
			 }
			 linearLayout.addView(view);
		}
		scrollView.addView(linearLayout);
		
		
		
		return scrollView;
	}
	
	private PopupWindow selectPopupWindow = null;
	public void showGenzong(View parent){		//点击生成的显示跟踪号
		// The popup width matches the anchor row. Focusable is true so the popup takes touches and
		// the back key.
		selectPopupWindow = new PopupWindow(getListScrollView(), parent.getWidth(),ViewGroup.LayoutParams.WRAP_CONTENT, true);

		// A background drawable together with setOutsideTouchable lets a touch outside the popup
		// dismiss it.
		selectPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.dialog_typecar_bg));
		selectPopupWindow.setOutsideTouchable(true);
		selectPopupWindow.showAsDropDown(parent, 0, -10);
	}
	
	/**
	 * Switches between the empty layout and the list by the size of list. It creates the adapter
	 * on the first call and refreshes it on later calls; every change to list is followed by a
	 * call here.
	 */
	private void notifyListView() {
		if (list != null && list.size() > 0) {
			noDataLayout.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		} else {
			noDataLayout.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}

		if (adapter == null) {
			adapter = new ShareOrInviteActivity.GoodsTrackAdapter();
			listView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}

		// A fully transparent selector removes the press highlight from rows.
		listView.setSelector(new ColorDrawable(0));
	}

	/**
	 * Reads list directly, so every change to list needs a notifyListView call before the rows
	 * update.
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(ShareOrInviteActivity.this).inflate(R.layout.item_shareorinvite, null);
				holder.tv_contact = (TextView)convertView.findViewById(R.id.tv_contact);
				holder.btn_delete = (Button)convertView.findViewById(R.id.btn_delete);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Map<String, Object> map = list.get(position);
			String phone = "";try{phone = map.get("phone").toString();}catch(Exception e){}
			String name = "";try{name = map.get("name").toString();}catch(Exception e){}
			// A row shows "name(phone)", or only the phone when the name is empty, as for picked
			// contacts with no display name.
			if(name.equals("")){
				holder.tv_contact.setText(phone);
			}else{
				holder.tv_contact.setText(name+"("+phone+")");
			}
			// The row position is stored as the button's view id, so the click listener knows
			// which entry to remove. Listeners are set on every bind, so recycled rows carry their
			// current positions.
			holder.btn_delete.setId(position);
			holder.btn_delete.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					list.remove(v.getId());
					notifyListView();
				}
				
			});
			// Uses the same position-in-id scheme. mPosition remembers the tapped row so that the
			// 1828 result edits that entry.
			holder.tv_contact.setId(position);
			holder.tv_contact.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					mPosition = v.getId();
					Intent i = new Intent(ShareOrInviteActivity.this,AddShareOrInviteActivity.class);
					Bundle b = new Bundle();
					// Passes the current name and phone so the editor opens already filled in.
					b.putString("name", list.get(v.getId())!=null?list.get(v.getId()).get("name").toString():"");
					b.putString("phone",list.get(v.getId())!=null? list.get(v.getId()).get("phone").toString():"");
					i.putExtra("b", b);
					i.putExtra("type", type);
					startActivityForResult(i, 1828);
				}
				
			});
			return convertView;
		}
		class ViewHolder{
			Button btn_delete;
			TextView tv_contact;
		}
	}
	/**
	 * Items for the bottom menu, in the order onitemclicklistener expects: position 0 opens the
	 * device contacts, position 1 opens AddShareOrInviteActivity.
	 */
	public  ArrayList<String> getList(){
		ArrayList<String> listpop = new ArrayList<String>();
		listpop.add("手机通讯录");
		listpop.add("添加联系人");
		return listpop;
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.backBtn) {
			finish();
		} else if(v.getId() == R.id.nextBtn){
			// Each type must pass validate first. Its request then runs on a new thread because
			// the servlet call blocks; validate has no contact check for type "3".
			if(type.equals("1")){
				if(validate()){
					new Thread(runnableInvite).start();
				}
			}else if(type.equals("2")){
				if(validate()){
					new Thread(runnableShare).start();
				}
			}else if(type.equals("3")){
				if(validate()){
					new Thread(runnableTransport).start();
				}
			}
		} else if (v == btnCreateTrack) {
			CommonUtils.hideSoftKeyboard(this);
			menuWindow = new IosPopupWindow(this,onitemclicklistener,getList());
			menuWindow.showAtLocation(findViewById(R.id.parent), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,0);
		}else if(v==linear_scan){
			// The scan row toggles the track drop-down: a second tap closes it instead of stacking
			// another popup.
			if (selectPopupWindow != null && selectPopupWindow.isShowing()) {
				selectPopupWindow.dismiss();
			} else {
				showGenzong(linear_scan);
			}
		}
	}
	public IosPopupWindow menuWindow ;
	public AdapterView.OnItemClickListener onitemclicklistener = 
		new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The menu closes before either picker starts.
			menuWindow.dismiss();
			switch (position) {
			case 0:
				Intent intent = new Intent();// 启动手机联系人界面的意图
				intent.setAction(Intent.ACTION_PICK);
				intent.setData(ContactsContract.Contacts.CONTENT_URI);
				// The pick result comes back in onActivityResult under request code 0x6666.
				ShareOrInviteActivity.this.startActivityForResult(intent, 0x6666);
				break;

			case 1:
				Intent i = new Intent(ShareOrInviteActivity.this,AddShareOrInviteActivity.class);
				i.putExtra("type", type);
				// Request code 1827 makes the result append a new contact; 1828 edits an existing
				// one.
				startActivityForResult(i, 1827);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Row index saved when a contact row is tapped. The 1828 result writes the edited name and
	 * phone into list at this index.
	 */
	private int mPosition = 0;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 0x999) {
			if (resultCode == RESULT_OK) {
				// Keeps the returned driver ids in driveridlist, which toTransport sends as
				// integers.
				driveridlist = data.getStringArrayListExtra("driverids");
				if(driveridlist!=null&&driveridlist.size()>0){
					StringBuffer names = new StringBuffer("");
					for(int i=0;i<driveridlist.size();i++){
						try{
							TrackInfo trackInfo = MapApplication.db.findById(TrackInfo.class, driveridlist.get(i));
							if(trackInfo!=null) names.append(trackInfo.getName()+",");
						}catch(Exception e){
							
						}
					}
					
				}
				System.out.println(driveridlist);
			}
		}else if(requestCode == 1828){
			if(resultCode == RESULT_OK&&data!=null){
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("name", data.getStringExtra("name"));map.put("phone", data.getStringExtra("phone"));
				// jianCe compares against every row, the edited row included, so saving an
				// unchanged name and phone shows the duplicate toast and leaves the row as it was.
				if(jianCe(map)){
					list.get(mPosition).put("name", data.getStringExtra("name"));
					list.get(mPosition).put("phone", data.getStringExtra("phone"));
					notifyListView();
				}	
			}
		}else if(requestCode == 1827){
			if(resultCode == RESULT_OK&&data!=null){
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("name", data.getStringExtra("name"));map.put("phone", data.getStringExtra("phone"));
				if(jianCe(map)){
					list.add(map);
					notifyListView();
				}	
			}
		}else if (requestCode == 0x6666) {
			if (resultCode != RESULT_OK || data == null) {
				return;
			}
			// list_ is rebuilt on each pick, and its maps are added to list without copying.
			list_.clear();
			
			ContentResolver contentResolver = getContentResolver();
			Uri contactData = data.getData();
			// The picked contact URI gives the display name and id. The phone query then selects
			// every number stored under that contact id.
			Cursor cursor = managedQuery(contactData, null, null, null, null);
			cursor.moveToFirst();
			String username = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
			String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));

			Cursor phone = contentResolver.query(Phone.CONTENT_URI, null, Phone.CONTACT_ID + " = " + contactId, null, null);
			notifyListView();
			int i=0;
			while (phone.moveToNext()) {
				String phonenumber = phone.getString(phone.getColumnIndex(Phone.NUMBER));
				// Spaces and dashes are removed before the cell-phone check and before storing,
				// e.g. "138 0000-0000" becomes "13800000000". Numbers that fail
				// StringUtil.isCellphone are skipped.
				if(phonenumber!=null&&!phonenumber.replace(" ", "").replace("-", "").equals("")){
					if(StringUtil.isCellphone(phonenumber.replace(" ", "").replace("-", ""))){
						i++;
						Map<String, Object> map = new HashMap<String, Object>();
						// The name is stripped the same way. A null name is stored as "" so that
						// jianCe and the row text always have a string.
						if(username!=null){
							map.put("name", username.replace(" ", "").replace("-", ""));
						}else{
							map.put("name", "");
						}
						
						map.put("phone", phonenumber.replace(" ", "").replace("-", ""));
						list_.add(map);
					}
					
				}
			}
			// One cell number is added at once. Two or more open a bottom menu over list_ so the
			// user picks one, and none shows a toast.
			if (list_.size() == 1) {
				if(jianCe(list_.get(0))) list.add(list_.get(0));
				notifyListView();
			} else if (list_.size() >= 2) {
				CommonUtils.hideSoftKeyboard(ShareOrInviteActivity.this);
				menuWindow = new IosPopupWindow(ShareOrInviteActivity.this,
						new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								
								// The tapped position indexes list_, whose order matches the menu
								// items passed in below.
								if(jianCe(list_.get(position))) list.add(list_.get(position));
								notifyListView();
								menuWindow.dismiss();
								
							}
						}, list_);
				System.out.println(list.toString());

				menuWindow.showAtLocation(findViewById(R.id.parent),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}else{
				Toast.makeText(this, "未找到手机号码", 2000).show();
			}
			
		}
	}
	
	/**
	 * Returns false and shows a toast when some entry in list has both an equal name and an equal
	 * phone. The same phone under another name is accepted. Every entry in list must hold a
	 * non-null name for the equals call.
	 */
	public boolean jianCe(Map<String, Object> map){
		for(int i=0;i<list.size();i++){
			if(list.get(i).get("name").equals(map.get("name"))&&list.get(i).get("phone").equals(map.get("phone"))){
				Toast.makeText(this, "已添加过", 2000).show();
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Runs off the UI thread. Results reach the screen only through handler messages. Progress
	 * start and end are sent around the blocking request, and NONETWORK_HANDLER when there is no connection.
	 */
	private Runnable runnableTransport = new Runnable() {
		@Override
		public void run() {
			
			// Only when checkResponse accepts the response is message 1 sent, which shows the
			// success dialog and finishes with RESULT_OK.
			if (NetworkCheck.IsHaveInternet(ShareOrInviteActivity.this)) { 
				PROGRESSMSG = "正在转运，请稍等...";
				handler_qingfeng.sendEmptyMessage(PROGRESSSTART_HANDLER);
				System.out.println(new Gson().toJson(toTransport()));
				String response = TrackServlet.actionTransport(new Gson().toJson(toTransport()));
				handler_qingfeng.sendEmptyMessage(PROGRESSEND_HANDLER);
				if (checkResponse(response)) {
					handler.sendEmptyMessage(1);
					
				}
			} else {
				handler_qingfeng.sendEmptyMessage(NONETWORK_HANDLER);
			}
		}
	};
	/**
	 * Uses the same network and progress flow as runnableTransport. Before the generic
	 * checkResponse path, it maps the response codes to handler messages 2, 3, 12, 7, 8 and 9.
	 */
	private Runnable runnableInvite = new Runnable() {

		@Override
		public void run() {
			
			if (NetworkCheck.IsHaveInternet(ShareOrInviteActivity.this)) { 
				PROGRESSMSG = "正在发送邀请，请稍等...";
				handler_qingfeng.sendEmptyMessage(PROGRESSSTART_HANDLER);
				// toInvite returns null when list has no contacts; validate blocks that case for
				// type "1" before this runs.
				String response = TrackServlet.actionInviteTrack(new Gson().toJson(toInvite()));
				handler_qingfeng.sendEmptyMessage(PROGRESSEND_HANDLER);
				if (response.equals("-98")) {	
					handler.sendEmptyMessage(2);
				} else if(response.equals("-90")){
					handler.sendEmptyMessage(3);
				} else if(response.equals("-94")){
					handler.sendEmptyMessage(12);
				} else if(response.equals("-95")){
					handler.sendEmptyMessage(7);
				} else if(response.equals("-97")){
					handler.sendEmptyMessage(8);
				}else if(response.equals("-91")){
					handler.sendEmptyMessage(9);
				} 
				else if (checkResponse(response)) {
					handler.sendEmptyMessage(1);
				}
			} else {
				handler_qingfeng.sendEmptyMessage(NONETWORK_HANDLER);
			}
		}
	};
	
	/**
	 * Maps the same codes to share messages 4, 11, 5, 6, 8 and 9. The "-97" and "-91" codes reuse
	 * the invite paths 8 and 9, which choose their text from type and type_.
	 */
	private Runnable runnableShare = new Runnable() {

		@Override
		public void run() {
			
			if (NetworkCheck.IsHaveInternet(ShareOrInviteActivity.this)) { 
				PROGRESSMSG = "正在共享，请稍等...";
				handler_qingfeng.sendEmptyMessage(PROGRESSSTART_HANDLER);
				System.out.println(new Gson().toJson(toShare()));
				String response = TrackServlet.actionShare(new Gson().toJson(toShare()));
				handler_qingfeng.sendEmptyMessage(PROGRESSEND_HANDLER);
				if (response.equals("-98")) {	
					handler.sendEmptyMessage(4);
				} 
				else if(response.equals("-90")){
					handler.sendEmptyMessage(11);
				}else if(response.equals("-94")){
					handler.sendEmptyMessage(5);
				} else if(response.equals("-95")){
					handler.sendEmptyMessage(6);
				}else if(response.equals("-97")){
					handler.sendEmptyMessage(8);
				}else if(response.equals("-91")){
					handler.sendEmptyMessage(9);
				}
				else if (checkResponse(response)) {
					handler.sendEmptyMessage(1);
				}
			} else {
				handler_qingfeng.sendEmptyMessage(NONETWORK_HANDLER);
			}
		}
	};
	/**
	 * Runs on the main thread and turns each message number into UI. 0 reloads the data, 1 shows
	 * success and finishes with RESULT_OK once the dialog button is tapped, and the others show a
	 * prompt chosen by type and the "type_" extra.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				initData();
				notifyListView();
			} else if (msg.what == 1) {
				MessageBox.promptDialog("恭喜您，操作成功！", ShareOrInviteActivity.this,new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						((Dialog)v.getTag()).dismiss();
						setResult(RESULT_OK);
						finish();
						
					}
					
				});
			} else if(msg.what == 2){	
				MessageBox.promptDialog("您已共享了此联系人，同时不能邀请此联系人！", ShareOrInviteActivity.this);
			}else if(msg.what == 3){
				// Message 3 uses the invite wording only for type "1"; types "2" and "3" both get
				// the share wording.
				if (type.equals("1")) {
					MessageBox.promptDialog("您邀请的人已经参与到跟踪中了，不能再次邀请！", ShareOrInviteActivity.this);
				}else {
					MessageBox.promptDialog("您共享的人已经参与到该跟踪了，不能再次共享！", ShareOrInviteActivity.this);
				}
			}else if(msg.what == 4){
					MessageBox.promptDialog("您已邀请了此联系人，同时不能共享给此联系人！", ShareOrInviteActivity.this);
			}else if(msg.what == 5){
				if (type.equals("1")) {
					MessageBox.promptDialog("您已共享了此联系人，同时不能邀请此联系人！", ShareOrInviteActivity.this);
				}else {
					MessageBox.promptDialog("您已共享了此联系人！", ShareOrInviteActivity.this);
				}
			}else if(msg.what == 6){
				MessageBox.promptDialog("发起人不能共享给被跟踪人！", ShareOrInviteActivity.this);
			}else if (msg.what==11) {
				MessageBox.promptDialog("因有跟踪号邀请了此联系人，只能进行邀请操作！", ShareOrInviteActivity.this);
			}else if (msg.what ==12) {
				MessageBox.promptDialog("因有跟踪号共享给此联系人，只能进行共享操作！", ShareOrInviteActivity.this);
			}else if (msg.what==7) {
				// Messages 7, 8 and 9 call equals on the "type_" extra, so the opening screen must
				// supply it. "0" selects the initiator wording and any other value the sharer
				// wording.
				if (getIntent().getStringExtra("type_").equals("0")) {
					MessageBox.promptDialog("发起人不能邀请被跟踪人！", ShareOrInviteActivity.this);
				}else {
					MessageBox.promptDialog("共享人不能邀请被跟踪人！", ShareOrInviteActivity.this);
				}
			}else if(msg.what == 8){
				String type_ = getIntent().getStringExtra("type_");
				// This local type hides the field and is read again from the intent. Message 8
				// shows nothing for type "3".
				String type = getIntent().getStringExtra("type");
				if (type.equals("1")) {
					if (type_.equals("0")) {
						MessageBox.promptDialog("发起人不能邀请自己！", ShareOrInviteActivity.this);
					}else {
						MessageBox.promptDialog("共享人不能邀请发起人！", ShareOrInviteActivity.this);
					}
				}else if (type.equals("2")) {
					if (type_.equals("0")) {
						MessageBox.promptDialog("发起人不能共享自己！", ShareOrInviteActivity.this);
					}else {
						MessageBox.promptDialog("共享人不能共享发起人！", ShareOrInviteActivity.this);
					}
				}
			}else if(msg.what == 9){
				String type_ = getIntent().getStringExtra("type_");
				String type = getIntent().getStringExtra("type");
				if (type_.equals("0")) {
					if (type.equals("1")) {
						MessageBox.promptDialog("发起人不能邀请自己！", ShareOrInviteActivity.this);
					}else {
						MessageBox.promptDialog("发起人不能共享自己！", ShareOrInviteActivity.this);
					}
				}else if (type_.equals("1")) {
					if (type.equals("1")) {
						MessageBox.promptDialog("共享人不能邀请自己！", ShareOrInviteActivity.this);
					}else {
						MessageBox.promptDialog("共享人不能共享自己！", ShareOrInviteActivity.this);
					}
				}
			}
		}
		
	};
	/**
	 * Groups track items by driver id. Each item becomes a CarGo with its track number and every
	 * contact in list, and items that share a driver id go into one Car. E.g. items T1 and T2
	 * under driver d1 and T3 under d2 give two Cars with cargos [T1,T2] and [T3], each cargo
	 * listing all contacts. Cars follow HashMap order, not item order. Returns null when list has
	 * no contacts.
	 */
	public InviteTrackingInfo toInvite(){
		InviteTrackingInfo inviteTrackingInfo = new InviteTrackingInfo();
		boolean hasContact= false;
		ArrayList<TrackGoodItem> trackitems = trackgoodinfo.getTrackItems();
		HashMap<String, ArrayList<InviteTrackingInfo.CarGo>> map = new HashMap<String, ArrayList<InviteTrackingInfo.CarGo>>();
		ArrayList<InviteTrackingInfo.Car> invitecars = new ArrayList<InviteTrackingInfo.Car>();
		for(int i=0;i<trackitems.size();i++){

			InviteTrackingInfo.CarGo invitecargo = inviteTrackingInfo.new CarGo();
			// Every item needs a driver. A null driverid is still a valid HashMap key and forms
			// its own group.
			DriverInfo driver = trackitems.get(i).getDriver();
			String driverid = driver.getDriverid();
			ArrayList<InviteTrackingInfo.CarGo> invitecargos;
			if(map.get(driverid)==null){
				invitecargos = new ArrayList<InviteTrackingInfo.CarGo>();
			}else{
				invitecargos = map.get(driverid);
			}
			ArrayList<InviteTrackingInfo.Contact> contacts = new ArrayList<InviteTrackingInfo.Contact>();
			if(list != null){
				for (Map<String, Object> mapphone : list) {
					InviteTrackingInfo.Contact contact = inviteTrackingInfo.new Contact();
					contact.setMobileNumber(mapphone.get("phone").toString());
					contact.setName(mapphone.get("name").toString());
					hasContact = true;
					contacts.add(contact);
				}
			}
			invitecargo.setContacts(contacts);
			invitecargo.setTrackNo(trackitems.get(i).getTrackNo());
			invitecargos.add(invitecargo);
			map.put(driverid, invitecargos);
		}
		for( Map.Entry<String, ArrayList<InviteTrackingInfo.CarGo>> entry : map.entrySet() ){
			InviteTrackingInfo.Car car = inviteTrackingInfo.new Car();
			String driverid =  entry.getKey();
			ArrayList<InviteTrackingInfo.CarGo>  cargos = entry.getValue();
			car.setCargos(cargos);
			car.setDriverid(driverid);
			invitecars.add(car);
		}
		inviteTrackingInfo.setCars(invitecars);
		// trackid is read here from the intent, while toShare and toTransport use the field set
		// from the same extra in onCreate.
		inviteTrackingInfo.setTrackid(getIntent().getStringExtra("trackid"));
		System.out.println("InviteTrackingInfo--->>>"+new Gson().toJson(inviteTrackingInfo));
		if(!hasContact){
			inviteTrackingInfo = null;
		}
		return inviteTrackingInfo;
	}
	
	/**
	 * Puts all tracks and all contacts into a single TrackItem: trackNOs "A1,B2," gives trackNos
	 * ["A1","B2"] plus every contact in list. With no tracks, setTrackNos is skipped and the item
	 * carries contacts only.
	 */
	public ShareInfo toShare(){
		ShareInfo shareinfo = new ShareInfo();
		shareinfo.setTrackid(trackid);
		ArrayList<ShareInfo.TrackItem> trackitems = new ArrayList<ShareInfo.TrackItem>();
		ShareInfo.TrackItem trackitem = shareinfo.new TrackItem();
		ArrayList<ShareInfo.TrackItem.Contact> contacts= new ArrayList<ShareInfo.TrackItem.Contact>();
		if(list != null){
			for (Map<String, Object> map : list) {
				ShareInfo.TrackItem.Contact contact = trackitem.new Contact();
				contact.setMobileNumber(map.get("phone").toString());
				contact.setName(map.get("name").toString());
				contacts.add(contact);
			}
		}
		
		if(trackNOs!=null&&trackNOs.length()>=1) trackitem.setTrackNos(trackNOs.substring(0, trackNOs.length()-1).split(","));
		trackitem.setContacts(contacts);
		trackitems.add(trackitem);
		shareinfo.setTrackItems(trackitems);
		
		return shareinfo;
	}
	
	/**
	 * Works like toShare but carries driver ids instead of contacts. Each string in driveridlist
	 * goes through Integer.parseInt, so a non-numeric id throws NumberFormatException on the
	 * worker thread. With no ids the item has no driver ids, and nowOrWait is always "0".
	 */
	public TransportInfo toTransport(){
		TransportInfo transportinfo = new TransportInfo();
		transportinfo.setTrackid(trackid);
		ArrayList<TransportInfo.TrackItem> trackitems = new ArrayList<TransportInfo.TrackItem>();
		TransportInfo.TrackItem trackitem = transportinfo.new TrackItem();
		if(driveridlist!=null&&driveridlist.size()>0){
			ArrayList<Integer> ids = new ArrayList<Integer>();
			for(String s:driveridlist){
				ids.add(Integer.parseInt(s));
			}
			trackitem.setDriverids(ids.toArray(new Integer[0]));
		}
		if(trackNOs!=null&&trackNOs.length()>=1) {
			trackitem.setTrackNos(trackNOs.substring(0, trackNOs.length()-1).split(","));
		}
		trackitems.add(trackitem);
		transportinfo.setTrackItems(trackitems);
		transportinfo.setNowOrWait("0");
		return transportinfo;
	}
	
	/**
	 * Types "1" and "2" need at least one contact and show a prompt when there is none. Type "3"
	 * and any other type pass without a check here.
	 */
	@Override
	public boolean validate(){
		if(type.equals("1")){
			if(list==null||list.size()<=0){
				MessageBox.promptDialog("您还未填写任何邀请对象", this);
				return false;
			}
		}else if(type.equals("2")){
			if(list==null||list.size()<=0){
				MessageBox.promptDialog("您还未填写任何共享对象", this);
				return false;
			}
		}
		
		return true;
	}
}
