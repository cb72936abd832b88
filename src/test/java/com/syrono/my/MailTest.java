/*
 * Tests the mail screens. ZmitMyEmail shows the per-box counts, and the tests send mail, read it,
 * reply to it and delete it. They also check pages of ten in EmailList, delete by long press, and
 * the list reloading after a new login when the session was lost. Further cases are a pull refresh
 * on an empty inbox, removal of the list's broadcast receiver when the screen closes, many
 * folders, and a failed load. The user is switched by calling login again, so mail sent as lisi is
 * then read as zhangsan. The box counts come from action "0901" as an array in the order new,
 * receive, send, deleted, then folders.
 */
package com.syrono.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import com.syrono.backend.Backend;
import com.syrono.laywer.ZmitSendEmail;
import com.syrono.register.LoginActivity;
import com.syrono.util.LogicProxy;
import com.syrono.util.StaticString;
import com.talmeria.syrono.R;

@RunWith(RobolectricTestRunner.class)
public class MailTest extends MyTestBase {

	/**
	 * These helpers mirror the base ones but work on the zmit_list list inside an EmailList.
	 */
	private static int count(EmailList list) {
		ListView l = list.findViewById(R.id.zmit_list);
		return l.getAdapter() == null ? 0 : l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
	}

	private static View row(EmailList list, int position) {
		ListView l = list.findViewById(R.id.zmit_list);
		return l.getAdapter().getView(position + l.getHeaderViewsCount(), null, l);
	}

	private static String title(EmailList list, int position) {
		return ((android.widget.TextView) row(list, position).findViewById(R.id.mit_id_email_title)).getText().toString();
	}

	/**
	 * This counts receivers for the "cn.abel.action.broadcast" action whose class is nested in
	 * EmailList. The difference before and after destroy shows whether the screen unregistered its
	 * own.
	 */
	private static int listReceivers() {
		int n = 0;
		for (android.content.BroadcastReceiver r : shadowOf(RuntimeEnvironment.getApplication())
				.getReceiversForIntent(new Intent("cn.abel.action.broadcast"))) {
			n += r.getClass().getEnclosingClass() == EmailList.class ? 1 : 0;
		}
		return n;
	}

	/**
	 * Clicks a box row, follows the started EmailList and waits until it has at least one row.
	 */
	private static EmailList open(ZmitMyEmail box, int row) throws Exception {
		click(box, row);
		EmailList list = next(box, EmailList.class);
		await(() -> count(list) > 0);
		return list;
	}

	@Test
	public void mailGoesToTheInboxAndSentFolderIsReadRepliedAndDeleted() throws Exception {
		login("lisi", "123456");
		ZmitMyEmail box = start(ZmitMyEmail.class, new Intent());
		// Waiting for the count field to read "1" also ensures the counts have loaded before any
		// click.
		await(() -> text(box, R.id.mit_id_email_recive4_right).equals("1"));
		click(box, R.id.mit_id_title_right);
		ZmitSendEmail send = next(box, ZmitSendEmail.class);
		type(send, R.id.zmit_id_friendsID, "zhangsan");
		type(send, R.id.zmit_id_titleET, "你好");
		type(send, R.id.zmit_id_email_text, "周末见");
		click(send, R.id.mit_id_title_change_right);
		// On success the send screen finishes itself, then shows its toast.
		await(send::isFinishing);
		assertEquals("发送成功", toast());
		// The sent box's first row is the message just sent.
		EmailList sent = open(start(ZmitMyEmail.class, new Intent()), R.id.mit_my_email_post);
		assertEquals("你好", title(sent, 0));

		login("zhangsan", "123456");
		ZmitMyEmail inbox = start(ZmitMyEmail.class, new Intent());
		await(() -> text(inbox, R.id.mit_id_email_recive1_right).equals("1"));
		click(inbox, R.id.mit_my_email_recive);
		// A controller is kept so the list can be restarted after the delete and checked for being
		// empty.
		ActivityController<EmailList> c = Robolectric.buildActivity(EmailList.class,
				shadowOf(inbox).getNextStartedActivity()).setup();
		EmailList list = c.get();
		await(() -> count(list) == 1);
		row(list, 0).performClick();
		// Running the main looper lets the click's posted work start the mail screen before it is
		// read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Email mail = next(list, Email.class);
		await(() -> text(mail, R.id.mit_id_email_text).equals("周末见"));
		assertEquals("lisi", text(mail, R.id.mit_id_email_sender));
		click(mail, R.id.mit_id_email_info_return);
		// Reply prefills the sender as recipient and the title with "Re: " in front.
		ZmitSendEmail reply = next(mail, ZmitSendEmail.class);
		assertEquals("lisi", text(reply, R.id.zmit_id_friendsID));
		assertEquals("Re: 你好", text(reply, R.id.zmit_id_titleET));
		// The first ok confirms the delete. The wait holds until StaticString.emailIsDelete is
		// set, and the second ok dismisses the result dialog, which finishes the mail screen.
		click(mail, R.id.mit_id_email_info_delete);
		ok();
		await(() -> StaticString.emailIsDelete);
		ok();
		assertEquals(true, mail.isFinishing());
		// After a full restart the inbox list must show no rows.
		c.pause().stop().restart().start().resume();
		assertEquals(0, count(list));
		// Index 1 is the receive box, now 0 after the delete, and index 3 is the deleted box, now
		// 1.
		JSONArray counts = new JSONArray(new LogicProxy().requestJiayeComm("0901", 0, 10, 1).getString("data"));
		assertEquals("0", counts.getJSONObject(1).getString("mailnum"));
		assertEquals("1", counts.getJSONObject(3).getString("mailnum"));

		click(inbox, R.id.mit_my_email_box);
		EmailBox folders = next(inbox, EmailBox.class);
		ListView folderList = folders.findViewById(R.id.listView);
		await(() -> folderList.getAdapter() != null);
		// The first folder opens an EmailList that holds a single welcome message.
		shadowOf(folderList).performItemClick(0);
		EmailList custom = next(folders, EmailList.class);
		await(() -> count(custom) == 1);
		assertEquals("欢迎来到本站", title(custom, 0));
	}

