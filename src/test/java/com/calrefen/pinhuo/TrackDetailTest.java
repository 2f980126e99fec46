/*
 * Tests of the cargo-tracking screens: the details with nodes and route, sharing, inviting,
 * transferring now or later, ending, and two older screens. Fixtures are made directly through
 * TrackServlet and the backend stores, while the logged-in owner's screens are driven through the
 * UI. as swaps MapApplication's static credentials so that one call runs as another seeded user.
 * Every seeded account has the password pw123456, and trackings are found again through the list
 * request. Outcomes are checked both on screen (dialog messages, toasts) and in TrackActions'
 * stored tracks.
 */
package com.calrefen.pinhuo;

import static com.calrefen.pinhuo.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.Adapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Polyline;
import com.calrefen.pinhuo.bean.TrackGoodInfo;
import com.calrefen.pinhuo.request.TrackServlet;
import com.calrefen.pinhuo.view.XListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import backend.FreightServer;
import backend.TrackActions;
import backend.UserActions;

/** 货物跟踪: a tracking's nodes and route, share, invite, transfer now / later. */
@RunWith(AppTestRunner.class)
@Config(shadows = { RealTabHost.class, RealTabHost.Spec.class })
public class TrackDetailTest {

	@Before
	public void server() {
		FreightServer.ensureStarted();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** runs a request as another registered user (password pw123456) */
	static <T> T as(String phone, Supplier<T> call) {
		// The current credentials are restored in finally, so the logged-in owner is back even
		// when the call throws or an assertion inside it fails.
		String u = MapApplication.username, p = MapApplication.password;
		MapApplication.username = phone;
		MapApplication.password = "pw123456";
		try {
			return call.get();
		} finally {
			MapApplication.username = u;
			MapApplication.password = p;
		}
	}

	/** a registered user's number */
	static String user() {
		String phone = newPhone();
		UserActions.seed(phone, "pw123456");
		return phone;
	}

	/**
	 * the logged-in owner's tracking of one cargo on the car of the registered driver, as its list
	 * (trackList, status "" or "2") gives it; accepted and reported at the given places when asked
	 */
	static TrackGoodInfo tracking(String driver, boolean accepted, String... places) {
		// Order matters. The car is registered first to get a driverid, then the launch JSON names
		// that driver with one cargo, and only then do acceptance and location upload run as the
		// driver.
		String driverid = TrackServlet.actionAddTrackCars(driver, "京A12345", "张三");
		String trackid = TrackServlet.actionLaunch2Track("{\"cars\":[{\"driverid\":\"" + driverid
				+ "\",\"cargos\":[{\"cargoOwner\":\"李四\",\"freightNumber\":\"YD001\"}]}]}");
		if (accepted)
			assertEquals("0", as(driver, () -> TrackServlet.actionAccept(trackid, driverid)));
		// Builds a JSON array with one point per place. Point i gets hour i+1, latitude 3(i+1).5
		// and longitude 121.i. Three places therefore give latitudes 31.5, 32.5 and 33.5, which
		// routeOnTheMap checks.
		StringBuilder points = new StringBuilder();
		for (int i = 0; i < places.length; i++)
			points.append(i == 0 ? "[" : ",").append("{\"address\":\"").append(places[i])
					.append("\",\"createTime\":\"2024-05-01 0").append(i + 1).append(":00:00\",\"latitude\":\"3")
					.append(i + 1).append(".5\",\"longitude\":\"121.").append(i).append("\"}");
		// With no places nothing is uploaded, so the tracking has no location; transferRules
		// relies on that.
		if (places.length > 0)
			as(driver, () -> TrackServlet.actionUploadLocation(points + "]"));
		return listed(trackid, "");
	}

	static TrackGoodInfo listed(String trackid, String status) {
		// Makes a single list request with the given status and the fixed arguments "" and 1. The
		// tracking is matched by trackid, and the method fails with "not listed" when it is
		// absent.
		ArrayList<TrackGoodInfo> l = new Gson().fromJson(TrackServlet.actionTrackList(status, "", 1),
				new TypeToken<ArrayList<TrackGoodInfo>>() {}.getType());
		for (TrackGoodInfo g : l)
			if (g.getTrackid().equals(trackid))
				return g;
		throw new AssertionError("not listed");
	}

	/** a new account whose home has the 货物跟踪 module, logged in */
	static MainActivity home() {
		String phone = user();
		// Adds the setting straight into the backend's user record before the login, so the home
		// grid has that module when detail taps item 0.
		backend.User u = UserActions.users.get(phone);
		u.settings.add(Map.of("type", "1", "content", "1", "userid", u.userid));
		return login(phone);
	}

	/** 货物跟踪 from the home grid, "我的" or "历史" list, then the arrow of the newest tracking's item: its details */
	static DetailTrackActivity detail(MainActivity main, boolean history) {
		main.gridview.performItemClick(null, 0, 0);
		GoodsTrack1Activity t = next(main, GoodsTrack1Activity.class);
		if (history) {
			// An extra second of looper time before and after opening the type switch lets posted
			// work run out before track2 is tapped.
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			click(t, R.id.topTypeLayout);
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			assertTrue(t.track2.performClick());
		}
		// Waits until the list request has filled at least one group. The row for group 0, child 0
		// is then built from the adapter rather than found on screen.
		await(() -> t.expandableadapter != null && t.expandableadapter.getGroupCount() > 0);
		View item = t.expandableadapter.getChildView(0, 0, false, null, t.actualListView);
		// The arrow's listener starts the details screen, and performClick must report that a
		// listener ran.
		assertTrue(item.findViewById(R.id.iv_jiantou).performClick());
		DetailTrackActivity d = next(t, DetailTrackActivity.class);
		ShadowLooper.idleMainLooper();
		return d;
	}

	/** picks the entry of the newest list popup (IosPopupWindow) with this text */
	static void choose(String text) {
		// The popup comes from the application shadow, so it has to be the one opened last.
		// Entries are compared by their trimmed toString.
		ListView lv = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.listView);
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			if (lv.getAdapter().getItem(i).toString().trim().equals(text)) {
				// The item click receives a freshly built row, with both position and id set to i.
				lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
				ShadowLooper.idleMainLooper();
				return;
			}
		fail(text + " not offered");
	}

