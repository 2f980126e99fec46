/*
 * Tests the contacts (通讯录) screens: FghyActivity's grouped, pull-to-refresh friend list,
 * phone-book entries matched against app users, adding a contact by number or from a picked
 * phone-book entry, a contact's profile with rename and delete, and group management in
 * FzglActivity. Backend state is set up by calling the app's own FriendServlet, SameCityServlet
 * and UserServlet actions as the logged-in user, and the screens are then read through their
 * adapters. The helpers pick from the newest popup list, pull the list, build rows from the
 * adapter and answer the newest dialog; choose and text are also used by CertificationTest.
 */
package com.calrefen.pinhuo;

import static com.calrefen.pinhuo.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.calrefen.pinhuo.request.FriendServlet;
import com.calrefen.pinhuo.request.SameCityServlet;
import com.calrefen.pinhuo.request.UserServlet;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import backend.FreightServer;
import backend.User;
import backend.UserActions;

/** 通讯录: contacts, the phone book and groups against the replacement server. */
@RunWith(AppTestRunner.class)
public class ContactsTest {

	@Before
	public void server() {
		FreightServer.ensureStarted();
	}

	/**
	 * Takes a View rather than an Activity, so it works on rows, fragment views and decor views.
	 */
	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** picks item i of the newest list popup (IosPopupWindow) */
	static void choose(int i) {
		ListView lv = popupList();
		lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
		// Idling lets work posted by the item listener finish before the caller checks the result.
		ShadowLooper.idleMainLooper();
	}

	/** the list of the newest popup */
	static ListView popupList() {
		// Uses the application's most recent popup window, so it only works after a list popup has
		// been shown.
		return (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listView);
	}

	static FghyActivity openContacts(MainActivity main) {
		click(main, R.id.myTongxunlu);
		return next(main, FghyActivity.class);
	}

	static ExpandableListView list(Activity f) {
		// The list sits inside the pull-to-refresh wrapper; getRefreshableView returns the inner
		// ExpandableListView.
		return ((PullToRefreshExpandableListView) f.findViewById(R.id.elv_haoyou)).getRefreshableView();
	}

	static int children(ExpandableListView elv, int group) {
		ExpandableListAdapter a = elv.getExpandableListAdapter();
		// Returns -1 while there is no adapter or the group doesn't exist yet, so
		// await(children(...) == n) can poll through loading without throwing; 0 means the group
		// exists but is empty.
		return a == null || a.getGroupCount() <= group ? -1 : a.getChildrenCount(group);
	}

