/*
 * Robolectric tests of club threads opened as forum posts with flag 2. clubThread fetches a club's
 * first thread through LogicProxy, opens it in PostContentActivity and waits for its posts. The
 * test then clicks the club name in a post row to reach joining. Club 20 lets a member join
 * directly after a confirm dialog and then opens the club home, while club 21 asks for a reason
 * and leaves the request pending. Replying is blocked until the user has joined. A stopped backend
 * makes the club detail request fail, which the post screen reports with a toast.
 */
package com.syrono.more;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.syrono.util.LogicProxy;
import com.talmeria.syrono.R;

@RunWith(RobolectricTestRunner.class)
public class ClubTest extends ForumTestBase {

	/** The club's first thread, opened as a club article (flag 2). */
	static PostContentActivity clubThread(int clubId, String cn, String en) throws Exception {
		// The thread's groupID is used as both the groupId and the articleId extra.
		JSONObject row = new LogicProxy().requestArticleListByBoard(clubId, 1, 50, 1).getJSONArray("data")
				.getJSONObject(0);
		String id = row.getString("groupID");
		final PostContentActivity post = start(PostContentActivity.class, new Intent().putExtra("boardId", "" + clubId)
				.putExtra("groupId", id).putExtra("articleId", id).putExtra("boardName", cn).putExtra("boardNameEn", en)
				.putExtra("title", row.getString("title")).putExtra("flag", 2));
		waitFor(() -> count(ThreadTest.posts(post)) > 0);
		return post;
	}

	/**
	 * True only when the latest AlertDialog has this title; before any dialog has been shown it is
	 * null and this returns false.
	 */
	static boolean dialog(String title) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d != null && title.equals(shadowOf(d).getTitle());
	}

	/**
	 * Reply path: tv_posting opens PostingActivity, where the text is typed and posted.
	 */
	static void reply(PostContentActivity post, String text) {
		post.findViewById(R.id.tv_posting).performClick();
		PostingActivity reply = next(post, PostingActivity.class);
		((EditText) reply.findViewById(R.id.et_content)).setText(text);
		reply.findViewById(R.id.btn_post).performClick();
	}

	@Test
	public void memberOnlyReplyThenDirectJoinOpensClubHome() throws Exception {
		login("lisi");
		PostContentActivity post = clubThread(20, "多伦多新移民俱乐部", "TorontoClub");
		assertEquals(2, count(ThreadTest.posts(post)));
		reply(post, "我也去");
		// lisi is not yet a member of club 20, so the reply is refused.
		waitFor(() -> "请先加入俱乐部".equals(ShadowToast.getTextOfLatestToast()));

		// tv_boardname in the view of post row 1 starts the club detail request that leads to
		// joining.
		ThreadTest.posts(post).getAdapter().getView(1, null, null).findViewById(R.id.tv_boardname).performClick();
		waitFor(() -> dialog("提示"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> "加入俱乐部成功，正在跳转...".equals(ShadowToast.getTextOfLatestToast()));
		// The club home is started only after the join reply arrives, so the test waits for the
		// started activity before taking it.
		waitFor(() -> shadowOf(post).peekNextStartedActivity() != null);
		BoardArticleListIndexActivity home = next(post, BoardArticleListIndexActivity.class);
		assertEquals("多伦多新移民俱乐部", ((TextView) home.findViewById(R.id.tv_title_name)).getText());

		// Once lisi has joined, the same reply goes through.
		reply(post, "我也去");
		waitFor(() -> "发表成功！".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void applyToJoinWithReason() throws Exception {
		login("zhangsan");
		PostContentActivity post = clubThread(21, "温哥华俱乐部", "VancouverClub");
		ListView list = ThreadTest.posts(post);
		list.getAdapter().getView(1, null, null).findViewById(R.id.tv_boardname).performClick();
		waitFor(() -> dialog("申请加入俱乐部"));
		AlertDialog apply = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) apply.findViewById(R.id.editText)).setText("我住在温哥华");
		apply.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> "申请加入俱乐部成功，审核中，请稍后再浏览！".equals(ShadowToast.getTextOfLatestToast()));

		// Clicking again after the request has been sent reports that it is still under review
		// instead of offering the form again.
		list.getAdapter().getView(1, null, null).findViewById(R.id.tv_boardname).performClick();
		waitFor(() -> "您已提交申请，请等待审核".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void clubDetailFailureIsShown() throws Exception {
		login("lisi");
		PostContentActivity post = clubThread(20, "多伦多新移民俱乐部", "TorontoClub");
		// Stopping the backend makes the club detail request fail.
		server.backend.stop();
		ThreadTest.posts(post).getAdapter().getView(1, null, null).findViewById(R.id.tv_boardname).performClick();
		waitFor(() -> "系统错误，无法获取俱乐部数据！".equals(ShadowToast.getTextOfLatestToast()));
	}
}
