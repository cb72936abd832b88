package com.syrono.util;

import static org.junit.Assert.assertEquals;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.syrono.testing.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class LogicProxyTest {

	@Rule
	public TestBackend server = new TestBackend();

	private static JSONObject first(JSONObject reply) throws Exception {
		return new JSONArray(reply.optString("data")).getJSONObject(0);
	}

	@Test
	public void loginSessionRidesOnCookie() throws Exception {
		LogicProxy lc = new LogicProxy();
		assertEquals("100", lc.refreshJiaYeData("100014", "").optString("result"));
		assertEquals("1", first(lc.requestLogin("zhangsan", "123456", 0, "immigrant", "d")).getString("loginResult"));
		assertEquals("zhangsan", first(lc.refreshJiaYeData("100014", "")).getString("UTMPUSERID"));
	}

	@Test(expected = WSError.class)
	public void serverDownGivesWSError() throws Exception {
		server.backend.stop();
		new LogicProxy().requestLogin("zhangsan", "123456", 0, "immigrant", "d");
	}
}
