/*
 * Checks that the forum screens recover when the backend stops answering. After a failure the
 * loading dialog closes, the screen stays open where the user can retry, and each failed request
 * shows its own failure toast. Each test logs in and loads what it needs while the server still
 * runs, then calls server.backend.stop() and drives the screens. waitFor runs the main looper
 * until the expected dialog state or toast appears, because the requests complete on worker
 * threads.
 */
package com.syrono.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.talmeria.syrono.R;

@RunWith(RobolectricTestRunner.class)
public class ErrorPathTest extends ForumTestBase {

	@Test
	public void serverDownClosesTheLoadingDialogs() throws Exception {
		// Login must come before the stop, because login() itself sends requestLogin to the
		// backend and would fail against a stopped server.
		login("zhangsan");
		server.backend.stop();
		start(BoardSectionListNew.class,
				new Intent().putExtra("sectionId", 1).putExtra("boardId", 0).putExtra("nextTitle", "移民留学"));
		// The latest dialog is the board list's loading dialog. The wait passes only once the
		// failed load has dismissed it, so a dialog left open by a failure path would make the
		// test hang until Ui.waitFor gives up.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());

		final PostingActivity posting = start(PostingActivity.class, new Intent().putExtra("boardId", "1")
				.putExtra("articleId", "0").putExtra("flag", 2).putExtra("contentFlag", 1));
		((EditText) posting.findViewById(R.id.et_title)).setText("标题");
		((EditText) posting.findViewById(R.id.et_content)).setText("内容");
		posting.findViewById(R.id.btn_post).performClick();
		// The post fails, and the screen must dismiss its sending dialog and stay open with the
		// network-failure toast instead of finishing.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertFalse(posting.isFinishing());
		assertEquals("发表失败，请检查网络", ShadowToast.getTextOfLatestToast());

		// Adding a picture sends the second attempt through the attachment upload, which fails
		// with a different toast than a plain post. After it, no dialog may remain showing.
		ThreadTest.pickPicture(posting);
		posting.findViewById(R.id.btn_post).performClick();
		waitFor(() -> "附件发送失败，请重新发送！".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void serverDownWhileCommentingFavouringOrDeleting() throws Exception {
		login("lisi");
		// The thread is loaded before the server stops so that its two rows exist and can later be
		// used for the failing delete.
		PostContentActivity post = start(PostContentActivity.class, ThreadTest.thread());
		final ListView list = ThreadTest.posts(post);
		waitFor(() -> count(list) == 2);
		server.backend.stop();

		NewsReplyActivity reply = start(NewsReplyActivity.class,
				new Intent().putExtra("boardId", "10").putExtra("groupId", "1").putExtra("title", "新闻"));
		reply.findViewById(R.id.iv_say).performClick();
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((EditText) pop.findViewById(R.id.et_content)).setText("好消息");
		pop.findViewById(R.id.iv_confirm).performClick();
		waitFor(() -> "评论失败！".equals(ShadowToast.getTextOfLatestToast()));

		BoardDetail detail = start(BoardDetail.class, new Intent().putExtra("boardId", "1")
				.putExtra("boardName", "移民综合").putExtra("boardNameEn", "Immigration"));
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		detail.findViewById(R.id.iv_fav).performClick();
		waitFor(() -> "收藏失败，请重新登录".equals(ShadowToast.getTextOfLatestToast()));

		// This reuses the list from the post screen opened at the start. Its first row's delete
		// button asks for confirmation, and the positive button sends the delete that fails.
		row(list, 0).findViewById(R.id.btn_delete).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> "删除失败！".equals(ShadowToast.getTextOfLatestToast()));
	}
}
