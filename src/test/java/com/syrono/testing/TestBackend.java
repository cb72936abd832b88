package com.syrono.testing;

import org.junit.rules.ExternalResource;

import com.syrono.backend.Backend;
import com.syrono.chat.api.JiaoYouApi;
import com.syrono.util.StaticString;

/**
 * A fresh stand-in backend (seed state) on a free loopback port, with StaticString's hosts and
 * JiaoYouApi's URLs pointed at it; stop() puts them back. As a rule: {@code @Rule public TestBackend
 * server = new TestBackend();}
 */
public class TestBackend extends ExternalResource {

	public Backend backend;
	private String[] saved;

	public TestBackend start() throws Exception {
		saved = new String[] { StaticString.BASE_URL, StaticString.BBS_HOST, StaticString.DIANPING_HOST,
				JiaoYouApi.FILE_DOMAIN, JiaoYouApi.BASE_DOMAIN, JiaoYouApi.BASE_URL, JiaoYouApi.PIC_URL,
				JiaoYouApi.FILE_URL };
		backend = Backend.start(0);
		String host = "127.0.0.1:" + backend.port(), base = "http://" + host;
		set(base, base + "/iphone_new/service_new.php", base + "/dianping/user/interface_client.html", host, host,
				base + "/iphone_new/service_new.php", base + "/jiaoyou8/weclub.php", base + "/jiaoyou8/fileService.php");
		return this;
	}

	public void stop() {
		backend.stop();
		set(saved);
	}

	private static void set(String... v) {
		StaticString.BASE_URL = v[0];
		StaticString.BBS_HOST = v[1];
		StaticString.DIANPING_HOST = v[2];
		JiaoYouApi.FILE_DOMAIN = v[3];
		JiaoYouApi.BASE_DOMAIN = v[4];
		JiaoYouApi.BASE_URL = v[5];
		JiaoYouApi.PIC_URL = v[6];
		JiaoYouApi.FILE_URL = v[7];
	}

	@Override
	protected void before() throws Throwable {
		start();
	}

	@Override
	protected void after() {
		stop();
	}
}
