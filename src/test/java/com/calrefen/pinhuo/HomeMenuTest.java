/*
 * Drives a logged-in user's home screen through Robolectric: adding modules through the picker,
 * the invite screen's copy and share buttons, and the about page. clickItem and names are the
 * shared list helpers, and MessagesFeedbackTest imports clickItem. addModule chains them to open
 * the picker from the grid's add cell, pick a module by its label and hand the picker's result
 * back to MainActivity by hand. The tests check both the screens and the fake backend's stored
 * state in UserActions.users, waiting through await until that state has changed.
 */
package com.calrefen.pinhuo;

import static com.calrefen.pinhuo.TestSupport.*;
import static org.junit.Assert.*;

import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import backend.UserActions;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;

/** Invite, about, the home's modules (MainAddModelActivity → MainActivity's grid → setting). */
@RunWith(AppTestRunner.class)
public class HomeMenuTest {

	/**
	 * Builds the row view from the adapter so the click listener gets a real view, and passes the
	 * position as the id too. It then runs the main looper so that starts and toasts posted by the
	 * click have happened before the caller asserts.
	 */
	static void clickItem(AdapterView<?> list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Reads the text view textId from a fresh view of every adapter row. A null adapter gives an
	 * empty list, but every row must contain a TextView with that id.
	 */
	static List<String> names(AdapterView<?> list, int textId) {
		List<String> l = new ArrayList<String>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
			l.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(textId)).getText().toString());
		return l;
	}

	/** opens the module picker from the grid's last cell ("+ 添加") and picks the module named name */
	static void addModule(MainActivity main, String name) {
		GridView grid = (GridView) main.findViewById(R.id.gridview);
		// The add cell is always last, so count - 1 picks it however many modules the home already
		// has.
		clickItem(grid, grid.getAdapter().getCount() - 1);
		ShadowActivity.IntentForResult started = Shadows.shadowOf(main).getNextStartedActivityForResult();
		// Plain startActivity calls are recorded with request code -1, so skipping them finds the
		// picker's start.
		while (started.requestCode == -1) // the plain starts before it (the login's)
			started = Shadows.shadowOf(main).getNextStartedActivityForResult();
		assertEquals(MainAddModelActivity.class.getName(), started.intent.getComponent().getClassName());
		// The picker is built with the very intent MainActivity started, so whatever extras it
		// carries reach it.
		MainAddModelActivity add = org.robolectric.Robolectric.buildActivity(MainAddModelActivity.class, started.intent)
				.setup().get();
		ListView list = (ListView) add.findViewById(R.id.addListView);
		await(() -> list.getAdapter() != null);
		List<String> offered = names(list, R.id.tv_name);
		// indexOf gives -1 for a name the picker does not offer, so asking for a module the home
		// already has fails the test here.
		clickItem(list, offered.indexOf(name));
		assertTrue(add.isFinishing());
		// The picker's result code and intent are handed back by hand; the looper run then lets
		// MainActivity update the grid and send the module list to the server.
		Shadows.shadowOf(main).receiveResult(started.intent, Shadows.shadowOf(add).getResultCode(),
				Shadows.shadowOf(add).getResultIntent());
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void addedModuleShowsOnHomeAndIsSavedOnServer() {
		MainActivity main = login();
		GridView grid = (GridView) main.findViewById(R.id.gridview);
		addModule(main, "同城拼货");
		assertEquals(List.of("同城拼货", "+ 添加"), names(grid, R.id.tv_name));
		List<Map<String, Object>> settings = UserActions.users.get(MapApplication.username).settings;
		// The home's modules are stored as one content string in the first settings entry. The
		// first module gives "4", and the second is appended after a comma.
		await(() -> !settings.isEmpty() && "4".equals(settings.get(0).get("content")));

		// 代理专区 is the invite screen; the picker no longer offers what the home already has
		addModule(main, "代理专区");
		await(() -> "4,5".equals(settings.get(0).get("content")));
		// Cell 1 is the second module added, which opens the invite screen itself.
		clickItem(grid, 1);
		assertEquals(YaoQinActivity.class.getName(),
				Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// With two modules, cell 2 is now the add cell.
		clickItem(grid, 2);
		MainAddModelActivity add = next(main, MainAddModelActivity.class);
		ListView list = (ListView) add.findViewById(R.id.addListView);
		await(() -> list.getAdapter() != null);
		assertEquals(List.of("货物跟踪", "货车代驾", "城际拼货"), names(list, R.id.tv_name));
	}

	@Test
	public void inviteCopiesAndSharesTheDownloadLink() {
		MainActivity main = login();
		click(main, R.id.myYaoqhy);
		YaoQinActivity yaoqin = next(main, YaoQinActivity.class);
		String text = yaoqin.getString(R.string.yaoqingneirong);

		click(yaoqin, R.id.btn_copy);
		assertEquals("已复制成功", ShadowToast.getTextOfLatestToast());

		// The fake ShareSDK records each share in the platform's shared list, so the last element
		// is this share.
		click(yaoqin, R.id.xinlang);
		await(() -> "分享成功！".equals(dialogMessage()));
		Platform weibo = ShareSDK.getPlatform(yaoqin, SinaWeibo.NAME);
		Map<String, Object> sp = weibo.shared.get(weibo.shared.size() - 1).toMap();
		assertEquals("下载拼货网，货物跟踪终身免费", sp.get("title"));
		assertEquals(text, sp.get("text"));
		String link = (String) sp.get("url");
		assertTrue(link.startsWith("http://downloads.example/"));

		// WeChat friend, chosen in the popup
		click(yaoqin, R.id.weixin);
		// Position 0 of the popup's list is the WeChat-friend choice; the popup is reached through
		// the activity's menuWindow field.
		clickItem((ListView) yaoqin.menuWindow.getContentView().findViewById(R.id.listView), 0);
		Platform wechat = ShareSDK.getPlatform(yaoqin, Wechat.NAME);
		// WeChat must get the same download link that Weibo got.
		assertEquals(link, wechat.shared.get(wechat.shared.size() - 1).toMap().get("url"));
	}

	@Test
	public void aboutPageShowsOwnerAndGoesBack() {
		MainActivity main = login();
		click(main, R.id.myGuanyuwm);
		GuanYuActivity about = next(main, GuanYuActivity.class);
		assertEquals("@Acme Widgets Inc.All Rights Reserved", ((TextView) about.findViewById(R.id.yyyy)).getText().toString());
		click(about, R.id.backBtn);
		// Back finishes the about screen rather than starting another one.
		assertTrue(about.isFinishing());
	}
}
