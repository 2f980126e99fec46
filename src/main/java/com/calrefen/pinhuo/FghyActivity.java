/*
 * Lets the user pick friends to send to across two pages, a contacts page and a "who is there"
 * page, held in a ViewPager. The two tab labels are kept in step with the current page. On start
 * it asks the server in the background to add a group named "我的好友". When a picked contact comes
 * back as request 26214, its mobile numbers are read from the phone's contacts and lead to
 * TjhyActivity, directly for one number or through a picker popup for several.
 */
package com.calrefen.pinhuo;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.calrefen.pinhuo.adapter.ViewPagerAdapter;
import com.calrefen.pinhuo.request.FriendServlet;
import com.calrefen.pinhuo.utils.NetworkCheck;
import com.calrefen.pinhuo.utils.StringUtil;
import com.calrefen.pinhuo.view.IosPopupWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 发送给好友
 *
 */
public class FghyActivity extends BaseFragmentActivity {
	
	//返回
	@ViewInject(R.id.backBtn)
	private ImageButton ib_back;
	
	//联系人
	@ViewInject(R.id.tv_lianxiren)
	private TextView tv_lxr;
	
	//看谁在
	@ViewInject(R.id.tv_kansheizai)
	private TextView tv_ksz;
	
	//联系人与  看谁在的整体的区域
	@ViewInject(R.id.vp_haoyou)
	private ViewPager vp_hy;
	
	//添加
	@ViewInject(R.id.btn_tianjia)
	public Button btn_fs;
	
	private ViewPagerAdapter adapter;//适配器
	
	private String contactids = "";
	private onKansheizaiListener ksz;
	
	@ViewInject(R.id.parent)
	public View parentview;
	
	private ArrayList<Map<String, Object>> list;
	
	private IosPopupWindow popupWindow;
	private IosPopupWindow iosPopupWindow;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_fageihaoyou);
		ViewUtils.inject(this);
		initView();
		initData();
		// Runs once per creation; without a network connection it only posts NONETWORK_HANDLER to
		// the inherited handler_qingfeng.
		new Thread(runnable_addGroup).start();
	}
	
	
	private void initData() {
	}

	private void initView() {
		tv_lxr.setOnClickListener(this);
		tv_ksz.setOnClickListener(this);
		ib_back.setOnClickListener(this);
		btn_fs.setOnClickListener(this);
		// Page 0 is LxrFragment and page 1 is KszFragment, matching the tab labels and the indices
		// used in onPageSelected and onClick.
		adapter = new ViewPagerAdapter(getSupportFragmentManager(), new Class[]{LxrFragment.class,KszFragment.class},this);
		vp_hy.setAdapter(adapter);
		vp_hy.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				switch(position){
				case 0:
					tv_lxr.setBackgroundResource(R.drawable.bg_zuoyuanjiao);
					tv_lxr.setTextColor(Color.WHITE);
					tv_ksz.setBackgroundResource(R.drawable.bg_youyuanjiao1);
					tv_ksz.setTextColor(Color.rgb(1, 88, 168));
					break;
				case 1:
					// ksz is called with no null check, so a listener must be registered through
					// setOnKsz before the second page is selected.
					ksz.onKsz();
					tv_lxr.setBackgroundResource(R.drawable.bg_zuoyuanjiao1);
					tv_lxr.setTextColor(Color.rgb(1, 88, 168));
					tv_ksz.setBackgroundResource(R.drawable.bg_youyuanjiao);
					tv_ksz.setTextColor(Color.WHITE);
					break;
				}
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.backBtn:
			finish();
			break;
		case R.id.tv_lianxiren:
			vp_hy.setCurrentItem(0);
			break;
		case R.id.tv_kansheizai:
			vp_hy.setCurrentItem(1);
			break;
			
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 26214 with RESULT_OK is handled; any other result is ignored.
		if(resultCode==RESULT_OK){
			switch(requestCode){
			// 选择联系人
			case 26214:
				
				list = new ArrayList<Map<String,Object>>();
				ContentResolver reContentResolverol = this.getContentResolver();
				Uri contactData = data.getData();
				Cursor cursor = this.managedQuery(contactData, null, null, null, null);
				// The picked contact's URI gives one row, which is read for its display name and
				// its id; the id then filters the phone data table.
				cursor.moveToFirst();
				// 获得DATA表中的名字
				String username = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
				// 条件为联系人ID
				String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
				// 获得DATA表中的电话号码，条件为联系人ID,因为手机号码可能会有多个
				Cursor phone = reContentResolverol.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,null,
						ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId, null, null);
				int i = 0;
				// Each number has its spaces and dashes removed and is kept only when the result
				// is non-empty and passes StringUtil.isCellphone, so "138 0013-8000" is checked as
				// "13800138000". Null numbers are skipped.
				while (phone.moveToNext()) {
					String phonenumber = phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
					
					if(phonenumber != null){
						if(phonenumber.replace(" ", "").replace("-", "").equals("")){
							continue;
						}else{
							//验证手机号
							if(!StringUtil.isCellphone(phonenumber.replace(" ", "").replace("-", ""))){
								continue;
							}
						}
					}else{
						continue;
					}
					i++;
					Map<String,Object> map = new HashMap<String, Object>();
					// Every map gets the same cleaned name, so the popup below can take the name
					// from entry 0 whichever row is tapped.
					if(username!=null){
						map.put("name", username.replace(" ", "").replace("-", ""));
					}else{
						map.put("name", "");
					}
					map.put("phone", phonenumber.replace(" ", "").replace("-", ""));
					list.add(map);
				}
				phone.close();
				// One kept number opens TjhyActivity directly. Two or more show a popup of them at
				// the bottom of the parent view, and none shows a toast.
				if(list.size() == 1){
					Intent intent = new Intent(FghyActivity.this, TjhyActivity.class);
					intent.putExtra("name", ""+list.get(0).get("name"));
					intent.putExtra("phone", ""+list.get(0).get("phone"));
					startActivity(intent);
				}else if(list.size() >= 2){
					
					iosPopupWindow = new IosPopupWindow(this,
							new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> adapter, View view, int position,
										long arg3) {
									Intent intent = new Intent(FghyActivity.this, TjhyActivity.class);
									intent.putExtra("name", ""+list.get(0).get("name"));
									intent.putExtra("phone", ""+list.get(position).get("phone"));
									startActivity(intent);
									iosPopupWindow.dismiss();
								}
					}
					,list);
					
					iosPopupWindow.showAtLocation(findViewById(R.id.parent), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
					
				}else{
					Toast.makeText(FghyActivity.this, "未找到手机号码", 2000).show();
				}
	
				break;
			}
		}	
	}
	
	Runnable runnable_addGroup = new Runnable() {
		
		@Override
		public void run() {
			if(NetworkCheck.IsHaveInternet(FghyActivity.this)){
				FriendServlet.actionAddGroup("我的好友");
			}else{
				handler_qingfeng.sendEmptyMessage(NONETWORK_HANDLER);
			}
		}
	};
	
	/**
	 * Callback for the second page, registered through setOnKsz and fired each time that page is
	 * selected.
	 */
	public static interface onKansheizaiListener{
		public void onKsz();
	}
	
	
	public void setOnKsz(onKansheizaiListener ksz){
		this.ksz = ksz;
	}
}