	/** a finger pulls the list down from its top and lets go */
	static void pull(View ptr) {
		// All events share the down time t; the finger goes down at y 10, moves in 20 px steps
		// from 30 to 990 and lifts at 1000, far enough to start a refresh.
		long t = SystemClock.uptimeMillis();
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 30; y <= 1000; y += 20)
			ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 1000, 0));
	}

	/** a contact row as the list shows it */
	static View child(ExpandableListView elv, int group, int child) {
		elv.getExpandableListAdapter().getGroupView(group, true, null, elv);
		return elv.getExpandableListAdapter().getChildView(group, child, false, null, elv);
	}

	/** the id of the user's group with that name (the app's own getGroups) */
	static String groupId(String name) throws Exception {
		// Returns null when no group has that name, which the group test uses to prove a group was
		// deleted.
		JSONArray a = new JSONArray(FriendServlet.actionGetGroups());
		for (int i = 0; i < a.length(); i++)
			if (a.getJSONObject(i).getString("name").equals(name))
				return a.getJSONObject(i).getString("groupid");
		return null;
	}

	/** a registered driver with a vehicle (普货车-厢式) and a certified plate */
	static User driver() {
		User u = UserActions.seed(newPhone(), "pw123456");
		// Type "1" and the credential's plate make the row read 普货车-厢式(沪A12345).
		u.type = "1";
		u.credentials.add(Map.of("plateNumber", "沪A12345"));
		return u;
	}

	/** the user's "我的好友" with 李四 in it, as the list and TjhyActivity make them */
	static User friendInList() throws Exception {
		User friend = driver();
		FriendServlet.actionAddGroup("我的好友");
		// "0" is the result the app's add-contact action returns on success.
		assertEquals("0", FriendServlet.actionAddContact("李四", friend.username, groupId("我的好友")));
		return friend;
	}

	/** tap the first contact of the list: its profile */
	static HyzlActivity openFirstContact(FghyActivity f) {
		ExpandableListView elv = list(f);
		await(() -> children(elv, 0) == 1);
		elv.expandGroup(0);
		// With the group expanded and no group before it, flat position 1 is the first child right
		// after the group header at 0.
		elv.performItemClick(child(elv, 0, 0), 1, 0);
		return next(f, HyzlActivity.class);
	}

	static RoboCursor cursor(List<String> columns, Object[][] rows) {
		RoboCursor c = new RoboCursor();
		c.setColumnNames(columns);
		c.setResults(rows);
		return c;
	}

	@Test
	public void contactsAreListedByGroupAndPullRefreshes() throws Exception {
		MainActivity main = login();
		friendInList();
		FghyActivity f = openContacts(main);
		ExpandableListView elv = list(f);
		await(() -> children(elv, 0) == 1);
		assertEquals("我的好友", text(elv.getExpandableListAdapter().getGroupView(0, true, null, elv), R.id.tv_zuming));
		View row = child(elv, 0, 0);
		assertEquals("李四", text(row, R.id.tv_mingzi));
		assertEquals("普货车-厢式(沪A12345)", text(row, R.id.tv_che));
		assertEquals("添加", ((TextView) f.findViewById(R.id.btn_tianjia)).getText().toString());

		FriendServlet.actionAddContact("王五", driver().username, groupId("我的好友"));
		PullToRefreshExpandableListView ptr = (PullToRefreshExpandableListView) f.findViewById(R.id.elv_haoyou);
		pull(ptr);
		// 王五 was added on the server only, so two children appear only after the pull refresh.
		await(() -> children(elv, 0) == 2);
		// 服务器报错：刷新也要结束
		MapApplication.password = "wrong";
		pull(ptr);
		assertTrue(ptr.isRefreshing());
		await(() -> !ptr.isRefreshing());
	}

	@Test
	public void contactRowsKeepTheirOwnCheckAndVehicle() throws Exception {
		login();
		friendInList();
		// 王五 is seeded without a vehicle type or plate, and 车队 adds a second group.
		FriendServlet.actionAddContact("王五", UserActions.seed(newPhone(), "pw123456").username, groupId("我的好友"));
		FriendServlet.actionAddGroup("车队");
		// 指定发布：勾选好友
		FghyActivity f = org.robolectric.Robolectric.buildActivity(FghyActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), FghyActivity.class).putExtra("qufen", "1")).setup().get();
		ExpandableListView elv = list(f);
		await(() -> children(elv, 0) == 2);
		View row = child(elv, 0, 0);
		assertEquals("普货车-厢式(沪A12345)", text(row, R.id.tv_che));
		((CheckBox) row.findViewById(R.id.cb_xuanze)).setChecked(true);
		// 没有车的王五复用这一行
		elv.getExpandableListAdapter().getChildView(0, 1, false, row, elv);
		assertEquals("王五", text(row, R.id.tv_mingzi));
		assertEquals("", text(row, R.id.tv_che));
		// 又一个分组的行出现：勾选不丢
		elv.getExpandableListAdapter().getGroupView(1, false, null, elv);
		click(f, R.id.btn_tianjia);
		assertEquals("您选择了1个好友进行指定发布", dialogMessage());
	}

	@Test
	public void phoneContactsShowWhoIsOnTheAppAndAreAdded() throws Exception {
		MainActivity main = login();
		User friend = friendInList();
		String user = UserActions.seed(newPhone(), "pw123456").username, stranger = newPhone();
		FghyActivity f = openContacts(main);
		// Three phone-book rows: an existing friend, an app user whose number has a space after
		// three digits, and a stranger; they must show 好友, + 加为好友 and 邀请.
		shadowOf(f.getContentResolver()).setCursor(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				cursor(List.of("display_name", "data1"), new Object[][] { { "李四", friend.username },
						{ "同事", user.substring(0, 3) + " " + user.substring(3) }, { "路人", stranger } }));
		click(f, R.id.tv_kansheizai);
		ListView lv = (ListView) f.findViewById(R.id.lv_kansheizai);
		await(() -> lv.getAdapter().getCount() == 3);
		assertEquals("好友", text(lv.getAdapter().getView(0, null, lv), R.id.item_btn_1));
		assertEquals("邀请", text(lv.getAdapter().getView(2, null, lv), R.id.item_btn_1));
		View colleague = lv.getAdapter().getView(1, null, lv);
		assertEquals("+ 加为好友", text(colleague, R.id.item_btn_1));
		colleague.findViewById(R.id.item_btn_1).performClick();
		TjhyActivity t = next(f, TjhyActivity.class);
		assertEquals("同事", text(t.getWindow().getDecorView(), R.id.et_xingming));
		// The number reaches TjhyActivity without the space.
		assertEquals(user, text(t.getWindow().getDecorView(), R.id.et_shoujihao));
	}

	@Test
	public void contactIsAddedByNumber() throws Exception {
		MainActivity main = login();
		String friend = driver().username;
		FghyActivity f = openContacts(main);
		// Waits until the default group exists on the server before adding.
		await(() -> FriendServlet.actionGetGroups().contains("我的好友"));
		click(f, R.id.btn_tianjia);
		choose(1);
		TjhyActivity t = next(f, TjhyActivity.class);
		type(t, R.id.et_xingming, "李四");
		type(t, R.id.et_shoujihao, friend);
		// Keeps tapping the group field until its popup lists the one group, since the groups load
		// in the background.
		await(() -> {
			t.findViewById(R.id.tv_fenzu).performClick();
			return popupList().getAdapter().getCount() == 1;
		});
		choose(0);
		assertEquals("我的好友", text(t.getWindow().getDecorView(), R.id.tv_fenzu));
		click(t, R.id.btn_baocun);
		await(() -> "操作成功 !".equals(dialogMessage()));
		assertTrue(FriendServlet.actionGetContacts().contains("\"mobileNumber\":\"" + friend + "\""));
	}

	@Test
	public void contactMustBeAnAppUserAndComplete() throws Exception {
		login();
		FriendServlet.actionAddGroup("我的好友");
		TjhyActivity t = org.robolectric.Robolectric.buildActivity(TjhyActivity.class).setup().get();
		await(() -> {
			t.findViewById(R.id.tv_fenzu).performClick();
			return popupList().getAdapter().getCount() == 1;
		});
		// 没有分组：不发送
		type(t, R.id.et_xingming, "路人");
		type(t, R.id.et_shoujihao, newPhone());
		click(t, R.id.btn_baocun);
		assertNull(dialogMessage());
		// 不是拼货网用户
		choose(0);
		click(t, R.id.btn_baocun);
		// With a group chosen, a number that no app user has is refused by the server, and no
		// contact is stored.
		await(() -> "该用户不存在！".equals(dialogMessage()));
		assertFalse(FriendServlet.actionGetContacts().contains("路人"));
	}

	@Test
	public void phoneBookPickKeepsTheCellphoneNumber() throws Exception {
		MainActivity main = login();
		FghyActivity f = openContacts(main);
		click(f, R.id.btn_tianjia);
		choose(0);
		Intent pick = shadowOf(f).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		Uri zhang = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7");
		// The name 张 三 becomes 张三; of the two numbers the landline is skipped, and 138-0013 8000
		// becomes 13800138000.
		shadowOf(f.getContentResolver()).setCursor(zhang, cursor(List.of("display_name", "_id"), new Object[][] { { "张 三", "7" } }));
		shadowOf(f.getContentResolver()).setCursor(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				cursor(List.of("data1"), new Object[][] { { "010-62345678" }, { "138-0013 8000" } }));
		shadowOf(f).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(zhang));
		TjhyActivity t = next(f, TjhyActivity.class);
		assertEquals("张三", text(t.getWindow().getDecorView(), R.id.et_xingming));
		assertEquals("13800138000", text(t.getWindow().getDecorView(), R.id.et_shoujihao));

		// 只有座机：不打开添加好友
		while (shadowOf(f).getNextStartedActivity() != null)
			;
		shadowOf(f.getContentResolver()).setCursor(zhang, cursor(List.of("display_name", "_id"), new Object[][] { { "张三", "7" } }));
		shadowOf(f.getContentResolver()).setCursor(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				cursor(List.of("data1"), new Object[][] { { "010-62345678" } }));
		shadowOf(f).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(zhang));
		assertEquals("未找到手机号码", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(f).getNextStartedActivity());
	}

	@Test
	public void profileShowsVehicleAndCooperationHistory() throws Exception {
		MainActivity main = login();
		User friend = friendInList();
		// The friend logs in once, which gives the profile's last-login field a value from today.
		TrackDetailTest.as(friend.username, UserServlet::actionLogin);
		String contactid = new JSONArray(FriendServlet.actionGetContacts()).getJSONObject(0).getJSONArray("contacts")
				.getJSONObject(0).getString("contactid");
		// 指定发给这位好友的同城货
		assertEquals("0", SameCityServlet.actionAddCargo("2", "{\"cargoInfo\":{\"cargoName\":\"钢材\"},"
				+ "\"delivery\":{\"userAddress\":{\"address\":\"北京西站\"}},\"accepte\":{\"userAddress\":{\"address\":\"天安门\"}}}", contactid));
		HyzlActivity h = openFirstContact(openContacts(main));
		View v = h.getWindow().getDecorView();
		assertEquals("李四", text(v, R.id.tv_mingzi));
		assertEquals("普货车-厢式(沪A12345)", text(v, R.id.tv_che));
		assertEquals("1", text(v, R.id.tv_cishu));
		// 最后登录: the friend's last login, in the server's time format
		assertTrue(text(v, R.id.tv_lasttime).matches(new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + " \\d\\d:\\d\\d:\\d\\d"));
		ListView lv = (ListView) h.findViewById(R.id.lv_hezuojilv);
		assertEquals(1, lv.getAdapter().getCount());
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("北京西站 → 天安门", text(row, R.id.item_tv_1));
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), text(row, R.id.item_tv_2));
		// 转屏重建：onDestroy 已清掉好友，没有可编辑或删除的
		HyzlActivity r = org.robolectric.Robolectric.buildActivity(HyzlActivity.class).setup().recreate().get();
		click(r, R.id.btn_caozuo);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
	}

	@Test
	public void contactIsRenamed() throws Exception {
		MainActivity main = login();
		friendInList();
		HyzlActivity h = openFirstContact(openContacts(main));
		click(h, R.id.btn_caozuo);
		// In the 操作 popup, row 0 is edit and row 1 is delete.
		choose(0);
		TjhyActivity t = next(h, TjhyActivity.class);
		View v = t.getWindow().getDecorView();
		assertEquals("修改好友", text(v, R.id.tv_title));
		// When editing, the phone number can't be changed; only the name and group can.
		assertFalse(t.findViewById(R.id.et_shoujihao).isEnabled());
		await(() -> text(v, R.id.tv_fenzu).equals("我的好友"));
		type(t, R.id.et_xingming, "李四哥");
		click(t, R.id.btn_baocun);
		await(() -> "操作成功 !".equals(dialogMessage()));
		assertTrue(FriendServlet.actionGetContacts().contains("\"name\":\"李四哥\""));
	}

	@Test
	public void contactIsDeletedAndTheListReloads() throws Exception {
		MainActivity main = login();
		friendInList();
		FghyActivity f = openContacts(main);
		HyzlActivity h = openFirstContact(f);
		click(h, R.id.btn_caozuo);
		choose(1);
		await(() -> "删除成功,点击返回好友列表".equals(dialogMessage()));
		// Confirming closes the profile; its result makes FghyActivity reload to an empty group.
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.dialog_queding).performClick();
		assertTrue(h.isFinishing());
		shadowOf(f).receiveResult(h.getIntent(), shadowOf(h).getResultCode(), null);
		await(() -> children(list(f), 0) == 0);
		assertFalse(FriendServlet.actionGetContacts().contains("李四"));
	}

	@Test
	public void groupsAreAddedRenamedAndDeleted() throws Exception {
		MainActivity main = login();
		friendInList();
		FghyActivity f = openContacts(main);
		ExpandableListView elv = list(f);
		await(() -> children(elv, 0) == 1);
		// 长按分组：分组管理
		elv.getOnItemLongClickListener().onItemLongClick(elv, elv.getChildAt(0), 0, ExpandableListView.getPackedPositionForGroup(0));
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().performClick();
		FzglActivity g = next(f, FzglActivity.class);
		ListView lv = (ListView) g.findViewById(R.id.lv_fenzuguanli);
		await(() -> lv.getAdapter().getCount() == 1);
		// 默认组不能改名
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		assertNull(dialogMessage());

		click(g, R.id.ib_tianjiafenzu);
		enter("车队");
		await(() -> "操作成功 !".equals(dialogMessage()));
		confirm();
		await(() -> lv.getAdapter().getCount() == 2);

		click(g, R.id.ib_tianjiafenzu);
		enter("车队");
		// Adding a group name that already exists is refused.
		await(() -> "您已经添加过该分组了！".equals(dialogMessage()));
		confirm();

		lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 1);
		enter("老客户");
		await(() -> "操作成功 !".equals(dialogMessage()));
		confirm();
		await(() -> text(lv.getAdapter().getView(1, null, lv), R.id.tv_zuming).equals("老客户"));

		// 删组：组里的好友归入默认组
		String id = groupId("老客户");
		// 李四 is moved into 老客户 first, so deleting that group must return him to the default group.
		FriendServlet.actionUpDateContact(new JSONArray(FriendServlet.actionGetContacts()).getJSONObject(0).getJSONArray("contacts")
				.getJSONObject(0).getString("contactid"), id, "李四");
		lv.getAdapter().getView(1, null, lv).findViewById(R.id.btn_tubiao).performClick();
		// The first confirm answers the delete question; the second closes the success message.
		confirm();
		await(() -> "操作成功 !".equals(dialogMessage()));
		confirm();
		await(() -> lv.getAdapter().getCount() == 1);
		assertNull(groupId("老客户"));
		assertTrue(new JSONArray(FriendServlet.actionGetContacts()).getJSONObject(0).toString().contains("李四"));

		// 回到联系人：按新的分组重新加载
		click(g, R.id.ib_tianjiafenzu);
		enter("车队");
		await(() -> "操作成功 !".equals(dialogMessage()));
		click(g, R.id.btn_baocun);
		// Saving and passing the result back makes FghyActivity reload with both groups.
		shadowOf(f).receiveResult(g.getIntent(), shadowOf(g).getResultCode(), null);
		await(() -> elv.getExpandableListAdapter().getGroupCount() == 2);
	}

	/** types into the newest input dialog and confirms */
	static void enter(String s) {
		android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		((TextView) d.findViewById(R.id.editText1)).setText(s);
		d.findViewById(R.id.dialog_queding).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** the ok button of the newest dialog */
	static void confirm() {
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.dialog_queding).performClick();
		ShadowLooper.idleMainLooper();
	}
}
