/*
 * Robolectric tests that drive the account screens: password reset through an SMS code, loading,
 * editing and saving the profile, avatar upload from the gallery or camera, and the name and
 * company prompt before the first tracking. Each test works the screens through the TestSupport
 * helpers and then checks both the UI and the backend's records (UserActions.users,
 * ImageActions.files). text and pick are shared with the other test classes. pick plays a picker
 * screen's result back into the screen that opened it.
 */
package com.calrefen.pinhuo;

import static com.calrefen.pinhuo.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.TextView;

import com.calrefen.pinhuo.utils.MD5;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import backend.FreightServer;
import backend.ImageActions;
import backend.User;
import backend.UserActions;

/** Forgotten password, profile, avatar, name and company. */
@RunWith(AppTestRunner.class)
public class AccountTest {

	/**
	 * Runs before every test, so login and the checks on the backend's user map always have the
	 * backend to talk to.
	 */
	@Before
	public void server() {
		FreightServer.ensureStarted();
	}

	/**
	 * Reads a view's current text as a String; the id must belong to a TextView or the cast fails.
	 */
	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** the picker's choice handed back to the screen that asked for it */
	static void pick(Activity from, Activity picker, int list, int position) {
		ListView lv = (ListView) picker.findViewById(list);
		// The row view is built from the adapter rather than taken from a laid-out child, and its
		// position doubles as the row id.
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
		// The picker has to finish itself on a tap; only then are its result code and intent
		// delivered to from, together with the intent that launched the picker.
		assertTrue(picker.isFinishing());
		ShadowActivity s = shadowOf(picker);
		shadowOf(from).receiveResult(picker.getIntent(), s.getResultCode(), s.getResultIntent());
	}

	@Test
	public void forgottenPasswordIsResetWithTheSmsCode() {
		String phone = newPhone();
		// Every test seeds its own user under a number from newPhone, so tests never share
		// accounts.
		UserActions.seed(phone, "old12345");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.forget_psw);
		FindPasswordActivity find = next(login, FindPasswordActivity.class);
		type(find, R.id.input_phone_et, phone);
		click(find, R.id.text_reget_code);
		// The countdown label reading 59s shows that the code request succeeded and the timer has
		// started.
		await(() -> text(find, R.id.text_reget_code).equals("验证码已发送(59s)"));
		// the SMS arrives: SmsContent puts its code into the code field
		String code = UserActions.sentCode(phone);
		RoboCursor inbox = new RoboCursor();
		inbox.setColumnNames(List.of("body"));
		inbox.setResults(new Object[][] { { "【拼货网】" + phone + "，您的验证码是" + code + "，10分钟内有效" } });
		shadowOf(find.getContentResolver()).setCursor(Uri.parse("content://sms/inbox"), inbox);
		find.getContentResolver().notifyChange(Uri.parse("content://sms/inbox"), null);
		ShadowLooper.idleMainLooper();
		assertEquals(code, text(find, R.id.input_code_et));
		click(find, R.id.nextBtn);
		await(find::isFinishing);

