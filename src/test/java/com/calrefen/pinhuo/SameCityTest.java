/*
 * Drives the same-city cargo screens end to end under Robolectric, checking both what the screens
 * show and what the server stores through SameCityServlet and FriendServlet. Each test logs in or
 * seeds a user, builds activities, then types and clicks as a user would. The static helpers chain
 * the step screens: each new screen is built from the intent the previous one started, answer()
 * hands a picker's result back, and pickTime and pickOption work the popups. postSteps walks the
 * whole quick-delivery flow and returns the preview that several tests start from. Tests share
 * static state such as MapApplication.userinfo and ThxxActivity.addCargoInfo, so some set it up
 * themselves or restore it.
 */
package com.calrefen.pinhuo;

import static com.calrefen.pinhuo.AccountTest.text;
import static com.calrefen.pinhuo.GoodsTrackTest.withText;
import static com.calrefen.pinhuo.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.calrefen.pinhuo.bean.ChengShiInfo;
import com.calrefen.pinhuo.bean.UserInfo;
import com.calrefen.pinhuo.bean.tcph.AccepteInfo;
import com.calrefen.pinhuo.bean.tcph.AddCargoInfo;
import com.calrefen.pinhuo.bean.tcph.DeliveryInfo;
import com.calrefen.pinhuo.bean.tcph.UserAddressInfo;
import com.calrefen.pinhuo.request.FriendServlet;
import com.calrefen.pinhuo.request.SameCityServlet;
import com.calrefen.pinhuo.view.XListView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import backend.FreightServer;
import backend.User;
import backend.UserActions;

import java.util.Calendar;
import java.util.Map;

/** 同城拼货: the same-city screens against the replacement server. */
@RunWith(AppTestRunner.class)
public class SameCityTest {

	/**
	 * Runs before every test, so the servlet calls and the requests the screens make always find
	 * the server running.
	 */
	@Before
	public void server() {
		FreightServer.ensureStarted();
	}

	/** typed key by key, as a user types */
	static void keys(Activity a, int id, String text) {
		// Appends one character at a time so per-character input filters see each keystroke; in
		// cargoFiguresAreChecked, "1x0" rejects the x with a toast and leaves "10".
		for (char c : text.toCharArray())
			((EditText) a.findViewById(id)).getText().append(c);
	}

	/** the confirm button of the newest two-button dialog */
	static void confirm() {
		// Only the newest dialog is used; if it has no dialog_queding view, findViewById returns
		// null and the click throws.
		Dialog d = ShadowDialog.getLatestDialog();
		// performClick returns true only when a click listener ran, so this also proves the button
		// was wired.
		assertTrue(d.findViewById(R.id.dialog_queding).performClick());
	}

