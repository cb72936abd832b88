package com.syrono.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.EditText;

import com.syrono.testing.TestBackend;
import com.syrono.testing.Ui;
import com.syrono.util.StaticString;
import com.talmeria.syrono.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Rule
	public TestBackend server = new TestBackend();

	@After
	public void logOut() {
		StaticString.isLogin = false;
		StaticString.appData.clear();
	}

	@Test
	public void wrongPasswordIsRefusedThenTheRightOneSetsTheSession() throws Exception {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) a.findViewById(R.id.username)).setText("lisi");
		((EditText) a.findViewById(R.id.password)).setText("654321");
		a.findViewById(R.id.clickLogin).performClick();
		Ui.waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(StaticString.isLogin);
		assertFalse(a.isFinishing());

		((EditText) a.findViewById(R.id.password)).setText("123456");
		a.findViewById(R.id.clickLogin).performClick();
		Ui.waitFor(() -> a.isFinishing());
		assertTrue(StaticString.isLogin);
		assertEquals("lisi", StaticString.user_name);
		assertEquals("lisi", StaticString.appData.getUserName());
		assertEquals("123456", a.getSharedPreferences("login", Context.MODE_PRIVATE).getString("password", ""));
	}
}
