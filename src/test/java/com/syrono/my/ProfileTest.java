/*
 * Drives ZmitUserInfo, the profile screen, as a logged-in user. On another user's profile the
 * title's right button opens a popup. Its friend and blacklist items flip their labels after each
 * confirmed action, and its mail item opens ZmitSendEmail. On one's own profile the same button
 * opens ZmitUserInfoChange instead. The last test checks that a failed load, for an unknown user
 * or on a network failure, closes its progress dialog and reports the failure exactly once.
 */
package com.syrono.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.syrono.laywer.ZmitSendEmail;
import com.syrono.register.ZmitUserInfo;
import com.syrono.register.ZmitUserInfoChange;
import com.talmeria.syrono.R;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends MyTestBase {

	private static Intent profile(String user) {
		return new Intent().putExtra("userName", user).putExtra("userIconUrl", "").putExtra("num_userid", "x");
	}

	/** Opens the manage popup and taps one of its items; returns the item's text. */
	private static String popup(ZmitUserInfo info, int item) {
		click(info, R.id.mit_id_title_right);
		// The popup is found through the application shadow because it is not part of the
		// activity's view tree.
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(menu.isShowing());
		// The label is read before the click so callers can check which state the item was showing
		// before the action.
		Button b = menu.getContentView().findViewById(item);
		String text = b.getText().toString();
		b.performClick();
		return text;
	}

	private static void dialogSays(String message) throws Exception {
		// Waits until the latest alert dialog is showing exactly this message, then confirms it,
		// so the next popup step starts with no dialog open.
		await(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d.isShowing() && message.equals(shadowOf(d).getMessage().toString());
		});
		ok();
	}

	@Test
	public void anotherUsersProfileManagesFriendsBlackListAndMail() throws Exception {
		login("zhangsan", "123456");
		ZmitUserInfo info = start(ZmitUserInfo.class, profile("lisi"));
		await(() -> text(info, R.id.mit_id_userinfo_luntan_nickname).equals("李四"));
		assertEquals("用户", text(info, R.id.mit_id_userinfo_shenfen));
		assertEquals("30", text(info, R.id.mit_id_userinfo_moneynum));

		// The friend and blacklist items are each used twice; the label read before each tap
		// proves the previous confirmed action flipped the state.
		assertEquals("加为好友", popup(info, R.id.mit_id_delete_friend));
		dialogSays("添加好友成功");
		assertEquals("加入黑名单", popup(info, R.id.mit_id_send_blackname));
		dialogSays("拉入黑名单成功");
		assertEquals("删除好友", popup(info, R.id.mit_id_delete_friend));
		dialogSays("删除好友成功");
		assertEquals("移出黑名单", popup(info, R.id.mit_id_send_blackname));
		dialogSays("移除黑名单成功");
		assertEquals(View.GONE, info.findViewById(R.id.mit_id_info_above).getVisibility());

		popup(info, R.id.mit_id_send_email);
		ZmitSendEmail mail = next(info, ZmitSendEmail.class);
		assertEquals("lisi", text(mail, R.id.zmit_id_friendsID));
	}

	@Test
	public void ownProfileEditsNickname() throws Exception {
		login("zhangsan", "123456");
		ZmitUserInfo info = start(ZmitUserInfo.class, profile("zhangsan"));
		await(() -> text(info, R.id.mit_id_userinfo_luntan_nickname).equals("张三"));
		click(info, R.id.mit_id_title_right);
		ZmitUserInfoChange change = next(info, ZmitUserInfoChange.class);
		assertEquals("张三", text(change, R.id.zmit_id_change_nickname));
		type(change, R.id.zmit_id_change_nickname, "小张");
		click(change, R.id.mit_id_title_change_right);
		await(change::isFinishing);
		assertEquals("修改成功", toast());
		ZmitUserInfo again = start(ZmitUserInfo.class, profile("zhangsan"));
		await(() -> text(again, R.id.mit_id_userinfo_luntan_nickname).equals("小张"));
	}

	private static boolean loading() {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof ProgressDialog && d.isShowing()) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void aFailedProfileLoadEndsItsLoadingAndSaysSoOnce() throws Exception {
		login("zhangsan", "123456");
		start(ZmitUserInfo.class, profile("nobody"));
		// Both conditions must hold together, so a progress dialog left showing behind the alert
		// would keep this wait from ending.
		await(() -> !loading() && ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("该用户不存在", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		offline();
		// Resetting the toast count here makes the count below cover only the networked profile
		// load.
		ShadowToast.reset();
		start(ZmitUserInfo.class, profile("lisi"));
		await(() -> !loading() && ShadowToast.shownToastCount() > 0);
		// The pause and the looper idle give any late second report time to reach the toast queue,
		// so a duplicate would make the count 2.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ShadowToast.shownToastCount());
	}
}
