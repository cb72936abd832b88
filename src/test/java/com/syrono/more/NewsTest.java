/*
 * Exercises the news screens reached from the More tab. It covers opening news, visa and
 * discussion from their rows, and reading a news item's body. It also covers favouring and
 * commenting on an item, reloading comments after later pages were loaded, and rebinding
 * NewsContentAdapter with new data. Loads happen on worker threads, so each check first waits with
 * waitFor until the list holds the expected number of rows. Login is done only before the steps
 * that need a session.
 */
package com.syrono.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import com.syrono.adapter.NewsContentAdapter;
import com.syrono.bean.NewsBean;
import com.syrono.util.LogicProxy;
import com.talmeria.syrono.R;

@RunWith(RobolectricTestRunner.class)
public class NewsTest extends ForumTestBase {

	@Test
	public void moreTabRowsOpenNewsVisaAndDiscussion() {
		TabMoreActivity more = start(TabMoreActivity.class, new Intent());
		more.findViewById(R.id.yiminnews).performClick();
		// next() checks the started class and consumes its intent, so each of the three clicks is
		// checked on its own.
		next(more, SyroNoNewsActivity.class);
		more.findViewById(R.id.yiminvisa).performClick();
		next(more, SyroNoVisaActivity.class);
		more.findViewById(R.id.yimintaolun).performClick();
		next(more, SyroNoTaoLunQuActivity.class);
	}

	@Test
	public void newsItemShowsBodyFavouriteAndComments() throws Exception {
		final SyroNoNewsActivity news = start(SyroNoNewsActivity.class, new Intent());
		final ListView list = (ListView) news.findViewById(R.id.news_lv);
		waitFor(() -> count(list) == 1);
		// performItemClick with a null view, position 0 and id 0 runs the item listener as if the
		// first row were tapped.
		list.performItemClick(null, 0, 0);
		final NewsContentActivity content = next(news, NewsContentActivity.class);
		final ListView body = (ListView) content.findViewById(R.id.lv_list);
		waitFor(() -> count(body) == 1);
		String shown = texts(row(body, 0));
		// texts() joins each TextView's text with "\n". The row begins with the title line and the
		// category line, and ends with a "1" line followed by the body's two paragraphs.
		assertTrue(shown, shown.startsWith("移民新政发布\n移民新闻\n"));
		assertTrue(shown, shown.endsWith("1\n今年的移民配额有所增加。\n详情请见官网。\n"));
		// The body holder of this item must end up with exactly three child views.
		assertEquals(3, ((ViewGroup) row(body, 0).findViewById(R.id.ll_news_content)).getChildCount());

		// The item was read without a session; logging in here is what lets the favourite and
		// comment requests succeed.
		login("lisi");
		content.findViewById(R.id.iv_fav).performClick();
		waitFor(() -> "收藏成功！".equals(ShadowToast.getTextOfLatestToast()));

		content.findViewById(R.id.tv_reply).performClick();
		// Peeking leaves the request in place, so its intent can be handed back to content with
		// the reply's result. next() below then consumes it.
		ShadowActivity.IntentForResult asked = shadowOf(content).peekNextStartedActivityForResult();
		NewsReplyActivity reply = next(content, NewsReplyActivity.class);
		reply.findViewById(R.id.iv_say).performClick();
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((EditText) pop.findViewById(R.id.et_content)).setText("好消息");
		pop.findViewById(R.id.iv_confirm).performClick();
		waitFor(() -> "评论成功！".equals(ShadowToast.getTextOfLatestToast()));
		final ListView comments = (ListView) reply.findViewById(R.id.lv_list);
		waitFor(() -> count(comments) == 1);
		assertTrue(texts(row(comments, 0)).startsWith("lisi\n"));
		assertTrue(texts(row(comments, 0)).endsWith("好消息\n\n"));
		reply.findViewById(R.id.iv_back).performClick();
		// Delivering the reply screen's result intent with code 1 makes the news screen update its
		// comment counter to "评论(1)".
		shadowOf(content).receiveResult(asked.intent, 1,
				shadowOf(reply).getResultIntent());
		assertEquals("评论(1)", ((android.widget.TextView) content.findViewById(R.id.tv_reply)).getText());
	}

	@Test
	public void commentAfterLaterPagesReloadsTheFirstPage() throws Exception {
		final SyroNoNewsActivity news = start(SyroNoNewsActivity.class, new Intent());
		final ListView items = (ListView) news.findViewById(R.id.news_lv);
		waitFor(() -> count(items) == 1);
		items.performItemClick(null, 0, 0);
		// The intent is taken without starting its screen, so its boardId and groupId extras can
		// be used to post comments directly and then open the reply screen itself.
		Intent open = shadowOf(news).getNextStartedActivity();
		login("lisi");
		// Twenty-one comments make the first page hold 20 rows, and scrolling to the end loads the
		// 21st.
		for (int i = 1; i <= 21; i++) {
			new LogicProxy().postArticlesBoardId(Integer.parseInt(open.getStringExtra("boardId")),
					Integer.parseInt(open.getStringExtra("groupId")), "Re: 新政", "", "第" + i + "条", "");
		}
		NewsReplyActivity reply = start(NewsReplyActivity.class, open.setClass(news, NewsReplyActivity.class));
		final ListView comments = (ListView) reply.findViewById(R.id.lv_list);
		waitFor(() -> count(comments) == 20);
		reply.onScrollEnd();
		waitFor(() -> count(comments) == 21);
		reply.findViewById(R.id.iv_say).performClick();
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((EditText) pop.findViewById(R.id.et_content)).setText("好消息");
		pop.findViewById(R.id.iv_confirm).performClick();
		waitFor(() -> "评论成功！".equals(ShadowToast.getTextOfLatestToast()));
		// After a new comment the list reloads from page one: it drops back to 20 rows and the
		// first row again contains "第1条".
		waitFor(() -> count(comments) == 20 && texts(row(comments, 0)).contains("第1条"));
	}

	@Test
	public void newsBodySetAgainLoadsItsPictures() throws Exception {
		// Both beans need a title, time and content for the adapter to bind them. The second
		// content's second line is a URL to a file the backend does not have.
		NewsBean text = new NewsBean(), picture = new NewsBean();
		text.setTitle("旧文");
		text.setTime("0");
		text.setContent("正文");
		picture.setTitle("新文");
		picture.setTime("0");
		picture.setContent("正文\n" + server.backend.url("/files/none.png"));
		final NewsContentAdapter adapter = new NewsContentAdapter(start(SyroNoNewsActivity.class, new Intent()),
				Collections.singletonList(text));
		// Binding the text-only bean first means the later getView is a rebind after setDatas, not
		// a first bind.
		adapter.getView(0, null, null);
		// getView is called with a null convertView on every poll, so each check sees a freshly
		// built row for the new bean.
		adapter.setDatas(Collections.singletonList(picture));
		// the picture cannot be had, so its loading box gives way to the failure image
		waitFor(() -> ((ViewGroup) adapter.getView(0, null, null).findViewById(R.id.ll_news_content))
				.getChildAt(1) instanceof ImageView);
	}
}
