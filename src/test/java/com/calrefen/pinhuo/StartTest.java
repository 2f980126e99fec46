/*
 * Tests of the login and home screens against the replacement server, which is started before
 * every test. Logins go through TestSupport, which seeds a fresh account and types into
 * LoginActivity. Results that come back from request threads are waited for with await. Toasts
 * from the empty-field checks are already there when click returns.
 */
package com.calrefen.pinhuo;

import static com.calrefen.pinhuo.TestSupport.*;
import static org.junit.Assert.*;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import backend.FreightServer;
import backend.UserActions;

@RunWith(AppTestRunner.class)
public class StartTest {

	@Before
	public void server() {
		FreightServer.ensureStarted();
	}

	@Test
	public void rightLoginReachesHomeAndIsKept() {
		// login leaves MapApplication.username set to the new phone, and the userinfo the server
		// returned must carry the same number.
		MainActivity main = login();
		assertNotNull(MapApplication.userinfo);
		assertEquals(MapApplication.username, MapApplication.userinfo.getMobileNumber());
		assertFalse(main.isFinishing());
		// the credentials are kept: the next start logs in by itself
		String phone = MapApplication.username;
		// Clearing the in-memory username and then calling getdata proves the value is read back
		// from stored preferences rather than kept from the login.
		MapApplication.username = "";
		MapApplication.getInstance().getdata();
		assertEquals(phone, MapApplication.username);
		// A fresh login screen that finds stored credentials finishes itself and starts
		// MainActivity without any typing.
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		await(() -> again.isFinishing());
		assertEquals(MainActivity.class.getName(),
				Shadows.shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void wrongPasswordStaysWithServerMessage() {
		String phone = newPhone();
		UserActions.seed(phone, "right-one");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.input_phone_et, phone);
		type(login, R.id.input_psw_et, "wrong-one");
		click(login, R.id.btn_login);
		// Server messages arrive in a MessageBox dialog after the request thread returns, hence
		// await. The second case reuses the same screen with a phone that was never seeded.
		await(() -> "用户或密码错误！".equals(dialogMessage()));
		assertFalse(login.isFinishing());
		assertNull(Shadows.shadowOf(login).getNextStartedActivity());

		type(login, R.id.input_phone_et, newPhone());
		click(login, R.id.btn_login);
		await(() -> "用户不存在！".equals(dialogMessage()));
	}

	@Test
	public void emptyFieldIsRefused() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// These checks run before any request, so the toast is already showing when click returns.
		// The phone is checked before the password.
		click(login, R.id.btn_login);
		assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
		type(login, R.id.input_phone_et, newPhone());
		click(login, R.id.btn_login);
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		assertNull(Shadows.shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void logoutReturnsToLoginAndForgetsCredentials() {
		MainActivity main = login();
		// Logout starts the login screen, finishes home and empties the stored username, which
		// getdata then reloads as an empty string.
		click(main, R.id.cancleLoginBtn);
		Intent i = Shadows.shadowOf(main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), i.getComponent().getClassName());
		assertTrue(main.isFinishing());
		MapApplication.getInstance().getdata();
		assertEquals("", MapApplication.username);
	}

	@Test
	public void menuShowsPlainMap() {
		MainActivity main = login();
		click(main, R.id.myDitu);
		BaiduMapActivity map = next(main, BaiduMapActivity.class);
		// Only checks that the map view on the map screen hands out a map after setup.
		assertNotNull(((com.baidu.mapapi.map.MapView) map.findViewById(R.id.bmapsView)).getMap());
	}

	@Test
	public void checkResponseRules() {
		// checkResponse is reached through a built LoginActivity, which is a BaseActivity.
		BaseActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Accepted: "-999", a JSON object and "0". Refused: empty, "failure", "-31" and an HTML
		// body. After these calls the internal-server-error dialog must be the newest one showing.
		assertTrue(a.checkResponse("-999"));
		assertTrue(a.checkResponse("{\"userid\":\"1\"}"));
		assertTrue(a.checkResponse("0"));
		assertFalse(a.checkResponse(""));
		assertFalse(a.checkResponse("failure"));
		assertFalse(a.checkResponse("-31"));
		assertFalse(a.checkResponse("<html>error</html>"));
		await(() -> "服务器内部错误！".equals(dialogMessage()));
	}
}
