/*
 * Tests the messages screen and the feedback screen against the fake backend. Messages and replies
 * are written straight into the server's user record (serverUser); the screens are then opened,
 * switched between tabs and refreshed with simulated touches. rows and collect turn a list back
 * into text so the tests can search it. The last test drives the progress-dialog handler of an
 * activity, a tabbed activity and a fragment. It relies on the static MessageBox.canShowDialog
 * flag and resets it by hand, because that flag outlives each test.
 */
package com.calrefen.pinhuo;

import static com.calrefen.pinhuo.HomeMenuTest.clickItem;
import static com.calrefen.pinhuo.TestSupport.*;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calrefen.pinhuo.adapter.XiaoXiAdapter;
import com.calrefen.pinhuo.bean.Messages;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import com.calrefen.pinhuo.utils.MessageBox;

import backend.User;
import backend.UserActions;

/** Messages (MyXiaoXiActivity); feedback and its replies (MyYiJianActivity). */
@RunWith(AppTestRunner.class)
@Config(shadows = { RealTabHost.class, RealTabHost.Spec.class })
public class MessagesFeedbackTest {

	// The fake server's record of the user that login() signed in, keyed by
	// MapApplication.username. Tests change it to act as the server side.
	static User serverUser() {
		return UserActions.users.get(MapApplication.username);
	}

	// Switching the tab replaces the shown fragment; idling the looper lets that transaction run
	// before the caller looks up views.
	static void tab(android.app.Activity a, int i) {
		((FragmentTabHost) a.findViewById(android.R.id.tabhost)).setCurrentTab(i);
		ShadowLooper.idleMainLooper();
	}

	/** the texts of a list's rows (header/footer rows skipped) */
	static String rows(ListView list) {
		StringBuilder sb = new StringBuilder();
		ListAdapter a = list.getAdapter();
		for (int i = 0; a != null && i < a.getCount(); i++) {
			if (a.getItem(i) == null)
				continue;
			View row = a.getView(i, null, list);
			StringBuilder r = new StringBuilder();
			collect(row, r);
			sb.append(r).append('\n');
		}
		return sb.toString();
	}

	static void collect(View v, StringBuilder out) {
		// A hidden view hides its whole subtree, so text on GONE or INVISIBLE views never shows up
		// in rows.
		if (v.getVisibility() != View.VISIBLE)
			return;
		// TextView subclasses such as Button and EditText are collected as well.
		if (v instanceof TextView)
			out.append(((TextView) v).getText()).append('|');
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
				collect(((android.view.ViewGroup) v).getChildAt(i), out);
	}

	/** a user's pull-down on the list */
	static void pullDown(ListView list) {
		// The finger goes down at y=100, then moves and lifts at y=500 within 100 ms: a 400-pixel
		// drag downward, which the pull-to-refresh list takes as a refresh. No looper run follows,
		// so callers wait with await.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 500, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 500, 0));
	}

