/*
 * Drives UserServlet and ImageServlet against the in-process FreightServer, calling them the way
 * screens do. Credentials go through the static MapApplication.username and password fields. Every
 * action returns the server's reply as a string: either JSON or a code such as "0", "-31" or
 * "-38". UserActions seeds accounts and exposes the SMS code it last sent, so flows that need a
 * code can read it. Because the MapApplication fields are static and shared, each test uses its
 * own phone number and sets the fields before any call that reads them.
 */
package com.calrefen.pinhuo.request;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import backend.FreightServer;
import backend.UserActions;
import com.calrefen.pinhuo.AppTestRunner;
import com.calrefen.pinhuo.MapApplication;
import com.calrefen.pinhuo.bean.CardInfo;
import com.calrefen.pinhuo.bean.FileResultBean;
import com.calrefen.pinhuo.bean.UserInfo;
import com.calrefen.pinhuo.utils.JsonUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The request layer against the replacement backend (stubs/server), called as the screens call it. */
@RunWith(AppTestRunner.class)
public class UserServletTest {
	/**
	 * Started once before any test of the class; UtilsTest calls the same method for its own run.
	 */
	@BeforeClass
	public static void server() {
		FreightServer.ensureStarted();
	}

	/**
	 * Sets the shared credentials, then parses the login reply as UserInfo. A failed login replies
	 * with a bare code, not JSON, so tests that expect failure call actionLogin directly.
	 */
	private static UserInfo login(String user, String password) {
		MapApplication.username = user;
		MapApplication.password = password;
		return JsonUtils.jsonObject(UserInfo.class, UserServlet.actionLogin());
	}

	@Test
	public void loginChecksUserAndPassword() {
		// seed returns the created account, and a successful login must echo back its userid.
		String userid = UserActions.seed("13900000001", "secret1").userid;
		assertEquals(userid, login("13900000001", "secret1").getUserid());
		// Only the password is changed, so -31 is the wrong-password reply; changing the number to
		// one never seeded then gives -32.
		MapApplication.password = "wrong1";
		assertEquals("-31", UserServlet.actionLogin());
		MapApplication.username = "13900000099";
		assertEquals("-32", UserServlet.actionLogin());
	}

	@Test
	public void registerWithSmsCodeThenLogin() {
		// The order matters: request the code, validate it with the code UserActions recorded,
		// then register. actionRegister takes no arguments and reads the MapApplication fields, so
		// they are set just before it.
		assertEquals("0", UserServlet.actionGetValidateByMobileNumber("13900000002"));
		assertEquals("0", UserServlet.actionValidateCode("13900000002", UserActions.sentCode("13900000002")));
		MapApplication.username = "13900000002";
		MapApplication.password = "secret2";
		assertEquals("0", UserServlet.actionRegister());
		assertEquals("13900000002", login("13900000002", "secret2").getMobileNumber());
	}

	@Test
	public void passwordResetNeedsTheSentCode() {
		UserActions.seed("13900000003", "secret3");
		assertEquals("0", UserServlet.actionGetCodeByPhone("13900000003"));
		String code = UserActions.sentCode("13900000003");
		// Picks a code certain to differ from the sent one: 111111 if the sent code is 000000,
		// otherwise 000000. The wrong code gives -38, and setting a password then also gives -38
		// until the right code has passed.
		assertEquals("-38", UserServlet.actionValidateCode("13900000003", code.equals("000000") ? "111111" : "000000"));
		assertEquals("-38", UserServlet.actionSetNewPassword("13900000003", "newpass3"));
		assertEquals("0", UserServlet.actionValidateCode("13900000003", code));
		assertEquals("0", UserServlet.actionSetNewPassword("13900000003", "newpass3"));
		assertEquals("13900000003", login("13900000003", "newpass3").getMobileNumber());
		// After the reset, the old password must be refused with -31.
		MapApplication.password = "secret3";
		assertEquals("-31", UserServlet.actionLogin());
	}

	@Test
	public void updateInfoShowsInLogin() {
		UserActions.seed("13900000004", "secret4");
		// Logs in first, which also leaves the shared credentials set for this account.
		login("13900000004", "secret4");
		// The arguments are positional: the mobile number, gender "2", birthday, company name,
		// nine empty fields, and the name last. The next login must return every value that was
		// set.
		assertEquals("0", UserServlet.actionUpdateInfo("13900000004", "2", "1990-05-01 00:00:00", "拼货公司", "", "", "", "", "", "", "", "", "", "李四"));
		UserInfo u = login("13900000004", "secret4");
		assertEquals("李四", u.getName());
		assertEquals("2", u.getGender());
		assertEquals("1990-05-01 00:00:00", u.getBirthday());
		assertEquals("拼货公司", u.getCompanyName());
	}

	@Test
	public void bankCardsAddListUpdateDelete() {
		String userid = UserActions.seed("13900000005", "secret5").userid;
		login("13900000005", "secret5");
		// The update's last argument is the number of the card being replaced, so 1234 becomes
		// 5678 with type 2, and exactly one card remains.
		assertEquals("0", UserServlet.actionAddUserCard("1", "上海", "6222020000001234", "1", "王五"));
		assertEquals("0", UserServlet.actionUpdateUserCard("1", "北京", "6222020000005678", "2", "王五", "6222020000001234"));
		String list = UserServlet.actionListUserCard();
		assertTrue(list.contains("\"userid\":\"" + userid + "\"")); // the screen filters the cards by it
		// The list reply is a JSON array of CardInfo.
		List<CardInfo> cards = new Gson().fromJson(list, new TypeToken<ArrayList<CardInfo>>() {}.getType());
		assertEquals(1, cards.size());
		assertEquals("6222020000005678", cards.get(0).getCardNumber());
		assertEquals("2", cards.get(0).getType());
		assertEquals("0", UserServlet.actionDeleteUserCard("6222020000005678"));
		// With no cards left, the list reply is -999 instead of an empty array, so callers must
		// check for it before parsing.
		assertEquals("-999", UserServlet.actionListUserCard());
	}

	@Test
	public void uploadedImageDownloadsTheSameBytes() throws Exception {
		UserActions.seed("13900000006", "secret6");
		login("13900000006", "secret6");
		// 70000 bytes from a fixed seed, so every run uploads the same data and the download can
		// be compared byte for byte.
		byte[] bytes = new byte[70000];
		new java.util.Random(6).nextBytes(bytes);
		File file = File.createTempFile("upload", ".png");
		Files.write(file.toPath(), bytes);
		// Uploads with the logged-in account; the JSON reply's returnValue carries the fileid that
		// the download asks for.
		FileResultBean result = JsonUtils.jsonObject(FileResultBean.class, ImageServlet.uploadFile(file));
		assertTrue(result.isSuccess());

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("action", ImageServlet.ACTION_DOWNLOAD));
		params.add(new BasicNameValuePair("fileid", result.getReturnValue().getFileid()));
		File out = File.createTempFile("download", ".png");
		// getReponse and the output file are read right after Post, so Post has finished the whole
		// transfer by the time it returns.
		DownloadFile download = new DownloadFile("https://www.freight-service.example" + ImageServlet.SUFFIXINTERFACE_IMAGE, params, out);
		download.Post();
		assertEquals("0", download.getReponse());
		assertArrayEquals(bytes, Files.readAllBytes(out.toPath()));
	}
}
