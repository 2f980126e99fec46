/*
 * Tests the certification flows: the driver's vehicle type and length, driver certification with
 * ID photos, company certification with its business licence, and refusal of incomplete forms, bad
 * ID numbers and failed uploads. photo plays a camera or album result by writing a small PNG into
 * the EXTRA_OUTPUT file the screen named; credential reads back the newest record the backend
 * stored; typePlate types the plate one key at a time. Each test checks the stored credential's
 * fields and that every image id it lists exists in ImageActions.files.
 */
package com.calrefen.pinhuo;

import static com.calrefen.pinhuo.ContactsTest.choose;
import static com.calrefen.pinhuo.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.FreightServer;
import backend.ImageActions;
import backend.UserActions;

/** 认证: vehicle, driver and company certification against the replacement server. */
@RunWith(AppTestRunner.class)
public class CertificationTest {

	@Before
	public void server() {
		FreightServer.ensureStarted();
		// Every test runs with external storage reported as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** the camera or album the screen opened for a result hands back a photo in the file it named */
	static void photo(Activity a) throws Exception {
		// Takes the newest for-result request; the file must be written before RESULT_OK is
		// delivered, since the screen loads it from there.
		Intent i = shadowOf(a).getNextStartedActivityForResult().intent;
		File f = new File(((Uri) i.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		try (FileOutputStream out = new FileOutputStream(f)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(a).receiveResult(i, Activity.RESULT_OK, new Intent());
	}

	/** the newest credential the server holds for the logged-in user */
	static Map<String, Object> credential() {
		var list = UserActions.users.get(MapApplication.username).credentials;
		// Returns null when the user has no credential, so assertNull(credential()) means nothing
		// was submitted.
		return list.isEmpty() ? null : list.get(list.size() - 1);
	}

	/** types the plate key by key, as the plate filter takes it */
	static void typePlate(Activity a, String plate) {
		EditText et = (EditText) a.findViewById(R.id.et_chepaihao);
		// Appending one character at a time runs the field's filter on each key; typing 沪a12345 is
		// stored as 沪A12345.
		for (char c : plate.toCharArray())
			et.append(String.valueOf(c));
	}

	@Test
	public void driverSetsVehicleTypeAndLength() {
		MainActivity main = login();
		click(main, R.id.myRenzheng);
		WdclActivity w = next(main, WdclActivity.class);
		click(w, R.id.btn_xiayibu);
		// Next without a vehicle type and length starts nothing.
		assertNull(shadowOf(w).getNextStartedActivity());
		click(w, R.id.tv_cheliangleixing);
		// Type row 0 and length row 2 are saved on the user as "1" and "3".
		choose(0);
		click(w, R.id.tv_chechang);
		choose(2);
		click(w, R.id.btn_xiayibu);
		await(() -> shadowOf(w).peekNextStartedActivity() != null);
		SzcgActivity s = next(w, SzcgActivity.class);
		assertEquals("1", UserActions.users.get(MapApplication.username).type);
		assertEquals("3", UserActions.users.get(MapApplication.username).length);
		// 去认证：司机认证
		click(s, R.id.btn_xiayibu);
		next(s, SjrzActivity.class);
	}

	@Test
	public void driverIsCertifiedWithCredentialPhotos() throws Exception {
		login();
		SjrzActivity j = Robolectric.buildActivity(SjrzActivity.class).setup().get();
		type(j, R.id.et_xingming, "张三");
		typePlate(j, "沪a12345");
		type(j, R.id.et_shenfenzheng, "110101199001011234");
		// 身份证正面：从相册选
		click(j, R.id.idzmLayout);
		// The photo menu is the application's latest popup window; its pick button starts the
		// request that photo answers.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_pick_photo).performClick();
		photo(j);
		assertNotNull(((ImageView) j.findViewById(R.id.iv_idzm)).getDrawable());
		// 身份证反面：相册只交回图片的地址
		Uri picked = Uri.parse("content://media/external/images/media/8");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		shadowOf(j.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
		click(j, R.id.idfmLayout);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_pick_photo).performClick();
		// The album returns only a content Uri whose stream was registered above; the back-side
		// image must still show.
		shadowOf(j).receiveResult(shadowOf(j).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(picked));
		assertNotNull(((ImageView) j.findViewById(R.id.iv_idfm)).getDrawable());
		click(j, R.id.btn_xiayibu);
		await(() -> j.isFinishing());
		Map<String, Object> c = credential();
		assertEquals("沪A12345", c.get("plateNumber"));
		assertEquals("110101199001011234", c.get("idNumber"));
		// Two photos give credentialType "1,2" and an imageid holding two comma-separated ids,
		// each of which must have been uploaded.
		assertEquals("1,2", c.get("credentialType"));
		for (String id : c.get("imageid").toString().split(","))
			assertTrue(ImageActions.files.containsKey(id));
		RzcgActivity r = next(j, RzcgActivity.class);
		// laizi 0 marks arrival from driver certification; the company flow passes 1.
		assertEquals(0, r.getIntent().getIntExtra("laizi", -1));
		click(r, R.id.btn_xiayibu);
		assertEquals(YhsyActivity.class.getName(), shadowOf(r).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void driverFormDropsTheSubTypeWhenTheTypeChanges() {
		// SjrzFragment is hosted in a bare FragmentActivity so its form can be tested on its own.
		FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		SjrzFragment s = new SjrzFragment();
		a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, s).commit();
		a.getSupportFragmentManager().executePendingTransactions();
		View v = s.getView();
		v.findViewById(R.id.tv_cheliangleixing).performClick();
		choose(0);
		v.findViewById(R.id.tv_cheliangleixing1).performClick();
		choose(0);
		assertEquals("普货车-厢式", ContactsTest.text(v, R.id.tv_cheliangleixing1));
		v.findViewById(R.id.tv_cheliangleixing).performClick();
		choose(1);
		// Choosing a different main type must clear the sub-type already picked.
		assertEquals("", ContactsTest.text(v, R.id.tv_cheliangleixing1));
	}

	@Test
	public void companyIsCertifiedWithItsLicence() throws Exception {
		MainActivity main = login();
		// With userRole "2", tapping 我的认证 leads to YwfwActivity (business scope) instead of
		// WdclActivity.
		MapApplication.userinfo.setUserRole("2");
		click(main, R.id.myRenzheng);
		YwfwActivity y = next(main, YwfwActivity.class);
		y.findViewById(R.id.cb_puhuoyunshu).performClick();
		click(y, R.id.btn_xiayibu);
		SzcgActivity s = next(y, SzcgActivity.class);
		click(s, R.id.btn_xiayibu);
		QyrzFragment q = next(s, QyrzFragment.class);
		type(q, R.id.et_gongsiquancheng, "上海某某物流有限公司");
		type(q, R.id.et_jiedanren, "王经理");
		type(q, R.id.et_phone, "13912345678");
		type(q, R.id.et_address, "上海市浦东新区某路1号");
		click(q, R.id.iv_yingyezhizhao);
		photo(q);
		click(q, R.id.btn_xiayibu);
		await(() -> q.isFinishing());
		Map<String, Object> c = credential();
		// A company credential is of kind credentialWithLine with type "5" and a single licence
		// image id.
		assertEquals("credentialWithLine", c.get("kind"));
		assertEquals("上海某某物流有限公司", c.get("companyName"));
		assertEquals("王经理", c.get("contact"));
		assertEquals("5", c.get("credentialType"));
		assertTrue(ImageActions.files.containsKey(c.get("imageid")));
		assertEquals(1, next(q, RzcgActivity.class).getIntent().getIntExtra("laizi", -1));
	}

	@Test
	public void certificationIsRefusedWhenIncompleteOrUploadFails() throws Exception {
		login();
		// 业务范围至少选一项
		YwfwActivity y = Robolectric.buildActivity(YwfwActivity.class).setup().get();
		click(y, R.id.btn_xiayibu);
		assertNull(shadowOf(y).getNextStartedActivity());
		// 企业认证缺营业执照：不提交
		QyrzFragment q = Robolectric.buildActivity(QyrzFragment.class).setup().get();
		for (int id : new int[] { R.id.et_gongsiquancheng, R.id.et_jiedanren, R.id.et_phone, R.id.et_address })
			type(q, id, "有");
		click(q, R.id.btn_xiayibu);
		assertNull(credential());
		// 司机认证：身份证号不对
		SjrzActivity j = Robolectric.buildActivity(SjrzActivity.class).setup().get();
		type(j, R.id.et_xingming, "张三");
		typePlate(j, "沪A12345");
		// A 14-digit ID number is refused with a toast.
		type(j, R.id.et_shenfenzheng, "11010119900101");
		click(j, R.id.btn_xiayibu);
		assertEquals("身份证格式不正确！", ShadowToast.getTextOfLatestToast());
		// 照片上传失败：问是否继续上传，不提交认证
		type(j, R.id.et_shenfenzheng, "110101199001011234");
		click(j, R.id.xszLayout);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_pick_photo).performClick();
		photo(j);
		// A wrong stored password makes the photo upload fail: a retry question appears and no
		// credential is stored.
		MapApplication.password = "wrong";
		click(j, R.id.btn_xiayibu);
		await(() -> "上传过程出现问题，是否要继续上传？".equals(dialogMessage()));
		assertNull(credential());
	}
}
