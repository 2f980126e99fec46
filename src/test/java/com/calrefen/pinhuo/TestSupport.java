/*
 * Helpers shared by the screen tests: unique phone numbers, typing and tapping, waiting on the
 * main looper, reading the newest message dialog and following a started activity. login chains
 * them together. It seeds an account with a fixed password on the replacement server, clears
 * MapApplication's credentials, drives LoginActivity and returns the MainActivity that screen
 * started. Waiting works by running the Robolectric main looper again and again, because request
 * threads post their results there.
 */
package com.calrefen.pinhuo;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import backend.FreightServer;
import backend.UserActions;

/** What the screens' tests share: the server, a fresh account, the login as a user does it, waiting for workers. */
public final class TestSupport {
	/**
	 * Added to the timestamp so that two calls in the same microsecond still get different
	 * numbers.
	 */
	private static final AtomicInteger next = new AtomicInteger();

	/** a mobile number no other test uses */
	public static String newPhone() {
		// Takes microseconds plus the counter, keeps the last 8 digits and zero-pads them. For
		// example, 123456789012 µs plus 3 gives 56789015, so the result is "13956789015". The
		// result always has 11 digits, and the 8-digit part wraps every 10^8 µs, that is every 100
		// s.
		return String.format("139%08d", (System.nanoTime() / 1000 + next.incrementAndGet()) % 100000000);
	}

	/** idles the main looper until cond holds (workers post their results to it); fails after 20 s */
	public static void await(BooleanSupplier cond) {
		// 800 rounds with a 25 ms sleep make the 20 s. The condition is tested right after each
		// idle, so work that is already posted counts before any sleep.
		for (int i = 0; i < 800; i++) {
			ShadowLooper.idleMainLooper();
			if (cond.getAsBoolean())
				return;
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("timed out");
	}

	public static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	public static void click(Activity a, int id) {
		View v = a.findViewById(id);
		// a user's taps are apart: CommonUtils.isFastDoubleClick drops one within 500 ms of the last
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
		// performClick returns false when no click listener ran, so a tap on a view without a
		// listener fails the test here.
		assertTrue(v.performClick());
		// Idles once so that work posted by the listener, such as toasts or new dialogs, is done
		// when click returns.
		ShadowLooper.idleMainLooper();
	}

	/** the message of the newest MessageBox dialog, or null */
	public static String dialogMessage() {
		Dialog d = ShadowDialog.getLatestDialog();
		if (d == null || !d.isShowing())
			return null;
		// A dismissed dialog gives null, and so does a dialog without a dialog_message view.
		TextView tv = (TextView) d.findViewById(R.id.dialog_message);
		return tv == null ? null : tv.getText().toString();
	}

	/** the next activity the given one started, built and set up */
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent i = Shadows.shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started", i);
		// The class name in the intent is compared before anything is built. The same intent is
		// passed on so its extras reach the new activity.
		assertEquals(type.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(type, i).setup().get();
	}

	/** a new account on the server, logged in through LoginActivity as a user does it; returns the home screen */
	public static MainActivity login() {
		FreightServer.ensureStarted();
		String phone = newPhone();
		UserActions.seed(phone, "pw123456");
		return login(phone);
	}

	/** the registered user (password pw123456) logged in through LoginActivity; returns the home screen */
	public static MainActivity login(String phone) {
		// Clears the static credentials first, so that LoginActivity does not log in by itself
		// with a previous test's account.
		MapApplication.username = MapApplication.password = "";
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.input_phone_et, phone);
		type(login, R.id.input_psw_et, "pw123456");
		click(login, R.id.btn_login);
		// LoginActivity finishes only after a successful login, so waiting for it to finish is
		// waiting for the server's answer.
		await(() -> login.isFinishing());
		return next(login, MainActivity.class);
	}
}
