/*
 * Shows the track items held in the static trackgoodinfo as a list and lets the user pass them on,
 * either by invite or share to phone numbers (type "1" and "2") or by transport to picked drivers
 * (type "3"), with type read from the launching Intent. Phone numbers are collected in phones,
 * either typed into et_names and committed on a comma or on focus loss, or picked from the
 * contacts app, and getTextView shows each one as a chip in flowLayout. For transport, driver ids
 * come back from ZhuanYunTrackActivity into driveridlist and their names are shown in et_names.
 * The create button runs validate and then starts a Runnable on a new thread. That Runnable turns
 * phones, trackNOs (built by getListData) and driveridlist into a request object and posts it as
 * JSON through TrackServlet. On success it posts message 1 to handler, whose dialog sets RESULT_OK
 * and finishes.
 */
package com.calrefen.pinhuo;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.calrefen.pinhuo.utils.MessageBox;
import com.calrefen.pinhuo.utils.NetworkCheck;
import com.calrefen.pinhuo.utils.StringUtil;
import com.calrefen.pinhuo.view.FlowLayout;
import com.calrefen.pinhuo.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ZhuanyunListTrackActivity extends BaseActivity {
	/**
	 * Source of the list rows. getListData and toInvite both treat null as no items, and onDestroy
	 * sets it back to null.
	 */
	public static TrackGoodInfo trackgoodinfo=null;
	GoodsTrackAdapter adapter;
	XListView listView;
	TextView track1;
	TextView track2;
	/**
	 * Every track number of the rows, each followed by a comma, e.g. "A,B,". toShare and
	 * toTransport cut the last comma and split the rest back into an array.
	 */
	StringBuffer trackNOs;
	TextView typeTv;
	@ViewInject(R.id.tv_from)
	public TextView tv_from;
	/**
	 * One map per track item with the keys gdh, ydh, cph, driver, driverPhoneNumber and
	 * currentAddress. The adapter reads this list directly, so it is filled before notifyListView
	 * sets the adapter.
	 */
	List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	/**
	 * Mode from the Intent extra "type". It is compared with equals throughout, so the extra must
	 * be present or initView throws a NullPointerException.
	 */
	public String type= "";
	@ViewInject(R.id.flowLayout)
	private FlowLayout flowLayout;
	private EditText et_names;
	@ViewInject(R.id.iv_add)
	public ImageView iv_add;

	/**
	 * Driver ids returned by ZhuanYunTrackActivity under request 2457. toTransport parses each one
	 * with Integer.parseInt.
	 */
	ArrayList<String> driveridlist = new ArrayList<String>();
	String trackid="";
	private Button btnCreateTrack;
	/**
	 * Committed phone numbers, one chip each in flowLayout. They are filled by MyFilter and the
	 * focus listener, edited through chip clicks, and sent by toInvite and toShare. A duplicate
	 * number is added again, and remove drops only its first occurrence.
	 */
	private ArrayList<String> phones=new ArrayList<String>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_zhuanyunlist_track);
		ViewUtils.inject(this);
		type = getIntent().getStringExtra("type");
		trackid=getIntent().getStringExtra("trackid");
		// initView creates et_names, initData enables or disables it and getTextView appends it to
		// flowLayout, so these three calls must stay in this order.
		initView();
		initData();
		getTextView(); 
	}
	@Override
	protected void onDestroy() {
		trackgoodinfo=null;
		super.onDestroy();
	}
	/**
	 * Rebuilds flowLayout from scratch with one clickable chip per entry of phones, then puts
	 * et_names last so the input sits after the chips. It is called again whenever a number is
	 * committed.
	 */
	public void getTextView(){
		flowLayout.removeAllViews();
		if(phones!=null){
		for (final String string : phones) {
			final TextView tv = new TextView(this);
			tv.setBackgroundResource(R.drawable.contact_select_bg);
			tv.setTextColor(Color.parseColor("#000000"));
	        tv.setText(string);
	        tv.setTextSize(14);
	        tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					MessageBox.promptTwoDialog("删除", "编辑", "您是想要删除还是编辑？", ZhuanyunListTrackActivity.this, new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							((Dialog)v.getTag()).dismiss();
							// Deleting removes the number from phones and detaches only this chip,
							// without a full rebuild.
							phones.remove(tv.getText().toString());
							flowLayout.removeView(tv);
							
						}
					},new View.OnClickListener(){

						@Override
						public void onClick(View v) {
							((Dialog)v.getTag()).dismiss();
							
							// Editing moves the number back into et_names. It is removed from
							// phones now and counts again only after it is recommitted by a comma
							// or by focus loss.
							et_names.setText(tv.getText().toString());
							phones.remove(tv.getText().toString());
							flowLayout.removeView(tv);
						}
						
					});
				}
			});
		    flowLayout.addView(tv);
		}
		}

		// et_names was detached by removeAllViews above, so it can be added back. Its text is
		// cleared because any committed number now has its own chip.
		et_names.setText("");
		flowLayout.addView(et_names);
		// Making iv_add focusable in touch mode lets it take focus from et_names, which fires the
		// focus listener that commits a typed number.
		iv_add.setFocusable(true); 
	    iv_add.setFocusableInTouchMode(true);
	}
	/**
	 * 初始化ui
	 */
	private void initView() {
		iv_add.setOnClickListener(this);
		findViewById(R.id.bottomLayout).setVisibility(View.GONE);
		btnCreateTrack = (Button) findViewById(R.id.btnCreateTrack);
		findViewById(R.id.backBtn).setOnClickListener(this);
		findViewById(R.id.btnCreateTrack).setOnClickListener(this);
		listView = (XListView) findViewById(R.id.goodsTrackListView);
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);
		typeTv = (TextView) findViewById(R.id.typeTv);
		// et_names is created here and placed into flowLayout by getTextView, after the chips.
		et_names=new EditText(this);  
	    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	    et_names.setLayoutParams(params);
	    et_names.setInputType(192);
	    et_names.setBackgroundDrawable(null);
	    et_names.setTextSize(14);
	    // Only the phone modes get the digit-and-comma filter and the commit-on-blur listener. In
	    // type "3", et_names holds driver names set by onActivityResult.
	    if(!type.equals("3")){
	    et_names.setFilters(new InputFilter[]{new MyFilter("1234567890,")});
	    et_names.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				EditText et = (EditText) v;
				if(!et.getText().toString().trim().equals("")){
					// A non-empty entry is checked only when focus leaves the field. An invalid
					// one stays in the field with a toast, while a valid one is added to phones
					// and the chips are rebuilt, which also clears the field.
					if(!hasFocus){
						 if (!StringUtil.isCellphone(et.getText().toString().trim())) {
		        			   Toast.makeText(ZhuanyunListTrackActivity.this, "请输入11位手机号码！", 2000).show();
		        		}else{
		        			phones.add(et.getText().toString().trim());
		        			getTextView();
		        		}
					}
				}
			}
		});
	    }
	}

	/**
	 * 初始化数据
	 */
	private void initData() {

		// Sets the labels and whether et_names accepts typing for the mode, then loads the rows.
		// Type "3" disables typing, so the transport target comes only from the driver picker.
		if (type.equals("1")) {
			typeTv.setText("邀请");
			tv_from.setText("邀请：");
			et_names.setEnabled(true);
		} else if (type.equals("2")) {
			typeTv.setText("共享");
			tv_from.setText("共享给：");
			et_names.setEnabled(true);
		} else if (type.equals("3")) {
			typeTv.setText("转运");
			tv_from.setText("转运给：");
			et_names.setEnabled(false);

		} else if (type.equals("4")) {
		}

		getListData();
		notifyListView();

	}

	public void getListData(){
		// trackNOs is reset before the null checks. With no trackgoodinfo or no items, the
		// requests therefore carry no track numbers, while list keeps its earlier rows.
		trackNOs=new StringBuffer("");
		if(trackgoodinfo==null){
			return ;
		}
		ArrayList<TrackGoodItem> trackitems=trackgoodinfo.getTrackItems();
		if(null==trackitems){
			return ;
		}
		list.clear();
		for (int i = 0; i < trackitems.size(); i++) {
			TrackGoodItem trackitem=trackitems.get(i);
			Map<String, Object> map = new HashMap<String, Object>();
			// Missing fields become empty strings, so getView can call toString on every key. A
			// null driver blanks the plate, name and phone fields.
			map.put("gdh", trackitem.getTrackNo()==null?"":trackitem.getTrackNo());
			map.put("ydh", trackitem.getFreightNumber()==null?"":trackitem.getFreightNumber());
			map.put("cph", trackitem.getDriver()!=null&&trackitem.getDriver().getPlateNumber()!=null?trackitem.getDriver().getPlateNumber():"");
			map.put("driver", trackitem.getDriver()!=null&&trackitem.getDriver().getName()!=null?trackitem.getDriver().getName():"");
			map.put("driverPhoneNumber", trackitem.getDriver()!=null&&trackitem.getDriver().getMobileNumber()!=null?trackitem.getDriver().getMobileNumber():"");
			map.put("currentAddress", trackitem.getAddress()==null?"":trackitem.getAddress());
			// Example: items numbered "A" and "B" leave trackNOs as "A,B,".
			trackNOs.append(trackitem.getTrackNo()+",");
			list.add(map);
		}
		
	}
	
	private void notifyListView() {
		// A new adapter is set on each call instead of notifying the old one, so the list view
		// re-reads list.
		adapter = new GoodsTrackAdapter();
		listView.setAdapter(adapter);
		listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.backBtn) {
			finish();
		} else if (v == btnCreateTrack) {
			if (type.equals("1")) {
				// Clearing focus first fires the focus listener, so a number still being typed is
				// committed to phones before validate checks it.
				if(et_names.isFocused()){try{et_names.clearFocus();}catch(Exception e){}}
				if(validate()){
					new Thread(runnableInvite).start();
				}
			} else if (type.equals("2")) {
				if(et_names.isFocused()){et_names.clearFocus();}
				if(validate()){
				  new Thread(runnableShare).start();}
			} else if (type.equals("3")) {
				if(et_names.isFocused()){et_names.clearFocus();}
				if(validate()){
					new Thread(runnableTransport).start();
				}
			} else if (type.equals("4")) {

			}
		}
		else if (v == iv_add) {
			if (type.equals("1")) {
				 // In the phone modes, a tap while et_names has focus only commits the typed
				 // number. A tap without focus opens the contacts picker, which is answered in
				 // onActivityResult under request 26214.
				 if(et_names.isFocused()){et_names.clearFocus();}else{
				Intent intent = new Intent();  
				intent.setAction(Intent.ACTION_PICK);  
				intent.setData(ContactsContract.Contacts.CONTENT_URI);  
	          	startActivityForResult(intent, 26214);  
				}
			} else if (type.equals("2")) {
				 if(et_names.isFocused()){et_names.clearFocus();}else{
					 Intent intent = new Intent();  
						intent.setAction(Intent.ACTION_PICK);  
						intent.setData(ContactsContract.Contacts.CONTENT_URI);  
		          	startActivityForResult(intent, 26214);   
				 }
			} else if (type.equals("3")) {
				Intent i = new Intent(ZhuanyunListTrackActivity.this, ZhuanYunTrackActivity.class);
				// The row count goes along as extra "count", and the picked driver ids come back
				// under request 2457.
				i.putExtra("count", list.size());
				startActivityForResult(i, 2457);
			} else if (type.equals("4")) {

			}
			
	    }
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==2457){
			if(resultCode==RESULT_OK){
				// A new result replaces the previous driver selection entirely.
				driveridlist=data.getStringArrayListExtra("driverids");
				if(driveridlist!=null&&driveridlist.size()>0){
					StringBuffer names=new StringBuffer("");
				for(int i=0;i<driveridlist.size();i++){
					try {
						// Each id is looked up as a TrackInfo in MapApplication.db. An id whose
						// lookup fails or finds nothing adds no name, but it stays in driveridlist
						// and is still sent.
						TrackInfo trackInfo = MapApplication.db.findById(TrackInfo.class,driveridlist.get(i));
						if (trackInfo != null) {
							names.append(trackInfo.getName()+",");
						}
					} catch (Exception e) {
					}
				}
				// Drops the trailing comma, so "X,Y," becomes "X,Y".
				if(names!=null&&names.length()>1){
				et_names.setText(names.substring(0, names.length() - 1));
				}
			 }
				System.out.println(driveridlist);	
				}
		}
		else if (requestCode == 26214) { 
			// Contact picker result: reads the picked contact's _ID, then queries that contact's
			// phone rows by CONTACT_ID.
			if (resultCode == RESULT_OK && data != null) { 
	            ContentResolver contentResolver = getContentResolver();  
	            Uri contactData = data.getData();   
	            Cursor cursor = managedQuery(contactData, null, null, null, null);
	            cursor.moveToFirst();   
	            @SuppressWarnings("unused")
				String username = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
		         String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));  
		         Cursor phone = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,  
		        		 null,  
		                         ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId,  
		                         null,  
		                         null);
		         // take the first non-empty number of the picked contact
		         while (phone.moveToNext()) {
                     String usernumber = phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));  
                     // A number counts only if something is left after removing spaces and
                     // hyphens, e.g. "12 3-4" is used as "1234".
                     if(usernumber!=null&&!usernumber.replace(" ", "").replace("-","").equals("")){
                    	 // An empty field gets the cleaned number; otherwise the number is
                    	 // appended after a comma.
                    	 if(et_names.getText().toString().equals("")){
			 			et_names.setTag(usernumber.replace(" ", ""));
			 			et_names.setTag(usernumber.replace("-",""));
			 			if(et_names.getText().toString().trim().equals("")){
			 				et_names.setText(usernumber.replace(" ", "").replace("-",""));
			 			}
                    	 }
			 			else{
			 				et_names.setTag(et_names.getText().toString()+","+usernumber.replace(" ", "").replace("-",""));
			 				et_names.setText(et_names.getText().toString()+","+usernumber.replace(" ", "").replace("-",""));
			 			}
                     // Returns after the first usable number, so the toast below is reached only
                     // when no phone row qualifies.
                     return; 
                     } } 
		         Toast.makeText(this, "未找到电话号码", 2000).show();
			}
	}
	}
	/**
	 * Renders the rows of the activity's list and keeps no data of its own.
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// Inflates item_goods_track once per recycled view and caches its child views in a
			// ViewHolder stored as the view's tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(ZhuanyunListTrackActivity.this).inflate(
						R.layout.item_goods_track, null);

				holder.tv_gdh = (TextView) convertView.findViewById(R.id.tv_gdh);

				holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);

				holder.tv_ydh = (TextView) convertView.findViewById(R.id.tv_ydh);

				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);

				holder.tv_cph = (TextView) convertView.findViewById(R.id.tv_cph);

				holder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);

				holder.iv_phone = (ImageView) convertView
						.findViewById(R.id.iv_phone);

				holder.checkbox = (CheckBox) convertView.findViewById(R.id.checkBox);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Map<String, Object> map = list.get(position);

			final String gdhStr = map.get("gdh").toString();
			// getListData puts no "time" key, so this is null and tv_time keeps its inflated text.
			Object timeStr = map.get("time");
			String cphStr = map.get("cph").toString();

			String driverStr = map.get("driver").toString();
			String ydhStr = map.get("ydh").toString();
			final String driverPhoneStr=map.get("driverPhoneNumber").toString();
			if (gdhStr != null) {
				holder.tv_gdh.setText("跟踪号："+gdhStr);
			}
			if (ydhStr != null) {
				holder.tv_ydh.setText("运单号："+ydhStr);
			}
			if (timeStr != null) {
				holder.tv_time.setText(timeStr.toString());
			}
			if (cphStr != null) {
				holder.tv_cph.setText("车牌号："+cphStr);
			}
			if (driverStr != null) {
				holder.tv_name.setText("驾驶员："+driverStr);
			}
			// Only the track number, plate number and driver name stay visible. The other views
			// are hidden on every call, so recycled views look the same.
			holder.checkbox.setVisibility(View.GONE);
			holder.tv_time.setVisibility(View.GONE);
			holder.tv_ydh.setVisibility(View.GONE);
			holder.tv_address.setVisibility(View.GONE);
				holder.iv_phone.setVisibility(View.GONE);
			if(driverPhoneStr==null||driverPhoneStr.length()<2){
				
			}
			return convertView;
		}

		class ViewHolder {
			TextView tv_gdh, tv_time, tv_ydh, tv_name, tv_cph, tv_address;
			CheckBox checkbox;
			ImageView iv_phone;
		}
	}
	
	 /**
	  * Runs on a worker thread started from onClick. With no network it only posts
	  * NONETWORK_HANDLER. Otherwise, progress start and end messages bracket the blocking
	  * TrackServlet call, and message 1 is posted only if checkResponse accepts the response.
	  */
	 private Runnable runnableTransport = new Runnable() {
			
			@Override
			public void run() {
				if(NetworkCheck.IsHaveInternet(ZhuanyunListTrackActivity.this)){
				   PROGRESSMSG = "正在转运，请稍等...";
	    			handler_qingfeng.sendEmptyMessage(PROGRESSSTART_HANDLER);
	    			System.out.println(new Gson().toJson(toTransport()));
				String response=TrackServlet.actionTransport(new Gson().toJson(toTransport()));
				handler_qingfeng.sendEmptyMessage(PROGRESSEND_HANDLER);
				if (checkResponse(response)) {
					handler.sendEmptyMessage(1);
				}}else handler_qingfeng.sendEmptyMessage(NONETWORK_HANDLER);
				
			}
		};
		 /**
		  * Same flow as runnableTransport, sending the JSON built by toInvite.
		  */
		 private Runnable runnableInvite = new Runnable() {
				
				@Override
				public void run() {
					if(NetworkCheck.IsHaveInternet(ZhuanyunListTrackActivity.this)){
					   PROGRESSMSG = "正在发送邀请，请稍等...";
		    			handler_qingfeng.sendEmptyMessage(PROGRESSSTART_HANDLER);
					// If toInvite returns null, Gson serializes it as the text "null".
					String response=TrackServlet.actionInviteTrack(new Gson().toJson(toInvite()));
					handler_qingfeng.sendEmptyMessage(PROGRESSEND_HANDLER);
					if (checkResponse(response)) {
						handler.sendEmptyMessage(1);
					}}else handler_qingfeng.sendEmptyMessage(NONETWORK_HANDLER);
					
				}
			};
			 /**
			  * Same flow as runnableTransport, sending the JSON built by toShare.
			  */
			 private Runnable runnableShare = new Runnable() {
					
					@Override
					public void run() {
						if(NetworkCheck.IsHaveInternet(ZhuanyunListTrackActivity.this)){
						   PROGRESSMSG = "正在共享，请稍等...";
			    			handler_qingfeng.sendEmptyMessage(PROGRESSSTART_HANDLER);
			    			 System.out.println(new Gson().toJson(toShare()));
						String response=TrackServlet.actionShare(new Gson().toJson(toShare()));
						handler_qingfeng.sendEmptyMessage(PROGRESSEND_HANDLER);
						if (checkResponse(response)) {
							handler.sendEmptyMessage(1);
						}}else handler_qingfeng.sendEmptyMessage(NONETWORK_HANDLER);
						
					}
				};
		/**
		 * Runs on the main thread. Message 0 reloads the rows and the adapter. Message 1 shows the
		 * success dialog, whose button returns RESULT_OK to the caller and closes the screen.
		 */
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					initData();
					notifyListView();
				} else if (msg.what == 1) {
					MessageBox.promptDialog("恭喜您，操作成功！", ZhuanyunListTrackActivity.this, new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							((Dialog)v.getTag()).dismiss();
							setResult(RESULT_OK);
							finish();
						}
					});
				} 
				super.handleMessage(msg);
			}
		};
		/**
		 * Groups track items by driver id. Each item becomes a CarGo with its track number and one
		 * contact per number in phones, and each driver id becomes one Car. Example: items A and B
		 * of driver 7 and item C of driver 9, with two phones, give two cars holding two cargos
		 * and one cargo, and each cargo carries both contacts.
		 */
		public InviteTrackingInfo toInvite() {
			InviteTrackingInfo inviteTrackingInfo = new InviteTrackingInfo();
			boolean hasContact=false;
			// Without trackgoodinfo (as in getListData) there are no rows to invite to.
			ArrayList<TrackGoodItem> trackitems=trackgoodinfo==null?new ArrayList<TrackGoodItem>():trackgoodinfo.getTrackItems();
		    HashMap<String, ArrayList<InviteTrackingInfo.CarGo>> map=new HashMap<String, ArrayList<InviteTrackingInfo.CarGo>>();
		    ArrayList<InviteTrackingInfo.Car> invitecars=new ArrayList<InviteTrackingInfo.Car>();
			for (int i=0;i<trackitems.size();i++) {
				InviteTrackingInfo.CarGo invitecargo = inviteTrackingInfo.new CarGo();
				// Every item must have a driver here, since getDriverid is called on it directly.
				DriverInfo driver =  trackitems.get(i).getDriver();
				String driverid=driver.getDriverid();
				ArrayList<InviteTrackingInfo.CarGo> invitecargos;
				if(map.get(driverid)==null){
				 invitecargos=new ArrayList<InviteTrackingInfo.CarGo>();
				}else invitecargos=map.get(driverid);
				ArrayList<InviteTrackingInfo.Contact> contacts=new ArrayList<InviteTrackingInfo.Contact>();
				if(phones!=null){
				for(String phone:phones){
					InviteTrackingInfo.Contact contact = inviteTrackingInfo.new Contact();
					contact.setMobileNumber(phone);
					hasContact=true;
					contacts.add(contact);
				}
				}
				invitecargo.setContacts(contacts);
				invitecargo.setTrackNo(trackitems.get(i).getTrackNo());
				invitecargos.add(invitecargo);
				map.put(driverid, invitecargos);
		    }
			
			// Cars follow HashMap iteration order, not the order of the items.
			for (Map.Entry<String, ArrayList<InviteTrackingInfo.CarGo>> entry : map.entrySet()) {
				InviteTrackingInfo.Car car = inviteTrackingInfo.new Car();
			    String driverid = entry.getKey();
			    ArrayList<InviteTrackingInfo.CarGo> cargos= entry.getValue();
			    car.setCargos(cargos);
			    car.setDriverid(driverid);
			    invitecars.add(car);
			}
			inviteTrackingInfo.setCars(invitecars);
			// Reads the same "trackid" extra that onCreate stored in trackid.
			inviteTrackingInfo.setTrackid(getIntent().getStringExtra("trackid"));
			System.out.println("InviteTrackingInfo--->>>"+new Gson().toJson(inviteTrackingInfo));
			// hasContact is set only inside the item loop, so null is returned when phones is
			// empty or when there are no track items.
			if(!hasContact){
				inviteTrackingInfo=null;
			}
			return inviteTrackingInfo;

		}
		
	  /**
	   * Builds one TrackItem that carries every track number from trackNOs and one contact per
	   * number in phones. Unlike toInvite, contacts are not split per item.
	   */
	  public ShareInfo toShare() {
			ShareInfo shareinfo= new ShareInfo();
			shareinfo.setTrackid(trackid);
			ArrayList<ShareInfo.TrackItem>  trackitems=new ArrayList<ShareInfo.TrackItem>();
			ShareInfo.TrackItem trackitem=shareinfo.new TrackItem();
			ArrayList<ShareInfo.TrackItem.Contact>  contacts=new ArrayList<ShareInfo.TrackItem.Contact>();
			if(phones!=null){
			for(String phone:phones){
				ShareInfo.TrackItem.Contact contact=trackitem.new Contact();
				contact.setMobileNumber(phone);
				contacts.add(contact);
			}
			}
			// Cuts the trailing comma that getListData appends, so "A,B," becomes "A,B" and then
			// {"A","B"}. With an empty trackNOs, no track numbers are set.
			if(trackNOs!=null&&trackNOs.length()>=1){
			trackitem.setTrackNos(trackNOs.substring(0, trackNOs.length()-1).split(","));
			}
			trackitem.setContacts(contacts);
			trackitems.add(trackitem);
			shareinfo.setTrackItems(trackitems);
			return  shareinfo;

		}
	/**
	 * Builds one TrackItem holding the picked driver ids and all track numbers, and sets nowOrWait
	 * to "0".
	 */
	public TransportInfo toTransport() {
		TransportInfo transportinfo = new TransportInfo();
		transportinfo.setTrackid(trackid);
		ArrayList<TransportInfo.TrackItem> trackitems = new ArrayList<TransportInfo.TrackItem>();
		TransportInfo.TrackItem trackitem = transportinfo.new TrackItem();
		if(driveridlist!=null&&driveridlist.size()>0){
			ArrayList<Integer> ids = new ArrayList<Integer>();
			for (String driverid : driveridlist) {
				// Each id must be a decimal integer string, because parseInt throws
				// NumberFormatException otherwise.
				ids.add(Integer.parseInt(driverid));
			}
			trackitem.setDriverids(ids.toArray(new Integer[driveridlist.size()]));
		}
		if(trackNOs!=null&&trackNOs.length()>=1){
		trackitem.setTrackNos(trackNOs.substring(0, trackNOs.length()-1).split(","));
		}
		trackitems.add(trackitem);
		transportinfo.setTrackItems(trackitems);
		transportinfo.setNowOrWait("0");
		return transportinfo;
	}
	@Override
	public boolean validate() {
		String str=et_names.getText().toString();
		if (type.equals("1")) {
			if(phones==null||phones.size()<=0){
				MessageBox.promptDialog("您还未填写任何邀请对象", this);
				return false;
			}
		}else if(type.equals("2")) {
			if(phones==null||phones.size()<=0){
				MessageBox.promptDialog("您还未填写任何共享对象", this);
				return false;
			}
		} else if (type.equals("3")) {
			if(str==null||str.trim().equals("")){
				MessageBox.promptDialog("您还未选择任何转运对象", this);
				return false;
			}
		} else if (type.equals("4")) {
		}
		return true;
	}
	/**
	 * Input filter for et_names. The allowed characters are used as a regex character class, and
	 * entering a comma commits the typed numbers to phones.
	 */
	public class MyFilter implements InputFilter{
	    String str=null;
	    String ch=null;
	    public MyFilter(String str){
	        this.str=str;
	    }
	    @Override
	    public CharSequence filter(CharSequence source, int start, int end,
	            Spanned dest, int dstart, int dend) {
	        // An empty source is a deletion, and it is returned unchanged so deleting still works.
	        if(source.toString().equals("")){

	        }else{
	            // Every inserted character must be one of "1234567890,", so a whole number set at
	            // once (a picked contact) passes as well as one typed digit.
	            if(source.toString().replaceAll("[" + str + "]", "").equals("")){
	            	// a comma ends the current input: every number before it becomes a contact
	            	if(source.toString().contains(",")&&dest.length()>0){
	            		// Only the existing text dest is split and checked, and the inserted text
	            		// is discarded. Example: dest "111,222" plus "," checks "111" and then
	            		// "222".
	            		String[] numbers=dest.toString().split(",");
	            		for (String number : numbers) {
	            			// An invalid part rejects the insertion with a toast. Any parts before
	            			// it have already been added to phones.
	            			if(number.equals("")||!StringUtil.isCellphone(number)){
	            				Toast.makeText(ZhuanyunListTrackActivity.this, "请输入正确的手机号!", 2000).show();
	        					 return "";
	            			}
	            			else{
	            				phones.add(number);
	            			}
						}
	            		// Clears the field and rebuilds the chips, then returns "" so the comma
	            		// itself is not inserted.
	            		et_names.setText("");
	            		getTextView();
	            		 return "";
	            	}
	                // The filter's return value replaces the range dstart..dend, so the accepted
	                // text is returned alone. Selecting "12" and typing "3" gives "3".
	                source = source.subSequence(start, end);
	            }else{
	            	Toast.makeText(ZhuanyunListTrackActivity.this, "输入的字符不符合要求喔~", Toast.LENGTH_SHORT).show();
	            	// Returning the replaced range of dest leaves the text unchanged. Typing "a"
	            	// with no selection returns an empty range, so nothing is inserted.
	            	source = dest.subSequence(dstart, dend);  
	            }
	        }   
	        return source;
	    }
	}
	
	}