	@Test
	public void messagesAreReadAndOpenWhatTheyAreAbout() {
		MainActivity main = login();
		User u = serverUser();
		// what the server tells the user (tracking events, receipts, notices)
		UserActions.message(u, 1, 0, "系统通知", "春节期间客服照常值班");
		UserActions.message(u, 0, 1, "货物跟踪", "司机已接受您的跟踪");
		Map<String, Object> receipt = UserActions.message(u, 0, 5, "回单", "司机上传了回单");
		// The receipt message carries a tracking number that the screen must pass on to the
		// receipt list.
		receipt.put("trackNo", "T2001");

		click(main, R.id.myXiaoxi);
		MyXiaoXiActivity xiaoxi = next(main, MyXiaoXiActivity.class);
		ListView list = (ListView) xiaoxi.findViewById(R.id.pulltorefreshlistview);
		await(() -> rows(list).contains("司机上传了回单"));
		assertFalse(rows(list).contains("春节期间"));

		// Position 0 is the list's header, so position 1 is the newest message, the receipt one.
		// Opening it must also mark it as read on the server (status 1).
		clickItem(list, 1);
		Intent huidan = org.robolectric.Shadows.shadowOf(xiaoxi).getNextStartedActivity();
		assertEquals(HuidanListActivity.class.getName(), huidan.getComponent().getClassName());
		assertEquals("T2001", huidan.getStringExtra("trackNo"));
		await(() -> Integer.valueOf(1).equals(receipt.get("status")));

		// Position 2 is the tracking message, which opens the tracking screen with effect 1.
		clickItem(list, 2);
		Intent track = org.robolectric.Shadows.shadowOf(xiaoxi).getNextStartedActivity();
		assertEquals(GoodsTrack1Activity.class.getName(), track.getComponent().getClassName());
		assertEquals(1, track.getIntExtra("effect", 0));

		tab(xiaoxi, 1);
		// The notices tab uses the same list id, so the list is looked up again after the switch.
		ListView notices = (ListView) xiaoxi.findViewById(R.id.pulltorefreshlistview);
		await(() -> rows(notices).contains("春节期间客服照常值班"));
		// a pull-down fetches the notices again and keeps them
		UserActions.message(u, 1, 0, "系统通知", "新版本已发布");
		pullDown(notices);
		await(() -> rows(notices).contains("新版本已发布"));
		assertTrue(rows(notices).contains("春节期间客服照常值班"));
		// with 25 notices a pull-down shows the newest 20; loading more adds the rest and keeps those
		for (int i = 0; i < 23; i++)
			UserActions.message(u, 1, 0, "系统通知", "通知" + i);
		pullDown(notices);
		// The 20 newest are 通知22 down to 通知3; 通知2 to 通知0, 新版本已发布 and the first notice fall outside
		// that page.
		await(() -> rows(notices).contains("通知22") && !rows(notices).contains("春节期间"));
		ListAdapter a = notices.getAdapter();
		// The last adapter position is the footer, and clicking it loads the next page. The 5
		// older notices then join the 20 already shown.
		a.getView(a.getCount() - 1, null, notices).performClick(); // the footer
		await(() -> rows(notices).contains("春节期间客服照常值班"));
		assertTrue(rows(notices).contains("通知22"));
	}

	@Test
	public void recycledMessageRowsTakeTheirOwnLineLimit() {
		// Gson's fromJson reads leniently, so the unquoted names and single-quoted strings parse.
		List<Messages> ms = new Gson().fromJson("[{type:1,content:'a',createTime:'2024-05-01 10:00:00'},"
				+ "{type:0,content:'b',createTime:'2024-05-01 10:00:00'}]", new TypeToken<List<Messages>>() {}.getType());
		XiaoXiAdapter a = new XiaoXiAdapter(ms, R.layout.item_xiaoxi, RuntimeEnvironment.getApplication(), 1);
		View row = a.getView(0, null, null);
		TextView content = (TextView) row.findViewById(R.id.tv_neirong);
		// The type-1 row is limited to one line and the type-0 row to 100. Binding the same row
		// view to each in turn proves that getView sets the limit on every bind, not only when it
		// inflates the row.
		assertEquals(1, content.getMaxLines());
		a.getView(1, row, null); // the row scrolls on to a message of another type
		assertEquals(100, content.getMaxLines());
		a.getView(0, row, null);
		assertEquals(1, content.getMaxLines());
	}

	@Test
	public void feedbackIsSentAndItsReplyRead() {
		MainActivity main = login();
		click(main, R.id.myYiJianfk);
		MyYiJianActivity yijian = next(main, MyYiJianActivity.class);
		ShadowLooper.idleMainLooper();
		EditText et = (EditText) yijian.findViewById(R.id.et_huifu);
		et.setText("希望能按车牌号搜索");
		// The confirmation dialog appears only after the server has taken the feedback, hence the
		// wait.
		click(yijian, R.id.btn_tijiao);
		await(() -> "您的意见与建议小拼已经收到了，请耐心等待回复~".equals(dialogMessage()));
		List<Map<String, Object>> feedbacks = serverUser().feedbacks;
		assertEquals(1, feedbacks.size());
		assertEquals("希望能按车牌号搜索", feedbacks.get(0).get("content"));

		// 客服在后台回复
		feedbacks.get(0).put("answer", "下个版本加上");
		feedbacks.get(0).put("answerTime", "2024-05-01 10:00:00");
		tab(yijian, 1);
		ListView list = (ListView) yijian.findViewById(R.id.pulltorefreshlistview);
		await(() -> rows(list).contains("下个版本加上"));
		assertTrue(rows(list).contains("希望能按车牌号搜索"));
		// noDataLayout is hidden once the list has an item.
		assertEquals(View.GONE, yijian.findViewById(R.id.noDataLayout).getVisibility());
	}

