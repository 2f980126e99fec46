package com.calrefen.pinhuo;

import static com.calrefen.pinhuo.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.calrefen.pinhuo.request.SameCityServlet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import backend.FreightServer;
import backend.UserActions;

/** 同城拼货 D1-D11: the same-city screens against the replacement server. */
@RunWith(AppTestRunner.class)
public class SameCityTest {

	@Before
	public void server() {
		FreightServer.ensureStarted();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** the confirm button of the newest two-button dialog */
	static void confirm() {
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.findViewById(R.id.dialog_queding).performClick());
	}

	/** row i of a list, bound by its adapter (its buttons carry their listeners) */
	static View row(ListView lv, int i) {
		return lv.getAdapter().getView(i, null, lv);
	}

	/** the picker's result handed back to the screen that asked for it */
	static void answer(Activity from, Activity picker) {
		assertTrue(picker.isFinishing());
		ShadowActivity s = shadowOf(picker);
		shadowOf(from).receiveResult(picker.getIntent(), s.getResultCode(), s.getResultIntent());
	}

	/** a city picked in CitySelectActivity by typing part of its name */
	static void pickCity(Activity from, String typed) {
		CitySelectActivity city = next(from, CitySelectActivity.class);
		type(city, R.id.cityEt, typed);
		ListView lv = (ListView) city.findViewById(R.id.cityList);
		lv.performItemClick(row(lv, 0), 0, 0);
		answer(from, city);
	}

	/** a cargo posted as the app posts it (Beijing, both addresses to be kept in the address book) */
	static String postCargo() {
		String json = "{\"cargoInfo\":{\"cargoName\":\"钢材\",\"cargoType\":\"1\",\"cargoPack\":\"1\",\"totalWeight\":\"100\","
				+ "\"totalVolume\":\"2\",\"singleMaxWeight\":\"10\",\"singleMaxVolume\":\"1\",\"carType\":\"1\",\"payType\":\"1\"},"
				+ "\"delivery\":{\"deliveryType\":\"1\",\"pushRange\":\"1\",\"userAddress\":{\"address\":\"北京西站\",\"latitude\":\"39.90142\","
				+ "\"longitude\":\"116.32798\",\"regionid\":\"110100\",\"isSaveDelivery\":\"1\",\"type\":\"1\"}},"
				+ "\"accepte\":{\"userAddress\":{\"address\":\"天安门\",\"latitude\":\"39.915168\",\"longitude\":\"116.403875\","
				+ "\"regionid\":\"110100\",\"isSaveAccepte\":\"1\",\"type\":\"2\"}}}";
		return SameCityServlet.actionAddCargo("1", json, "");
	}

	@Test
	public void carrierSetsDriverRoleThenSeesEarnings() {
		login();
		CyrszActivity cyrsz = Robolectric.buildActivity(CyrszActivity.class).setup().get();
		click(cyrsz, R.id.iv_siji);
		await(() -> cyrsz.isFinishing());
		assertEquals("1", MapApplication.userinfo.getUserRole());
		assertEquals("1", UserActions.users.get(MapApplication.username).userRole);
		Intent i = shadowOf(cyrsz).getNextStartedActivity();
		assertEquals(0, i.getIntExtra("laizi", -1));
		YhsyActivity yhsy = Robolectric.buildActivity(YhsyActivity.class, i).setup().get();
		await(() -> yhsy.findViewById(R.id.linear_hasdata).getVisibility() == View.VISIBLE);
		assertEquals("0", text(yhsy, R.id.tv_fhch));
		assertEquals("0%", text(yhsy, R.id.tv_cgl));
	}

