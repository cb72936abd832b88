/*
 * Walks the forgotten-password path from end to end: the login screen, then the phone screen with
 * the code the app keeps in StaticString.auth, then the new-password screen. The new-password
 * checks are hit in order: too short, mismatch, network failure, success. The test then logs in
 * with the old and the new password to prove only the new one works. The second test checks that
 * an unregistered number gets no code and that any typed code is refused.
 */
package com.syrono.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.syrono.register.LoginActivity;
import com.syrono.register.NewPasswordActivity;
import com.syrono.register.ReturnPhoneActivity;
import com.syrono.util.StaticString;
import com.talmeria.syrono.R;

@RunWith(RobolectricTestRunner.class)
public class NewPasswordTest extends MyTestBase {

	@Test
	public void forgottenPasswordIsSetAgainByPhone() throws Exception {
		LoginActivity login = start(LoginActivity.class, new Intent());
		click(login, R.id.missPassword);
		ReturnPhoneActivity phone = next(login, ReturnPhoneActivity.class);
		type(phone, R.id.return_phonenumber, "13800000002");
		click(phone, R.id.get);
		await(() -> "验证码已发送".equals(toast()));
		// The typed code is the one the app keeps in StaticString.auth once sending succeeds.
		type(phone, R.id.auth_input, StaticString.auth);
		click(phone, R.id.return_phone_submit);
		NewPasswordActivity pass = next(phone, NewPasswordActivity.class);

		// Five characters in both fields trip the length check without also tripping the mismatch
		// check.
		type(pass, R.id.username, "abc12");
		type(pass, R.id.password, "abc12");
		click(pass, R.id.return_phone_submit);
		assertEquals("请输入6-18位密码", toast());
		type(pass, R.id.username, "newpass1");
		type(pass, R.id.password, "newpass2");
		click(pass, R.id.return_phone_submit);
		assertEquals("两次输入的密码不一致", toast());
		type(pass, R.id.password, "newpass1");
		// The same button is tapped again after the host is restored, so the screen must stay
		// usable after a failed request.
		String host = offline();
		click(pass, R.id.return_phone_submit);
		await(() -> "网络异常,请稍后重试".equals(toast()));
		StaticString.BBS_HOST = host;
		click(pass, R.id.return_phone_submit);
		// Waits for the started intent rather than the toast, because the success toast and the
		// move back to LoginActivity both come only after the request returns.
		await(() -> shadowOf(pass).peekNextStartedActivity() != null);
		assertEquals("修改成功", toast());
		assertEquals(LoginActivity.class.getName(),
				shadowOf(pass).getNextStartedActivity().getComponent().getClassName());
		// A successful reset must also close the two earlier screens of this flow.
		assertTrue(phone.isFinishing() && login.isFinishing());

		// login resets toasts and waits for either outcome, so the refused old password leaves
		// isLogin false.
		login("lisi", "123456");
		assertEquals(false, StaticString.isLogin);
		login("lisi", "newpass1");
		assertTrue(StaticString.isLogin);
		assertEquals("lisi", StaticString.user_name);
	}

	@Test
	public void anUnknownNumberGetsNoCode() throws Exception {
		ReturnPhoneActivity phone = start(ReturnPhoneActivity.class, new Intent());
		type(phone, R.id.return_phonenumber, "13900000000");
		click(phone, R.id.get);
		await(() -> "该号码还没有注册".equals(toast()));
		type(phone, R.id.auth_input, "123456");
		click(phone, R.id.return_phone_submit);
		assertEquals("验证码不正确", toast());
	}
}
