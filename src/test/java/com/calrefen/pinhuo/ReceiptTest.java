/*
 * Tests the receipt flows of a tracking. The owner uploads a receipt on an ended tracking, the
 * driver uploads one, the owner asks for it again, and the driver retakes it from a message; the
 * owner then previews it, and photos come from the camera or the gallery. ended builds the ended
 * tracking with TrackDetailTest's helpers and TrackServlet. photoAndUpload and album stand in for
 * the camera and the gallery by answering the started intent themselves. After each step the test
 * checks the backend's receipt list and image map.
 */
package com.calrefen.pinhuo;

import static com.calrefen.pinhuo.TestSupport.*;
import static com.calrefen.pinhuo.TrackDetailTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.calrefen.pinhuo.bean.TrackGoodInfo;
import com.calrefen.pinhuo.request.TrackServlet;
import com.calrefen.pinhuo.utils.MD5;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import backend.FreightServer;
import backend.ImageActions;
import backend.TrackDetailActions;
import backend.UserActions;

/** 回单: upload a receipt photo, ask for it again and retake it, preview it. */
@RunWith(AppTestRunner.class)
@Config(shadows = { RealTabHost.class, RealTabHost.Spec.class })
public class ReceiptTest {

	@Before
	public void server() {
		// Each test needs the fake freight server running and external storage mounted, because
		// the photo files and the preview cache live there.
		FreightServer.ensureStarted();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** the logged-in owner's tracking of the driver, ended, as the history list gives it */
	static TrackGoodInfo ended(String driver) {
		TrackGoodInfo g = tracking(driver, true, "上海");
		// Ending the tracking's first item must answer "0". The tracking is then fetched again so
		// the returned object carries the ended state.
		assertEquals("0", TrackServlet.actionEnd(new String[] { g.getTrackItems().get(0).getTrackNo() }));
		return listed(g.getTrackid(), "2");
	}

	static List<Map<String, Object>> receipts(String trackNo) {
		// Filters the backend's receipt list by tracking number. The maps in the result are the
		// stored ones, so later status and image changes show through a map taken earlier.
		return TrackDetailActions.receipts.stream().filter(r -> r.get("trackNo").equals(trackNo)).toList();
	}

	/** takes a photo in the camera the screen opened (it names the file), then uploads it on ShowActivity */
	static void photoAndUpload(Activity host) throws Exception {
		// Choosing the camera item starts a capture into a file the screen named, and
		// CertificationTest.photo writes the picture there.
		choose("拍照");
		CertificationTest.photo(host);
		Intent[] started = new Intent[1];
		// forResult puts the intent ShowActivity was started with into started[0], so the result
		// can be handed back for that same request.
		ShowActivity show = forResult(host, ShowActivity.class, started);
		click(show, R.id.show_btn_shangchuan);
		await(() -> show.isFinishing());
		// After the upload, ShowActivity finishes with result code 37426. The same code is handed
		// to the host, which then shows the new receipt.
		assertEquals(37426, shadowOf(show).getResultCode());
		shadowOf(host).receiveResult(started[0], 37426, null);
		ShadowLooper.idleMainLooper();
	}

	/** picks a picture in the gallery the screen opened: the gallery hands back its location and writes no file */
	static void album(Activity host) {
		choose("从图库选择");
		Intent i = shadowOf(host).getNextStartedActivityForResult().intent;
		// A gallery pick writes no file, so the file the screen prepared for the camera is
		// deleted; the screen must then read the picked content URI.
		new File(((Uri) i.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).delete();
		Uri picked = Uri.parse("content://media/external/images/media/7");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// An 8 by 8 PNG is registered as the content behind the URI, so the screen decodes a real
		// image.
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		shadowOf(host.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
		shadowOf(host).receiveResult(i, Activity.RESULT_OK, new Intent().setData(picked));
		ShadowLooper.idleMainLooper();
	}

	static GridView grid(DetailTrackActivity d) {
		// The pull-to-refresh wrapper holds the actual GridView that shows the receipts.
		return ((PullToRefreshGridView) d.findViewById(R.id.gridview1)).getRefreshableView();
	}

	@Test
	public void uploadAReceiptOfAnEndedTracking() throws Exception {
		MainActivity main = home();
		TrackGoodInfo g = ended(user());
		String trackNo = g.getTrackItems().get(0).getTrackNo();
		DetailTrackActivity d = detail(main, true);
		((FragmentTabHost) d.findViewById(android.R.id.tabhost)).setCurrentTab(2);
		ShadowLooper.idleMainLooper();
		assertEquals(View.VISIBLE, d.findViewById(R.id.noDataLayout).getVisibility());
		// 已结束的跟踪只能上传回单
		more(d, "上传回单");
		photoAndUpload(d);
		assertEquals(1, receipts(trackNo).size());
		Map<String, Object> r = receipts(trackNo).get(0);
		// An upload from the owner's detail screen is stored with type "1"; the driver's upload in
		// the next test is stored as type "3".
		assertEquals("1", r.get("type"));
		assertTrue(ImageActions.files.containsKey(r.get("imageid")));
		// The grid reloads after the result and shows the single receipt.
		assertEquals(1, grid(d).getAdapter().getCount());
		assertEquals(View.GONE, d.findViewById(R.id.noDataLayout).getVisibility());
	}

	@Test
	public void askForAReceiptAgainAndRetakeIt() throws Exception {
		home();
		String owner = MapApplication.username, driver = user();
		TrackGoodInfo g = ended(driver);
		String trackNo = g.getTrackItems().get(0).getTrackNo();
		// 司机从“曾经跟踪我的”打开这次跟踪的回单，拍照上传：存为司机的回单
		backend.User u = UserActions.users.get(driver);
		u.settings.add(Map.of("type", "1", "content", "1", "userid", u.userid));
		GoodsTrack1Activity t = GoodsTrackTest.open(u);
		GoodsTrackTest.list(t, 4);
		GoodsTrackTest.tap(GoodsTrackTest.row(t.listView, 0));
		GoodsTrackActivity items = next(t, GoodsTrackActivity.class);
		GoodsTrackTest.tap(GoodsTrackTest.withText(GoodsTrackTest.row((ListView) items.findViewById(R.id.goodsTrackListView), 0), "回单"));
		HuidanListActivity upload = next(items, HuidanListActivity.class);
		// btn_keep opens the photo menu that photoAndUpload then answers.
		click(upload, R.id.btn_keep);
		photoAndUpload(upload);
		Map<String, Object> r = receipts(trackNo).get(0);
		assertEquals("3", r.get("type"));
		// Kept so the test can check that the retake stores a different image id.
		Object first = r.get("imageid");
		// 发起人要求重传
		DetailTrackActivity d = detail(login(owner), true);
		((FragmentTabHost) d.findViewById(android.R.id.tabhost)).setCurrentTab(2);
		ShadowLooper.idleMainLooper();
		GridView grid = grid(d);
		await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
		// Tapping the receipt cell opens its action menu; asking for a new upload sets the
		// receipt's status to "1".
		grid.performItemClick(null, 0, 0);
		choose("重传回单");
		await(() -> "1".equals(r.get("status")));
		// 司机收到回单消息，从消息打开回单列表重拍
		MainActivity home = login(driver);
		click(home, R.id.myXiaoxi);
		MyXiaoXiActivity messages = next(home, MyXiaoXiActivity.class);
		ListView list = (ListView) messages.findViewById(R.id.pulltorefreshlistview);
		// the list's header and footer are there before the messages arrive
		await(() -> list.getAdapter() != null
				&& list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
		// Position 1 is the first row after the header: the receipt message sent by the request
		// above.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		HuidanListActivity h = next(messages, HuidanListActivity.class);
		// The list must hold the receipt with status "1" before the cell offers a retake.
		await(() -> !h.huidaninfos.isEmpty() && "1".equals(h.huidaninfos.get(0).getStatus()));
		// The extra second runs the screen's delayed work, such as the photo menu it shows shortly
		// after opening, before the cell is tapped.
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		((GridView) h.findViewById(R.id.gridview)).performItemClick(null, 0, 0);
		choose("重拍");
		photoAndUpload(h);
		// A retake moves the status from "1" to "2" and stores a new image id.
		assertEquals("2", r.get("status"));
		assertTrue(ImageActions.files.containsKey(r.get("imageid")));
		assertNotEquals(first, r.get("imageid"));
	}

	@Test
	public void previewAReceipt() throws Exception {
		MainActivity main = home();
		TrackGoodInfo g = ended(user());
		String trackNo = g.getTrackItems().get(0).getTrackNo();
		DetailTrackActivity d = detail(main, true);
		((FragmentTabHost) d.findViewById(android.R.id.tabhost)).setCurrentTab(2);
		ShadowLooper.idleMainLooper();
		more(d, "上传回单");
		photoAndUpload(d);
		String imageid = (String) receipts(trackNo).get(0).get("imageid");
		// The preview cache file is named by the MD5 of the image id, under pinhuo/temp on
		// external storage.
		File cached = new File(Environment.getExternalStorageDirectory() + "/pinhuo/temp", MD5.getMD5(imageid) + ".png");
		// 网格显示回单时把图片下载到预览用的文件，“下载预览”用看图程序打开它
		GridView grid = grid(d);
		// Building the cell view starts the download of the image into that cache file.
		grid.getAdapter().getView(0, null, grid);
		await(() -> cached.isFile());
		grid.performItemClick(null, 0, 0);
		choose("下载预览");
		Intent view = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(cached.getAbsolutePath(), view.getData().getPath());
		// 没下载到的回单不能预览（网格的另一次下载可能还在途，删到它不再出现为止）
		await(() -> {
			cached.delete();
			grid.performItemClick(null, 0, 0);
			choose("下载预览");
			return "未发现可以预览的图片".equals(ShadowToast.getTextOfLatestToast());
		});
	}

	@Test
	public void receiptFromTheGallery() {
		MainActivity main = home();
		String trackNo = ended(user()).getTrackItems().get(0).getTrackNo();
		DetailTrackActivity d = detail(main, true);
		((FragmentTabHost) d.findViewById(android.R.id.tabhost)).setCurrentTab(2);
		ShadowLooper.idleMainLooper();
		more(d, "上传回单");
		album(d);
		ShowActivity show = forResult(d, ShowActivity.class, new Intent[1]);
		// The picked image reaches ShowActivity and is shown there.
		assertNotNull(((ImageView) show.findViewById(R.id.show_image_show)).getDrawable());
		// 回单列表：打开后半秒内就离开，不再弹出拍照菜单
		Intent open = new Intent().putExtra("trackNo", trackNo);
		// Going back right after opening must leave menuWindow unset, so the delayed photo menu is
		// not created once the screen is gone.
		HuidanListActivity left = Robolectric.buildActivity(HuidanListActivity.class, open).setup().get();
		click(left, R.id.backBtn);
		assertNull(left.menuWindow);
		HuidanListActivity h = Robolectric.buildActivity(HuidanListActivity.class, open).setup().get();
		click(h, R.id.btn_keep);
		album(h);
		// The gallery pick must again lead to ShowActivity; its result is not handed back.
		forResult(h, ShowActivity.class, new Intent[1]);
	}
}
