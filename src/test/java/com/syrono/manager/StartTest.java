/*
 * Starts MyApplication and MainActivity with the TestBackend and TestBroker rules, chained so they
 * start and stop in a fixed order. One test checks the five tabs and the lawyer tab that opens
 * first. It then lays out and draws the screen at 480×800, prints its visible texts and writes
 * target/screen.png. Other tests cover the saved login from the "login" preferences and the menu
 * items that repoint the static host fields. logOut clears the static login state after each test.
 */
package com.syrono.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;

import com.syrono.chat.api.JiaoYouApi;
import com.syrono.laywer.TabLaywerActivity;
import com.syrono.testing.TestBackend;
import com.syrono.testing.TestBroker;
import com.syrono.testing.Ui;
import com.syrono.util.StaticString;
import com.talmeria.syrono.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.RuleChain;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): MyApplication and MainActivity with its five tabs against the stand-in
 * backend and broker; prints what the first screen shows and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

	private final TestBackend server = new TestBackend();

	@Rule
	public RuleChain stands = RuleChain.outerRule(server).around(new TestBroker());

	@After
	public void logOut() {
		StaticString.isLogin = false;
		StaticString.appData.clear();
	}

	@Test
	public void startShowsTheLawyerTabWithColumnsFromTheStandIn() throws Exception {
		assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TabHost host = main.getTabHost();
		// The host has five tabs and opens on TAB_LAWERY.
		assertEquals(5, host.getTabWidget().getTabCount());
		assertEquals(MainActivity.TAB_LAWERY, host.getCurrentTabTag());
		final Activity tab = main.getCurrentActivity();
		assertTrue(tab instanceof TabLaywerActivity);
		Ui.waitFor(() -> ((ListView) tab.findViewById(R.id.laywer_lv)).getCount() > 0);

		View screen = main.getWindow().getDecorView();
		// The decor view gets an exact 480×800 size and layout so the drawing below has fixed
		// bounds.
		screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, 480, 800);
		System.out.println("The screen shows: " + Ui.visibleTexts(screen, new ArrayList<String>()));
		Bitmap shot = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		// Drawing real pixels depends on the class's NATIVE graphics mode.
		screen.draw(new Canvas(shot));
		// mkdirs creates the folder so the stream can open when target does not exist yet; PNG is
		// lossless, so the quality value of 100 has no effect.
		new File("target").mkdirs();
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}

		main.findViewById(R.id.home_tab_my).performClick();
		assertEquals(MainActivity.TAB_MY, host.getCurrentTabTag());
	}

	@Test
	public void savedLoginSignsInAndAWrongPasswordStaysLoggedOut() throws Exception {
		// commit() writes synchronously, so the activity built next reads these values.
		RuntimeEnvironment.getApplication().getSharedPreferences("login", Context.MODE_PRIVATE).edit()
				.putString("username", "zhangsan").putString("password", "wrong").commit();
		// A failed login gives nothing to wait for, so the test sleeps and drains the looper once,
		// then checks that the user is still logged out.
		Robolectric.buildActivity(MainActivity.class).setup();
		Thread.sleep(500);
		Ui.waitFor(() -> true);
		assertFalse(StaticString.isLogin);

		RuntimeEnvironment.getApplication().getSharedPreferences("login", Context.MODE_PRIVATE).edit()
				.putString("password", "123456").commit();
		Robolectric.buildActivity(MainActivity.class).setup();
		Ui.waitFor(() -> StaticString.isLogin);
		assertEquals("zhangsan", StaticString.user_name);
		// The backend's session map must hold the zhangsan account, so the login really reached
		// the server.
		assertTrue(server.backend.sessions.containsValue(server.backend.accounts.get("zhangsan")));
	}

	@Test
	public void serverMenuAndDialogRepointTheHosts() throws Exception {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// the first tab's load has gone to the stand-in before the hosts change: nothing calls them
		Ui.waitFor(() -> ((ListView) main.getCurrentActivity().findViewById(R.id.laywer_lv)).getCount() > 0);
		// Menu item 2 repoints BBS_HOST.
		shadowOf((Activity) main).clickMenuItem(2);
		assertEquals("http://192.168.1.105/iphone_new/service_new.php", StaticString.BBS_HOST);
		serverDialog(main).findViewById(R.id.tv_231).performClick();
		assertEquals("http://192.168.1.231/dianping/user/interface_client.html", StaticString.DIANPING_HOST);
		// CHAT_DOMAIN is static and outlives this test, so it is saved here and restored at the
		// end.
		String chat = JiaoYouApi.CHAT_DOMAIN;
		serverDialog(main).findViewById(R.id.tv_chat_server).performClick();
		assertEquals("tcp://192.168.1.231:1883", JiaoYouApi.CHAT_URL);
		JiaoYouApi.CHAT_DOMAIN = chat;
	}

	private static Dialog serverDialog(final MainActivity main) throws Exception {
		// Menu item 8 shows a DialogFragment tagged "server". The wait covers both the fragment
		// and its dialog, which only exists once the fragment has run; the helper is called before
		// each click so it acts on the dialog shown at that moment.
		shadowOf((Activity) main).clickMenuItem(8);
		Ui.waitFor(() -> main.getFragmentManager().findFragmentByTag("server") != null
				&& ((DialogFragment) main.getFragmentManager().findFragmentByTag("server")).getDialog() != null);
		return ((DialogFragment) main.getFragmentManager().findFragmentByTag("server")).getDialog();
	}
}