	/** the "more" menu of the detail screen, then one of its entries */
	static void more(DetailTrackActivity d, String entry) {
		click(d, R.id.btn_more);
		choose(entry);
	}

	/** taps a button of the newest MessageBox dialog after the double-tap guard's half second */
	static void answer(int button) {
		// One second of looper time runs pending work and moves the clock past the half-second
		// guard before the tap.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertTrue(ShadowDialog.getLatestDialog().findViewById(button).performClick());
		ShadowLooper.idleMainLooper();
	}

	/** the activity started for a result, built, and the intent that started it */
	static <T extends Activity> T forResult(Activity from, Class<T> type, Intent[] started) {
		// Only starts made for a result are seen here. When there is none, the call gives null and
		// the next line throws.
		started[0] = shadowOf(from).getNextStartedActivityForResult().intent;
		assertEquals(type.getName(), started[0].getComponent().getClassName());
		return Robolectric.buildActivity(type, started[0]).setup().get();
	}

	/** adds a person through AddShareOrInviteActivity ("添加联系人") */
	static void addPerson(ShareOrInviteActivity s, String name, String phone) {
		click(s, R.id.btnCreateTrack);
		choose("添加联系人");
		Intent[] started = new Intent[1];
		AddShareOrInviteActivity add = forResult(s, AddShareOrInviteActivity.class, started);
		type(add, R.id.et_name, name);
		type(add, R.id.et_phone, phone);
		click(add, R.id.btn_keep);
		assertTrue(add.isFinishing());
		// The add screen's result code and intent are handed to the share screen by hand, together
		// with the intent that started it so the request matches.
		shadowOf(s).receiveResult(started[0], shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		ShadowLooper.idleMainLooper();
	}

	static Adapter rows(Activity a, int listId) {
		Adapter ad = ((ListView) a.findViewById(listId)).getAdapter();
		// A ListView with headers or footers wraps its adapter. Unwrapping leaves only the data
		// rows, so counts and getItem positions ignore header rows.
		return ad instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) ad).getWrappedAdapter() : ad;
	}

	/** gives the screen's workers a second to finish where nothing shows that they did */
	static void settle() {
		// Twenty rounds of 50 ms make one second, with no condition that can stop early.
		for (int i = 0; i < 20; i++) {
			ShadowLooper.idleMainLooper();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** the first check box of a row (the car list renumbers their ids) */
	static CheckBox checkBox(View row) {
		// Depth-first, in child order: returns the first check box found, or null when the row
		// holds none.
		if (row instanceof CheckBox)
			return (CheckBox) row;
		if (row instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) row).getChildCount(); i++) {
				CheckBox c = checkBox(((android.view.ViewGroup) row).getChildAt(i));
				if (c != null)
					return c;
			}
		return null;
	}

	static TrackActions.Item item(TrackGoodInfo g) {
		// Reads the backend's own record of the tracking's first item, to check state the screens
		// do not show.
		return TrackActions.tracks.get(g.getTrackid()).trackItems.get(0);
	}

	@Test
	public void nodesAndCarsOfATracking() throws Exception {
		MainActivity main = home();
		TrackGoodInfo g = tracking(user(), true, "上海市浦东新区");
		DetailTrackActivity d = detail(main, false);
		assertEquals("我的货物跟踪", ((TextView) d.findViewById(R.id.typeTv)).getText().toString());
		assertEquals("跟踪号：" + g.getTrackItems().get(0).getTrackNo(), ((TextView) d.findViewById(R.id.tv_gzh)).getText().toString());
		assertEquals("运单号：YD001", ((TextView) d.findViewById(R.id.tv_ydh)).getText().toString());
		assertEquals("京A12345(张三)", ((TextView) d.findViewById(R.id.tv_name_carnumber)).getText().toString());
		assertEquals("跟踪中", ((TextView) d.findViewById(R.id.tv_statustxt)).getText().toString());
		// The count 2 comes from the acceptance plus the one uploaded place.
		await(() -> rows(d, R.id.listView1).getCount() == 2);
		// 最新的节点在最上面
		assertEquals("司机已接受跟踪", ((Map<?, ?>) rows(d, R.id.listView1).getItem(0)).get("content"));
		// 再次打开：缓存的节点按 logid 更新，不会重复
		DetailTrackActivity again = detail(main, false);
		// Nothing visible marks the second fetch as done, so settle waits a fixed second before
		// the count must still be 2.
		settle();
		assertEquals(2, rows(again, R.id.listView1).getCount());
		// 节点取回之前就离开：取回后不再重画离开了的页面
		ActivityController<DetailTrackActivity> left = Robolectric.buildActivity(DetailTrackActivity.class, again.getIntent()).setup();
		FragmentTabHost tabs = (FragmentTabHost) left.get().findViewById(android.R.id.tabhost);
		tabs.setCurrentTab(1);
		ShadowLooper.idleMainLooper();
		tabs.setCurrentTab(0);
		left.get().getSupportFragmentManager().executePendingTransactions();
		Fragment01 nodes = (Fragment01) left.get().getSupportFragmentManager().findFragmentByTag("tab0");
		// Polls for up to 10 s of real time, without idling the looper, until the fetch thread has
		// posted message 0 to the fragment's handler. The message then stays queued.
		for (int i = 0; i < 400 && !nodes.handler.hasMessages(0); i++)
			Thread.sleep(25);
		assertTrue(nodes.handler.hasMessages(0));
		// Destroys the screen while that message is still waiting, then idles so the handler runs
		// for a screen that is gone. The test passes if nothing is thrown.
		left.pause().stop().destroy();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void routeOnTheMap() {
		MainActivity main = home();
		// The three places give points at latitudes 31.5, 32.5 and 33.5.
		TrackGoodInfo g = tracking(user(), true, "上海", "苏州", "南京");
		DetailTrackActivity d = detail(main, false);
		((FragmentTabHost) d.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		ShadowLooper.idleMainLooper();
		BaiduMap map = ((MapView) d.findViewById(R.id.bmapsView)).getMap();
		await(() -> map.overlays.size() == 3);
		// 出发点、当前位置和轨迹
		assertEquals(31.5, ((Marker) map.overlays.get(0)).getPosition().latitude, 1e-9);
		assertEquals(33.5, ((Marker) map.overlays.get(1)).getPosition().latitude, 1e-9);
		assertEquals(3, ((Polyline) map.overlays.get(2)).getPoints().size());
		// 未结束的跟踪没有收货点
		assertEquals(View.GONE, d.findViewById(R.id.relative_shouhuo).getVisibility());
		// 没有状态的条目：轨迹和当前位置照样画出
		DetailTrackActivity.trackiteminfo.setStatus(null);
		DetailTrackActivity n = Robolectric.buildActivity(DetailTrackActivity.class, d.getIntent()).setup().get();
		((FragmentTabHost) n.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		ShadowLooper.idleMainLooper();
		BaiduMap drawn = ((MapView) n.findViewById(R.id.bmapsView)).getMap();
		await(() -> drawn.overlays.size() == 3);
	}

	@Test
	public void shareWithSomeoneByPhone() {
		MainActivity main = home();
		TrackGoodInfo g = tracking(user(), true);
		String friend = user();
		DetailTrackActivity d = detail(main, false);
		more(d, "共享");
		ShareOrInviteActivity s = next(d, ShareOrInviteActivity.class);
		assertEquals("共享", ((TextView) s.findViewById(R.id.typeTv)).getText().toString());
		// Next with no one added is refused at once without a request, so the message is read
		// right away.
		click(s, R.id.nextBtn);
		assertEquals("您还未填写任何共享对象", dialogMessage());
		addPerson(s, "王五", friend);
		click(s, R.id.nextBtn);
		await(() -> "恭喜您，操作成功！".equals(dialogMessage()));
		answer(R.id.dialog_queding);
		// After OK on the success dialog, the share screen sets RESULT_OK for the details screen.
		assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
		// The backend stores the friend's userid in the tracking's members with the role "1".
		assertEquals("1", TrackActions.tracks.get(g.getTrackid()).members.get(UserActions.users.get(friend).userid));
		// 对方的“我的货物跟踪”里有了这票跟踪，身份是被共享人
		assertEquals("1", as(friend, () -> listed(g.getTrackid(), "")).getType());
	}

	@Test
	public void inviteSomeoneByPhone() {
		MainActivity main = home();
		TrackGoodInfo g = tracking(user(), false);
		String friend = user();
		DetailTrackActivity d = detail(main, false);
		more(d, "邀请");
		// 页面重建（如旋转）后仍是这票跟踪
		ShareOrInviteActivity s = Robolectric.buildActivity(ShareOrInviteActivity.class,
				shadowOf(d).getNextStartedActivity()).setup().recreate().get();
		addPerson(s, "赵六", friend);
		click(s, R.id.nextBtn);
		await(() -> "恭喜您，操作成功！".equals(dialogMessage()));
		// An invited friend lists the tracking with type "2", where a shared one has "1". This
		// holds even though the driver never accepted this tracking.
		assertEquals("2", as(friend, () -> listed(g.getTrackid(), "")).getType());
	}

	@Test
	public void whoCannotBeSharedWithOrInvited() {
		MainActivity main = home();
		String driver = user(), shared = user();
		TrackGoodInfo g = tracking(driver, true);
		DetailTrackActivity d = detail(main, false);
		more(d, "共享");
		Intent share = shadowOf(d).getNextStartedActivity();
		// 自己的号码在添加时就被拒绝
		ShareOrInviteActivity s = Robolectric.buildActivity(ShareOrInviteActivity.class, share).setup().get();
		click(s, R.id.btnCreateTrack);
		choose("添加联系人");
		AddShareOrInviteActivity add = forResult(s, AddShareOrInviteActivity.class, new Intent[1]);
		type(add, R.id.et_name, "我自己");
		// MapApplication.username is the owner's number from the login in home. This check is
		// local, so the toast is there at once and the add screen stays open.
		type(add, R.id.et_phone, MapApplication.username);
		click(add, R.id.btn_keep);
		assertEquals("不能共享自己！", ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());
		// 服务器的规则，每次一个新的共享页
		String[][] cases = { { driver, "发起人不能共享给被跟踪人！" }, { "13800000000", "该用户不存在！" }, { shared, "恭喜您，操作成功！" },
				{ shared, "您已共享了此联系人！" } };
		// Each case builds a fresh share screen from the same intent, so a person added in one
		// case does not carry into the next. The last two cases add the same number twice, and the
		// second one is refused.
		for (String[] c : cases) {
			ShareOrInviteActivity one = Robolectric.buildActivity(ShareOrInviteActivity.class, share).setup().get();
			addPerson(one, "某某", c[0]);
			click(one, R.id.nextBtn);
			await(() -> c[1].equals(dialogMessage()));
		}
		// 已共享的人不能再被邀请
		more(d, "邀请");
		ShareOrInviteActivity invite = next(d, ShareOrInviteActivity.class);
		addPerson(invite, "某某", shared);
		click(invite, R.id.nextBtn);
		await(() -> "您已共享了此联系人，同时不能邀请此联系人！".equals(dialogMessage()));
	}

	@Test
	public void transferToAnotherCarNow() {
		MainActivity main = home();
		String driver = user(), other = user();
		TrackGoodInfo g = tracking(driver, true, "上海");
		// A second car, so the transfer list holds both the tracked driver's car and this one.
		assertNotNull(TrackServlet.actionAddTrackCars(other, "苏E54321", "孙七"));
		DetailTrackActivity d = detail(main, false);
		more(d, "转运");
		// quxiao on the confirmation opens the transfer screen right away. queding instead marks
		// the item for later; see markForTransferLater.
		answer(R.id.dialog_quxiao);
		TransportTrackActivity t = next(d, TransportTrackActivity.class);
		await(() -> rows(t, R.id.xlistview).getCount() == 2);
		XListView lv = (XListView) t.findViewById(R.id.xlistview);
		Adapter cars = rows(t, R.id.xlistview);
		// Both rows are checked. Checking the tracked driver's own car raises the toast, and only
		// the other car ends up in the transfer.
		for (int i = 0; i < 2; i++) {
			View row = cars.getView(i, null, lv);
			checkBox(row).setChecked(true);
			if (((Map<?, ?>) cars.getItem(i)).get("phoneNumber").equals(driver))
				assertEquals("不能转运给被跟踪人", ShadowToast.getTextOfLatestToast());
		}
		click(t, R.id.nextBtn);
		await(() -> "恭喜您，操作成功！".equals(dialogMessage()));
		TrackActions.Item i = item(g);
		assertEquals("3", i.status);
		assertEquals(1, i.transPorts.size());
		assertEquals(other, i.transPorts.get(0).driver.mobileNumber);
		assertEquals("0", i.transPorts.get(0).status);
	}

	@Test
	public void transferRules() {
		MainActivity main = home();
		String driver = user(), invited = user();
		// 还没有位置的跟踪不能转运
		tracking(driver, true);
		DetailTrackActivity d = detail(main, false);
		more(d, "转运");
		assertEquals("所选跟单尚未有地理位置，不能转运", dialogMessage());
		// 不能转运给被邀请人
		TrackGoodInfo g = tracking(user(), true, "上海");
		// Invites the number directly through TrackServlet with the tracking's trackid and
		// trackNo, then registers a car for that same number so it shows in the car list.
		TrackServlet.actionInviteTrack("{\"trackid\":\"" + g.getTrackid() + "\",\"cars\":[{\"cargos\":[{\"trackNo\":\""
				+ g.getTrackItems().get(0).getTrackNo() + "\",\"contacts\":[{\"mobileNumber\":\"" + invited + "\"}]}]}]}");
		TrackServlet.actionAddTrackCars(invited, "苏E54321", "孙七");
		DetailTrackActivity d2 = detail(main, false);
		more(d2, "转运");
		answer(R.id.dialog_quxiao);
		TransportTrackActivity t = next(d2, TransportTrackActivity.class);
		// Three cars: the first tracking's driver, this tracking's driver and the invited person.
		await(() -> rows(t, R.id.xlistview).getCount() == 3);
		Adapter cars = rows(t, R.id.xlistview);
		for (int i = 0; i < 3; i++)
			if (((Map<?, ?>) cars.getItem(i)).get("phoneNumber").equals(invited))
				checkBox(cars.getView(i, null, (ListView) t.findViewById(R.id.xlistview))).setChecked(true);
		click(t, R.id.nextBtn);
		await(() -> "不能转运给被邀请人".equals(dialogMessage()));
		// After the refusal the item stays at "1", the status it had after acceptance.
		assertEquals("1", item(g).status);
	}

	@Test
	public void endATrackingOnARebuiltScreen() {
		MainActivity main = home();
		TrackGoodInfo g = tracking(user(), true);
		// Only the intent is kept from the first details screen.
		Intent open = detail(main, false).getIntent();
		// 条目带着服务器给的空转运列表
		DetailTrackActivity.trackiteminfo.setTransPorts(new ArrayList<>());
		// 页面重建（如旋转）后
		DetailTrackActivity d = Robolectric.buildActivity(DetailTrackActivity.class, open).setup().recreate().get();
		// End asks for confirmation. queding confirms, the screen finishes and the backend item
		// moves to "4".
		more(d, "结束");
		answer(R.id.dialog_queding);
		await(() -> d.isFinishing());
		assertEquals("4", item(g).status);
	}

	/** several items go to one car: a car checked and unchecked again is not sent */
	@Test
	public void uncheckedCarForSeveralItems() {
		// A plain login without the home module. The transfer screen is built directly, with the
		// static trackgoodinfo set before building it.
		login();
		String other = user();
		TrackGoodInfo g = tracking(user(), true, "上海");
		TrackServlet.actionAddTrackCars(other, "苏E54321", "孙七");
		// Appends a second tracking's item, so g carries two items, each on its own driver's car.
		g.getTrackItems().add(tracking(user(), true, "苏州").getTrackItems().get(0));
		TransportTrackActivity.trackgoodinfo = g;
		TransportTrackActivity t = Robolectric.buildActivity(TransportTrackActivity.class,
				new Intent().putExtra("trackid", g.getTrackid())).setup().get();
		// Three cars: the two tracked drivers' cars and the other one.
		await(() -> rows(t, R.id.xlistview).getCount() == 3);
		Adapter cars = rows(t, R.id.xlistview);
		for (int i = 0; i < 3; i++)
			if (((Map<?, ?>) cars.getItem(i)).get("phoneNumber").equals(other)) {
				CheckBox box = checkBox(cars.getView(i, null, (ListView) t.findViewById(R.id.xlistview)));
				// Checked and then unchecked, so no car is selected and next is refused at once.
				box.setChecked(true);
				box.setChecked(false);
			}
		click(t, R.id.nextBtn);
		assertEquals("请选择车辆！", dialogMessage());
	}

	@Test
	public void markForTransferLater() {
		MainActivity main = home();
		TrackGoodInfo g = tracking(user(), true, "上海");
		DetailTrackActivity d = detail(main, false);
		more(d, "转运");
		// queding on the confirmation marks the item for later. The details screen returns
		// RESULT_OK, finishes, and the item's status becomes "6".
		answer(R.id.dialog_queding);
		await(() -> d.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(d).getResultCode());
		assertEquals("6", item(g).status);
	}

	/** the older transfer screen (nothing in the app starts it) with its car picker, where a new car is entered inline */
	@Test
	public void olderTransferScreenWithANewCar() {
		login();
		String other = user();
		TrackGoodInfo g = tracking(user(), true, "上海");
		// The screen reads the static trackgoodinfo, which is set before it is built.
		ZhuanyunListTrackActivity.trackgoodinfo = g;
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ZhuanyunListTrackActivity.class);
		ZhuanyunListTrackActivity z = Robolectric.buildActivity(ZhuanyunListTrackActivity.class,
				i.putExtra("type", "3").putExtra("trackid", g.getTrackid())).setup().get();
		// Before any car is chosen, the create button is refused locally.
		click(z, R.id.btnCreateTrack);
		assertEquals("您还未选择任何转运对象", dialogMessage());
		click(z, R.id.iv_add);
		Intent[] started = new Intent[1];
		ZhuanYunTrackActivity y = forResult(z, ZhuanYunTrackActivity.class, started);
		// Waits until carLayout holds one child before adding a new car.
		await(() -> ((android.view.ViewGroup) y.findViewById(R.id.carLayout)).getChildCount() == 1);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		click(y, R.id.addCarLayout);
		EditText plate = (EditText) y.findViewById(R.id.carNumberEt);
		// Appends the plate one character at a time, with a lowercase letter. Replacing index 5,
		// the "9", with "2" gives 苏e54321, and the plate stored at the end must be 苏E54321.
		for (char c : "苏e54391".toCharArray())
			plate.append(String.valueOf(c));
		// 选中一位改写
		plate.getText().replace(5, 6, "2");
		type(y, R.id.driverNameEt, "孙七");
		type(y, R.id.phoneEt, other);
		click(y, R.id.btn_keep);
		await(() -> y.isFinishing());
		// The result is handed over by hand, as in addPerson.
		shadowOf(z).receiveResult(started[0], shadowOf(y).getResultCode(), shadowOf(y).getResultIntent());
		ShadowLooper.idleMainLooper();
		click(z, R.id.btnCreateTrack);
		await(() -> "恭喜您，操作成功！".equals(dialogMessage()));
		assertEquals("苏E54321", item(g).transPorts.get(0).driver.plateNumber);
	}

	/** the older invite screen (nothing starts it) without a tracking: a contact picked from the phone book */
	@Test
	public void olderInviteScreenWithAPickedContact() {
		login();
		String friend = user();
		// A null trackgoodinfo and trackid "1" leave the screen with no tracking, and the server
		// refuses the send at the end.
		ZhuanyunListTrackActivity.trackgoodinfo = null;
		ZhuanyunListTrackActivity z = Robolectric.buildActivity(ZhuanyunListTrackActivity.class,
				new Intent().putExtra("type", "1").putExtra("trackid", "1")).setup().get();
		// The flow layout's first child is the input that the picked number is written into. Focus
		// is cleared before picking and requested again before sending.
		EditText input = (EditText) ((android.view.ViewGroup) z.findViewById(R.id.flowLayout)).getChildAt(0);
		input.clearFocus();
		click(z, R.id.iv_add);
		Intent pick = shadowOf(z).getNextStartedActivityForResult().intent;
		Uri li = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7");
		// The contact URI's cursor gives a name and the id "7", and the phone cursor gives the
		// friend's number. The screen copies that number into the input.
		shadowOf(z.getContentResolver()).setCursor(li, ContactsTest.cursor(List.of("display_name", "_id"), new Object[][] { { "李四", "7" } }));
		shadowOf(z.getContentResolver()).setCursor(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				ContactsTest.cursor(List.of("data1"), new Object[][] { { friend } }));
		// The pick result is delivered directly with the contact URI as its data.
		shadowOf(z).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(li));
		assertEquals(friend, input.getText().toString());
		// 没有可邀请的跟踪：服务器拒绝
		input.requestFocus();
		click(z, R.id.btnCreateTrack);
		await(() -> "服务器内部错误！".equals(dialogMessage()));
	}
}
