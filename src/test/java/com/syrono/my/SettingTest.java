/*
 * Checks SettingActivity's stored preferences and the screens it leads to. Font size, title
 * display and push settings are written both to the "login" shared preferences and to
 * StaticString. A second SettingActivity must read its switch states back from the preferences,
 * not from the statics. The other tests cover clearing the cache and the recommended-apps list
 * with its download links. They also cover feedback, which first sends a logged-out user to
 * LoginActivity and then posts to board 1 on the backend.
 */
package com.syrono.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.CompoundButton;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.syrono.chat.common.SystemUtil;
import com.syrono.more.AboutUsPostingActivity;
import com.syrono.register.LoginActivity;
import com.syrono.util.LogicProxy;
import com.syrono.util.StaticString;
import com.talmeria.syrono.R;

@RunWith(RobolectricTestRunner.class)
public class SettingTest extends MyTestBase {

	/**
	 * The font buttons react to touch events rather than clicks, so tap sends a down and then an
	 * up at (5, 5), stamped with the current uptime.
	 */
	private static void tap(SettingActivity s, int id) {
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			long t = SystemClock.uptimeMillis();
			s.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(t, t, action, 5, 5, 0));
		}
	}

	@Test
	public void fontTitlePushAndCacheSettingsAreKept() throws Exception {
		// An empty file in the thumbnail directory gives the clear-cache step something to delete.
		File cache = new File(SystemUtil.getImgThumbnailDirExceptChat(), "a.jpg");
		cache.getParentFile().mkdirs();
		new FileOutputStream(cache).close();
		SettingActivity s = start(SettingActivity.class, new Intent());
		SharedPreferences sp = s.getSharedPreferences("login", 0);
		assertEquals("1.0", text(s, R.id.zmit_setting_app_versionName));
		tap(s, R.id.setting_button3);
		// The third font button must store size 19; the delta of 0 requires an exact float match.
		assertEquals(19f, sp.getFloat("textSize", 0), 0);
		click(s, R.id.slipBtn);
		click(s, R.id.slipBtn_send_msg);
		assertTrue(sp.getBoolean("isShow", false) && StaticString.showTextTitle);
		// Tapping the push switch must turn push off both in the preferences and in the static.
		assertFalse(sp.getBoolean("isSendMessage", true) || StaticString.isSendMessage);

		// Clearing the static first proves that the next screen takes the switch state from the
		// preferences.
		StaticString.showTextTitle = false;
		SettingActivity again = start(SettingActivity.class, new Intent());
		assertTrue(((CompoundButton) again.findViewById(R.id.slipBtn)).isChecked());
		assertFalse(((CompoundButton) again.findViewById(R.id.slipBtn_send_msg)).isChecked());
		click(again, R.id.slipBtn);
		assertFalse(sp.getBoolean("isShow", true) || StaticString.showTextTitle);

		click(again, R.id.setting_clear_catch);
		ok();
		assertFalse(cache.exists());
		// Once the file is gone the size label must read 0K.
		assertEquals("0K", text(again, R.id.setting_clear_size));
	}

	@Test
	public void recommendedAppsAndFeedback() throws Exception {
		// Only the second seeded app is given an explicit Android download URL; the first keeps
		// its seeded link, which must end in /apps/app1.apk.
		server.backend.seed.getJSONArray("apps").getJSONObject(1).put("url_android_cn", "https://example.com/app2.apk");
		SettingActivity s = start(SettingActivity.class, new Intent());
		click(s, R.id.setting_recommend_app);
		ZmitSettingRecommendApp apps = next(s, ZmitSettingRecommendApp.class);
		ListView list = apps.findViewById(R.id.setting_recommend_app_listview);
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount());
		// Rows are built through the adapter directly, so their buttons can be clicked without
		// laying out the list.
		android.view.View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		assertEquals("移民助手", ((android.widget.TextView) row.findViewById(R.id.app_name)).getText().toString());
		row.findViewById(R.id.app_download).performClick();
		Intent open = shadowOf(apps).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertTrue(open.getDataString().endsWith("/apps/app1.apk"));
		list.getAdapter().getView(list.getHeaderViewsCount() + 1, null, list).findViewById(R.id.app_download).performClick();
		assertEquals("https://example.com/app2.apk", shadowOf(apps).getNextStartedActivity().getDataString());

		click(s, R.id.zmit_setting_feedback);
		// Feedback while logged out must open the login screen instead of the posting screen.
		next(s, LoginActivity.class);
		login("zhangsan", "123456");
		click(s, R.id.zmit_setting_feedback);
		AboutUsPostingActivity feedback = next(s, AboutUsPostingActivity.class);
		type(feedback, R.id.titleEditText, "建议增加夜间模式");
		type(feedback, R.id.textEditText, "晚上看帖太亮");
		click(feedback, R.id.mit_id_title_change_right);
		await(feedback::isFinishing);
		// The posted title must appear in board 1's article list, read straight from the backend
		// through LogicProxy.
		assertTrue(new LogicProxy().requestArticleListByBoard(1, 0, 50, 0).toString().contains("建议增加夜间模式"));
	}

	@Test
	public void recommendedAppsSayWhenTheServerIsDown() throws Exception {
		// With the backend stopped the list request fails, and the screen must show the failure
		// toast and close its loading dialog.
		server.backend.stop();
		start(ZmitSettingRecommendApp.class, new Intent());
		await(() -> "获取数据失败".equals(toast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