	@Test
	public void mailPagesShowOnePageEachAndALongPressDeletes() throws Exception {
		login("lisi", "123456");
		// Eleven mails make two pages: page one shows 10 newest first ("第11封") as "1/2", and page
		// two shows the single "第1封" as "2/2".
		for (int i = 1; i <= 11; i++) {
			new LogicProxy().sendEmail("zhangsan", "第" + i + "封", "内容");
		}
		login("zhangsan", "123456");
		EmailList list = start(EmailList.class, new Intent().putExtra("title", "收件箱").putExtra("type", "receive"));
		await(() -> count(list) == 10);
		assertEquals("1/2", text(list, R.id.tShowPage));
		assertEquals("第11封", title(list, 0));
		// The previous button is disabled on the first page, and the next button on the last.
		assertFalse(list.findViewById(R.id.tPrePage).isEnabled());
		click(list, R.id.tNextPage);
		await(() -> text(list, R.id.tShowPage).equals("2/2"));
		assertEquals(1, count(list));
		assertEquals("第1封", title(list, 0));
		assertFalse(list.findViewById(R.id.tNextPage).isEnabled());

		// A long press asks for confirmation. After ok the last page is empty, and the receive
		// count drops from 11 to 10.
		row(list, 0).performLongClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		ok();
		await(() -> count(list) == 0);
		JSONArray counts = new JSONArray(new LogicProxy().requestJiayeComm("0901", 0, 10, 1).getString("data"));
		assertEquals("10", counts.getJSONObject(1).getString("mailnum"));

		server.backend.sessions.clear(); // the session ends; a pull asks to log in again, then reloads
		list.onRefresh();
		// The pull must start LoginActivity. Once that screen has logged in and finished, the list
		// reloads its first 10 rows.
		await(() -> shadowOf(list).peekNextStartedActivity() != null);
		LoginActivity again = next(list, LoginActivity.class);
		type(again, R.id.username, "zhangsan");
		type(again, R.id.password, "123456");
		click(again, R.id.clickLogin);
		await(again::isFinishing);
		await(() -> count(list) == 10);
	}

	@Test
	public void anEmptyInboxShowsLaterMailOnAPullAndForgetsItsReceiverWhenClosed() throws Exception {
		login("zhangsan", "123456");
		ActivityController<EmailList> c = Robolectric.buildActivity(EmailList.class,
				new Intent().putExtra("title", "收件箱").putExtra("type", "receive")).setup();
		EmailList list = c.get();
		// An empty inbox shows the "暂无数据" toast instead of rows.
		await(() -> "暂无数据".equals(toast()));
		login("lisi", "123456");
		new LogicProxy().sendEmail("zhangsan", "你好", "周末见");
		login("zhangsan", "123456");
		list.onRefresh();
		await(() -> count(list) == 1);
		assertEquals("你好", title(list, 0));
		// Destroying the screen must remove exactly one receiver of this list's kind.
		int receivers = listReceivers();
		c.pause().stop().destroy();
		assertEquals(receivers - 1, listReceivers());
	}

	@Test
	public void manyFoldersAreCountedAndAFailedLoadSaysSo() throws Exception {
		JSONArray boxes = new JSONArray();
		for (int i = 0; i < 12; i++) { // new, receive, send, deleted and eight folders
			boxes.put(Backend.json("mailnum", "" + i));
		}
		// The replaced "0901" answer gives 12 boxes with mailnum 0 to 11. The screen must show 8
		// for the folders beyond the four fixed boxes and 1 for the receive box.
		server.backend.replace("0901", r -> Backend.ok("data", boxes));
		ZmitMyEmail box = start(ZmitMyEmail.class, new Intent());
		await(() -> text(box, R.id.mit_id_email_recive4_right).equals("8"));
		assertEquals("1", text(box, R.id.mit_id_email_recive1_right));

		// With the server stopped, a new mailbox screen shows the network-failure alert, and ok on
		// it finishes the screen.
		server.backend.stop();
		ZmitMyEmail down = start(ZmitMyEmail.class, new Intent());
		await(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d.isShowing() && "网络连接失败，请检查网络".equals(String.valueOf(shadowOf(d).getMessage()));
		});
		ok();
		assertTrue(down.isFinishing());
	}
}
