package com.syrono.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.talmeria.syrono.R;

@RunWith(RobolectricTestRunner.class)
public class ErrorPathTest extends ForumTestBase {

	@Test
	public void serverDownClosesTheLoadingDialogs() throws Exception {
		login("zhangsan");
		server.backend.stop();
		start(BoardSectionListNew.class,
				new Intent().putExtra("sectionId", 1).putExtra("boardId", 0).putExtra("nextTitle", "移民留学"));
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());

		final PostingActivity posting = start(PostingActivity.class, new Intent().putExtra("boardId", "1")
				.putExtra("articleId", "0").putExtra("flag", 2).putExtra("contentFlag", 1));
		((EditText) posting.findViewById(R.id.et_title)).setText("标题");
		((EditText) posting.findViewById(R.id.et_content)).setText("内容");
		posting.findViewById(R.id.btn_post).performClick();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertFalse(posting.isFinishing());
		assertEquals("发表失败，请检查网络", ShadowToast.getTextOfLatestToast());

		ThreadTest.pickPicture(posting);
		posting.findViewById(R.id.btn_post).performClick();
		waitFor(() -> "附件发送失败，请重新发送！".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
