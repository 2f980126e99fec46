/*
 * Lists the SettingType entries the current user has not already chosen, and returns the one
 * tapped to the calling screen. onCreate empties the "models" table, wires the back button and
 * item clicks, then initData seeds "models" through testData, creates the shared list and starts a
 * worker thread running getGvDataRunnable. That runnable reads the user's type "1" SettingInfo,
 * appends one map per type not named in it, and sends message 1. The handler then binds the list
 * to the ListView on the main thread. Tapping a row returns its "imgid" with result code 1 and
 * closes the screen.
 */
package com.calrefen.pinhuo;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.calrefen.pinhuo.adapter.MainAddModelAdapter;
import com.calrefen.pinhuo.bean.SettingInfo;
import com.calrefen.pinhuo.datamanage.DBHelper;
import com.calrefen.pinhuo.enumtype.SettingType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainAddModelActivity extends BaseActivity implements AdapterView.OnItemClickListener
{
	public ListView listView;
	
	public List<Map<String, Object>> list;
	
	MainAddModelAdapter adapter	= null;
	
	DBHelper dbHelper = null;
	
	/**
	 * Runs on the thread started in initData and appends to list without a null check, so list
	 * must be created before the thread starts.
	 */
	Runnable getGvDataRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			
			SettingInfo settinginfo = null;
			
			try
			{
				// Takes the first SettingInfo row for the logged-in user with type "1"; if a
				// DbException is thrown, settinginfo stays null and every type is listed.
				settinginfo = MapApplication.db.findFirst(SettingInfo.class, WhereBuilder.b("userid", "=", MapApplication.userinfo.getUserid()).and("type", "=", "1"));
			}catch (DbException e)
			{
			}
			
			
			for(SettingType type : SettingType.values()) 
			{
				// A type is listed unless its value appears in the stored comma-separated content;
				// for example, content "a,b" hides the types whose getValue() is "a" or "b".
				boolean haside = true;
				
				// Null or empty content excludes nothing.
				if(settinginfo != null && settinginfo.getContent() != null && !settinginfo.getContent().equals(""))
				{
					String strs[] = settinginfo.getContent().split(",");
					
					for (int i = 0; i < strs.length; i++)
					{
						if(type.getValue().equals(strs[i]))
						{
							haside = false;
							break;
						}
					}
				}
				
				//判断是否应该加进去
				if(haside)
				{
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("imgid", type.getValue());
					map.put("modelname", type.getName());
					map.put("modelcontent", SettingType.getContent(type.getValue()));
					list.add(map);
				}
			}
			
			// When every type is excluded, no message is sent and the ListView is never given an
			// adapter.
			if (list != null && list.size() > 0)
			{
				handler.sendEmptyMessage(1);
			}
		}
	};
	
	/**
	 * Created during field initialisation on the main thread, so handleMessage also runs there,
	 * where the ListView may be touched.
	 */
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (msg.what == 1)
			{
				notifyListView();
			}
			super.handleMessage(msg);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.a_main_add_model);
		
		dbHelper = DBHelper.getInstance(this);
		// The table is emptied each time the screen opens; initData re-seeds it through testData.
		dbHelper.delete("models");
		
		initView();
		initData();
	}
	
	/**
	 * Seeds four fixed rows keyed by modelid "100001" to "100004", built from SettingType values
	 * and names plus fixed descriptions. Each row is updated on a matching modelid and inserted
	 * only when update returns false.
	 */
	public void testData()
	{
		ContentValues values1 ;

		values1 = new ContentValues();
		values1.put("modelid", "100001");//模次ID
		values1.put("imgid", SettingType.huowugengzong.getValue());
		values1.put("modelname", SettingType.huowugengzong.getName());//模次名称
		values1.put("modelcontent", "货主时刻掌握货物目前所在位置。");//备注
		boolean up = dbHelper.update("models", values1, "modelid=?", new String[] { "100001" });
		if(!up)
		{
			dbHelper.insert("models", values1);
		}
		
		values1 = new ContentValues();
		values1.put("modelid", "100002");//模次ID
		values1.put("imgid",  SettingType.huochedaijia.getValue());
		values1.put("modelname",  SettingType.huochedaijia.getName());//模次名称
		values1.put("modelcontent", "货车车主缺司机时，能够快速找到适合的司机。");//备注
		up = dbHelper.update("models", values1, "modelid=?", new String[] { "100002" });
		if(!up)
		{
			dbHelper.insert("models", values1);
		}
		
		values1 = new ContentValues();
		values1.put("modelid", "100003");//模次ID
		values1.put("imgid", SettingType.chengjipinghuo.getValue());
		values1.put("modelname", SettingType.chengjipinghuo.getName());//模次名称
		values1.put("modelcontent", "为专线公司、专线司机和货主搭建一个精准货源和车源交易平台。");//备注
		up = dbHelper.update("models", values1, "modelid=?", new String[] { "100003" });
		if(!up)
		{
			dbHelper.insert("models", values1);
		}
		
		values1 = new ContentValues();
		values1.put("modelid", "100004");//模次ID
		values1.put("imgid", SettingType.tongchengpinghuo.getValue());
		values1.put("modelname", SettingType.tongchengpinghuo.getName());//模次名称
		values1.put("modelcontent", "利用货物附近车辆空载或半载的状态，帮助车辆配载货物，有效帮助货主降低市内物流成本。");//备注
		up = dbHelper.update("models", values1, "modelid=?", new String[] { "100004" });
		if(!up)
		{
			dbHelper.insert("models", values1);
		}
		
	}
	
	private void initView()
	{
		listView = (ListView) this.findViewById(R.id.addListView);
		// A transparent selector removes the pressed-row highlight.
		listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		
		// The activity is its own click listener; onClick finishes the screen on backBtn.
		this.findViewById(R.id.backBtn).setOnClickListener(this);
		
		listView.setOnItemClickListener(this);
	}
	
	private void initData()
	{
		testData();
		
		dbHelper = DBHelper.getInstance(this);
		
		// Must exist before the worker thread starts, because the runnable adds to it.
		list = new ArrayList<Map<String, Object>>();

		new Thread(getGvDataRunnable).start();
	}
	
	private void notifyListView()
	{
		// A new adapter is built over the same list each time message 1 arrives.
		adapter = new MainAddModelAdapter(this, list);
		listView.setAdapter(adapter);
	}

	@Override
	public void onClick(View v)
	{
		super.onClick(v);
		int id = v.getId();

		if (id == R.id.backBtn)
		{
			finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		Intent intent = new Intent();
		// position indexes list directly because the adapter wraps that same list; imgid holds the
		// SettingType value.
		intent.putExtra("imgid", (list.get(position).get("imgid").toString()));
		// Result code 1 carries the chosen imgid; the back button finishes without setting a
		// result.
		setResult(1, intent);

		finish();
	}
}
