/*
 * Shows a list of options picked by the integer "type" extra and returns the tapped option's name
 * and id to the caller. onCreate reads "type" and "title" from the launching intent. initData then
 * shows the title, fills the shared list through getList and binds it to a TypeAdapter. Each row
 * is a map with an "id" and a "name" entry, and a tap hands both back as strings before the screen
 * closes.
 */
package com.calrefen.pinhuo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.calrefen.pinhuo.adapter.TypeAdapter;
import com.calrefen.pinhuo.enumtype.GenderType;
import com.calrefen.pinhuo.enumtype.LicenseType;
import com.calrefen.pinhuo.enumtype.TrunkLength;
import com.calrefen.pinhuo.enumtype.TrunkType;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 选择类型列表，选中后返回名称和id
 * 
 */
public class SelectTypeActivity extends BaseActivity{
	@ViewInject(R.id.backBtn)
	private ImageButton backBtn;
	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	@ViewInject(R.id.listview)
	private ListView listview;
	/**
	 * Values 1 to 5 choose the source of the rows; with no "type" extra it stays 0 and no branch
	 * of getList matches.
	 */
	private int type=0;//1：表示车类型，2：表示车长度，3：驾驶证类型，4：性别，5：银行卡类型
	private String title="";
	private ArrayList<HashMap<String, Object>> list=new ArrayList<HashMap<String,Object>>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_selecttype);
		ViewUtils.inject(this);
		// Must be read before initData runs, because getList branches on this value.
		type=getIntent().getIntExtra("type", 0);
		// A missing "title" extra makes this null, replacing the empty-string default, so initData
		// has to check it before using it.
		title=getIntent().getStringExtra("title");
		backBtn.setOnClickListener(this);
		initData();	
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if(v==backBtn){
			finish();
		}
	}
	
	/*
	 * 初始化数据
	 */
	private void initData() {
		if(title!=null){
			tv_title.setText(title);
		}
		getList();
		// The adapter gets the same list instance that getList refills, so any later refill must
		// change that list in place.
		TypeAdapter adapter=new TypeAdapter(this, list);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent=new Intent();
				// Both values go through toString because the enum branches store whatever
				// getValue returns, while type 5 stores strings.
				intent.putExtra("name", list.get(position).get("name").toString());
				intent.putExtra("id", list.get(position).get("id").toString());
				// The caller receives the fixed result code 2184, not RESULT_OK, together with the
				// "name" and "id" extras.
				setResult(2184, intent);
				finish();
			}
		});
	}
	/*
	 * 获取列表
	 */
	private void getList() {
		ArrayList<HashMap<String, Object>> tempList=new ArrayList<HashMap<String,Object>>();
		// Clearing first means a repeated call replaces the rows instead of adding duplicates.
		list.clear();
		if(type==1){//表示车类型
			for(TrunkType status:TrunkType.values()){
				HashMap<String, Object> map=new HashMap<String, Object>();
				map.put("id", status.getValue());
				map.put("name", status.getName());
				tempList.add(map);
			}
		}else if(type==2){//表示车长度
			for(TrunkLength status:TrunkLength.values()){
				HashMap<String, Object> map=new HashMap<String, Object>();
				map.put("id", status.getValue());
				map.put("name", status.getName());
				tempList.add(map);
			}
		}else if(type==3){
			for(LicenseType status:LicenseType.values()){
				HashMap<String, Object> map=new HashMap<String, Object>();
				map.put("id", status.getValue());
				map.put("name", status.getName());
				tempList.add(map);
			}
		}else if(type==4){
			for(GenderType status:GenderType.values()){
				HashMap<String, Object> map=new HashMap<String, Object>();
				map.put("id", status.getValue());
				map.put("name", status.getName());
				tempList.add(map);
			}
		}else if(type==5){//1:表示借记卡 2：表示信用卡
			// Type 5 has no enum, so its two rows are built by hand with the string ids "1" and
			// "2".
			HashMap<String, Object> map=new HashMap<String, Object>();
			map.put("id", "1");
			map.put("name", "储蓄卡");
			tempList.add(map);
			HashMap<String, Object> map1=new HashMap<String, Object>();
			map1.put("id", "2");
			map1.put("name", "信用卡");
			tempList.add(map1);
		}
		// tempList is never null here; for any type outside 1 to 5 it stays empty, so list stays
		// empty and the screen shows no rows.
		if(tempList!=null&&tempList.size()>0){
			list.addAll(tempList);
		}
	}
}
