/*
 * Drives the goods-tracking screens end to end under Robolectric against an in-process
 * FreightServer. Accounts are seeded through UserActions, and the screens are reached by logging
 * in and tapping the home grid. Results are checked both in the views and in TrackActions' tracks
 * and rosters maps. Setup that is not under test goes straight through TrackServlet, with as()
 * switching MapApplication's user before each call. Clicks go through tap(), which idles the main
 * looper before and after, and await() is used wherever a result comes from background work.
 * row(), withText() and find() reach list rows and views whose ids cannot be relied on.
 */
package com.calrefen.pinhuo;

import static com.calrefen.pinhuo.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calrefen.pinhuo.bean.TrackGoodInfo;
import com.calrefen.pinhuo.request.TrackServlet;
import com.calrefen.pinhuo.service.MapService;
import com.google.gson.Gson;

import java.time.Duration;
import java.util.Map;
import java.util.function.Predicate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import backend.FreightServer;
import backend.TrackActions;
import backend.User;
import backend.UserActions;

/** 货物跟踪 1: the lists, creating a tracking, the roster, the driver's accept / refuse / end, the owner's end and re-launch. */
@RunWith(AppTestRunner.class)
public class GoodsTrackTest {
	/**
	 * The password of every seeded account; as() puts it in MapApplication next to the username.
	 */
	static final String PW = "pw123456";

	@Before
	public void server() {
		// Every test seeds fresh accounts with newPhone(), so data another test left in the server
		// does not collide with it.
		FreightServer.ensureStarted();
	}

	/** an account with a name and the 货物跟踪 module on its home screen */
	static User account(String name) {
		User u = UserActions.seed(newPhone(), PW);
		u.name = name;
		// open() clicks grid position 0, so this settings entry must give the account the tracking
		// module as its first grid cell.
		u.settings.add(Map.of("type", "1", "content", "1", "userid", u.userid));
		return u;
	}

	/** logs u in through LoginActivity and opens 货物跟踪 from the home screen's grid */
	static GoodsTrack1Activity open(User u) {
		MainActivity main = login(u.username);
		main.gridview.performItemClick(null, 0, 0);
		GoodsTrack1Activity t = next(main, GoodsTrack1Activity.class);
		// The list screen shows a progress dialog while it loads. Waiting until one exists and has
		// closed means the first list has arrived before the test reads it.
		await(() -> t.progressdialog != null && !t.progressdialog.isShowing());
		return t;
	}

	/** as owner (the request layer, as the screens send it): a car driven by driver and a tracking of one cargo on it */
	static String launch(User owner, User driver, String plate, String cargoOwner) {
		as(owner);
		// Adds the driver's car to the owner's roster and returns a driverid.
		String id = TrackServlet.actionAddTrackCars(driver.username, plate, driver.name);
		// On the reply "-110", the id is taken instead from the owner's roster entry whose mobile
		// number is the driver's username. This way a second launch with the same owner and driver
		// still gets an id.
		if (id.equals("-110"))
			id = TrackActions.rosters.get(owner.userid).stream().filter(c -> c.mobileNumber.equals(driver.username)).findFirst().get().driverid;
		// One car carrying one cargo, with the waybill number built as "YD-" plus the cargo owner;
		// finishedTrackingItemsAndSearch searches for it. Returns the new trackid.
		return TrackServlet.actionLaunch2Track("{\"cars\":[{\"driverid\":\"" + id + "\",\"cargos\":[{\"cargoOwner\":\"" + cargoOwner
				+ "\",\"freightNumber\":\"YD-" + cargoOwner + "\"}]}]}");
	}

	static void as(User u) {
		// Direct TrackServlet calls act for whichever user these static fields name, which is why
		// tests call as() before each side's request.
		MapApplication.username = u.username;
		MapApplication.password = PW;
	}

	static TrackActions.Item item(String trackid) {
		// Every tracking in these tests has a single car, so item 0 is its only item.
		return TrackActions.tracks.get(trackid).trackItems.get(0);
	}