	@Test
	public void savedAddressIsPickedEditedAndDeleted() {
		login();
		assertEquals("0", postCargo());
		Intent pickup = new Intent().putExtra("from", 0);
		ActivityController<ShdzActivity> c = Robolectric.buildActivity(ShdzActivity.class, pickup).setup();
		ShdzActivity shdz = c.get();
		ListView lv = (ListView) shdz.findViewById(R.id.lv_shouhuodizhi);
		await(() -> lv.getAdapter().getCount() == 1);
		assertEquals("北京西站", ((TextView) row(lv, 0).findViewById(R.id.tv_name)).getText().toString());

		// 修改：换城市，按关键字找地址，保存
		row(lv, 0).findViewById(R.id.btn_edit).performClick();
		XgdzActivity xgdz = next(shdz, XgdzActivity.class);
		c.pause().stop();
		assertEquals("北京市", text(xgdz, R.id.tv_xiugaidizhi1));
		click(xgdz, R.id.tv_xiugaidizhi1);
		pickCity(xgdz, "广州");
		assertEquals("广州市", text(xgdz, R.id.tv_xiugaidizhi1));
		click(xgdz, R.id.tv_xiugaidizhi2);
		SearchByBaiduActivity search = next(xgdz, SearchByBaiduActivity.class);
		type(search, R.id.searchEt, "南站");
		ListView found = (ListView) search.findViewById(R.id.xlistview);
		await(() -> found.getVisibility() == View.VISIBLE);
		ListAdapter rows = ((HeaderViewListAdapter) found.getAdapter()).getWrappedAdapter();
		assertEquals(1, rows.getCount());
		// 行里的“选这里”以行号为 id
		rows.getView(0, null, found).findViewById(0).performClick();
		answer(xgdz, search);
		assertEquals("广州市番禺区石壁街道南站北路", text(xgdz, R.id.tv_xiugaidizhi2));
		click(xgdz, R.id.btn_keep);
		await(() -> "修改成功!".equals(dialogMessage()));
		confirm();
		assertTrue(xgdz.isFinishing());
		String saved = SameCityServlet.actionGetUserAddress("1", "1");
		assertTrue(saved, saved.contains("\"regionid\":\"440100\"") && saved.contains("南站北路") && saved.contains("22.9962"));

		// 选取：回到发货信息，带回这个地址
		c.restart().resume();
		await(() -> ((TextView) row(lv, 0).findViewById(R.id.tv_name)).getText().toString().contains("南站北路"));
		lv.performItemClick(row(lv, 0), 0, 0);
		assertTrue(shdz.isFinishing());
		assertEquals("440100", ((com.calrefen.pinhuo.bean.ChengShiInfo) shadowOf(shdz).getResultIntent().getSerializableExtra("city")).getRegionid());

		// 删除
		ShdzActivity again = Robolectric.buildActivity(ShdzActivity.class, pickup).setup().get();
		ListView lv2 = (ListView) again.findViewById(R.id.lv_shouhuodizhi);
		await(() -> lv2.getAdapter().getCount() == 1);
		row(lv2, 0).findViewById(R.id.btn_delete).performClick();
		confirm();
		await(() -> "删除成功!".equals(dialogMessage()));
		assertEquals(0, lv2.getAdapter().getCount());
		assertEquals("[]", SameCityServlet.actionGetUserAddress("1", "1"));
		// 收货地址簿不受影响
		assertTrue(SameCityServlet.actionGetUserAddress("1", "2").contains("天安门"));
	}

	@Test
	public void addressFoundByLongPressNearCurrentPosition() {
		Intent i = new Intent().putExtra("city", "北京市");
		SearchByBaiduActivity search = Robolectric.buildActivity(SearchByBaiduActivity.class, i).setup().get();
		BaiduMap map = ((MapView) search.findViewById(R.id.bmapsView)).getMap();
		// 地图以当前位置为中心（定位替身的位置：天安门）
		await(() -> map.getMapStatus() != null);
		assertEquals(39.915168, map.getMapStatus().target.latitude, 1e-6);
		map.mapLongClickListener.onMapLongClick(new LatLng(39.9015, 116.3281));
		await(() -> map.infoWindow != null);
		map.infoWindow.listener.onInfoWindowClick();
		assertTrue(search.isFinishing());
		Bundle b = shadowOf(search).getResultIntent().getBundleExtra("b");
		assertEquals("北京市丰台区莲花池东路118号", b.getString("name"));
		assertEquals("39.9015", b.getString("latitude"));
	}

	@Test
	public void keywordSearchPicksMarkedPlace() {
		SearchByBaiduActivity search = Robolectric.buildActivity(SearchByBaiduActivity.class,
				new Intent().putExtra("city", "上海市")).setup().get();
		type(search, R.id.searchEt, "上海");
		await(() -> search.findViewById(R.id.ll_xianshi).getVisibility() == View.VISIBLE);
		BaiduMap map = ((MapView) search.findViewById(R.id.bmapsView)).getMap();
		assertEquals(3, map.overlays.size());
		// 点第2个标记，底部显示它，选用
		map.markerClickListener.onMarkerClick((com.baidu.mapapi.map.Marker) map.overlays.get(1));
		assertEquals("2", text(search, R.id.tv_mark));
		click(search, R.id.tv_ithuo_);
		assertEquals("上海市闵行区申贵路1500号", shadowOf(search).getResultIntent().getBundleExtra("b").getString("name"));
	}
}
