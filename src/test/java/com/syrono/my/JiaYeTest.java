/*
 * Tests the "my" tab, JiaYeActivity. When logged out it shows a login prompt and hides the account
 * part. After login it fetches the account data as soon as it restarts, shows the name, login
 * count and time spent, and each row opens its screen. The tests also cover logout, a pull to
 * refresh after the server ended the session, and the lawyer's path to his info. The backend
 * action "100014" is wrapped so the test can see which user name the screen sent.
 */
package com.syrono.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import com.syrono.backend.Backend;
import com.syrono.laywer.ImLawyerActivity;
import com.syrono.register.LoginActivity;
import com.syrono.register.ZmitUserInfo;
import com.syrono.register.ZmitUserInfoChange;
import com.syrono.util.LogicProxy;
import com.syrono.util.StaticString;
import com.talmeria.syrono.R;

@RunWith(RobolectricTestRunner.class)
public class JiaYeTest extends MyTestBase {

	@Test
	public void myTabLogsInShowsTheAccountOpensItsRowsAndLogsOut() throws Exception {
		ActivityController<JiaYeActivity> c = Robolectric.buildActivity(JiaYeActivity.class).setup();
		JiaYeActivity jiaye = c.get();
		// Logged out, only the login prompt shows, and clicking it starts LoginActivity.
		assertEquals(View.VISIBLE, jiaye.findViewById(R.id.clickLogin).getVisibility());
		assertEquals(View.GONE, jiaye.findViewById(R.id.jiaye_bottom).getVisibility());
		click(jiaye, R.id.clickLogin);
		assertEquals(LoginActivity.class.getName(), shadowOf(jiaye).getNextStartedActivity().getComponent().getClassName());

		login("zhangsan", "123456");
		String[] sent = new String[1];
		// Single-element arrays let the lambda record a value and call itself through jiaYe[0].
		// replace hands back the action it displaced, which the wrapper runs to keep the normal
		// answer.
		Backend.Action[] jiaYe = new Backend.Action[1];
		jiaYe[0] = server.backend.replace("100014", r -> {
			sent[0] = r.get("userName");
			return jiaYe[0].run(r);
		});
		// Restarting without resuming shows that the request is sent on the way back, before
		// onResume.
		c.pause().stop().restart();
		await(() -> sent[0] != null);
		assertEquals("zhangsan", sent[0]); // asked for the user just logged in, before onResume
		c.start().resume();
		// The screen then shows the user's name, a first-login count and a time spent starting at
		// zero hours.
		await(() -> text(jiaye, R.id.newjiayename).equals("zhangsan"));
		await(() -> text(jiaye, R.id.loginNum).equals("这是您第1次登录本站"));
		assertTrue(text(jiaye, R.id.keepTime).startsWith("停留时间：0小时"));
		assertEquals(View.VISIBLE, jiaye.findViewById(R.id.jiaye_bottom).getVisibility());
		assertEquals(View.GONE, jiaye.findViewById(R.id.ll_myinfo).getVisibility()); // not a lawyer

		// rows and screens are paired by index, for example rows[2] collect must open
		// CollectActivity, so both arrays must stay the same length and order.
		int[] rows = { R.id.name_rela, R.id.jiaye_icon, R.id.collect, R.id.email, R.id.ecently, R.id.other,
				R.id.syrono_setting, R.id.article };
		Class<?>[] screens = { ZmitUserInfo.class, ZmitUserInfoChange.class, CollectActivity.class,
				ZmitMyEmail.class, RecentlyActivity.class, OtherLoginActivity.class, SettingActivity.class,
				ArticleActivity.class };
		for (int i = 0; i < rows.length; i++) {
			click(jiaye, rows[i]);
			Intent started = shadowOf(jiaye).getNextStartedActivity();
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
		}

		// Exit asks for confirmation. After ok the success toast shows, the login flag and saved
		// user name are cleared, and the login prompt returns.
		click(jiaye, R.id.exit);
		ok();
		await(() -> "退出成功".equals(toast()));
		assertFalse(StaticString.isLogin);
		assertEquals(View.VISIBLE, jiaye.findViewById(R.id.clickLogin).getVisibility());
		assertEquals("", jiaye.getSharedPreferences("login", 0).getString("username", null));
		// After logout, the test expects the same request for zhangsan to answer result "100".
		assertEquals("100", new LogicProxy().refreshJiaYeData("100014", "zhangsan").optString("result"));
	}

	@Test
	public void aPullAfterTheSessionEndedEndsWithTheServersWord() throws Exception {
		login("zhangsan", "123456");
		// Clearing the server's sessions ends the session while the app still believes it is
		// logged in.
		server.backend.sessions.clear();
		JiaYeActivity jiaye = start(JiaYeActivity.class, new Intent());
		ViewGroup root = jiaye.findViewById(R.id.refresh_root);
		// A press at y 0 and release at y 500, both at x 5, make a 500-pixel downward pull on the
		// refresh root.
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 0 }, { MotionEvent.ACTION_UP, 500 } }) {
			root.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], 5, e[1], 0));
		}
		// The refresh header shows during the pull and hides once the server's answer, the "请先登录"
		// toast, has arrived.
		assertEquals(View.VISIBLE, root.getChildAt(0).getVisibility());
		await(() -> root.getChildAt(0).getVisibility() == View.GONE);
		assertEquals("请先登录", toast());
	}

	@Test
	public void aLawyerSeesHisInfo() throws Exception {
		// wanglvshi is the lawyer account in the backend data, so the imLaywer row leads to his
		// info screen with name, location and firm.
		login("wanglvshi", "123456");
		JiaYeActivity jiaye = start(JiaYeActivity.class, new Intent());
		click(jiaye, R.id.imLaywer);
		ImLawyerActivity lawyer = next(jiaye, ImLawyerActivity.class);
		click(lawyer, R.id.myInfo);
		MyInfoActivity info = next(lawyer, MyInfoActivity.class);
		await(() -> text(info, R.id.tv_lawyer_name).equals("王律师"));
		assertEquals("安大略,多伦多", text(info, R.id.tv_lawyer_location));
		assertEquals("王氏律师事务所", text(info, R.id.tv_lawyer_company_name));
	}
}
