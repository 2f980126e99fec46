/*
 * Home screen. The grid shows one cell per value in the comma-separated content of the user's type
 * "1" SettingInfo row, followed by an add cell. Taps on modules and menu items open other screens.
 * Adding a module goes through MainAddModelActivity; onActivityResult appends the returned value
 * to the same row, saves it locally, rebuilds the grid and sends the new content to the server on
 * a background thread. settinginfo is shared by initModels, onActivityResult and runnableSetting.
 */
package com.calrefen.pinhuo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.calrefen.pinhuo.bean.SettingInfo;
import com.calrefen.pinhuo.enumtype.SettingType;
import com.calrefen.pinhuo.request.UserServlet;
import com.calrefen.pinhuo.service.MapService;
import com.calrefen.pinhuo.utils.NetworkCheck;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 首页：业务模块（设置 type 为 "1" 的内容）和个人菜单
 */
public class MainActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	@ViewInject(R.id.gridview)
	GridView gridview;

	/**
	 * Holds the type "1" row for the current user, or null when none is found; onActivityResult
	 * creates it on the first add.
	 */
	SettingInfo settinginfo = null;

	/** 已添加的模块值，见 SettingType */
	List<String> models = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_main);
		ViewUtils.inject(this);
		int[] menuIds = { R.id.myZiliao, R.id.myXiaoxi, R.id.myYaoqhy, R.id.myYiJianfk, R.id.myGuanyuwm, R.id.myDitu,
				R.id.myRenzheng, R.id.myTongxunlu, R.id.tv_credit, R.id.cancleLoginBtn };
		for (int id : menuIds) {
			findViewById(id).setOnClickListener(this);
		}
		gridview.setOnItemClickListener(this);
		initModels();
		// 有进行中的跟踪时在后台上传位置（服务先问 haveTrack，没有就自行停止）
		startService(new Intent(this, MapService.class));
	}

	private void initModels() {
		try {
			// A DbException leaves settinginfo unchanged, so on the first call it stays null and
			// the grid shows only the add cell.
			settinginfo = MapApplication.db.findFirst(SettingInfo.class,
					WhereBuilder.b("userid", "=", MapApplication.userinfo.getUserid()).and("type", "=", "1"));
		} catch (DbException e) {
		}
		models.clear();
		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		// For sample content "a,b", models becomes [a, b] and the grid shows their names, then "+
		// 添加" at index 2.
		if (settinginfo != null && settinginfo.getContent() != null && !settinginfo.getContent().equals("")) {
			for (String value : settinginfo.getContent().split(",")) {
				models.add(value);
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("modelname", SettingType.getName(value));
				data.add(map);
			}
		}
		// The add cell is always last, so its position equals models.size(), and onItemClick
		// depends on that.
		Map<String, Object> add = new HashMap<String, Object>();
		add.put("modelname", "+ 添加");
		data.add(add);
		gridview.setAdapter(new SimpleAdapter(this, data, R.layout.item_main_gv,
				new String[] { "modelname" }, new int[] { R.id.tv_name }));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (position == models.size()) {
			// 添加模块：选中后以结果码 1 和 imgid 返回 onActivityResult
			startActivityForResult(new Intent(this, MainAddModelActivity.class), 1);
			return;
		}
		// A value matching none of the three SettingType entries leaves target null and opens
		// nothing.
		String value = models.get(position);
		Class<?> target = null;
		// 各模块打开的界面
		if (SettingType.huowugengzong.getValue().equals(value)) target = GoodsTrack1Activity.class;
		if (SettingType.dailizhuanqu.getValue().equals(value)) target = YaoQinActivity.class;
		if (SettingType.tongchengpinghuo.getValue().equals(value)) target = TcphMainActivity.class;
		if (target != null) {
			startActivity(new Intent(this, target));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 1 with data counts; a cancel or any other code changes nothing.
		if (requestCode == 1 && resultCode == 1 && data != null) {
			if (settinginfo == null) {
				settinginfo = new SettingInfo();
				settinginfo.setType("1");
				settinginfo.setUserid(MapApplication.userinfo.getUserid());
			}
			String content = settinginfo.getContent();
			// Appends with a comma, so sample content "a" plus imgid "b" becomes "a,b". Duplicates
			// are not checked here.
			content = (content == null || content.equals("")) ? data.getStringExtra("imgid")
					: content + "," + data.getStringExtra("imgid");
			settinginfo.setContent(content);
			try {
				MapApplication.db.saveOrUpdate(settinginfo);
			} catch (DbException e) {
			}
			// The grid is rebuilt from the row just saved before the upload thread starts.
			initModels();
			new Thread(runnableSetting).start();
		}
	}

	private Runnable runnableSetting = new Runnable() {
		@Override
		public void run() {
			if (NetworkCheck.IsHaveInternet(MainActivity.this)) {
				// Reads settinginfo when the thread runs, after onActivityResult has set its
				// content.
				checkResponse(UserServlet.actionSetting(settinginfo.getContent()));
			} else {
				handler_qingfeng.sendEmptyMessage(NONETWORK_HANDLER);
			}
		}
	};

	@Override
	public void onClick(View v) {
		super.onClick(v);
		Class<?> target = null;
		switch (v.getId()) {
		// 各菜单项打开的界面
		case R.id.myXiaoxi: target = MyXiaoXiActivity.class; break;
		case R.id.myYaoqhy: target = YaoQinActivity.class; break;
		case R.id.myYiJianfk: target = MyYiJianActivity.class; break;
		case R.id.myGuanyuwm: target = GuanYuActivity.class; break;
		case R.id.myDitu: target = BaiduMapActivity.class; break;
		case R.id.myZiliao: target = WdzlActivity.class; break;
		case R.id.tv_credit: target = MyCreditActivity.class; break;
		// 认证：企业（角色"2"）先选业务范围，其余先设车辆
		case R.id.myRenzheng: target = "2".equals(MapApplication.userinfo.getUserRole()) ? YwfwActivity.class : WdclActivity.class; break;
		// 通讯录：qufen 不是"1"/"5"时按钮为“添加”
		case R.id.myTongxunlu: startActivity(new Intent(this, FghyActivity.class).putExtra("qufen", "0")); return;
		case R.id.cancleLoginBtn:
			// 退出登录：忘记保存的账号密码，回到登录界面
			MapApplication.username = "";
			MapApplication.password = "";
			MapApplication.getInstance().setdata();
			// Both values are cleared and saved before LoginActivity starts, because its onCreate
			// signs in again whenever both are non-empty.
			startActivity(new Intent(this, LoginActivity.class));
			MapApplication.clearallOutLogoin();
			return;
		}
		if (target != null) {
			startActivity(new Intent(this, target));
		}
	}
}
