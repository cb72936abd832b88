/*
 * Shared base for the personal-centre Robolectric tests. Each test gets a fresh TestBackend
 * through the JUnit rule, drives real activities with the start, next, type and click helpers, and
 * waits on background work with await. Screens reach each other only through started intents, so
 * next reads the intent the previous screen queued and builds the named activity from it. The app
 * keeps login state and settings in static StaticString fields and a static activity list, so
 * resetStatics runs after every test to stop one test's login from leaking into the next.
 */
package com.syrono.my;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Rule;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.syrono.manager.MyApplication;
import com.syrono.register.LoginActivity;
import com.syrono.testing.TestBackend;
import com.syrono.testing.Ui;
import com.syrono.util.StaticString;
import com.talmeria.syrono.R;

/** The personal centre tests' stand-in, login and screen helpers. */
public abstract class MyTestBase {

	/**
	 * The rule gives each test its own backend; tests reach its seed data, or stop it, through
	 * this field.
	 */
	@Rule
	public TestBackend server = new TestBackend();

	@After
	public void resetStatics() {
		// Puts the static fields back to the state the tests expect at start: isSendMessage is the
		// one flag that starts true, and the login counters are strings, so they go back to "0".
		StaticString.isLogin = StaticString.isJoinLawyer = StaticString.showTextTitle = StaticString.emailIsDelete = false;
		StaticString.isSendMessage = true;
		StaticString.user_name = "";
		StaticString.user_image_url = StaticString.head_image_url = StaticString.auth = null;
		StaticString.loginNum = StaticString.loginTime = "0";
		StaticString.appData.clear();
		// Empties the application's static activity list, which would otherwise carry screens from
		// one test into the next, just as the StaticString fields would.
		MyApplication.activityList.clear();
	}

	/** Logs in through LoginActivity as the user would. */
	static void login(String user, String password) throws Exception {
		// Clearing toasts first means the wait below cannot be satisfied by a toast left over from
		// an earlier step.
		ShadowToast.reset();
		LoginActivity login = start(LoginActivity.class, new Intent());
		type(login, R.id.username, user);
		type(login, R.id.password, password);
		login.findViewById(R.id.clickLogin).performClick();
		// Returns either when the login screen finishes or when any toast appears, so callers must
		// check StaticString.isLogin to learn which outcome happened.
		await(() -> login.isFinishing() || ShadowToast.getLatestToast() != null);
	}

	static void await(Callable<Boolean> cond) throws Exception {
		Ui.waitFor(cond);
	}

	static <T extends Activity> T start(Class<T> cls, Intent intent) {
		// setup() takes the activity through create, start and resume, so when this returns its
		// views exist and any requests made while it starts have been issued.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Starts the screen the activity asked for, checking its class. */
	static <T extends Activity> T next(Activity from, Class<T> cls) {
		// Consumes the queued intent, so a second call on the same activity reads the next one.
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return start(cls, i);
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void click(Activity a, int id) {
		View v = a.findViewById(id);
		v.performClick();
	}

	/** Taps the latest dialog's positive button (its listener runs from the main looper). */
	static void ok() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Points the app at a port nobody answers on (a network failure); returns the host to put back. */
	static String offline() {
		// BBS_HOST is not reset by resetStatics, so callers must put the returned host back
		// themselves once the failure has been seen.
		String host = StaticString.BBS_HOST;
		StaticString.BBS_HOST = "http://127.0.0.1:1/";
		return host;
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}
}
