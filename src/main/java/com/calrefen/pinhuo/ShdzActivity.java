/*
 * Shows the user's saved delivery addresses from a local xUtils database cache, refreshes them
 * from the server on each onStart, and returns the tapped address to the caller. The "from" extra
 * of the launching intent chooses the address kind: listing sends from+1, and deleting sends "1"
 * for 0 and "2" otherwise. Background runnables make the network calls and post to handler.
 * Message 0 reloads the list from the database; message 1 shows a deletion notice and then
 * reloads. The adapter is built once over addressList and later refreshed in place, so addressList
 * must remain the same instance.
 */
package com.calrefen.pinhuo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.calrefen.pinhuo.adapter.ShdzAdapter;
import com.calrefen.pinhuo.bean.ChengShiInfo;
import com.calrefen.pinhuo.request.SameCityServlet;
import com.calrefen.pinhuo.utils.MessageBox;
import com.calrefen.pinhuo.utils.NetworkCheck;

import java.util.ArrayList;

/**
 * 收货地址：显示用户已经添加的地址
 */
public class ShdzActivity extends BaseActivity implements AdapterView.OnItemClickListener{

	@ViewInject(R.id.backBtn)
	private ImageButton ib_back;
	@ViewInject(R.id.lv_shouhuodizhi)
	private ListView listView;
	private Intent intent;
	private ShdzAdapter shdzAdapter;
	private ArrayList<ChengShiInfo> addressList;
	/**
	 * Never changes in the shown code, so only page 1 is requested.
	 */
	private int page = 1;
	/**
	 * Created on the main thread, so handleMessage runs on the UI thread and the background
	 * runnables can safely trigger list refreshes through it.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0://刷新数据
				notifyListView();
				break;
			case 1:
				MessageBox.promptDialog("删除成功!", ShdzActivity.this);
				notifyListView();
				break;
			}
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_shouhuodizhi);
		ViewUtils.inject(this);
		// initView must come first because notifyListView reads intent, which initView sets.
		initView();
		initData();
		System.out.println("");
	}

	@Override
	protected void onStart() {
		super.onStart();
		new Thread(runnable).start();
	}

	/**
	 * 
	 * Function:加载数据 <br>
	 */
	private void initData() {
		notifyListView();
	}

	/**
	 * 
	 * Function:刷新数据 <br>
	 */
	private void notifyListView() {
		getList();
		if(shdzAdapter==null){
			System.out.println(addressList.toString());
			shdzAdapter = new ShdzAdapter(addressList, this, R.layout.item_address,intent.getIntExtra("from", 0),runnable_shanchu);
			listView.setAdapter(shdzAdapter);
		}else{
			shdzAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 
	 * Function:获取收货地址列表<br>
	 */
	private void getList() {
		// On the first call the list is only created, not read from the database, so the opening
		// screen stays empty until the refresh runnable posts message 0.
		if(addressList==null){
			addressList=new ArrayList<ChengShiInfo>();
		}else{
			// Reloads the rows saved for the current user id; a DbException is printed and leaves
			// the list empty.
			addressList.clear();
			ArrayList<ChengShiInfo> list=null;
			try {
				list=(ArrayList<ChengShiInfo>) MapApplication.db.findAll(ChengShiInfo.class,WhereBuilder.b("userid","=",""+MapApplication.userinfo.getUserid()));
			} catch (DbException e) {
				e.printStackTrace();
			}
			if(list!=null){
				addressList.addAll(list);
			}
		}
	}

	private void initView() {
		ib_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		listView.setOnItemClickListener(this);
		intent = getIntent();
	}

	//条目的点击事件：onItemClick
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Bundle bundle = new Bundle();
		// The tapped address is put under "city" into the launching intent itself, which goes back
		// with RESULT_OK.
		bundle.putSerializable("city", (ChengShiInfo)parent.getItemAtPosition(position));
		intent.putExtras(bundle);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	/**
	 * 删除地址：runnable_shanchu
	 */
	Runnable runnable_shanchu = new Runnable() {
		@Override
		public void run() {
			if(NetworkCheck.IsHaveInternet(ShdzActivity.this)){
				handler_qingfeng.sendEmptyMessage(PROGRESSSTART_HANDLER);//开启提示框
				// The row to delete is picked by the static ShdzAdapter.weizhi index into
				// addressList; from 0 sends "1", and any other value sends "2".
				String result = SameCityServlet.actionDeleteAddress(addressList.get(ShdzAdapter.weizhi).getUserRegionid(),intent.getIntExtra("from", 0)==0?"1":"2");//删除地址
				handler_qingfeng.sendEmptyMessage(PROGRESSEND_HANDLER);//关闭提示框
				if(checkResponse(result)){
					// Only a response of exactly "0" counts as a deletion, and only then is the
					// matching cached row removed.
					if(result.equals("0")){
						try {
							MapApplication.db.delete(ChengShiInfo.class, WhereBuilder.b("userid","=",MapApplication.userinfo.getUserid()).and("userregionid","=",addressList.get(ShdzAdapter.weizhi).getUserRegionid()));
						} catch (DbException e) {
							e.printStackTrace();
						}
						// Both messages reload the list, so it is reloaded twice and the notice
						// appears after the first reload.
						handler.sendEmptyMessage(0);
						handler.sendEmptyMessage(1);
					}
				}
			}else{
				// Unlike the refresh runnable, a deletion without network reports this through
				// NONETWORK_HANDLER.
				handler_qingfeng.sendEmptyMessage(NONETWORK_HANDLER);
			}
		}
	};

	/**
	 * 初始化收货地址
	 * */
	Runnable runnable = new Runnable() {
		@SuppressWarnings({ "unchecked", "rawtypes" })
		@Override
		public void run() {
			if(NetworkCheck.IsHaveInternet(ShdzActivity.this)){
				handler_qingfeng.sendEmptyMessage(PROGRESSSTART_HANDLER);//开启提示框
				System.out.println("看看看看看 : "+intent.getIntExtra("from", 0));
				// The kind is sent as from+1, so from 0 gives "1" and from 1 gives "2".
				String result = SameCityServlet.actionGetUserAddress(""+page,""+(intent.getIntExtra("from", 0)+1));//获取列表
				handler_qingfeng.sendEmptyMessage(PROGRESSEND_HANDLER);//关闭提示框
				if(checkResponse(result)){
					try {
						Gson gson = new Gson();
						ArrayList<ChengShiInfo> infos = gson.fromJson(result,new TypeToken<ArrayList<ChengShiInfo>>() {}.getType());//fromJson:解析网络接口返回json格式的数据
						if(infos!=null){
							// The user's cached rows are replaced as a whole, and each new row is
							// tagged with the user id so that getList's filter finds it.
							MapApplication.db.delete(ChengShiInfo.class,WhereBuilder.b("userid","=",MapApplication.userinfo.getUserid()));
							for(ChengShiInfo info:infos){
								info.setUserid(MapApplication.userinfo.getUserid());
								System.out.println("看看"+info.toString());
								MapApplication.db.saveOrUpdate(info);//保存数据
							}
							handler.sendEmptyMessage(0);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	};
}