	/** row pos of a list as its own adapter draws it (listeners bound) */
	static View row(ListView lv, int pos) {
		ListAdapter a = lv.getAdapter();
		// Lists with a header or footer wrap their adapter. Unwrapping keeps pos relative to the
		// data rows rather than counting the header.
		if (a instanceof HeaderViewListAdapter)
			a = ((HeaderViewListAdapter) a).getWrappedAdapter();
		// The row is built fresh with convertView null. It reflects the adapter's data at this
		// moment, with listeners bound, and not a row already on screen.
		return a.getView(pos, null, lv);
	}

	/** a user's tap (never two within the 500 ms the app takes for a double click) */
	static void tap(View v) {
		// Idling 600 ms first keeps consecutive taps further apart than the double-click window.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		// performClick returns false when a view has no click listener. A CompoundButton is let
		// through because a check box may react only through its checked-change listener.
		assertTrue(v.performClick() || v instanceof CompoundButton);
		// Runs whatever the click posted to the main looper before returning.
		ShadowLooper.idleMainLooper();
	}

	static void tap(Activity a, int id) {
		tap(a.findViewById(id));
	}

	/** the dialog's 确定 */
	static void ok() {
		tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_queding));
	}

	/** the view showing text (the app renumbers the ids of some row views) */
	static View withText(View v, String text) {
		return find(v, x -> x instanceof TextView && text.equals(((TextView) x).getText().toString()));
	}

	static View find(View v, Predicate<View> p) {
		// Depth-first search, testing the view itself before its children in order. The first
		// match wins, and null means nothing matched.
		if (p.test(v))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), p);
				if (found != null)
					return found;
			}
		return null;
	}

	/** the popup's list: 1 我的, 2 历史, 3 正在跟踪我的, 4 曾经跟踪我的 */
	static void list(GoodsTrack1Activity t, int n) {
		tap(t, R.id.topTypeLayout);
		// Indexed by n - 1, so n runs from 1 to 4.
		TextView[] tracks = { t.track1, t.track2, t.track3, t.track4 };
		// A load creates a new progress dialog. Waiting for one different from the dialog before
		// this tap, and closed, ensures the reload this tap started has finished, not an earlier
		// one.
		Dialog before = t.progressdialog;
		tap(tracks[n - 1]);
		await(() -> t.progressdialog != before && !t.progressdialog.isShowing());
	}

	/** the car lines of the owner's group 0, item 0 */
	static ViewGroup carLines(GoodsTrack1Activity t) {
		// Builds child 0 of group 0 fresh from the expandable adapter each call, so it shows the
		// current data.
		View child = t.expandableadapter.getChildView(0, 0, false, null, t.actualListView);
		return (ViewGroup) child.findViewById(R.id.linear_addtrack);
	}

	static String typeInto(EditText et, String text) {
		// Appends one character at a time so the field's text watcher sees each keystroke as a
		// user would produce it. Returns the resulting text, which can differ from the input once
		// the watcher edits or drops characters.
		for (char c : text.toCharArray())
			et.append(String.valueOf(c));
		return et.getText().toString();
	}

	@Test
	public void createTrackingWithCarAndCargo() {
		User owner = account("张三"), driver = account("李四");
		GoodsTrack1Activity home = open(owner);
		tap(home, R.id.btnCreateTrack);
		CreateGoodsTrackActivity create = next(home, CreateGoodsTrackActivity.class);

		tap(create, R.id.btn_addcars);
		// The add-car screen is started for a result. It is built separately from the recorded
		// intent, and its result is fed back to the create screen by hand.
		Intent add = shadowOf(create).getNextStartedActivity();
		EditCarActivity car = Robolectric.buildActivity(EditCarActivity.class, add).setup().get();
		assertEquals("添加车辆信息", ((TextView) car.findViewById(R.id.tv_title)).getText().toString());
		type(car, R.id.phoneEt, driver.username);
		type(car, R.id.driverNameEt, "李四");
		// Typed in lower case, the plate comes back in upper case.
		assertEquals("京A12345", typeInto((EditText) car.findViewById(R.id.carNumberEt), "京a12345"));
		tap(car, R.id.btn_keep);
		await(car::isFinishing);
		// The result carries no data; the create screen reloads its car list, which the await
		// checks.
		shadowOf(create).receiveResult(add, Activity.RESULT_OK, null);
		await(() -> create.list.size() == 1);

		ListView cars = (ListView) create.findViewById(R.id.xlistview);
		// Ticks the car's check box so the next step has a selected car; without it, next stops
		// with a prompt, as carAndCargoRules shows.
		tap(find(row(cars, 0), v -> v instanceof CheckBox));
		tap(create, R.id.nextBtn);
		SiteGoodsInfoActivity site = next(create, SiteGoodsInfoActivity.class);
		// The site screen opens with a dialog. Cancelling it and idling two seconds lets the
		// screen settle before the plate label is read.
		tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_quxiao));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("车牌号：京A12345", ((TextView) site.findViewById(R.id.tv_carnumber)).getText().toString());

		tap(site, R.id.btn_addgoods);
		Intent goods = shadowOf(site).getNextStartedActivity();
		AddGoodsActivity cargo = Robolectric.buildActivity(AddGoodsActivity.class, goods).setup().get();
		type(cargo, R.id.et_name, "王五");
		type(cargo, R.id.et_ydh, "YD001");
		tap(cargo, R.id.btn_keep);
		assertTrue(cargo.isFinishing());
		// The cargo screen's own result intent is passed back so the site list gains the cargo
		// just entered.
		shadowOf(site).receiveResult(goods, Activity.RESULT_OK, shadowOf(cargo).getResultIntent());
		assertEquals(1, ((ListView) site.findViewById(R.id.listview)).getAdapter().getCount());

		tap(site, R.id.nextBtn);
		SetTitleActivity title = next(site, SetTitleActivity.class);
		String name = ((TextView) title.findViewById(R.id.tv_title)).getText().toString();
		// The default title ends with a hyphen and the plate; it is kept so it can be matched
		// against the server later.
		assertTrue(name, name.endsWith("-京A12345"));
		// back to the cars and on again at once: the cargo entered stays in the tracking
		tap(create, R.id.nextBtn);
		tap(next(create, SiteGoodsInfoActivity.class), R.id.nextBtn);
		// Submitting the title creates the tracking and finishes both the title screen and the
		// create screen, as the next assertions show.
		tap(title, R.id.nextBtn);
		await(title::isFinishing);
		assertTrue(create.isFinishing());
		SuccessCreateTrackActivity done = next(title, SuccessCreateTrackActivity.class);
		await(() -> ((TextView) done.findViewById(R.id.tv_tishi)).getText().toString().contains("生成成功"));
		String trackid = done.getIntent().getStringExtra("trackid");
		assertEquals(name, TrackActions.tracks.get(trackid).title);
		// A newly created tracking item has status "0" on the server.
		assertEquals("0", item(trackid).status);
		assertEquals("运单号：YD001", ((TextView) row((ListView) done.findViewById(R.id.listView), 0).findViewById(R.id.ydhTv)).getText().toString());
		// A row with no track number is added straight into the success list; its label must still
		// render, with nothing after it.
		done.list.add(Map.<String, Object>of("state", "1", "hz", "赵六")); // an item without a track number
		assertEquals("跟踪号：", ((TextView) row((ListView) done.findViewById(R.id.listView), 1).findViewById(R.id.gdhTv)).getText().toString());

		// 邀请跟踪: the invite screen for this tracking, as its initiator
		tap(done, R.id.inviteLayout);
		Intent invite = shadowOf(done).getNextStartedActivity();
		assertEquals(ShareOrInviteActivity.class.getName(), invite.getComponent().getClassName());
		// The invite screen receives the tracking both through these extras and through the static
		// trackgoodinfo field. The field's first item must carry the server's track number.
		assertEquals("1", invite.getStringExtra("type"));
		assertEquals("0", invite.getStringExtra("type_"));
		assertEquals(trackid, invite.getStringExtra("trackid"));
		assertEquals(item(trackid).trackNo, ShareOrInviteActivity.trackgoodinfo.getTrackItems().get(0).getTrackNo());

		// a newer tracking with no cargo: its row hides the waybill lines, and the row reused for ours shows them again
		as(owner);
		// Launched by the owner after ours and with an empty cargo list, this tracking comes first
		// in the list and ours second.
		TrackServlet.actionLaunch2Track("{\"cars\":[{\"driverid\":\"" + item(trackid).driver.driverid + "\",\"cargos\":[]}]}");
		tap(done, R.id.overLayout);
		GoodsTrack1Activity mine = next(done, GoodsTrack1Activity.class);
		await(() -> mine.list.size() == 2);
		assertEquals(trackid, mine.list.get(1).getTrackid());
		// The row for group 0 is built first, then the same view is passed as convertView for
		// group 1. The adapter must set the hidden waybill and cargo-owner fields back to VISIBLE,
		// not only set their text.
		View reused = mine.expandableadapter.getChildView(0, 0, false, null, mine.actualListView);
		assertEquals(View.GONE, reused.findViewById(R.id.ydhTv).getVisibility());
		reused = mine.expandableadapter.getChildView(1, 0, false, reused, mine.actualListView);
		assertEquals(View.VISIBLE, reused.findViewById(R.id.ydhTv).getVisibility());
		assertEquals("运单号：YD001", ((TextView) reused.findViewById(R.id.ydhTv)).getText().toString());
		assertEquals(View.VISIBLE, reused.findViewById(R.id.hzTv).getVisibility());
		assertEquals("货主：王五", ((TextView) reused.findViewById(R.id.hzTv)).getText().toString());
	}

	@Test
	public void rosterEditAndDelete() {
		User owner = account("张三"), driver = account("李四");
		as(owner);
		// The car is added through the server before the screen opens, so the create screen's list
		// starts with one entry.
		TrackServlet.actionAddTrackCars(driver.username, "沪B11111", "李四");
		GoodsTrack1Activity home = open(owner);
		tap(home, R.id.btnCreateTrack);
		CreateGoodsTrackActivity create = next(home, CreateGoodsTrackActivity.class);
		await(() -> create.list.size() == 1);
		ListView cars = (ListView) create.findViewById(R.id.xlistview);

		tap(row(cars, 0).findViewById(R.id.infoLayout));
		Intent edit = shadowOf(create).getNextStartedActivity();
		EditCarActivity car = Robolectric.buildActivity(EditCarActivity.class, edit).setup().get();
		assertEquals("修改车辆信息", ((TextView) car.findViewById(R.id.tv_title)).getText().toString());
		// In edit mode the phone field is disabled, so only the driver's name can change.
		assertFalse(car.findViewById(R.id.phoneEt).isEnabled());
		type(car, R.id.driverNameEt, "李小四");
		tap(car, R.id.btn_keep);
		await(car::isFinishing);
		// The save reaches the server before the screen finishes. The roster is checked there
		// first; the create screen reloads only after the result is delivered.
		assertEquals("李小四", TrackActions.rosters.get(owner.userid).get(0).name);
		shadowOf(create).receiveResult(edit, Activity.RESULT_OK, null);
		await(() -> "李小四".equals(create.list.get(0).get("name")));

		tap(row(cars, 0).findViewById(R.id.btn_delete));
		// The confirm message names the plate. After ok(), the list empties both on screen and in
		// the server roster.
		assertEquals("您确定要删除车牌号：沪B11111吗？", dialogMessage());
		ok();
		await(() -> create.list.isEmpty());
		assertTrue(TrackActions.rosters.get(owner.userid).isEmpty());
	}

	@Test
	public void carAndCargoRules() {
		User owner = account("张三");
		GoodsTrack1Activity home = open(owner);
		tap(home, R.id.btnCreateTrack);
		CreateGoodsTrackActivity create = next(home, CreateGoodsTrackActivity.class);
		tap(create, R.id.nextBtn);
		// With no car selected, next stops at a dialog.
		assertEquals("请选择车辆！", dialogMessage());

		tap(create, R.id.btn_addcars);
		Intent add = shadowOf(create).getNextStartedActivity();
		EditCarActivity car = Robolectric.buildActivity(EditCarActivity.class, add).setup().get();
		EditText plate = (EditText) car.findViewById(R.id.carNumberEt);
		// The first character must be Chinese, so the typed letter is dropped and a toast explains
		// why.
		assertEquals("", typeInto(plate, "A"));
		assertEquals("第一个字符必须是中文哦", ShadowToast.getTextOfLatestToast());
		// A digit in second place is dropped too, leaving only the first character.
		assertEquals("粤", typeInto(plate, "粤1"));
		assertEquals("第二个字符必须是字母哦", ShadowToast.getTextOfLatestToast());
		typeInto(plate, "B12345");
		// Replacing the last digit is an edit that is not an append, and the watcher lets it
		// through.
		plate.getText().replace(6, 7, "6"); // the last digit selected and typed over
		assertEquals("粤B12346", plate.getText().toString());
		type(car, R.id.phoneEt, "12345");
		tap(car, R.id.btn_keep);
		assertEquals("请填写正确的手机号！", ShadowToast.getTextOfLatestToast());
		type(car, R.id.phoneEt, owner.username);
		type(car, R.id.driverNameEt, "李");
		tap(car, R.id.btn_keep);
		assertEquals("驾驶员名字为2到20位", ShadowToast.getTextOfLatestToast());
		type(car, R.id.driverNameEt, "李四");
		tap(car, R.id.btn_keep);
		// The owner's own number passes the field checks but is refused by the server. The refusal
		// arrives as a dialog after a request, hence the await.
		await(() -> "不能添加自己的车辆！".equals(dialogMessage()));
		String other = newPhone();
		type(car, R.id.phoneEt, other);
		tap(car, R.id.btn_keep);
		await(car::isFinishing);
		// The same add intent is used again with the same phone but a different plate. The server
		// reports the car as already added, so the duplicate is caught by phone number, and the
		// roster keeps one entry.
		EditCarActivity again = Robolectric.buildActivity(EditCarActivity.class, add).setup().get();
		type(again, R.id.phoneEt, other);
		type(again, R.id.driverNameEt, "李四");
		typeInto((EditText) again.findViewById(R.id.carNumberEt), "粤B54321");
		tap(again, R.id.btn_keep);
		await(() -> "您已经添加过该车辆了！".equals(dialogMessage()));
		assertEquals(1, TrackActions.rosters.get(owner.userid).size());

		AddGoodsActivity cargo = Robolectric.buildActivity(AddGoodsActivity.class, new Intent().putExtra("type", 1)).setup().get();
		// With the form empty, performClick on save returns false, so no click handler is set yet.
		// Once a name is typed, tap()'s own assertion requires one.
		assertFalse(cargo.findViewById(R.id.btn_keep).performClick());
		type(cargo, R.id.et_name, "Tom1");
		tap(cargo, R.id.btn_keep);
		// A digit in the name is rejected.
		assertEquals("姓名必须是中文或英文", ShadowToast.getTextOfLatestToast());
		type(cargo, R.id.et_name, "王");
		tap(cargo, R.id.btn_keep);
		// A one-character name is too short, and the screen stays open.
		assertEquals("货主名称为2~20位", ShadowToast.getTextOfLatestToast());
		assertFalse(cargo.isFinishing());
	}

	@Test
	public void fourListsAndSearch() {
		User owner = account("张三"), driver = account("李四");
		String now = launch(owner, driver, "京A00001", "王五");
		String old = launch(owner, driver, "京A00002", "赵六");
		// Ending the older tracking's item moves it to the history list; the owner's current list
		// then shows only the newer one.
		TrackServlet.actionEnd(new String[] { item(old).trackNo });

		GoodsTrack1Activity t = open(owner);
		await(() -> t.list.size() == 1);
		assertEquals(now, t.list.get(0).getTrackid());
		// Searching the current list for the ended tracking's cargo owner finds nothing.
		type(t, R.id.searchEt, "赵六");
		await(() -> t.list.isEmpty());
		list(t, 2);
		assertEquals("历史货物跟踪", ((TextView) t.findViewById(R.id.typeTv)).getText().toString());
		assertEquals(1, t.list.size());
		assertEquals(old, t.list.get(0).getTrackid());

		GoodsTrack1Activity d = open(driver);
		// The driver sees the same two trackings split the same way, under lists 3 and 4.
		list(d, 3);
		assertEquals(1, d.list.size());
		assertEquals(now, d.list.get(0).getTrackid());
		list(d, 4);
		assertEquals(1, d.list.size());
		assertEquals(old, d.list.get(0).getTrackid());
	}

	@Test
	public void finishedTrackingItemsAndSearch() {
		User owner = account("张三"), driver = account("李四");
		String old = launch(owner, driver, "京A00003", "王五");
		TrackServlet.actionEnd(new String[] { item(old).trackNo });
		// A second, running tracking, so list 3 has a row for the reuse check at the end.
		launch(owner, driver, "京A00010", "赵六");
		GoodsTrack1Activity d = open(driver);
		list(d, 4);
		View r = row(d.listView, 0);
		assertEquals("已结束", ((TextView) r.findViewById(R.id.tv_state)).getText().toString());
		tap(r);
		GoodsTrackActivity items = next(d, GoodsTrackActivity.class);
		ListView lv = (ListView) items.findViewById(R.id.goodsTrackListView);
		assertEquals("跟踪号：" + item(old).trackNo, ((TextView) row(lv, 0).findViewById(R.id.tv_gzh)).getText().toString());
		// the initiator is the owner, not the signed-in driver
		assertEquals("发起人：张三", ((TextView) row(lv, 0).findViewById(R.id.tv_fqr)).getText().toString());
		// The phone icon asks whether to call the initiator.
		tap(row(lv, 0).findViewById(R.id.iv_phone));
		assertEquals("是否拨打张三的电话？", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tellTv)).getText().toString());
		// A waybill search that matches keeps the list visible; a term with no match shows the
		// no-data layout instead.
		type(items, R.id.searchEt, "YD-王五");
		assertEquals(View.VISIBLE, lv.getVisibility());
		type(items, R.id.searchEt, "没有这个");
		assertEquals(View.VISIBLE, items.findViewById(R.id.noDataLayout).getVisibility());

		// the ended row's view, reused for a tracking not ended, opens no items screen
		list(d, 3);
		((HeaderViewListAdapter) d.listView.getAdapter()).getWrappedAdapter().getView(0, r, d.listView).performClick();
		// No activity is started, so the click handling follows the state of the row now bound,
		// not the state of the view that was reused.
		assertNull(shadowOf(d).getNextStartedActivity());
	}

	@Test
	public void itemRowsReusedAndScreenRecreated() {
		// The screen reads its tracking from a static field set before it is built. The second
		// item has only a track number and a waybill number.
		GoodsTrackActivity.trackgoodinfo = new Gson().fromJson("{\"title\":\"京A1\",\"trackItems\":[{\"trackNo\":\"1\",\"freightNumber\":\"YD1\","
				+ "\"cargoOwner\":\"王五\",\"operate\":{\"name\":\"张三\"}},{\"trackNo\":\"2\",\"freightNumber\":\"YD2\"}]}", TrackGoodInfo.class);
		ActivityController<GoodsTrackActivity> c = Robolectric.buildActivity(GoodsTrackActivity.class).setup();
		ListView lv = (ListView) c.get().findViewById(R.id.goodsTrackListView);
		// the first item's row reused for one with a waybill number alone and no initiator
		View r = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getView(1, row(lv, 0), lv);
		assertEquals("运单号：YD2", ((TextView) r.findViewById(R.id.tv_ydh)).getText().toString());
		// Fields the second item lacks must be cleared, not left showing the first item's cargo
		// owner and initiator.
		assertEquals("", ((TextView) r.findViewById(R.id.tv_hz)).getText().toString());
		assertEquals("", ((TextView) r.findViewById(R.id.tv_fqr)).getText().toString());
		// turned: the new screen shows the same tracking
		c.recreate();
		assertEquals("京A1", ((TextView) c.get().findViewById(R.id.typeTv)).getText().toString());
	}

	@Test
	public void driverAcceptsAndPhoneReports() throws InterruptedException {
		User owner = account("张三"), driver = account("李四");
		String trackid = launch(owner, driver, "京A00004", "王五");
		GoodsTrack1Activity d = open(driver);
		list(d, 3);
		View r = row(d.listView, 0);
		tap(withText(r, "接受"));
		assertEquals("是否接受此跟踪", dialogMessage());
		TrackGoodInfo shown = d.list.get(0);
		// Counts broadcasts sent so far, to tell when the accept worker sends its own.
		int sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size();
		// Clicked directly instead of through tap(), so the main looper is not idled and the
		// worker's results stay queued.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_queding).performClick();
		// the worker's last step is its broadcast; the list it fetched waits for the main looper, where the adapter reads
		for (int i = 0; i < 800 && shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size() == sent; i++)
			Thread.sleep(25);
		// Until the main looper runs, the shown entry is still the same object; the fetched list
		// has not replaced it.
		assertSame(shown, d.list.get(0));
		await(() -> "恭喜您，操作成功~！".equals(dialogMessage()));
		assertEquals("1", item(trackid).status);
		// Accepting a running tracking sets MapApplication.hastrack to "1".
		assertEquals("1", MapApplication.hastrack);
		// the broadcast to MapReceiver starts the location service
		await(() -> {
			Intent s = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService();
			return s != null && MapService.class.getName().equals(s.getComponent().getClassName());
		});
	}

	@Test
	public void driverAcceptsATrackingEndedMeanwhile() throws InterruptedException {
		User owner = account("张三"), driver = account("李四");
		String trackid = launch(owner, driver, "京A00011", "王五");
		GoodsTrack1Activity d = open(driver);
		list(d, 3);
		as(owner);
		// The owner ends the tracking after the driver's list has loaded, so the row still offers
		// to accept.
		TrackServlet.actionEnd(new String[] { item(trackid).trackNo });
		as(driver);
		// hastrack is reset so the test can see whether accepting the ended tracking sets it.
		MapApplication.hastrack = "0";
		tap(withText(row(d.listView, 0), "接受"));
		Dialog before = d.progressdialog;
		ok();
		await(() -> d.progressdialog != before && !d.progressdialog.isShowing());
		// A short pause lets any late step run before checking that hastrack stayed "0" and the
		// server status is still the ended "4".
		Thread.sleep(300);
		assertEquals("0", MapApplication.hastrack);
		assertEquals("4", item(trackid).status);
	}

	@Test
	public void driverRefuses() {
		User owner = account("张三"), driver = account("李四");
		String trackid = launch(owner, driver, "京A00005", "王五");
		GoodsTrack1Activity d = open(driver);
		list(d, 3);
		tap(withText(row(d.listView, 0), "拒绝"));
		assertEquals("是否拒绝该跟踪", dialogMessage());
		ok();
		await(() -> "恭喜您，操作成功~！".equals(dialogMessage()));
		// Refusing sets the server status to "5"; after the success dialog is confirmed, the
		// reloaded row shows the refused label.
		assertEquals("5", item(trackid).status);
		ok();
		await(() -> "已拒绝".equals(((TextView) row(d.listView, 0).findViewById(R.id.tv_state)).getText().toString()));
	}

	@Test
	public void driverAppliesToEnd() {
		User owner = account("张三"), driver = account("李四");
		String trackid = launch(owner, driver, "京A00006", "王五");
		as(driver);
		// Accepted through the server, so the row opens in the tracking state that offers applying
		// to end.
		TrackServlet.actionAccept(trackid, item(trackid).driver.driverid);
		GoodsTrack1Activity d = open(driver);
		list(d, 3);
		tap(withText(row(d.listView, 0), "跟踪中（可申请结束）"));
		ok();
		await(() -> "恭喜您，操作成功~！".equals(dialogMessage()));
		// Applying to end sets the status to "2", and the reloaded row shows that the request was
		// made.
		assertEquals("2", item(trackid).status);
		ok();
		await(() -> withText(row(d.listView, 0), "跟踪中（已申请结束）") != null);
	}

	@Test
	public void ownerEndsSelectedTracking() {
		User owner = account("张三"), driver = account("李四");
		String trackid = launch(owner, driver, "京A00007", "王五");
		GoodsTrack1Activity t = open(owner);
		await(() -> t.list.size() == 1);
		tap(t, R.id.tv_jiesu);
		// With nothing selected, ending stops at a prompt.
		assertEquals("请选择需要结束的跟单！", dialogMessage());

		View group = t.expandableadapter.getGroupView(0, true, null, t.actualListView);
		// Choosing in the group header turns on selection mode, which shows the bottom bar and
		// each car line's check box.
		tap(withText(group, "选择"));
		assertEquals(View.VISIBLE, t.findViewById(R.id.bottomLayout).getVisibility());
		CheckBox box = (CheckBox) carLines(t).getChildAt(0).findViewById(R.id.checkBox);
		assertEquals(View.VISIBLE, box.getVisibility());
		tap(box);
		tap(t, R.id.tv_jiesu);
		assertEquals("您确定要结束选择的跟单吗？", dialogMessage());
		ok();
		await(() -> "恭喜您，操作成功~！".equals(dialogMessage()));
		assertEquals("4", item(trackid).status);
	}

	@Test
	public void ownerTransfersSelectedTrackingNow() {
		User owner = account("张三"), driver = account("李四");
		String trackid = launch(owner, driver, "京A00012", "王五");
		as(driver);
		TrackServlet.actionAccept(trackid, item(trackid).driver.driverid);
		// The driver uploads one location for the accepted tracking before the owner opens the
		// list.
		TrackServlet.actionUploadLocation("[{\"address\":\"上海\",\"createTime\":\"2024-05-01 01:00:00\",\"latitude\":\"31.5\",\"longitude\":\"121.0\"}]");
		GoodsTrack1Activity t = open(owner);
		await(() -> t.list.size() == 1);
		tap(withText(t.expandableadapter.getGroupView(0, true, null, t.actualListView), "选择"));
		tap(carLines(t).getChildAt(0).findViewById(R.id.checkBox));
		tap(t, R.id.tv_zhuanyun);
		assertEquals("是否立即转运？", dialogMessage());
		// Even after the dialog's cancel button, the transport screen is started with type "3";
		// the test checks only the started intent.
		tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_quxiao));
		Intent transfer = shadowOf(t).getNextStartedActivity();
		assertEquals(TransportTrackActivity.class.getName(), transfer.getComponent().getClassName());
		assertEquals("3", transfer.getStringExtra("type"));
	}

	@Test
	public void ownerRelaunchesRefusedTracking() {
		User owner = account("张三"), driver = account("李四");
		String trackid = launch(owner, driver, "京A00008", "王五");
		as(driver);
		TrackServlet.actionRefuse(trackid, item(trackid).driver.driverid);
		GoodsTrack1Activity t = open(owner);
		await(() -> t.list.size() == 1);
		TextView status = (TextView) carLines(t).getChildAt(0).findViewById(R.id.tv_statustxt);
		// The car line of a refused tracking shows its status text, and tapping it offers to
		// launch again. Confirming sets the server status back to "0".
		assertEquals("司机已拒绝", status.getText().toString());
		tap(status);
		assertEquals("确定继续发起此跟踪吗？", dialogMessage());
		ok();
		await(() -> "0".equals(item(trackid).status));
		await(() -> "恭喜您，操作成功~！".equals(dialogMessage()));
	}

	@Test
	public void locationServiceReportsWhileTracking() {
		User owner = account("张三"), driver = account("李四");
		String trackid = launch(owner, driver, "京A00009", "王五");
		as(driver);
		TrackServlet.actionAccept(trackid, item(trackid).driver.driverid);
		// The service is created and started directly. With an accepted tracking it uploads one
		// point and an address, and it sets hastrack to "1".
		ServiceController<MapService> c = Robolectric.buildService(MapService.class).create().startCommand(0, 1);
		await(() -> item(trackid).points.size() == 1);
		assertNotNull(item(trackid).address);
		assertEquals("1", MapApplication.hastrack);

		as(owner);
		TrackServlet.actionEnd(new String[] { item(trackid).trackNo });
		as(driver);
		// The tracking is ended, then the clock is advanced 61 seconds so the service's pending
		// work runs. It stops itself and sets hastrack back to "0".
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		await(() -> shadowOf(c.get()).isStoppedBySelf());
		assertEquals("0", MapApplication.hastrack);
	}
}
