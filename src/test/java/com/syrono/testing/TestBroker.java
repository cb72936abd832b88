package com.syrono.testing;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Collections;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import com.syrono.backend.ChatActions;
import com.syrono.chat.api.JiaoYouApi;
import com.syrono.chat.service.MsgService;

import io.moquette.broker.Server;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.messages.InterceptDisconnectMessage;
import io.moquette.interception.messages.InterceptSubscribeMessage;
import io.moquette.broker.config.MemoryConfig;

/**
 * An MQTT broker (moquette) on a free loopback port, with JiaoYouApi.CHAT_URL and the stand-in's
 * message forwarding pointed at it; runs the app's MsgService on the intents the app starts, and
 * gives peers: plain MQTT clients standing in for another user's phone. As a rule:
 * {@code @Rule public TestBroker broker = new TestBroker();}
 */
public class TestBroker extends ExternalResource {

	private Server server;
	/** "clientId topic" of each subscription the broker has taken, until that client disconnects. */
	private final Set<String> subscriptions = ConcurrentHashMap.newKeySet();
	private String saved;
	private ServiceController<MsgService> service;
	private int startId;

	@Override
	protected void before() throws Throwable {
		ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		int port = socket.getLocalPort();
		socket.close();
		Properties p = new Properties();
		p.setProperty("host", "127.0.0.1");
		p.setProperty("port", String.valueOf(port));
		p.setProperty("allow_anonymous", "true");
		p.setProperty("persistence_enabled", "false");
		p.setProperty("telemetry_enabled", "false");
		p.setProperty("netty.mqtt.message_size", String.valueOf(8 * 1024 * 1024)); // voice and pictures ride in the frame
		server = new Server();
		server.startServer(new MemoryConfig(p), Collections.singletonList(new AbstractInterceptHandler() {
			public String getID() {
				return "subscriptions";
			}

			public void onSessionLoopError(Throwable error) {
			}

			public void onSubscribe(InterceptSubscribeMessage m) {
				subscriptions.add(m.getClientID() + " " + m.getTopicFilter());
			}

			public void onDisconnect(InterceptDisconnectMessage m) {
				subscriptions.removeIf(s -> s.startsWith(m.getClientID() + " "));
			}
		}));
		saved = JiaoYouApi.CHAT_URL;
		JiaoYouApi.CHAT_URL = ChatActions.broker = "tcp://127.0.0.1:" + port;
	}

	@Override
	protected void after() {
		stopService();
		if (server != null) {
			server.stopServer();
		}
		JiaoYouApi.CHAT_URL = ChatActions.broker = saved;
	}

	/** Whether the app's MsgService, connected as user, listens on its topic. */
	public boolean subscribed(String user) {
		return subscriptions.contains(user + " talmeria/integrate/" + user);
	}

	/** Hands the service intents the app has started to its MsgService, created on the first. */
	public void runService() {
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			if (service == null) {
				service = Robolectric.buildService(MsgService.class, intent).create();
			}
			service.withIntent(intent).startCommand(0, ++startId);
		}
	}

	/** Takes the broker down, as a lost network does for the app. */
	public void stopBroker() {
		server.stopServer();
		server = null;
	}

	public void stopService() {
		if (service != null) {
			service.destroy();
			service = null;
		}
	}

	/** A phone of another user, subscribed to that user's topic. */
	public Peer peer(String userId) throws Exception {
		return new Peer(userId);
	}

	public static class Peer {
		private final MqttClient client;
		private final String userId;
		private final BlockingQueue<byte[]> frames = new LinkedBlockingQueue<byte[]>();

		Peer(String userId) throws Exception {
			this.userId = userId;
			client = new MqttClient(JiaoYouApi.CHAT_URL, "peer-" + userId, null);
			client.setCallback(new MqttCallback() {
				public void connectionLost(Throwable cause) {
				}

				public void messageArrived(String topic, MqttMessage m) {
					frames.add(m.getPayload());
				}

				public void deliveryComplete(IMqttDeliveryToken token) {
				}
			});
			connect();
		}

		private void connect() throws Exception {
			client.connect();
			client.subscribe("talmeria/integrate/" + userId, 1);
		}

		/** The next frame sent to this user (waits up to 10 s). */
		public byte[] next() throws Exception {
			byte[] frame = frames.poll(10, TimeUnit.SECONDS);
			assertNotNull("no frame", frame);
			return frame;
		}

		public void send(String to, byte[] frame) throws Exception {
			try {
				client.publish("talmeria/integrate/" + to, frame, 1, false);
			} catch (MqttException e) {
				// moquette may drop a publisher while the receiver's session reconnects: send again
				connect();
				client.publish("talmeria/integrate/" + to, frame, 1, false);
			}
		}
	}

	/** Runs the main looper until cond holds (at most 10 s). */
	public static void await(Callable<Boolean> cond) throws Exception {
		Ui.waitFor(cond);
	}
}
