/*
 * Checks the utility helpers that screens use. It covers code-to-name lookups for regions and
 * banks, relative timestamps for lists, dropping the error prompt of an aborted load, and
 * downloading an image by id into a cache file. Each test gets the Robolectric application as its
 * Context. The image test first starts the in-process FreightServer and registers the bytes under
 * an id, because the downloader fetches from that server.
 */
package com.calrefen.pinhuo;

import static com.calrefen.pinhuo.TestSupport.await;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import backend.FreightServer;
import backend.ImageActions;

import com.calrefen.pinhuo.utils.BankUtil;
import com.calrefen.pinhuo.utils.ImageDownloaderId;
import com.calrefen.pinhuo.utils.MessageBox;
import com.calrefen.pinhuo.utils.TimeUtil;
import com.calrefen.pinhuo.utils.ZoneUtil;

/** The rules of utils/ that screens rest on. */
@RunWith(AppTestRunner.class)
public class UtilsTest {
	/**
	 * The application Context, shared by every test here; ZoneUtil, BankUtil and the downloader
	 * all take it.
	 */
	private final Context ctx = RuntimeEnvironment.getApplication();

	@Test
	public void regionAndBankCodesGiveTheirNames() {
		assertEquals("深圳市", ZoneUtil.getName(ctx, "440300"));
		assertEquals("北京市", ZoneUtil.getName(ctx, "110100"));
		assertEquals("广东省", ZoneUtil.getName(ctx, "440000"));
		// An unknown code and a null code both give an empty string, not null, so screens can show
		// the result directly.
		assertEquals("", ZoneUtil.getName(ctx, "999999"));
		assertEquals("", ZoneUtil.getName(ctx, null));
		assertEquals("中国工商银行", BankUtil.getName(ctx, "ICBC"));
		assertEquals("", BankUtil.getName(ctx, "XX"));
	}

	@Test
	public void listTimesTellHowLongAgo() {
		// now is read once and each date is built from it, so every offset sits inside one bucket:
		// 30 hours back gives 昨天, and 97 hours (just over four days) gives 4天前.
		long now = System.currentTimeMillis();
		long min = 60000L;
		// A missing date gives an empty string rather than throwing.
		assertEquals("", TimeUtil.format(null));
		assertEquals("刚刚", TimeUtil.format(new Date(now - 10000)));
		assertEquals("5分钟前", TimeUtil.format(new Date(now - 5 * min - 1000)));
		assertEquals("3小时前", TimeUtil.format(new Date(now - 181 * min)));
		assertEquals("昨天", TimeUtil.format(new Date(now - 30 * 60 * min)));
		assertEquals("4天前", TimeUtil.format(new Date(now - 97 * 60 * min)));
	}

	@Test
	public void anAbortedLoadDropsItsErrorPrompt() {
		// A real Activity taken through setup, since a dialog needs an activity window to show in.
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		// a key on the progress dialog (BaseActivity, BaseFragment, BaseFragmentActivity, YaoQinActivity)
		// aborts the uploads: the error prompt of the aborted request is not shown, later ones are
		MessageBox.canShowDialog = false;
		// canShowDialog is static and the test does not restore it, so its value carries into any
		// later test in the same run that prompts.
		assertNull(MessageBox.promptDialog("服务器请求超时！", a));
		assertTrue(MessageBox.promptDialog("请检查网络是否连接", a).isShowing());
	}

	@Test
	public void imageIsDownloadedByIdIntoItsCacheFileAndShown() throws Exception {
		// The downloader fetches from FreightServer, so the server must be running before download
		// is called.
		FreightServer.ensureStarted();
		byte[] png = Base64.getDecoder().decode(
				"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");
		// The bytes are registered under the same id that download asks for below.
		ImageActions.files.put("utilstest-avatar", png);
		File file = new File(ctx.getCacheDir(), "avatar.png");
		ImageView iv = new ImageView(ctx);
		// download fills the file and the view asynchronously, so nothing can be checked right
		// after this call returns.
		new ImageDownloaderId(ctx, 10).download(file, "utilstest-avatar", iv);
		// Waits until a drawable has been set, which happens only after the bytes have arrived.
		await(() -> iv.getDrawable() != null);
		// The cache file must hold exactly the served bytes, not a re-encoded copy of the image.
		assertArrayEquals(png, Files.readAllBytes(file.toPath()));
	}
}
