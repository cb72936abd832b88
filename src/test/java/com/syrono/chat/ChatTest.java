/*
 * End-to-end Robolectric tests of the chat feature, run against a fake web backend and a fake MQTT
 * broker that are both JUnit rules. Each test builds its state in one of two ways: it logs in
 * through LogicProxy and the MQTT service, or it seeds the DAOs directly. It then drives
 * activities through their views and checks what the broker's peers receive, what the DAOs store,
 * and what the list adapters render. Peers on the broker stand in for other users' phones: frames
 * sent to a peer's id reach the logged-in user, and frames the app publishes are read back with
 * next(). The private helpers at the end are shared by every test: launching, sending, unwrapping
 * adapters and reading unread counts.
 */
package com.syrono.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioRecord;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talmeria.syrono.R;
import com.syrono.chat.activity.BaseActivity;
import com.syrono.chat.activity.ChatActivity;
import com.syrono.chat.activity.ClubManager;
import com.syrono.chat.activity.ImageSwitcher;
import com.syrono.chat.activity.MapV3Activity;
import com.syrono.chat.activity.NewMessage;
import com.syrono.chat.activity.New_friendActivity;
import com.syrono.chat.activity.TalkActivity;
import com.syrono.chat.activity.TalkFragment;
import com.syrono.chat.activity.TopicReply;
import com.syrono.chat.activity.VideoCaptureActivity;
import com.syrono.chat.cache.ImageCache;
import com.syrono.chat.common.FileUtil;
import com.syrono.chat.common.SystemUtil;
import com.syrono.chat.db.ChatUserListDao;
import com.syrono.chat.db.MsgDao;
import com.syrono.chat.db.UserDao;
import com.syrono.chat.entity.Msg;
import com.syrono.chat.entity.User;
import com.syrono.chat.media.AudioRecordTask;
import com.syrono.chat.service.MQTTMsgFormat;
import com.syrono.chat.service.MsgManager;
import com.syrono.chat.service.NotifyQueue;
import com.syrono.manager.MainActivity;
import com.syrono.manager.MyApplication;
import com.syrono.testing.TestBackend;
import com.syrono.testing.TestBroker;
import com.syrono.util.LogicProxy;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

	@Rule
	public TestBackend server = new TestBackend();
	@Rule
	public TestBroker broker = new TestBroker();

	@Before
	public void sdCard() {
		// The chat writes audio, video and image files under SystemUtil's directories, which
		// assumes mounted external storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void reset() {
		// NotifyQueue is fetched per application as a singleton, so its queue is set back after
		// each test; this keeps one test's notifications out of the next.
		NotifyQueue.getInstance(app()).setNotifyQueue(null);
	}

	@Test
	public void chatLoginConnectsTheServiceToTheOwnTopic() throws Exception {
		// The launcher entry is found by its label, not by class name (see launchChat).
		Activity login = launchChat();
		((EditText) login.findViewById(R.id.et_username)).setText("lisi");
		((EditText) login.findViewById(R.id.et_password)).setText("wrong");
		login.findViewById(R.id.login).performClick();
		// A wrong password must give the error toast and no login; the same screen is then reused
		// with the right password.
		TestBroker.await(() -> "账号或密码错误,请重试!".equals(ShadowToast.getTextOfLatestToast()));
		((EditText) login.findViewById(R.id.et_password)).setText("123456");
		login.findViewById(R.id.login).performClick();
		TestBroker.await(() -> app().getLoginUser() != null);
		// A successful login hands over to the conversations screen.
		assertEquals(TalkActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		broker.runService();
		// The service must subscribe to the user's own id before a peer's frame to that id can
		// arrive, so the test waits for the subscription first.
		TestBroker.await(() -> broker.subscribed("lisi"));
		broker.peer("zhangsan").send("lisi", text("zhangsan", "lisi", "你好"));
		TestBroker.await(() -> MsgDao.queryAll("zhangsan").size() == 1);
	}

	@Test
	public void conversationsListStoredChatsAndLongPressDeletesOne() throws Exception {
		// No login here: the user and conversations are written straight into the DAOs.
		app().setUser(user("zhangsan"));
		for (String id : new String[] { "wanglvshi", "lisi" }) {
			UserDao.insert(user(id));
			ChatUserListDao.replace(user(id), msg(id, "zhangsan", "早上好"), true);
			// Each conversation needs a distinct post time so the ordering is fixed: lisi, written
			// last, is newest and is expected at position 0.
			Thread.sleep(2);
		}
		TalkActivity talk = talk();
		ListView contacts = (ListView) talk.findViewById(R.id.lvFriendList);
		assertEquals(2, contacts.getCount());
		// Clicking the first contact opens the chat with lisi, the newest conversation.
		contacts.performItemClick(null, 0, 0);
		assertEquals("lisi", friendOf(shadowOf(talk).getNextStartedActivity()));
		segment(talk, 1);
		segment(talk, 0);
		segment(talk, 1);
		// Switching segments back and forth must leave exactly one receiver registered for the
		// refresh action.
		assertEquals(1, shadowOf(app()).getReceiversForIntent(new Intent("com.talmeria.jiaoyou8.refresh")).size());
		ListView list = (ListView) talk.findViewById(R.id.talk_lv);
		// Segment 1 lists four notice rows ahead of the conversations (see
		// noticeRowsOpenTheirLists), so two conversations give 6 adapter rows, with lisi at
		// adapter index 4.
		assertEquals(6, rows(list).getCount());
		View row = rows(list).getView(4, null, list);
		assertEquals("lisi", text(row, R.id.talk_name));
		assertEquals("早上好", text(row, R.id.talk_msg));
		assertEquals("1", text(row, R.id.tab_count));
		TalkFragment fragment = (TalkFragment) talk.getSupportFragmentManager().findFragmentById(R.id.fragment);
		// Menu item 1 with ListView position 6 targets adapter index 5, because the ListView
		// counts one header row ahead of the wrapped adapter; that row is wanglvshi's
		// conversation.
		fragment.onContextItemSelected(new RoboMenuItem(1) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, 6, 0);
			}
		});
		// Deleting only happens once the confirmation dialog's positive button is pressed; the
		// looper is then idled so the list refresh runs.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, rows(list).getCount());
		// Only wanglvshi's conversation is removed; lisi's remains.
		assertEquals("lisi", ChatUserListDao.query().get(0).getUser_id());
	}

	@Test
	public void textGoesToTheFriendAndTheReplyIsStoredListedUnreadAndShown() throws Exception {
		// login() gives a real session and an MQTT subscription, so messages travel through the
		// broker in both directions.
		login("zhangsan");
		TestBroker.Peer lisi = broker.peer("lisi");
		ActivityController<ChatActivity> open = chat("lisi");
		send(open.get(), " ");
		// Input that is only whitespace is rejected with a toast and nothing is sent.
		assertEquals("消息不能为空", ShadowToast.getTextOfLatestToast());
		// 141 characters is one more than the 140-character limit named in the toast.
		char[] tooLong = new char[141];
		Arrays.fill(tooLong, '好');
		send(open.get(), new String(tooLong));
		assertEquals("您输入的字数过长，字数最多为140，请重新输入！", ShadowToast.getTextOfLatestToast());
		send(open.get(), "你好");
		// The service is run only after sending, so the queued outgoing frame is published now and
		// lisi's peer can read it.
		broker.runService();
		Msg sent = MQTTMsgFormat.parseMQTTMsg(lisi.next());
		assertEquals("zhangsan", sent.getFrom());
		assertEquals("你好", sent.getContent());
		// The stored outgoing message is polled until its send status becomes 0.
		TestBroker.await(() -> MsgDao.queryAll("lisi").get(0).getSendStatus() == 0);
		open.pause().stop().destroy();

		// Once the chat is closed, an incoming message must raise the conversation's unread count
		// rather than show in an open chat.
		lisi.send("zhangsan", text("lisi", "zhangsan", "在吗[f001]"));
		TestBroker.await(() -> "1".equals(unread("lisi")));
		TalkActivity talk = talk();
		segment(talk, 1);
		ListView list = (ListView) talk.findViewById(R.id.talk_lv);
		View row = rows(list).getView(4, null, list);
		assertEquals("在吗[f001]", text(row, R.id.talk_msg));
		assertEquals("1", text(row, R.id.tab_count));
		// performItemClick takes a ListView position, which is the adapter index 4 plus the one
		// header row.
		list.performItemClick(row, 5, 0);
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, shadowOf(talk).getNextStartedActivity())
				.setup().get();
		// The opened chat shows both stored messages, the sent one and the reply, and opening it
		// resets the unread count to 0.
		assertEquals(2, rows(chat).getCount());
		assertEquals("0", unread("lisi"));
		lisi.send("zhangsan", text("lisi", "zhangsan", "第三条"));
		// While the chat is open, a new frame from this friend is appended to its rows live.
		TestBroker.await(() -> rows(chat).getCount() == 3);
		assertEquals("第三条", text(rows(chat).getView(2, null, null), R.id.chat_text));
		// a message from someone else meanwhile leaves this chat as it is
		broker.peer("wanglvshi").send("zhangsan", text("wanglvshi", "zhangsan", "你好"));
		// wanglvshi's message only raises wanglvshi's unread count; this chat still has 3 rows
		// until the next send makes 4.
		TestBroker.await(() -> "1".equals(unread("wanglvshi")));
		send(chat, "再见");
		assertEquals(4, rows(chat).getCount());
	}

	@Test
	public void voiceLocationPictureAndVideoGoToTheFriendWhoSeesThem() throws Exception {
		login("zhangsan");
		TestBroker.Peer lisi = broker.peer("lisi");
		ActivityController<ChatActivity> open = chat("lisi");
		ChatActivity chat = open.get();
		// Frames published to lisi are collected in order, so they can later be replayed to lisi's
		// own login as the other phone.
		List<byte[]> frames = new ArrayList<byte[]>();
		// voice: hold the button two seconds; the recorder's file is made here
		chat.findViewById(R.id.voice).performClick();
		// Holding the speak button for two seconds of looper time sets the voice length that
		// lisi's screen later shows as 2''.
		View speak = chat.findViewById(R.id.btn_speak);
		speak.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		speak.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		// The recorder's audio path is taken from the newest chat row; the bytes are written here
		// so the frame has content to carry.
		FileUtil.writeBytesToFile(last(chat).getAudioPath(), new byte[13 * 1024]); // 8 s of AMR: over 8 KB in the frame
		broker.runService();
		frames.add(lisi.next());
		// location: the device's last position, sent back by the map screen
		Location here = new Location(LocationManager.GPS_PROVIDER);
		// The map screen reads the last known GPS fix, which needs the fine-location permission
		// granted first.
		here.setLatitude(43.65);
		here.setLongitude(-79.38);
		shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(
				LocationManager.GPS_PROVIDER, here);
		GridView types = (GridView) chat.findViewById(R.id.msg_type_chooser);
		// In the type chooser, item 0 is picture, item 1 is video and item 2 is location.
		types.performItemClick(null, 2, 0);
		Intent map = shadowOf(chat).getNextStartedActivityForResult().intent;
		MapV3Activity mapScreen = Robolectric.buildActivity(MapV3Activity.class, map).setup().get();
		((EditText) mapScreen.findViewById(R.id.et_address)).setText("多伦多");
		mapScreen.findViewById(R.id.btn_save).performClick();
		// The map screen's result intent is handed back to the chat as its activity result, and
		// the chat then sends the location.
		shadowOf(chat).receiveResult(map, Activity.RESULT_OK, shadowOf(mapScreen).getResultIntent());
		broker.runService();
		frames.add(lisi.next());
		// The location frame's key holds latitude and longitude joined by '+', here 43.65 and
		// -79.38.
		assertEquals("43.65+-79.38", MQTTMsgFormat.parseMQTTMsg(frames.get(1)).getKey());
		// picture from the album: uploaded, then forwarded by the file service
		File png = new File(SystemUtil.getTempDir(), "album.jpeg");
		ByteArrayOutputStream image = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", image);
		FileUtil.writeBytesToFile(png.getPath(), image.toByteArray());
		types.performItemClick(null, 0, 0);
		// The picture source dialog offers the album, whose pick result is faked with a file Uri.
		ShadowAlertDialog.getLatestDialog().findViewById(R.id.pic_photoalbum).performClick();
		Intent album = shadowOf(chat).getNextStartedActivityForResult().intent;
		shadowOf(chat).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		// No runService call is needed here: the picture is uploaded first and then forwarded, and
		// its frame is waited for directly.
		frames.add(lisi.next());
		// Both the stored message and the visible row must reach MSG_STATUS_OK.
		TestBroker.await(() -> MsgDao.queryAll("lisi").getLast().getSendStatus() == MsgManager.MsgStatus.MSG_STATUS_OK);
		assertEquals(MsgManager.MsgStatus.MSG_STATUS_OK, last(chat).getSendStatus());
		// video: record three seconds; the recorder's file is made here
		types.performItemClick(null, 1, 0);
		// The video button starts the capture screen for a result; it is built here from that
		// intent.
		Intent capture = shadowOf(chat).getNextStartedActivityForResult().intent;
		VideoCaptureActivity camera = Robolectric.buildActivity(VideoCaptureActivity.class, capture).setup().get();
		camera.findViewById(R.id.video_rcd_btn).performClick();
		// Three seconds of looper time between the two record clicks gives the 03秒 length shown on
		// lisi's side.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		camera.findViewById(R.id.video_rcd_btn).performClick();
		Intent video = shadowOf(camera).getResultIntent();
		// The result only names the video, so the test writes the .mp4 at the path the chat
		// derives from that name.
		FileUtil.writeBytesToFile(SystemUtil.getVideoDir() + video.getStringExtra("videoName") + ".mp4", "mp4".getBytes());
		shadowOf(chat).receiveResult(capture, Activity.RESULT_OK, video);
		frames.add(lisi.next());
		open.pause().stop().destroy();

		// the other side: lisi's phone gets these frames
		broker.stopService();
		// The same broker peer now plays lisi's phone: the collected frames are sent to lisi's own
		// topic after lisi logs in.
		login("lisi");
		for (byte[] frame : frames) {
			lisi.send("lisi", frame);
		}
		// All four frames must be stored as messages from zhangsan before the chat is opened.
		TestBroker.await(() -> MsgDao.queryAll("zhangsan").size() == 4);
		ChatActivity seen = chat("zhangsan").get();
		String[] shown = new String[4];
		// Indexed by message type minus one: type 1 is a picture, checked by its drawable rather
		// than a text view, and types 2 to 4 are voice, video and location, read from these views.
		int[] shownBy = { 0, R.id.chat_voice_time, R.id.video_length, R.id.chat_text };
		ImageView picture = null;
		String url = null;
		for (int i = 0; i < 4; i++) {
			Msg m = (Msg) rows(seen).getItem(i);
			View v = rows(seen).getView(i, null, null);
			// The picture row's view and URL are kept for the full-screen check below.
			if (m.getMsgType() == 1) {
				picture = (ImageView) v.findViewById(R.id.chat_picture);
				url = m.getUrl();
			}
			int t = m.getMsgType() - 1;
			shown[t] = t == 0 ? String.valueOf(picture.getDrawable() != null) : text(v, shownBy[t]);
		}
		// Order follows type, not arrival, so the check holds whatever order the rows come in.
		assertEquals(Arrays.asList("true", "2''", "03秒", "多伦多"), Arrays.asList(shown));

		// a picture opens full screen and is saved
		picture.performClick();
		// Clicking the picture starts the image viewer; a single image is shown as page 1/1.
		ImageSwitcher viewer = Robolectric.buildActivity(ImageSwitcher.class, shadowOf(seen).getNextStartedActivity())
				.setup().get();
		assertEquals("1/1", text(viewer.getWindow().getDecorView(), R.id.tv_page));
		// The full image is cached under a name taken from the first element of
		// SystemUtil.ShortText(url); the viewer must have downloaded it before it can save it.
		File big = new File(SystemUtil.getImgDir() + SystemUtil.ShortText(url)[0] + ".jpeg");
		TestBroker.await(() -> big.exists());
		viewer.findViewById(R.id.btn_save).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("图片已保存到" + SystemUtil.getSaveImgDir()));
	}

	@Test
	public void messageOutsideTheChatRaisesANotificationThatOpensIt() throws Exception {
		login("lisi");
		// Pausing and stopping the main screen puts the app in the background, so an incoming
		// message becomes a notification instead of a chat row.
		Robolectric.buildActivity(MainActivity.class).setup().pause().stop(); // the user leaves the app
		broker.peer("zhangsan").send("lisi", text("zhangsan", "lisi", "晚上好"));
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		TestBroker.await(() -> shadowOf(nm).getAllNotifications().size() == 1);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		// The notification's content intent carries the sender as the "friend" extra, so tapping
		// it opens that chat.
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals("zhangsan", friendOf(open));
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
		assertEquals("晚上好", text(rows(chat).getView(0, null, null), R.id.chat_text));
		// Opening the chat clears the notification once pending main-looper work has run.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, shadowOf(nm).getAllNotifications().size());
	}

	@Test
	public void noticeRowsOpenTheirLists() throws Exception {
		app().setUser(user("zhangsan"));
		TalkActivity talk = talk();
		segment(talk, 1);
		ListView list = (ListView) talk.findViewById(R.id.talk_lv);
		// Notice rows sit at ListView positions 1 to 4, after the header; each opens one of these
		// screens, whose list size comes from the test backend's data.
		Class<?>[] screens = { New_friendActivity.class, ClubManager.class, TopicReply.class, NewMessage.class };
		int[] sizes = { 3, 6, 4, 2 };
		for (int i = 0; i < 4; i++) {
			list.performItemClick(null, i + 1, 0);
			Intent intent = shadowOf(talk).getNextStartedActivity();
			assertEquals(screens[i].getName(), intent.getComponent().getClassName());
			// The cast is unchecked because the classes are held in a Class<?> array.
			@SuppressWarnings("unchecked")
			Activity screen = Robolectric.buildActivity((Class<Activity>) screens[i], intent).setup().get();
			assertEquals(sizes[i], rows((ListView) screen.findViewById(R.id.plvMyFriend)).getCount());
		}
	}

	@Test
	public void framesPackAndUnpackEachWay() throws Exception {
		app().setUser(user("zhangsan"));
		// Voice frames carry the audio file's bytes: the file is written first, and after
		// unpacking its contents are read back from the parsed message's audio path.
		Msg voice = msg("zhangsan", "lisi", null);
		voice.setMsgType(2);
		voice.setMediaLength(3000);
		voice.setKey("k1");
		FileUtil.writeBytesToFile(voice.getAudioPath(), "amr".getBytes());
		Msg back = MQTTMsgFormat.parseMQTTMsg(MQTTMsgFormat.getMQTTMsg(voice));
		assertEquals(3000, back.getMediaLength());
		assertEquals("amr", new String(FileUtil.getBytesFromFile(back.getAudioPath())));
		Msg place = msg("zhangsan", "lisi", "多伦多");
		// Type 4 is location: the coordinates travel in the key and the address in the content.
		place.setMsgType(4);
		place.setKey("43.6+-79.4");
		back = MQTTMsgFormat.parseMQTTMsg(MQTTMsgFormat.getMQTTMsg(place));
		assertEquals("43.6+-79.4", back.getKey());
		assertEquals("多伦多", back.getContent());
	}

	@Test
	public void textSentWhileTheBrokerIsDownIsMarkedNotSent() throws Exception {
		login("zhangsan");
		ActivityController<ChatActivity> open = chat("lisi");
		// Stopping the broker makes the app's MQTT connection drop; the test waits for that before
		// sending.
		broker.stopBroker();
		TestBroker.await(() -> !app().isMqttConnect());
		send(open.get(), "你好");
		broker.runService();
		// With no connection the stored message ends in MSG_STATUS_NOT_SEND, and the chat's last
		// row shows the same status.
		TestBroker.await(() -> MsgDao.queryAll("lisi").get(0).getSendStatus() == MsgManager.MsgStatus.MSG_STATUS_NOT_SEND);
		assertEquals(MsgManager.MsgStatus.MSG_STATUS_NOT_SEND, last(open.get()).getSendStatus());
	}

	@Test
	public void aSecondFriendsNotificationOpensThatChatEvenWithoutItsAvatar() throws Exception {
		login("lisi");
		Robolectric.buildActivity(MainActivity.class).setup().pause().stop();
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		broker.peer("zhangsan").send("lisi", text("zhangsan", "lisi", "晚上好"));
		TestBroker.await(() -> shadowOf(nm).getAllNotifications().size() == 1);
		// Giving wanglvshi an avatar path the backend cannot serve checks that the notification is
		// still raised without an avatar.
		server.backend.accounts.get("wanglvshi").head = "/nohead.png";
		broker.peer("wanglvshi").send("lisi", text("wanglvshi", "lisi", "你好"));
		// A second sender replaces the first notification instead of adding one: there is still
		// exactly one, and it opens wanglvshi's chat.
		TestBroker.await(() -> shadowOf(nm).getAllNotifications().size() == 1
				&& "wanglvshi".equals(friendOf(shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent())));
	}

	@Test
	public void recycledNoticeAndFriendRowsShowTheirOwnStateAndProgressShows() throws Exception {
		app().setUser(user("zhangsan"));
		ClubManager club = Robolectric.buildActivity(ClubManager.class).setup().get();
		ListView list = (ListView) club.findViewById(R.id.plvMyFriend);
		// Passing position 2's view as convertView for position 0 makes the adapter recycle it, so
		// stale visibility from another kind of row must be reset.
		View row = rows(list).getView(0, rows(list).getView(2, null, list), list); // a club result's row for a join request
		assertEquals(View.VISIBLE, row.findViewById(R.id.btnselect).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.btnMyUserHandle).getVisibility());
		row.findViewById(R.id.btnMyUserHandle).performClick();
		// After handling a request, that row's state shows while the other rows stay unchanged
		// even when they reuse the same view.
		assertEquals(View.GONE, rows(list).getView(1, row, list).findViewById(R.id.tvFollowed).getVisibility());
		assertEquals(View.VISIBLE, rows(list).getView(0, row, list).findViewById(R.id.tvFollowed).getVisibility());
		New_friendActivity friends = Robolectric.buildActivity(New_friendActivity.class).setup().get();
		list = (ListView) friends.findViewById(R.id.plvMyFriend);
		row = rows(list).getView(0, rows(list).getView(2, null, list), list); // a followed user's row for one not followed
		assertEquals(View.VISIBLE, row.findViewById(R.id.btnMyUserHandle).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.tvFollowed).getVisibility());
		row.findViewById(R.id.btnMyUserHandle).performClick();
		assertEquals(View.VISIBLE, rows(list).getView(1, row, list).findViewById(R.id.btnMyUserHandle).getVisibility());
		assertEquals(View.VISIBLE, rows(list).getView(0, row, list).findViewById(R.id.tvFollowed).getVisibility());
		// showProgress is private to BaseActivity, so it is called through reflection; it must add
		// a ProgressBar as the last child of the content view.
		Method show = BaseActivity.class.getDeclaredMethod("showProgress", int.class);
		show.setAccessible(true);
		show.invoke(club, 0);
		ViewGroup content = (ViewGroup) club.findViewById(android.R.id.content);
		assertTrue(content.getChildAt(content.getChildCount() - 1) instanceof ProgressBar);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // a missing file decodes to no bitmap
	public void recorderStoppedBeforeItStartsIsReleasedAndAMissingThumbnailGivesNoBytes() throws Exception {
		// stop() is called before run(), so the task must release its recorder without ever
		// recording; reflection reads the recorder's state afterwards.
		AudioRecordTask task = new AudioRecordTask("early");
		task.stop();
		task.run();
		Field recorder = AudioRecordTask.class.getDeclaredField("mAudioRecord");
		recorder.setAccessible(true);
		assertEquals(AudioRecord.STATE_UNINITIALIZED, ((AudioRecord) recorder.get(task)).getState());
		// Reading a thumbnail that does not exist gives an empty array, not null or an exception.
		assertEquals(0, ImageCache.getInstance().getBitmapBytes(SystemUtil.getImgThumbnailDir(), "none").length);
	}

	@Test
	public void unreadCountsUpUntilTheChatIsRead() throws Exception {
		app().setUser(user("zhangsan"));
		UserDao.insert(user("lisi"));
		// Each incoming message written with true adds one: two give an unread count of 2.
		ChatUserListDao.replace(user("lisi"), msg("lisi", "zhangsan", "一"), true);
		ChatUserListDao.replace(user("lisi"), msg("lisi", "zhangsan", "二"), true);
		assertEquals("2", unread("lisi"));
		assertEquals(2, ChatUserListDao.getUnreadCount());
		// A message from the user, written with false, sets the conversation's unread count back
		// to 0.
		ChatUserListDao.replace(user("lisi"), msg("zhangsan", "lisi", "三"), false);
		assertEquals("0", unread("lisi"));
	}

	private static MyApplication app() {
		return MyApplication.getInstance();
	}

	/** Logs in on the forum server (the session getUserInfoById rides on) and connects the chat service. */
	private void login(String id) throws Exception {
		// The forum login comes first because getUserInfoById uses its session; the MQTT service
		// is started after setUser and the call waits until the user's own id is subscribed.
		new LogicProxy().requestLogin(id, "123456", 0, "immigrant", "d");
		app().setUser(user(id));
		SystemUtil.startMqttService(app());
		broker.runService();
		TestBroker.await(() -> broker.subscribed(id));
	}

	/** Starts the launcher entry labelled 聊天, as the launcher resolves it: the chat's login screen. */
	private static Activity launchChat() throws Exception {
		// The app exposes two launcher entries; the one labelled 聊天 is built with the same intent
		// the launcher would send.
		PackageManager pm = app().getPackageManager();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
		List<ResolveInfo> entries = pm.queryIntentActivities(main, 0);
		assertEquals(2, entries.size());
		for (ResolveInfo entry : entries) {
			if ("聊天".equals(entry.loadLabel(pm).toString())) {
				Intent open = new Intent(main).setClassName(entry.activityInfo.packageName, entry.activityInfo.name);
				return Robolectric.buildActivity(Class.forName(entry.activityInfo.name).asSubclass(Activity.class), open)
						.setup().get();
			}
		}
		throw new AssertionError("no 聊天 entry");
	}

	/** With a saved user, the chat's entry goes straight on to the contacts and conversations. */
	private static TalkActivity talk() throws Exception {
		// A user must already be set so that the login screen goes straight on to TalkActivity;
		// otherwise the assertion fails.
		Intent next = shadowOf(launchChat()).getNextStartedActivity();
		assertEquals(TalkActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(TalkActivity.class, next).setup().get();
	}

	private static User user(String id) {
		// User id and login id are set to the same value, which the DAOs and chat screens use to
		// identify the user.
		User u = new User();
		u.setUser_id(id);
		u.setLogin_id(id);
		return u;
	}

	private static Msg msg(String from, String to, String content) {
		Msg msg = new Msg();
		msg.setFrom(from);
		msg.setTo(to);
		msg.setContent(content);
		// The post time is the current clock, so messages built in quick succession can share a
		// time unless the caller waits between them.
		msg.setPostTime(System.currentTimeMillis());
		return msg;
	}

	/**
	 * Encodes a text message as the MQTT frame a peer would publish.
	 */
	private static byte[] text(String from, String to, String content) {
		return MQTTMsgFormat.getMQTTMsg(msg(from, to, content));
	}

	private static ActivityController<ChatActivity> chat(String friend) {
		// ChatActivity reads the friend from the serializable "friend" extra; friendOf reads it
		// back the same way.
		Intent intent = new Intent(app(), ChatActivity.class).putExtra("friend", user(friend));
		return Robolectric.buildActivity(ChatActivity.class, intent).setup();
	}

	private static void send(ChatActivity chat, String text) {
		((EditText) chat.findViewById(R.id.et_msg)).setText(text);
		chat.findViewById(R.id.send).performClick();
	}

	/**
	 * The looper is idled so the segment's fragment and list finish loading before the test reads
	 * them.
	 */
	private static void segment(TalkActivity talk, int position) {
		((ViewGroup) talk.findViewById(R.id.segment_button)).getChildAt(position).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * ListView positions count header rows, but the wrapped adapter's indices do not; tests index
	 * rows through this.
	 */
	private static ListAdapter rows(ListView list) {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private static ListAdapter rows(ChatActivity chat) {
		return rows((ListView) chat.findViewById(R.id.chat_lv));
	}

	private static Msg last(ChatActivity chat) {
		// The newest message is the adapter's last row.
		return (Msg) rows(chat).getItem(rows(chat).getCount() - 1);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String friendOf(Intent intent) {
		return ((User) intent.getSerializableExtra("friend")).getUser_id();
	}

	/**
	 * Gives null when the friend has no conversation, and otherwise the count as the string the
	 * list stores.
	 */
	private static String unread(String friend) {
		for (User u : ChatUserListDao.query()) {
			if (u.getUser_id().equals(friend)) {
				return u.getUnreadCount();
			}
		}
		return null;
	}
}