	@Test
	public void blankFeedbackIsRefused() throws Exception {
		MainActivity main = login();
		click(main, R.id.myYiJianfk);
		MyYiJianActivity yijian = next(main, MyYiJianActivity.class);
		EditText et = (EditText) yijian.findViewById(R.id.et_huifu);
		// Text made only of spaces counts as blank: the field gets a shake animation and nothing
		// is sent.
		et.setText("   ");
		yijian.findViewById(R.id.btn_tijiao).performClick();
		assertNotNull(et.getAnimation()); // 抖一抖
		// Sleeping and then idling gives any request the click might have started time to finish.
		// The missing dialog and the empty feedback list then show that none was made.
		Thread.sleep(300);
		ShadowLooper.idleMainLooper();
		assertNull(dialogMessage());
		assertTrue(serverUser().feedbacks.isEmpty());
	}

	// Sends a full down and up pair, so dialog key handling that reacts to either event is
	// reached.
	static void key(Dialog d, int code) {
		d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		ShadowLooper.idleMainLooper();
	}

	/** a load's progress dialog on a screen, on a screen of fragments and on a fragment */
	@Test
	public void onlyBackCancelsALoadAndOneEndClosesItsDialog() {
		MainActivity main = login();
		click(main, R.id.myYiJianfk);
		MyYiJianActivity yijian = next(main, MyYiJianActivity.class);
		ShadowLooper.idleMainLooper();
		BaseFragment fragment = (BaseFragment) yijian.getSupportFragmentManager().findFragmentById(R.id.realtabcontent1);
		// A key other than back is not consumed by either activity and closes neither.
		KeyEvent volume = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP);
		assertFalse(main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, volume));
		assertFalse(yijian.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, volume));
		assertFalse(main.isFinishing() || yijian.isFinishing());
		// The same sequence runs on each handler; the flag is reset at the end of each pass so the
		// next pass starts from the same state.
		for (Handler h : new Handler[] { main.handler_qingfeng, yijian.handler_qingfeng, fragment.handler_qingfeng }) {
			// two loads start, the first ends: no dialog is left over
			h.sendEmptyMessage(BaseActivity.PROGRESSSTART_HANDLER);
			ShadowLooper.idleMainLooper();
			Dialog first = ShadowDialog.getLatestDialog();
			h.sendEmptyMessage(BaseActivity.PROGRESSSTART_HANDLER);
			ShadowLooper.idleMainLooper();
			Dialog second = ShadowDialog.getLatestDialog();
			// The progress dialog ignores volume keys and stays up.
			key(second, KeyEvent.KEYCODE_VOLUME_UP);
			assertTrue(second.isShowing());
			assertTrue(MessageBox.canShowDialog);
			// A single end message must leave neither dialog showing, even though two starts came
			// before it.
			h.sendEmptyMessage(BaseActivity.PROGRESSEND_HANDLER);
			ShadowLooper.idleMainLooper();
			assertFalse(first.isShowing() || second.isShowing());
			// back cancels the load
			h.sendEmptyMessage(BaseActivity.PROGRESSSTART_HANDLER);
			ShadowLooper.idleMainLooper();
			// Back on the dialog dismisses it and clears MessageBox.canShowDialog, which stays
			// false until the test sets it back.
			key(ShadowDialog.getLatestDialog(), KeyEvent.KEYCODE_BACK);
			assertFalse(MessageBox.canShowDialog);
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			MessageBox.canShowDialog = true;
		}
	}
}
