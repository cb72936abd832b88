package com.syrono.backend;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.json.JSONArray;
import org.json.JSONObject;

import com.syrono.backend.Backend.Account;
import com.syrono.backend.Backend.Request;

/**
 * Stand-in actions of chat/ (JiaoYouApi type/action posts, head images, message files). A picture or
 * video sent to fileService.php is kept, and the message, with its URL in "u", goes on to the
 * receiver's topic on the MQTT broker in the app's frame: [2-byte length][JSON][thumbnail].
 */
public class ChatActions {

	/** The broker that uploaded messages are forwarded through. */
	public static String broker = "tcp://127.0.0.1:1883";

	static void register(Backend b) {
		b.on("user.login", r -> login(b, r));
		b.on("user.getHead", r -> head(b, r.get("head_pic_url")));
		b.on("user.get_small_head", r -> head(b, r.get("head_pic_url")));
		b.on("/jiaoyou8/fileService.php", r -> upload(r));
	}

	/** ["0", {user_id, login_id, head_pic_small_url, gender}] and a session; ["1"] for a wrong id or password. */
	private static Object login(Backend b, Request r) {
		Account a = b.accounts.get(r.get("loginId"));
		if (a == null || !a.password.equals(r.get("password"))) {
			return new JSONArray().put("1");
		}
		r.login(a);
		return new JSONArray().put("0").put(Backend.json("user_id", a.id, "login_id", a.id, "head_pic_small_url",
				b.url(a.head), "gender", ""));
	}

	/** The picture at the given URL or path of this server. */
	private static Object head(Backend b, String url) throws Exception {
		String path = url.replaceFirst("^https?://[^/]*", "");
		return b.files.containsKey(path) ? b.files.get(path) : path.startsWith("/img/") ? Backend.png(path) : null;
	}

	/** ret "0" once the file is kept and the message forwarded; "1" when no file came. */
	private static Object upload(Request r) throws Exception {
		if (!r.files.containsKey("microfile")) {
			return Backend.json("ret", "1");
		}
		JSONObject msg = new JSONObject(r.get("message"));
		msg.put("u", r.saveFile("microfile"));
		byte[] json = msg.toString().getBytes(StandardCharsets.UTF_8);
		ByteArrayOutputStream frame = new ByteArrayOutputStream();
		frame.write(json.length >> 8);
		frame.write(json.length);
		frame.write(json);
		frame.write(msg.getInt("m") == 1 ? r.files.get("microfile") : Backend.png("/img/video"));
		MqttClient client = new MqttClient(broker, "fileService" + System.nanoTime(), null);
		client.connect();
		client.publish("talmeria/integrate/" + msg.getString("t"), frame.toByteArray(), 1, false);
		client.disconnect();
		client.close();
		return Backend.json("ret", "0");
	}
}
