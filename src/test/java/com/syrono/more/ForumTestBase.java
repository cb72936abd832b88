/*
 * Shared base for the forum tests. It provides a TestBackend rule per test and a login helper that
 * sets the same global state the login screen would. It also has helpers to start activities,
 * follow the intent an activity started, and read list rows and their text. Login state is held in
 * StaticString statics, which outlive a single test, so the @After method resets them. The row and
 * count helpers skip header and footer views, so positions match what the user sees as rows.
 */
package com.syrono.more;

import static org.junit.Assert.assertEquals;
import com.syrono.testing.Ui;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Rule;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.syrono.testing.TestBackend;
import com.syrono.util.LogicProxy;
import com.syrono.util.StaticString;

/** The forum tests' stand-in, login and screen helpers. */
public abstract class ForumTestBase {

	@Rule
	public TestBackend server = new TestBackend();

	@After
	public void logout() {
		// StaticString fields are static and shared by every test in the JVM. Without this reset,
		// a later test would start logged in as the previous user.
		StaticString.isLogin = false;
		StaticString.user_name = "";
		StaticString.appData.clear();
	}

	/** Logs in on the stand-in, setting what LoginActivity sets (session cookie, StaticString, prefs). */
	static void login(String user) throws Exception {
		// This call is made for its effect on the backend and on the client's session. The flags
		// set below are what the screens read to decide whether the user is logged in.
		new LogicProxy().requestLogin(user, "123456", 0, "immigrant", "t");
		StaticString.isLogin = true;
		StaticString.user_name = user;
		StaticString.appData.setUserName(user);
		RuntimeEnvironment.getApplication().getSharedPreferences("login", 0).edit().putBoolean("isLogin", true).commit();
	}

	/** Runs the main looper until the condition holds (the screens load on worker threads). */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		Ui.waitFor(condition);
	}

	static <T extends Activity> T start(Class<T> cls, Intent intent) {
		// setup() takes the activity through create, start and resume, so the returned screen is
		// visible and has started its first load.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Starts the screen the activity asked for, checking its class. */
	static <T extends Activity> T next(Activity from, Class<T> cls) {
		// getNextStartedActivity removes the intent it returns, so each started screen can be
		// followed once. If the activity started nothing, i is null and the next line throws.
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return start(cls, i);
	}

	/** The adapter's row views, as the list would build them. */
	static View row(ListView list, int position) {
		ListAdapter a = list.getAdapter();
		// The position is shifted past headers: with one header view, row 0 is adapter position 1.
		// A null convertView makes the adapter build a fresh view on every call, so a returned
		// view reflects the data at the time of the call.
		return a.getView(position + list.getHeaderViewsCount(), null, list);
	}

	/** All text shown under a view. */
	static String texts(View v) {
		// Any TextView subclass, such as a Button or EditText, ends the walk and adds its text
		// plus a newline. An empty TextView therefore adds just "\n", which is why expected
		// strings elsewhere begin with "\n".
		if (v instanceof TextView) {
			return ((TextView) v).getText() + "\n";
		}
		StringBuilder sb = new StringBuilder();
		// The loop condition rechecks instanceof on every pass, so a view that is neither a
		// TextView nor a ViewGroup adds nothing.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			sb.append(texts(((ViewGroup) v).getChildAt(i)));
		}
		return sb.toString();
	}

	static int count(ListView list) {
		// The result is 0 before any adapter is set. For example, an adapter count of 22 with one
		// header and one footer gives 20 rows.
		return list.getAdapter() == null ? 0
				: list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}
}
