/*
 * Tests third-party login. OtherLoginActivity's providers all report that they are unavailable.
 * UserSelect takes a provider UUID and type from its intent, and either binds them to an existing
 * account through a dialog or passes to AlterUserNameAndEmail to register a new one. Success is
 * checked through the "login" shared preferences, where each provider type has its own UUID key,
 * and through StaticString. The last test also scans live thread stacks so that no background
 * worker of either screen outlives the flow.
 */
package com.syrono.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.syrono.register.LoginActivity;
import com.syrono.util.StaticString;
import com.talmeria.syrono.R;

@RunWith(RobolectricTestRunner.class)
public class OtherLoginTest extends MyTestBase {

	/**
	 * The type extra decides which UUID preference key the account is stored under, as the second
	 * test checks for types "1" and "2"; typeName is the same for both.
	 */
	private static Intent provider(String uuid, String type) {
		return new Intent().putExtra("UUID", uuid).putExtra("type", type).putExtra("typeName", "Facebook");
	}

	/** Binds the provider account to lisi from the old-user dialog. */
	private static UserSelect bindLisi(String uuid) {
		UserSelect select = start(UserSelect.class, provider(uuid, "1"));
		click(select, R.id.user_select_oldUser_button);
		// The bind dialog is the latest dialog shown after the old-user tap; its fields are filled
		// directly because type only looks up views in an activity.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.bind_account_dialog_username)).setText("lisi");
		((EditText) dialog.findViewById(R.id.bind_account_dialog_password)).setText("123456");
		// The bind request runs in the background, so callers await its toast or the screen
		// finishing instead of checking at once.
		dialog.findViewById(R.id.bind_account_dialog_select).performClick();
		return select;
	}

	@Test
	public void everyProviderAnswersNotAvailable() throws Exception {
		LoginActivity login = start(LoginActivity.class, new Intent());
		click(login, R.id.sanLogin);
		OtherLoginActivity other = next(login, OtherLoginActivity.class);
		click(other, R.id.rl_sina);
		await(() -> "新浪微博登录不可用".equals(toast()));
		click(other, R.id.rl_weixin);
		await(() -> "微信登录不可用".equals(toast()));
	}

	@Test
	public void aProviderAccountBindsAnOldUserOrRegistersANewOne() throws Exception {
		UserSelect select = bindLisi("fb-1");
		await(select::isFinishing);
		SharedPreferences sp = select.getSharedPreferences("login", 0);
		assertEquals("fb-1", sp.getString("UUID_FACEBOOK", null));
		assertEquals("lisi", StaticString.user_name);

		UserSelect again = start(UserSelect.class, provider("tw-1", "2"));
		click(again, R.id.user_select_newUser_button);
		AlterUserNameAndEmail alter = next(again, AlterUserNameAndEmail.class);
		type(alter, R.id.alter_username_text, "lisi");
		type(alter, R.id.alter_email_text, "x@example.com");
		click(alter, R.id.alter_name_define);
		// The first name clashes with an existing user, so the screen must stay open and show the
		// clash toast before the second name succeeds.
		await(() -> "用户名已存在！".equals(toast()));
		type(alter, R.id.alter_username_text, "newbie");
		click(alter, R.id.alter_name_define);
		await(alter::isFinishing);
		assertEquals("newbie", sp.getString("username", null));
		assertEquals("tw-1", sp.getString("UUID_TWITTER", null));
		assertTrue(StaticString.isLogin);
	}

	private static boolean workerLeft(Class<?> screen) {
		// Any frame whose class name starts with the screen's name counts, which also catches its
		// inner and anonymous classes such as worker runnables.
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement frame : stack) {
				if (frame.getClassName().startsWith(screen.getName())) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void aNetworkFailureIsToldAndNoWorkerStaysBehind() throws Exception {
		String host = offline();
		UserSelect select = bindLisi("fb-2");
		await(() -> "网络不给力，请稍后再试".equals(toast()));
		// After the failure the loading dialog must be dismissed, not just hidden behind the
		// toast.
		assertTrue(!ShadowDialog.getLatestDialog().isShowing()); // the loading dialog is gone

		click(select, R.id.user_select_newUser_button);
		AlterUserNameAndEmail alter = next(select, AlterUserNameAndEmail.class);
		type(alter, R.id.alter_username_text, "newbie");
		type(alter, R.id.alter_email_text, "x@example.com");
		click(alter, R.id.alter_name_define);
		await(() -> "系统错误，请稍后重试！".equals(toast()));
		StaticString.BBS_HOST = host;
		click(alter, R.id.alter_name_define);
		await(alter::isFinishing);
		// Polled rather than checked once, since a worker may still be unwinding just after its
		// screen finishes.
		await(() -> !workerLeft(UserSelect.class) && !workerLeft(AlterUserNameAndEmail.class));
	}
}
