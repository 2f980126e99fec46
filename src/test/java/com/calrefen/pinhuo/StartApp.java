/*
 * Starts the replacement freight server if it is not already up, copies credentials saved by an
 * earlier run into the app's preferences, then builds LoginActivity under Robolectric. When the
 * login system property is set, it types phone and password and taps login. Either way it runs the
 * main looper until the login screen finishes, then builds whichever activity that screen started.
 * It prints the visible texts of that screen and of any showing dialog, and finally writes three
 * preference keys back to the properties file so the next run starts where this one ended.
 */
package com.calrefen.pinhuo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.UncheckedIOException;
import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import backend.FreightServer;

/**
 * The start command (README), not a test: the replacement server and the launcher activity under Robolectric,
 * the host here; prints what the screen shows. -Dlogin=phone,password types them into the login screen and logs in.
 * What the app saves (its "pinhuowang" preferences: the credentials) is kept in target/start/ between starts,
 * so after a login the same command logs in by itself and shows the home screen.
 */
@RunWith(AppTestRunner.class)
public class StartApp {
	/**
	 * Lives under target/, so deleting the build output also deletes it and the next start begins
	 * logged out. It is read before the login screen is built and written after printing.
	 */
	static final File SAVED = new File("target/start/pinhuowang.properties");

	@Test
	public void start() throws Exception {
		try {
			FreightServer.ensureStarted();
		} catch (UncheckedIOException e) {
			System.out.println("(the replacement server is already running; using it)");
		}
		SharedPreferences prefs = MapApplication.getInstance().getSharedPreferences("pinhuowang", 0);
		Properties saved = new Properties();
		// Restores the preferences before LoginActivity is built, because getdata reloads
		// MapApplication's username and the other fields from them. StartTest shows that a login
		// screen built after that finishes by itself and starts MainActivity.
		if (SAVED.exists()) {
			try (FileReader r = new FileReader(SAVED)) {
				saved.load(r);
			}
			SharedPreferences.Editor e = prefs.edit();
			for (String k : saved.stringPropertyNames())
				e.putString(k, saved.getProperty(k));
			// commit writes synchronously, so getdata on the next line already sees the restored
			// values.
			e.commit();
			MapApplication.getInstance().getdata();
		}

		Activity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
		String login = System.getProperty("login");
		if (login != null) {
			// The limit of 2 keeps commas inside the password: "p,a,b" gives phone "p" and
			// password "a,b". With no comma at all, the password is empty.
			String[] l = login.split(",", 2);
			((EditText) screen.findViewById(R.id.input_phone_et)).setText(l[0]);
			((EditText) screen.findViewById(R.id.input_psw_et)).setText(l.length > 1 ? l[1] : "");
			screen.findViewById(R.id.btn_login).performClick();
		}
		// Up to 200 rounds of 25 ms, about 5 s. Each round runs work posted to the main thread,
		// such as results from request threads, and the loop stops early once the login screen
		// finishes itself.
		for (int i = 0; i < 200 && !screen.isFinishing(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(25);
		}
		// The login screen finishes only after starting its successor. The successor's class is
		// loaded by name and built with the same intent so its extras reach it. If the screen
		// never finishes (no login, or a wrong one), the login screen itself is printed.
		if (screen.isFinishing()) {
			Intent next = Shadows.shadowOf(screen).getNextStartedActivity();
			screen = Robolectric.buildActivity(LoginActivity.class.getClassLoader()
					.loadClass(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			ShadowLooper.idleMainLooper();
		}

		StringBuilder out = new StringBuilder("== " + screen.getClass().getSimpleName() + " ==\n");
		print(screen.getWindow().getDecorView(), out);
		// Only the newest dialog is looked at, and only while it is still showing.
		Dialog d = ShadowDialog.getLatestDialog();
		if (d != null && d.isShowing()) {
			out.append("== dialog ==\n");
			print(d.getWindow().getDecorView(), out);
		}
		System.out.println(out);

		// Only these three keys are refreshed; any other keys loaded from an older file stay in
		// saved and are written again unchanged. A key absent from the preferences is stored as an
		// empty string.
		SAVED.getParentFile().mkdirs();
		for (String k : new String[] { "username", "password", "hastrack" })
			saved.setProperty(k, prefs.getString(k, ""));
		try (FileWriter w = new FileWriter(SAVED)) {
			saved.store(w, "the app's saved preferences");
		}
	}

	/** the texts and hints of the visible views, in order */
	static void print(View v, StringBuilder out) {
		// A view that is GONE or INVISIBLE is skipped together with its whole subtree.
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			String kind = v.getClass().getSimpleName();
			// Text wins over hint: a filled field prints its text, an empty one prints its hint,
			// and one with neither prints nothing. EditText and Button are TextViews too, so they
			// are listed as well.
			if (t.getText().length() > 0)
				out.append(kind).append(": ").append(t.getText()).append('\n');
			else if (t.getHint() != null)
				out.append(kind).append(" (hint): ").append(t.getHint()).append('\n');
		}
		// Adapter views print their adapter's rows, each built fresh by getView with no recycled
		// view, rather than their laid-out children. An AdapterView without an adapter falls
		// through to the plain child walk, since it is also a ViewGroup.
		if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null) {
			Adapter a = ((AdapterView<?>) v).getAdapter();
			for (int i = 0; i < a.getCount(); i++)
				print(a.getView(i, null, (ViewGroup) v), out);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i), out);
		}
	}
}