	/** a MessageBox dialog with this message is showing (a progress dialog may have come after it) */
	static boolean shows(String msg) {
		// Scans every shown dialog rather than the latest, because a progress dialog opened after
		// the message box would otherwise hide it.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// Dialogs without a message view give null here and are skipped.
			TextView tv = (TextView) d.findViewById(R.id.dialog_message);
			if (d.isShowing() && tv != null && msg.equals(tv.getText().toString()))
				return true;
		}
		// Returns false rather than failing, so callers can poll it inside await until the message
		// appears.
		return false;
	}

	/** row i of a list, bound by its adapter (its buttons carry their listeners) */
	static View row(ListView lv, int i) {
		// A null convertView makes the adapter build and bind a fresh row. The adapter is the one
		// set on the list, so on lists with header views, index 0 would be a header; tests on such
		// lists go through getWrappedAdapter instead.
		return lv.getAdapter().getView(i, null, lv);
	}

	/** the picker's result handed back to the screen that asked for it */
	static void answer(Activity from, Activity picker) {
		// The picker must already have finished with its result set before that result can be
		// handed back.
		assertTrue(picker.isFinishing());
		// The shadow records the result code and intent that the picker set when it finished.
		ShadowActivity s = shadowOf(picker);
		// receiveResult matches the picker's starting intent to the earlier startActivityForResult
		// call, so the caller's onActivityResult gets the right request code.
		shadowOf(from).receiveResult(picker.getIntent(), s.getResultCode(), s.getResultIntent());
	}

	/** a city picked in CitySelectActivity by typing part of its name */
	static void pickCity(Activity from, String typed) {
		// The city picker is the screen the caller just started, and it is built from that intent.
		CitySelectActivity city = next(from, CitySelectActivity.class);
		type(city, R.id.cityEt, typed);
		ListView lv = (ListView) city.findViewById(R.id.cityList);
		// Typing filters the list, so row 0 is the first city matching the typed text, for example
		// 北京 giving 北京市.
		lv.performItemClick(row(lv, 0), 0, 0);
		answer(from, city);
	}

	/** a cargo posted as the app posts it (Beijing, both addresses to be kept in the address book) */
	static String postCargo() {
		// Posts to nearby carriers with no contacts.
		return postCargo("1", "");
	}

	/** type "1" to nearby carriers, "2" to the given contacts */
	static String postCargo(String type, String contactids) {
		// Fixed cargo figures and coordinates; isSaveDelivery and isSaveAccepte are both "1", so
		// the pickup address joins address book type 1 and the receiving address joins type 2,
		// which savedAddressIsPickedEditedAndDeleted relies on.
		String json = "{\"cargoInfo\":{\"cargoName\":\"钢材\",\"cargoType\":\"1\",\"cargoPack\":\"1\",\"totalWeight\":\"100\","
				+ "\"totalVolume\":\"2\",\"singleMaxWeight\":\"10\",\"singleMaxVolume\":\"1\",\"carType\":\"1\",\"payType\":\"1\"},"
				+ "\"delivery\":{\"deliveryType\":\"1\",\"pushRange\":\"1\",\"userAddress\":{\"address\":\"北京西站\",\"latitude\":\"39.90142\","
				+ "\"longitude\":\"116.32798\",\"regionid\":\"110100\",\"isSaveDelivery\":\"1\",\"type\":\"1\"}},"
				+ "\"accepte\":{\"userAddress\":{\"address\":\"天安门\",\"latitude\":\"39.915168\",\"longitude\":\"116.403875\","
				+ "\"regionid\":\"110100\",\"isSaveAccepte\":\"1\",\"type\":\"2\"}}}";
		// Returns the server's reply as a string; the tests treat "0" as success.
		return SameCityServlet.actionAddCargo(type, json, contactids);
	}

	/** a time picked in the popup that touching the field opens: day 0 today, 1 tomorrow, 2 the day after */
	static void pickTime(Activity a, int field, int day, int hour) {
		// The time fields open their popup on a touch-up event, not on a click, so a plain
		// performClick would not open it.
		a.findViewById(field).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		// The popup is looked up through the application's shadow, since it is not part of the
		// activity's view tree.
		View p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((NumberPicker) p.findViewById(R.id.time_day)).setValue(day);
		((NumberPicker) p.findViewById(R.id.time_hours)).setValue(hour);
		((NumberPicker) p.findViewById(R.id.time_minutes)).setValue(0);
		// Confirming the popup is what writes the chosen time into the field, or raises a toast
		// when the booking rules reject it.
		p.findViewById(R.id.dialog_queding).performClick();
	}

	/** option i of the list popup that clicking the field opens */
	static void pickOption(Activity a, int field, int i) {
		// Clicking the field opens a list popup; index i counts from the top of that list.
		click(a, field);
		ListView lv = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.listView);
		lv.performItemClick(row(lv, i), i, i);
	}

	/** the value shown beside a label of the cargo details */
	static String detail(Activity d, String label) {
		// Finds the label's view inside l_addview and climbs to its row, whose tv2 holds the
		// value; a missing label makes withText give nothing and this line throw.
		View row = (View) withText(d.findViewById(R.id.l_addview), label).getParent();
		return ((TextView) row.findViewById(R.id.tv2)).getText().toString();
	}

	/** The quick-delivery steps from the shipper's home, filled in as a user does; ends on the preview */
	static TcphCargoDetails postSteps() {
		// A logged-in user is needed because the preview shows the user's mobile number as the
		// contact.
		login();
		FaHuoShouYeActivity home = Robolectric.buildActivity(FaHuoShouYeActivity.class).setup().get();
		click(home, R.id.ll_ksfh);
		// Building from the intent the home started passes along its extras, as a real launch
		// would.
		ActivityController<ThxxActivity> tc = Robolectric.buildActivity(ThxxActivity.class,
				shadowOf(home).getNextStartedActivity()).setup();
		ThxxActivity thxx = tc.get();
		// Clicking the city field starts the city picker that pickCity then works.
		click(thxx, R.id.et_dizhi1);
		pickCity(thxx, "北京");
		// The address is emptied first so it holds exactly 北京西站 afterwards.
		type(thxx, R.id.et_dizhi2, "");
		type(thxx, R.id.et_dizhi2, "北京西站");
		click(thxx, R.id.btn_address);
		// The step waits for the screen to hide the address button before moving on.
		await(() -> thxx.findViewById(R.id.btn_address).getVisibility() == View.GONE);
		// Tomorrow 10:00 to 12:00 keeps the booking rules: the end comes after the start on the
		// same day, which the preview later shows as 10:00:00~12:00:00.
		pickTime(thxx, R.id.tv_shijian1, 1, 10);
		pickTime(thxx, R.id.tv_shijian2, 1, 12);
		// Push range option 1 appears in the preview as 5公里.
		pickOption(thxx, R.id.tv_tuisongfanwei, 1);
		thxx.findViewById(R.id.cb_baocun).performClick(); // 保存为常用提货地址
		click(thxx, R.id.btn_xiayibu);
		// Pausing, as Android does when the next screen covers this one, lets the step write its
		// fields into the shared ThxxActivity.addCargoInfo; cargoFiguresAreChecked shows
		// HwxxActivity doing this on pause.
		tc.pause();
		ActivityController<ShxxActivity> sc = Robolectric.buildActivity(ShxxActivity.class,
				shadowOf(thxx).getNextStartedActivity()).setup();
		ShxxActivity shxx = sc.get();
		// The delivery step takes over the city chosen in the pickup step.
		assertEquals("北京市", text(shxx, R.id.et_dizhi1));
		type(shxx, R.id.et_dizhi2, "天安门");
		click(shxx, R.id.btn_address);
		await(() -> shxx.findViewById(R.id.btn_address).getVisibility() == View.GONE);
		// Delivery starts at 13:00, after the pickup end of 12:00; an earlier start is refused, as
		// deliveryMayNotStartBeforePickupEnds shows.
		pickTime(shxx, R.id.tv_shijian1, 1, 13);
		pickTime(shxx, R.id.tv_shijian2, 1, 15);
		click(shxx, R.id.btn_xiayibu);
		sc.pause();
		ActivityController<HwxxActivity> hc = Robolectric.buildActivity(HwxxActivity.class,
				shadowOf(shxx).getNextStartedActivity()).setup();
		HwxxActivity hwxx = hc.get();
		type(hwxx, R.id.et_huowumingcheng, "钢材");
		// Cargo type option 0 gives 普货, which also sets the vehicle type to 普货车-厢式 without a
		// separate choice.
		pickOption(hwxx, R.id.tv_huowuleixing, 0);
		// Packing option 2 shows as 木箱 in the preview.
		pickOption(hwxx, R.id.tv_baozhuang, 2);
		// Typed key by key so each figure passes the character filter.
		keys(hwxx, R.id.et_zongzhongliang, "100");
		keys(hwxx, R.id.et_zongtiji, "2");
		keys(hwxx, R.id.et_zuidazhongliang, "10");
		keys(hwxx, R.id.et_zuidatiji, "1");
		click(hwxx, R.id.btn_xiayibu);
		hc.pause();
		ZffsActivity zffs = next(hwxx, ZffsActivity.class);
		// Offline payment, shown in the preview as 线下支付.
		zffs.findViewById(R.id.rb_xianxiazhifu).performClick();
		click(zffs, R.id.btn_xiayibu);
		return next(zffs, TcphCargoDetails.class);
	}

	@Test
	public void cargoIsFilledInStepByStep() {
		// Every label checked below comes from one choice made in postSteps.
		TcphCargoDetails preview = postSteps();
		assertEquals("发货详情", text(preview, R.id.tv_title));
		assertEquals("你来提", detail(preview, "提货方式"));
		assertEquals("北京西站", detail(preview, "提货地址"));
		// The date part varies with the day the test runs, so only the hours are matched exactly.
		assertTrue(detail(preview, "提货时间段").matches("\\S+ 10:00:00~\\S+ 12:00:00"));
		assertEquals("5公里", detail(preview, "推送范围"));
		assertEquals("天安门", detail(preview, "收货地址"));
		assertEquals("普货", detail(preview, "货物类型"));
		assertEquals("木箱", detail(preview, "包装"));
		assertEquals("100公斤", detail(preview, "总重量"));
		assertEquals("普货车-厢式", detail(preview, "车辆类型"));
		assertEquals("线下支付", detail(preview, "支付方式"));
		assertEquals(MapApplication.userinfo.getMobileNumber(), detail(preview, "联系人手机"));
	}

	@Test
	public void cargoIsPublishedToNearbyCarriersAndAgain() {
		TcphCargoDetails preview = postSteps();
		// Publishing needs a confirmation, then the preview closes and opens the list of the
		// user's posted cargo.
		withText(preview.findViewById(R.id.l_addview), "发送周边的人").performClick();
		confirm();
		await(() -> preview.isFinishing());
		WfbdxxActivity mine = next(preview, WfbdxxActivity.class);
		ListView lv = (ListView) mine.findViewById(R.id.lv_wofabudexinxi);
		// The adapter count includes header and footer views, so this waits for exactly one cargo
		// row.
		await(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1 + lv.getHeaderViewsCount() + lv.getFooterViewsCount());
		View row = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getView(0, null, lv);
		assertEquals("天安门", ((TextView) row.findViewById(R.id.item_tv_dizhi)).getText().toString());
		assertEquals("线下支付", ((TextView) row.findViewById(R.id.item_tv_zhifufangshi)).getText().toString());
		// 勾选了“保存为常用提货地址”
		String book = SameCityServlet.actionGetUserAddress("1", "1");
		assertTrue(book, book.contains("北京西站") && book.contains("39.9014"));
		// The list is taken before republishing so the cargo id can be compared afterwards.
		JsonArray first = JsonParser.parseString(SameCityServlet.actionGetCargoList("1", "1")).getAsJsonArray();

		// 再次发给周边的人：同一条货，重新发布
		withText(row, "发给周边的人").performClick();
		await(() -> mine.isFinishing());
		assertEquals(WfbdxxActivity.class.getName(), shadowOf(mine).getNextStartedActivity().getComponent().getClassName());
		JsonArray again = JsonParser.parseString(SameCityServlet.actionGetCargoList("1", "1")).getAsJsonArray();
		assertEquals(1, again.size());
		// One entry with the same cargoInfoid shows the cargo was published again rather than
		// copied.
		assertEquals(first.get(0).getAsJsonObject().get("cargoInfoid"), again.get(0).getAsJsonObject().get("cargoInfoid"));
	}

	@Test
	public void cargoIsPublishedToChosenFriends() throws Exception {
		TcphCargoDetails preview = postSteps();
		String friend = newPhone();
		// The friend must be a real user before they can be added as a contact.
		UserActions.seed(friend, "pw123456");
		FriendServlet.actionAddGroup("司机");
		// The group just added is the first one returned, since the user is new.
		String groupid = new JSONArray(FriendServlet.actionGetGroups()).getJSONObject(0).getString("groupid");
		// "0" means the contact was added.
		assertEquals("0", FriendServlet.actionAddContact("李四", friend, groupid));
		String contactid = new JSONArray(FriendServlet.actionGetContacts()).getJSONObject(0).getJSONArray("contacts")
				.getJSONObject(0).getString("contactid");

		withText(preview.findViewById(R.id.l_addview), "发送我的好友").performClick();
		FghyActivity friends = next(preview, FghyActivity.class);
		ExpandableListView elv = ((PullToRefreshExpandableListView) friends.findViewById(R.id.elv_haoyou)).getRefreshableView();
		await(() -> elv.getExpandableListAdapter() != null && elv.getExpandableListAdapter().getGroupCount() > 0
				&& elv.getExpandableListAdapter().getChildrenCount(0) == 1);
		// The group view is built first, as the list would build it before drawing that group's
		// children.
		elv.getExpandableListAdapter().getGroupView(0, true, null, elv);
		((CheckBox) elv.getExpandableListAdapter().getChildView(0, 0, false, null, elv).findViewById(R.id.cb_xuanze)).setChecked(true);
		click(friends, R.id.btn_tianjia);
		// The confirmation counts the chosen friends: one here.
		assertTrue(shows("您选择了1个好友进行指定发布"));
		confirm();
		await(() -> friends.isFinishing());
		assertEquals(WfbdxxActivity.class.getName(), shadowOf(friends).getNextStartedActivity().getComponent().getClassName());
		JsonObject posted = JsonParser.parseString(SameCityServlet.actionGetCargoList("1", "1")).getAsJsonArray().get(0).getAsJsonObject();
		// The stored cargo names exactly the one contact chosen.
		assertEquals(contactid, posted.get("contactids").getAsString());
		assertEquals("1", posted.getAsJsonObject("cargoInfo").get("pushTarget").getAsString());
	}

	@Test
	public void postedCargoIsListedShownAndDeleted() {
		login();
		// The cargo is posted directly, skipping the step screens.
		assertEquals("0", postCargo());
		WfbdxxActivity mine = Robolectric.buildActivity(WfbdxxActivity.class).setup().get();
		ListView lv = (ListView) mine.findViewById(R.id.lv_wofabudexinxi);
		// The list shows only once the posted cargo has loaded.
		await(() -> lv.getVisibility() == View.VISIBLE);
		View row = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getView(0, null, lv);
		assertEquals("钢材", ((TextView) row.findViewById(R.id.item_tv_huowumingcheng)).getText().toString());
		assertEquals("发给周边的人", ((TextView) withText(row, "发给周边的人")).getText().toString());
		// 点开详情：按 id 向服务器取
		lv.performItemClick(row, lv.getHeaderViewsCount(), 0);
		TcphCargoDetails details = next(mine, TcphCargoDetails.class);
		// Opened from the list, the details screen has the plain title and, unlike the preview, no
		// publish button.
		assertEquals("详情", text(details, R.id.tv_title));
		// The details load by id from the server; payType "1" from postCargo shows as 担保支付.
		await(() -> "担保支付".equals(detail(details, "支付方式")));
		assertEquals("钢材", detail(details, "货物名称"));
		assertNull(withText(details.findViewById(R.id.l_addview), "发送周边的人"));
		// 删除
		withText(row, "删除").performClick();
		confirm();
		await(() -> shows("已经成功删除"));
		// With the only cargo deleted, the list call returns "-999" rather than an empty array.
		assertEquals("-999", SameCityServlet.actionGetCargoList("1", "1"));
		// The list hides once it is empty.
		await(() -> lv.getVisibility() == View.GONE);
	}

	@Test
	public void myCargoRowsDrawRightAndRefreshEndsOffline() throws Exception {
		login();
		assertEquals("0", postCargo());
		// The second cargo goes to contact "1" and not to nearby carriers.
		assertEquals("0", postCargo("2", "1"));
		// 缓存里一条只有收货部分的旧条目（没有货物信息）：不画它
		AccepteInfo stale = new AccepteInfo();
		stale.setCargoInfoid("stale");
		stale.setUserid(MapApplication.userinfo.getUserid());
		stale.setUserAddress1("{\"address\":\"旧地址\"}");
		MapApplication.db.saveOrUpdate(stale);
		WfbdxxActivity mine = Robolectric.buildActivity(WfbdxxActivity.class).setup().get();
		XListView lv = (XListView) mine.findViewById(R.id.lv_wofabudexinxi);
		ListAdapter rows = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
		await(() -> rows.getCount() == 2);
		// 行1（发给周边的人）有竞价；它的行视图再给行0（发给好友，无竞价）用：竞价按钮藏起
		mine.list.get(1).getCargoInfo().setCount("3");
		View v = rows.getView(1, null, lv);
		assertEquals(View.VISIBLE, v.findViewById(R.id.tv_status2).getVisibility());
		// Rebinding the same view for row 0, which has no count, must hide status2 again,
		// otherwise a recycled row would show another row's status.
		rows.getView(0, v, lv);
		assertEquals(View.GONE, v.findViewById(R.id.tv_status2).getVisibility());
		// 断网时下拉刷新：刷新照样收起
		ConnectivityManager cm = (ConnectivityManager) mine.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the refresh cannot reach the server.
		shadowOf(cm).setActiveNetworkInfo(null);
		// Dragging down 390 pixels from the top pulls out the refresh header far enough to start a
		// refresh.
		lv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 400, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 400, 0));
		View progress = lv.findViewById(R.id.xlistview_header_progressbar);
		// Visible progress shows the refresh started.
		assertEquals(View.VISIBLE, progress.getVisibility());
		// Even offline the refresh ends and the progress hides again.
		await(() -> progress.getVisibility() == View.INVISIBLE);
		// The rows already shown are kept when the refresh fails.
		assertEquals(2, rows.getCount());
	}

	@Test
	public void shipperHomeCountsPostedCargo() {
		login();
		// Two posts give 2 in each count, and the rate stays 0% because no cargo was taken.
		postCargo();
		postCargo();
		ActivityController<FaHuoShouYeActivity> c = Robolectric.buildActivity(FaHuoShouYeActivity.class).setup();
		FaHuoShouYeActivity home = c.get();
		await(() -> "2".equals(text(home, R.id.tv_fhch)));
		assertEquals("2", text(home, R.id.tv_bzfh));
		assertEquals("2", text(home, R.id.tv_byfh));
		assertEquals("0%", text(home, R.id.tv_cgl));
		assertEquals(MapApplication.userinfo.getMobileNumber(), text(home, R.id.tv_mingzi));
		// 没有用户信息时回到前台：后台线程照常报告（不崩），没有可显示的统计
		UserInfo user = MapApplication.userinfo;
		// Clearing the user lets the resume run its background load with no user; the user is put
		// back afterwards because other tests read the same static field.
		MapApplication.userinfo = null;
		c.pause().resume();
		// Instead of crashing, the home shows its no-data view.
		await(() -> home.findViewById(R.id.linear_nodata).getVisibility() == View.VISIBLE);
		MapApplication.userinfo = user;
	}

	/** a new user whose home has the 同城拼货 module, logged in; the module opened from the home's grid */
	static TcphMainActivity openSameCity() {
		User u = UserActions.seed(newPhone(), "pw123456");
		// This setting gives the user's home the same-city module at grid position 0, which the
		// next line clicks.
		u.settings.add(Map.of("type", "1", "content", "4", "userid", u.userid));
		MainActivity main = login(u.username);
		// No row view is needed; position 0 alone picks the module.
		main.gridview.performItemClick(null, 0, 0);
		return next(main, TcphMainActivity.class);
	}

	@Test
	public void sendingSideAsksForNameOnceThenOpensShipperHome() {
		TcphMainActivity tcph = openSameCity();
		click(tcph, R.id.linear_fahuo);
		// The name screen starts only after the screen checks the user, so the test waits for it.
		await(() -> shadowOf(tcph).peekNextStartedActivity() != null);
		UpdateNameOrCompanyActivity name = next(tcph, UpdateNameOrCompanyActivity.class);
		// The tag tells the name screen which screen sent it.
		assertEquals("TcphMainActivity", name.getIntent().getStringExtra("tag"));
		type(name, R.id.et_name, "张三");
		type(name, R.id.et_company, "三通物流");
		click(name, R.id.nextBtn);
		await(() -> name.isFinishing());
		FaHuoShouYeActivity home = next(name, FaHuoShouYeActivity.class);
		assertEquals("张三", text(home, R.id.tv_mingzi));
		// 已有姓名：直接到发货首页
		click(tcph, R.id.linear_fahuo);
		next(tcph, FaHuoShouYeActivity.class);
	}

	@Test
	public void carrierSetsDriverRoleThenSeesEarnings() {
		TcphMainActivity tcph = openSameCity();
		click(tcph, R.id.linear_yunhuo);
		CyrszActivity cyrsz = next(tcph, CyrszActivity.class);
		// Choosing the driver picture sets the role, stored both locally and on the server as "1".
		click(cyrsz, R.id.iv_siji);
		await(() -> cyrsz.isFinishing());
		assertEquals("1", MapApplication.userinfo.getUserRole());
		assertEquals("1", UserActions.users.get(MapApplication.username).userRole);
		Intent i = shadowOf(cyrsz).getNextStartedActivity();
		// The earnings screen gets laizi 0, the same as when it is opened directly later on.
		assertEquals(0, i.getIntExtra("laizi", -1));
		YhsyActivity yhsy = Robolectric.buildActivity(YhsyActivity.class, i).setup().get();
		await(() -> yhsy.findViewById(R.id.linear_hasdata).getVisibility() == View.VISIBLE);
		assertEquals("0", text(yhsy, R.id.tv_fhch));
		assertEquals("0%", text(yhsy, R.id.tv_cgl));
		// 已设角色：直接到运货收益
		click(tcph, R.id.linear_yunhuo);
		assertEquals(0, next(tcph, YhsyActivity.class).getIntent().getIntExtra("laizi", -1));
	}

	/** clicked, and the view that should tell what is missing starts to shake (before the looper runs the animation) */
	static void clickShakes(Activity a, int id, View shaken) {
		a.findViewById(id).performClick();
		// The animation is checked before the looper runs, because once the shake has run the view
		// may no longer hold it.
		assertNotNull(shaken.getAnimation());
		// Running the looper plays out the shake so it cannot affect later steps.
		ShadowLooper.idleMainLooper();
	}

	static String toast() {
		// Only the latest toast is read, so each check must follow the action that raised it.
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void pickupTimesFollowTheBookingRules() {
		ThxxActivity thxx = Robolectric.buildActivity(ThxxActivity.class).setup().get();
		// 结束时间要先有开始时间
		thxx.findViewById(R.id.tv_shijian2).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		assertNotNull(thxx.findViewById(R.id.tv_shijian1).getAnimation());
		// 今天这个整点已过：至少提前20分钟
		pickTime(thxx, R.id.tv_shijian1, 0, Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
		assertEquals("至少提前预约20分钟 !", toast());
		assertEquals("", text(thxx, R.id.tv_shijian1));
		pickTime(thxx, R.id.tv_shijian1, 1, 10);
		assertEquals("明天 10:00", text(thxx, R.id.tv_shijian1));
		// An end of 9:00 before the 10:00 start is refused.
		pickTime(thxx, R.id.tv_shijian2, 1, 9);
		assertEquals("操作有误 !", toast());
		// An end on the day after tomorrow is refused, since pickup must end on the day it starts.
		pickTime(thxx, R.id.tv_shijian2, 2, 11);
		assertEquals("必须同日 !", toast());
		assertEquals("", text(thxx, R.id.tv_shijian2));
		// 城市未选：不能输入地址；下一步不走，城市栏摇动
		type(thxx, R.id.et_dizhi2, "北京西站");
		assertEquals("", text(thxx, R.id.et_dizhi2));
		// Next does not move on; it shakes the city field to show what is missing.
		clickShakes(thxx, R.id.btn_xiayibu, thxx.findViewById(R.id.et_dizhi1));
		assertNull(shadowOf(thxx).getNextStartedActivity());
		// 选了城市后，地址里选中的字被新输入的替换
		click(thxx, R.id.et_dizhi1);
		pickCity(thxx, "北京");
		((EditText) thxx.findViewById(R.id.et_dizhi2)).getText().replace(0, 3, "北京西站");
		assertEquals("北京西站", text(thxx, R.id.et_dizhi2));
		// “我来送”：只要最晚送货时间
		pickOption(thxx, R.id.tv_tihuofangshi, 1);
		assertEquals("货物位置", text(thxx, R.id.huowuweizhi));
		assertEquals(View.GONE, thxx.findViewById(R.id.tv_shijian2).getVisibility());
	}

	@Test
	public void deliveryMayNotStartBeforePickupEnds() {
		// 提货信息已填（提货结束：明天 12:00）
		ThxxActivity.addCargoInfo = new AddCargoInfo();
		ThxxActivity.addCargoInfo.setDelivery(new DeliveryInfo());
		ThxxActivity.addCargoInfo.getDelivery().setUserAddress(new UserAddressInfo());
		ThxxActivity.addCargoInfo.getDelivery().getUserAddress().setRegionid("110100");
		// The end keeps the current minutes and seconds, so it is tomorrow at 12:xx: an 11:00
		// start is refused and 13:00 is accepted.
		Calendar end = Calendar.getInstance();
		end.add(Calendar.DAY_OF_MONTH, 1);
		end.set(Calendar.HOUR_OF_DAY, 12);
		ShxxActivity shxx = Robolectric.buildActivity(ShxxActivity.class, new Intent().putExtra("date", end.getTime())).setup().get();
		pickTime(shxx, R.id.tv_shijian1, 1, 11);
		assertEquals("不能早于提货时间 !", toast());
		assertEquals("", text(shxx, R.id.tv_shijian1));
		pickTime(shxx, R.id.tv_shijian1, 1, 13);
		assertEquals("明天 13:00", text(shxx, R.id.tv_shijian1));
		// 输入法替换正在拼写的词：替换，不是接在后面
		EditText address = (EditText) shxx.findViewById(R.id.et_dizhi2);
		// Replacing "天安" with "天安门" must give "天安门", not the new word added after the old one.
		address.setText("天安");
		address.getText().replace(0, 2, "天安门");
		assertEquals("天安门", text(shxx, R.id.et_dizhi2));
	}

	@Test
	public void cargoFiguresAreChecked() {
		// A fresh shared info so no figures from earlier tests show up.
		ThxxActivity.addCargoInfo = new AddCargoInfo();
		ActivityController<HwxxActivity> hc = Robolectric.buildActivity(HwxxActivity.class).setup();
		HwxxActivity hwxx = hc.get();
		// 数字栏只收 0-9 . -
		keys(hwxx, R.id.et_zongzhongliang, "1x0");
		assertEquals("输入的字符不符合要求喔~", toast());
		assertEquals("10", text(hwxx, R.id.et_zongzhongliang));
		// 车辆类型要先选货物类型
		clickShakes(hwxx, R.id.tv_cheliangleixing, (View) hwxx.findViewById(R.id.tv_huowuleixing).getParent());
		type(hwxx, R.id.et_huowumingcheng, "硫酸");
		// Cargo type option 1 sets the vehicle type to 危化车-厢式.
		pickOption(hwxx, R.id.tv_huowuleixing, 1);
		assertEquals("危化车-厢式", text(hwxx, R.id.tv_cheliangleixing));
		pickOption(hwxx, R.id.tv_baozhuang, 1);
		// 危化品要危化品等级
		clickShakes(hwxx, R.id.btn_xiayibu, (View) hwxx.findViewById(R.id.tv_weihuapingdengji).getParent());
		pickOption(hwxx, R.id.tv_weihuapingdengji, 0);
		keys(hwxx, R.id.et_zongtiji, "2");
		// A single piece of 11 against a total of 10 is refused with a toast, and no screen opens.
		keys(hwxx, R.id.et_zuidazhongliang, "11");
		keys(hwxx, R.id.et_zuidatiji, "1");
		click(hwxx, R.id.btn_xiayibu);
		assertEquals("单件最大重量不能大于总重量", toast());
		assertNull(shadowOf(hwxx).getNextStartedActivity());
		EditText most = (EditText) hwxx.findViewById(R.id.et_zuidazhongliang);
		most.setText("");
		// 只有分隔符读不成数字：摇动，不崩
		keys(hwxx, R.id.et_zuidazhongliang, "-");
		clickShakes(hwxx, R.id.btn_xiayibu, most);
		most.getText().replace(0, 1, "5");
		assertEquals("5", most.getText().toString());
		click(hwxx, R.id.btn_xiayibu);
		next(hwxx, ZffsActivity.class);
		// 退回再进来：重量、体积照旧，离开时也不被清空
		hc.pause().stop().destroy();
		ActivityController<HwxxActivity> back = Robolectric.buildActivity(HwxxActivity.class).setup();
		assertEquals("10", text(back.get(), R.id.et_zongzhongliang));
		assertEquals("5", text(back.get(), R.id.et_zuidazhongliang));
		// Pausing writes the figures back, so the total volume stays "2" instead of being cleared.
		back.pause();
		assertEquals("2", ThxxActivity.addCargoInfo.getCargoInfo().getTotalVolume());
	}

	@Test
	public void savedAddressIsPickedEditedAndDeleted() {
		login();
		// Posting saves 北京西站 as the pickup address and 天安门 as the receiving address.
		assertEquals("0", postCargo());
		// from 0 opens the pickup address book, the one holding 北京西站.
		Intent pickup = new Intent().putExtra("from", 0);
		ActivityController<ShdzActivity> c = Robolectric.buildActivity(ShdzActivity.class, pickup).setup();
		ShdzActivity shdz = c.get();
		ListView lv = (ListView) shdz.findViewById(R.id.lv_shouhuodizhi);
		await(() -> lv.getAdapter().getCount() == 1);
		assertEquals("北京西站", ((TextView) row(lv, 0).findViewById(R.id.tv_name)).getText().toString());

		// 修改：换城市，按关键字找地址，保存
		row(lv, 0).findViewById(R.id.btn_edit).performClick();
		XgdzActivity xgdz = next(shdz, XgdzActivity.class);
		// The book goes to the background as the edit screen covers it.
		c.pause().stop();
		assertEquals("北京市", text(xgdz, R.id.tv_xiugaidizhi1));
		// a volume key leaves the page open
		assertFalse(xgdz.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		assertFalse(xgdz.isFinishing());
		click(xgdz, R.id.tv_xiugaidizhi1);
		pickCity(xgdz, "广州");
		assertEquals("广州市", text(xgdz, R.id.tv_xiugaidizhi1));
		click(xgdz, R.id.tv_xiugaidizhi2);
		SearchByBaiduActivity search = next(xgdz, SearchByBaiduActivity.class);
		// The search screen lists places matching the keyword in the chosen city; here one is
		// found.
		type(search, R.id.searchEt, "南站");
		ListView found = (ListView) search.findViewById(R.id.xlistview);
		await(() -> found.getVisibility() == View.VISIBLE);
		ListAdapter rows = ((HeaderViewListAdapter) found.getAdapter()).getWrappedAdapter();
		assertEquals(1, rows.getCount());
		// 行里的“选这里”以行号为 id
		rows.getView(0, null, found).findViewById(0).performClick();
		// The found place comes back to the edit screen as a result.
		answer(xgdz, search);
		assertEquals("广州市番禺区石壁街道南站北路", text(xgdz, R.id.tv_xiugaidizhi2));
		click(xgdz, R.id.btn_keep);
		// dialogMessage is polled until the save reply shows.
		await(() -> "修改成功!".equals(dialogMessage()));
		confirm();
		assertTrue(xgdz.isFinishing());
		String saved = SameCityServlet.actionGetUserAddress("1", "1");
		// The stored address now has the new region, street and coordinates of the place that was
		// chosen.
		assertTrue(saved, saved.contains("\"regionid\":\"440100\"") && saved.contains("南站北路") && saved.contains("22.9962"));

		// 选取：回到发货信息，带回这个地址
		c.restart().resume();
		await(() -> ((TextView) row(lv, 0).findViewById(R.id.tv_name)).getText().toString().contains("南站北路"));
		lv.performItemClick(row(lv, 0), 0, 0);
		assertTrue(shdz.isFinishing());
		// Choosing a row closes the book and returns the address's city, carrying the new region
		// 440100.
		assertEquals("440100", ((ChengShiInfo) shadowOf(shdz).getResultIntent().getSerializableExtra("city")).getRegionid());

		// 删除
		ShdzActivity again = Robolectric.buildActivity(ShdzActivity.class, pickup).setup().get();
		ListView lv2 = (ListView) again.findViewById(R.id.lv_shouhuodizhi);
		// The second book loads the same single saved address.
		await(() -> lv2.getAdapter().getCount() == 1);
		row(lv2, 0).findViewById(R.id.btn_delete).performClick();
		confirm();
		await(() -> "删除成功!".equals(dialogMessage()));
		assertEquals(0, lv2.getAdapter().getCount());
		// Deleting the only pickup address leaves an empty array.
		assertEquals("[]", SameCityServlet.actionGetUserAddress("1", "1"));
		// 收货地址簿不受影响
		assertTrue(SameCityServlet.actionGetUserAddress("1", "2").contains("天安门"));
	}

	@Test
	public void addressFoundByLongPressNearCurrentPosition() {
		// The city tells the search screen where to look.
		Intent i = new Intent().putExtra("city", "北京市");
		SearchByBaiduActivity search = Robolectric.buildActivity(SearchByBaiduActivity.class, i).setup().get();
		BaiduMap map = ((MapView) search.findViewById(R.id.bmapsView)).getMap();
		// 地图以当前位置为中心（定位替身的位置：天安门）
		await(() -> map.getMapStatus() != null);
		// The map starts centred on the current position, latitude 39.915168.
		assertEquals(39.915168, map.getMapStatus().target.latitude, 1e-6);
		// A long press at a point looks up the address there and opens an info window for it.
		map.mapLongClickListener.onMapLongClick(new LatLng(39.9015, 116.3281));
		await(() -> map.infoWindow != null);
		// Clicking the info window chooses the place and closes the screen with it.
		map.infoWindow.listener.onInfoWindowClick();
		assertTrue(search.isFinishing());
		Bundle b = shadowOf(search).getResultIntent().getBundleExtra("b");
		assertEquals("北京市丰台区莲花池东路118号", b.getString("name"));
		// Coordinates come back as strings in the result bundle.
		assertEquals("39.9015", b.getString("latitude"));
	}

	@Test
	public void laterPagesAddToTheFoundPlaces() {
		SearchByBaiduActivity search = Robolectric.buildActivity(SearchByBaiduActivity.class,
				new Intent().putExtra("city", "杭州市")).setup().get();
		type(search, R.id.searchEt, "杭州");
		ShadowLooper.idleMainLooper();
		XListView lv = (XListView) search.findViewById(R.id.xlistview);
		ListAdapter rows = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
		// The first page fills 10 rows.
		assertEquals(10, rows.getCount());
		// 上拉加载第2页（1条），再一页是空的：前面的都留着
		lv.getFootView().performClick();
		ShadowLooper.idleMainLooper();
		// Page 2 holds one place, so the total is 11.
		assertEquals(11, rows.getCount());
		// 第2页的标记指的是第11条
		BaiduMap map = ((MapView) search.findViewById(R.id.bmapsView)).getMap();
		// The markers show only the latest page, so marker 0 now stands for row 11.
		map.markerClickListener.onMarkerClick((com.baidu.mapapi.map.Marker) map.overlays.get(0));
		assertEquals("杭州市西湖区之江路16号", text(search, R.id.tv_));
		lv.getFootView().performClick();
		ShadowLooper.idleMainLooper();
		// An empty further page keeps all 11 rows.
		assertEquals(11, rows.getCount());
	}

	@Test
	public void keywordSearchPicksMarkedPlace() {
		SearchByBaiduActivity search = Robolectric.buildActivity(SearchByBaiduActivity.class,
				new Intent().putExtra("city", "上海市")).setup().get();
		type(search, R.id.searchEt, "上海");
		// The bottom panel shows once results arrive.
		await(() -> search.findViewById(R.id.ll_xianshi).getVisibility() == View.VISIBLE);
		BaiduMap map = ((MapView) search.findViewById(R.id.bmapsView)).getMap();
		// One marker for each of the three places found.
		assertEquals(3, map.overlays.size());
		// 点第2个标记，底部显示它，选用
		map.markerClickListener.onMarkerClick((com.baidu.mapapi.map.Marker) map.overlays.get(1));
		// The panel numbers markers from 1, so the marker at index 1 shows "2".
		assertEquals("2", text(search, R.id.tv_mark));
		// Choosing puts the marked place's name in the result bundle.
		click(search, R.id.tv_ithuo_);
		assertEquals("上海市闵行区申贵路1500号", shadowOf(search).getResultIntent().getBundleExtra("b").getString("name"));
	}
}
