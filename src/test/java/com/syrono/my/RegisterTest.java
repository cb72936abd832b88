/*
 * Covers registration by phone. codeSent walks from the login screen through country picking and
 * phone entry to InputAuthActivity. The tests then enter the code, set a name and password, and
 * land logged in. Country picking is a start-for-result, so the test builds SelectCountryActivity
 * from the captured intent and hands its result back by hand. Code expiry is tested by moving the
 * static PhoneNumberRegisterAcitvity.oldTime back instead of waiting.
 */
package com.syrono.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import com.syrono.manager.MainActivity;
import com.syrono.register.InputAuthActivity;
import com.syrono.register.LoginActivity;
import com.syrono.register.PhoneNumberRegisterAcitvity;
import com.syrono.register.RegisterSuccessActivity;
import com.syrono.register.SelectCountryActivity;
import com.syrono.register.UserSettingActivity;
import com.syrono.util.StaticString;
import com.talmeria.syrono.R;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest extends MyTestBase {

	/**
	 * Kept so the first test can check that the whole flow also finishes the login screen.
	 */
	private LoginActivity login;

	/** From the login screen: country, phone and the code the stand-in sent, the auth code screen. */
	private InputAuthActivity codeSent(String phone) throws Exception {
		login = start(LoginActivity.class, new Intent());
		click(login, R.id.zhuce);
		PhoneNumberRegisterAcitvity reg = next(login, PhoneNumberRegisterAcitvity.class);
		click(reg, R.id.select_country);
		ShadowActivity.IntentForResult forResult = shadowOf(reg).getNextStartedActivityForResult();
		SelectCountryActivity country = start(SelectCountryActivity.class, forResult.intent);
		ListView list = country.findViewById(R.id.country_lvcountry);
		shadowOf(list).performItemClick(2);
		shadowOf(reg).receiveResult(forResult.intent, shadowOf(country).getResultCode(),
				shadowOf(country).getResultIntent());
		// Removes the for-result intent from the queue, so the next started activity read after
		// the code request is the auth screen.
		shadowOf(reg).clearNextStartedActivities();
		assertEquals("加拿大", text(reg, R.id.countryTextView));
		type(reg, R.id.countryEt, phone);
		click(reg, R.id.get);
		// The code request runs in the background, and the auth screen starts only once it
		// succeeds.
		await(() -> shadowOf(reg).peekNextStartedActivity() != null);
		return next(reg, InputAuthActivity.class);
	}

	@Test
	public void registerByPhoneEndsLoggedInOnTheMyTab() throws Exception {
		InputAuthActivity auth = codeSent("6135550101");
		assertEquals("6135550101", text(auth, R.id.auth_phoneNumber));
		type(auth, R.id.auth_input, StaticString.auth);
		click(auth, R.id.auth_next);
		UserSettingActivity setting = next(auth, UserSettingActivity.class);
		type(setting, R.id.et_username, "wangwu");
		type(setting, R.id.et_password, "secret88");
		click(setting, R.id.submit);
		await(() -> shadowOf(setting).peekNextStartedActivity() != null);
		RegisterSuccessActivity success = next(setting, RegisterSuccessActivity.class);
		assertEquals("wangwu,恭喜你注册成功并已经登录本站", text(success, R.id.regiser_name));
		click(success, R.id.go_home);
		Intent home = shadowOf(success).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		assertEquals("1", home.getStringExtra("flag"));
		// Registering must close every screen of the flow, from the settings screen back to the
		// login screen.
		assertTrue(setting.isFinishing() && auth.isFinishing() && login.isFinishing());

		JiaYeActivity jiaye = start(JiaYeActivity.class, new Intent());
		await(() -> text(jiaye, R.id.newjiayename).equals("wangwu"));
		// A first-login count on the My screen shows that registering also logged the new user in.
		await(() -> text(jiaye, R.id.loginNum).equals("这是您第1次登录本站"));
	}

	@Test
	public void aRegisteredNumberIsRefusedAlsoAfterANetworkFailure() throws Exception {
		PhoneNumberRegisterAcitvity reg = start(PhoneNumberRegisterAcitvity.class, new Intent());
		type(reg, R.id.countryEt, "13800000001");
		String host = offline();
		// The number is already registered, and the refusal must still come on the retry after a
		// failed request.
		click(reg, R.id.get);
		await(() -> "网络异常,请稍后重试".equals(toast()));
		StaticString.BBS_HOST = host;
		click(reg, R.id.get);
		await(() -> "该号码已经注册过".equals(toast()));
	}

	@Test
	public void aWrongOrExpiredCodeIsRefusedAndResendingRenewsIt() throws Exception {
		InputAuthActivity auth = codeSent("6135550102");
		String code = StaticString.auth;
		// Picks a code that cannot match the one sent: 111111 if the real code is 000000,
		// otherwise 000000.
		type(auth, R.id.auth_input, code.equals("000000") ? "111111" : "000000");
		click(auth, R.id.auth_next);
		assertEquals("验证码不正确", toast());
		type(auth, R.id.auth_input, code);
		// Moving the send time back six minutes (360000 ms) makes the stored code older than the
		// screen accepts, without any real waiting.
		PhoneNumberRegisterAcitvity.oldTime -= 6 * 60 * 1000;
		click(auth, R.id.auth_next);
		assertEquals("验证码已过时，请重新获取验证码", toast());
		// An expired code must not move on to the next screen.
		assertEquals(null, shadowOf(auth).getNextStartedActivity());

		String host = offline();
		click(auth, R.id.readerTime);
		await(() -> "网络异常,请稍后重试".equals(toast()));
		StaticString.BBS_HOST = host;
		click(auth, R.id.readerTime);
		// A successful resend sets oldTime to the current time, so waiting until it is under a
		// minute old proves the code was renewed.
		await(() -> System.currentTimeMillis() - PhoneNumberRegisterAcitvity.oldTime < 60 * 1000);
		type(auth, R.id.auth_input, StaticString.auth);
		click(auth, R.id.auth_next);
		// The renewed code, read again from StaticString.auth, must now pass.
		next(auth, UserSettingActivity.class);
	}
}