		// next picks up the activity FindPasswordActivity started once the server accepted the
		// code.
		FindPassword2Activity set = next(find, FindPassword2Activity.class);
		type(set, R.id.input_psw_et, "new12345");
		click(set, R.id.nextBtn);
		await(set::isFinishing);
		assertEquals("已修改成功！", ShadowToast.getTextOfLatestToast());
		// The new password is checked on the server's user record, not just through the toast.
		assertEquals("new12345", UserActions.users.get(phone).password);
	}

	@Test
	public void badNumberWrongCodeAndShortPasswordAreRefused() {
		String phone = newPhone();
		UserActions.seed(phone, "old12345");
		ActivityController<FindPasswordActivity> findCtl = Robolectric.buildActivity(FindPasswordActivity.class).setup();
		FindPasswordActivity find = findCtl.get();
		// A seven-digit number fails the local format check with a toast, before any request is
		// sent.
		type(find, R.id.input_phone_et, "1234567");
		click(find, R.id.text_reget_code);
		assertEquals("手机号码格式错误！", ShadowToast.getTextOfLatestToast());
		// A well-formed but unregistered number reaches the server, which answers with the 用户不存在
		// dialog.
		type(find, R.id.input_phone_et, newPhone());
		click(find, R.id.text_reget_code);
		await(() -> "用户不存在！".equals(dialogMessage()));

		type(find, R.id.input_phone_et, phone);
		click(find, R.id.text_reget_code);
		await(() -> UserActions.sentCode(phone) != null);
		// Always types a code that differs from the one sent: if 000000 was sent it types 111111,
		// otherwise 000000.
		type(find, R.id.input_code_et, UserActions.sentCode(phone).equals("000000") ? "111111" : "000000");
		click(find, R.id.nextBtn);
		await(() -> "短信验证码错误！".equals(dialogMessage()));
		assertFalse(find.isFinishing());
		assertNull(shadowOf(find).getNextStartedActivity());
		// the user gives up: the closed screen stops reading incoming SMS
		click(find, R.id.backBtn);
		findCtl.pause().stop().destroy();
		assertTrue(shadowOf(find.getContentResolver()).getContentObservers(Uri.parse("content://sms/")).isEmpty());

		// A five-character password fails the 6 to 20 character rule: the screen stays open and
		// the stored password remains old12345.
		FindPassword2Activity set = Robolectric.buildActivity(FindPassword2Activity.class).setup().get();
		type(set, R.id.input_psw_et, "12345");
		click(set, R.id.nextBtn);
		assertEquals("密码格式错误，由6-20位数字和字母组成", ShadowToast.getTextOfLatestToast());
		assertFalse(set.isFinishing());
		assertEquals("old12345", UserActions.users.get(phone).password);
	}

	@Test
	public void profileIsRefreshedEditedAndSaved() {
		MainActivity main = login();
		// The server record is filled in before the screen opens, so what WdzlActivity shows
		// proves it fetched the profile.
		User u = UserActions.users.get(MapApplication.username);
		u.name = "张三";
		u.companyName = "顺达物流";
		// Gender "1" shows as 男; picker row 2 gives 女 and is saved as "2".
		u.gender = "1";
		// The birthday is stored with a time part but shown as a date only.
		u.birthday = "1985-03-02 00:00:00";
		click(main, R.id.myZiliao);
		WdzlActivity wdzl = next(main, WdzlActivity.class);
		await(() -> text(wdzl, R.id.et_name).equals("张三"));
		assertEquals("顺达物流", text(wdzl, R.id.et_company));
		assertEquals("男", text(wdzl, R.id.tv_sex));
		assertEquals("1985-03-02", text(wdzl, R.id.tv_birthday));

		type(wdzl, R.id.et_name, "李四");
		type(wdzl, R.id.et_company, "快运公司");
		click(wdzl, R.id.re_sex);
		SelectTypeActivity sex = next(wdzl, SelectTypeActivity.class);
		assertEquals("选择性别", text(sex, R.id.tv_title));
		pick(wdzl, sex, R.id.listview, 2);
		assertEquals("女", text(wdzl, R.id.tv_sex));
		click(wdzl, R.id.re_birthday);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The month is zero-based, so (1990, 4, 1) is May 1: shown as 1990-05-01 and saved as
		// 1990-05-01 00:00:00.
		date.updateDate(1990, 4, 1);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the dialog's date listener run before the field is read.
		ShadowLooper.idleMainLooper();
		assertEquals("1990-05-01", text(wdzl, R.id.tv_birthday));
		click(wdzl, R.id.btn_keep);
		await(() -> "已保存".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("李四", u.name);
		assertEquals("快运公司", u.companyName);
		assertEquals("2", u.gender);
		assertEquals("1990-05-01 00:00:00", u.birthday);
		// the header and the app's copy of the profile show what was saved
		await(() -> text(wdzl, R.id.tv_name).equals("李四"));
		assertEquals("快运公司", MapApplication.userinfo.getCompanyName());
	}

	@Test
	public void avatarFromTheGalleryIsUploadedAndKept() throws Exception {
		MainActivity main = login();
		click(main, R.id.myZiliao);
		WdzlActivity wdzl = next(main, WdzlActivity.class);
		click(wdzl, R.id.iv_headimage);
		// menuWindow is the popup opened by tapping the avatar; its pick-photo button starts an
		// ACTION_GET_CONTENT request.
		wdzl.menuWindow.getContentView().findViewById(R.id.btn_pick_photo).performClick();
		Intent gallery = shadowOf(wdzl).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		// no picture where it was asked for: nothing is sent
		shadowOf(wdzl).receiveResult(gallery, Activity.RESULT_OK, new Intent());
		assertEquals("图片不存在", ShadowToast.getTextOfLatestToast());
		assertNull(MapApplication.userinfo.getAvatar());
		// the gallery app writes the chosen, cropped picture where it was asked to
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A 40x40 PNG is written to the EXTRA_OUTPUT path the screen gave the gallery; a second
		// RESULT_OK then makes the screen upload it.
		Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		Uri out = gallery.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Files.write(new File(out.getPath()).toPath(), png.toByteArray());
		shadowOf(wdzl).receiveResult(gallery, Activity.RESULT_OK, new Intent());
		await(() -> MapApplication.userinfo.getAvatar() != null);

		// A successful upload shows in four places: the user's avatar id, the app's userinfo, the
		// uploaded bytes stored under that id, and a local copy named by the MD5 of the id under
		// pinhuo/image.
		String fileid = UserActions.users.get(MapApplication.username).avatar;
		assertEquals(fileid, MapApplication.userinfo.getAvatar());
		assertArrayEquals(png.toByteArray(), ImageActions.files.get(fileid));
		assertTrue(new File(Environment.getExternalStorageDirectory() + "/pinhuo/image", MD5.getMD5(fileid) + ".png").isFile());
		// a gallery app that hands back the picture's address instead
		Uri picked = Uri.parse("content://media/external/images/media/7");
		shadowOf(wdzl.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
		click(wdzl, R.id.iv_headimage);
		wdzl.menuWindow.getContentView().findViewById(R.id.btn_pick_photo).performClick();
		shadowOf(wdzl).receiveResult(shadowOf(wdzl).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(picked));
		await(() -> !fileid.equals(MapApplication.userinfo.getAvatar()));
		assertArrayEquals(png.toByteArray(), ImageActions.files.get(MapApplication.userinfo.getAvatar()));
	}

	@Test
	public void avatarFromTheCameraIsCroppedAndUploaded() throws Exception {
		// The camera route runs with external storage reported as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainActivity main = login();
		click(main, R.id.myZiliao);
		WdzlActivity wdzl = next(main, WdzlActivity.class);
		click(wdzl, R.id.iv_headimage);
		wdzl.menuWindow.getContentView().findViewById(R.id.btn_take_photo).performClick();
		Intent camera = shadowOf(wdzl).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// the camera app writes the photo where it was asked to, then the crop app hands back a 400x400 bitmap
		Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (FileOutputStream out = new FileOutputStream(photo.getPath())) {
			Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(wdzl).receiveResult(camera, Activity.RESULT_OK, new Intent());
		Intent crop = shadowOf(wdzl).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(photo, crop.getData());
		assertEquals(400, crop.getIntExtra("outputX", 0));
		Bitmap cropped = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
		// The crop result carries the bitmap in the "data" extra; the uploaded bytes must equal
		// the PNG the app cached locally, so the upload is what the app encoded.
		shadowOf(wdzl).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		await(() -> MapApplication.userinfo.getAvatar() != null);

		String fileid = UserActions.users.get(MapApplication.username).avatar;
		File head = new File(Environment.getExternalStorageDirectory() + "/pinhuo/image", MD5.getMD5(fileid) + ".png");
		assertArrayEquals(Files.readAllBytes(head.toPath()), ImageActions.files.get(fileid));
	}

	@Test
	public void nameAndCompanyAreAskedForBeforeTheFirstTracking() {
		login();
		User u = UserActions.users.get(MapApplication.username);
		// GoodsTrack1Activity is opened directly; the freshly logged-in user has no name yet, so
		// creating a track first asks for the name and company.
		GoodsTrack1Activity track = Robolectric.buildActivity(GoodsTrack1Activity.class).setup().get();
		click(track, R.id.btnCreateTrack);
		await(() -> shadowOf(track).peekNextStartedActivity() != null);
		UpdateNameOrCompanyActivity upd = next(track, UpdateNameOrCompanyActivity.class);
		// a real name: two or more Chinese or Latin letters
		type(upd, R.id.et_company, "顺达物流");
		// An empty name, a single character and a name with a digit are each refused: the screen
		// stays open and the server's name stays null.
		for (String name : new String[] { "", "张", "张3" }) {
			type(upd, R.id.et_name, name);
			click(upd, R.id.nextBtn);
		}
		assertFalse(upd.isFinishing());
		assertNull(u.name);
		type(upd, R.id.et_name, "张三");
		click(upd, R.id.nextBtn);
		await(upd::isFinishing);
		// Only after a valid name does the flow continue to CreateGoodsTrackActivity.
		next(upd, CreateGoodsTrackActivity.class);
		assertEquals("张三", u.name);
		assertEquals("顺达物流", u.companyName);
		assertEquals("张三", MapApplication.userinfo.getName());
	}
}
