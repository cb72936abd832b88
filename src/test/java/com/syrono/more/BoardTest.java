/*
 * Robolectric tests of the forum boards, using ForumTestBase helpers to start screens, take the
 * screen started next, count and read rows, and log in. They cover section lists with boards and
 * groups, favouriting a board before and after login, a board's article and essence tabs, paging
 * by fifty, the board detail with its moderators, a board with no moderators, and recreating the
 * index while the essence tab is shown. Screens load on worker threads, so each check waits with
 * waitFor until the expected rows or toast appear. The article and essence lists sit in fragments
 * read by their index in the support fragment manager.
 */
package com.syrono.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.syrono.bean.BoardBean;
import com.syrono.util.LogicProxy;
import com.talmeria.syrono.R;

@RunWith(RobolectricTestRunner.class)
public class BoardTest extends ForumTestBase {

	@Test
	public void sectionsGroupsAndBoardFavourite() throws Exception {
		SyroNoTaoLunQuActivity area = start(SyroNoTaoLunQuActivity.class, new Intent());
		area.findViewById(R.id.rela_overseaslife).performClick();
		BoardSectionListNew section = next(area, BoardSectionListNew.class);
		final ListView list = (ListView) section.findViewById(R.id.plv_list);
		// The section shows two rows: a board with its moderator and a group with its board count.
		waitFor(() -> count(list) == 2);
		assertTrue(texts(row(list, 0)).startsWith("租房(Housing)\n版主：lisi\n"));
		assertEquals("城市生活\n1个版面\n", texts(row(list, 1)));
		// Clicking the group row opens another BoardSectionListNew with the group's own boards.
		row(list, 1).performClick();
		BoardSectionListNew group = next(section, BoardSectionListNew.class);
		final ListView children = (ListView) group.findViewById(R.id.plv_list);
		waitFor(() -> count(children) == 1);
		assertTrue(texts(row(children, 0)).startsWith("多伦多(TorontoLife)\n"));

		// While logged out, the favourite button opens LoginActivity.
		row(list, 0).findViewById(R.id.btn_favorite).performClick();
		next(section, com.syrono.register.LoginActivity.class);
		login("lisi");
		row(list, 0).findViewById(R.id.btn_favorite).performClick();
		waitFor(() -> "租房收藏成功！".equals(ShadowToast.getTextOfLatestToast()));
		row(list, 0).performClick();
		next(section, BoardArticleListIndexActivity.class);
		// After opening the board and returning, the section has reloaded, and its item at
		// position 1, which is row 0 here, reports isFav.
		waitFor(() -> ((BoardBean) list.getItemAtPosition(1)).isFav()); // reloaded with the favourite's id
		row(list, 0).findViewById(R.id.btn_favorite).performClick();
		waitFor(() -> "租房取消收藏成功！".equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Builds the extras that BoardArticleListIndexActivity reads for the board it shows.
	 */
	static Intent board(int id, String name, String nameEn) {
		return new Intent().putExtra("boardID", id).putExtra("boardName", name).putExtra("boardNameEn", nameEn);
	}

	/**
	 * Takes the fragment at index page and its lv_list; this relies on the fragments being added
	 * in pager order.
	 */
	static ListView list(FragmentActivity a, int page) {
		return (ListView) a.getSupportFragmentManager().getFragments().get(page).getView().findViewById(R.id.lv_list);
	}

	@Test
	public void boardArticlesStickyFirstAndEssenceTree() throws Exception {
		BoardArticleListIndexActivity index = start(BoardArticleListIndexActivity.class, board(1, "移民综合", "Immigration"));
		assertEquals("移民综合", ((TextView) index.findViewById(R.id.tv_title_name)).getText());
		final ListView articles = list(index, 0);
		waitFor(() -> count(articles) == 2);
		// The sticky post is listed first, marked [置顶].
		assertEquals("[置顶]\n版规：发帖前请先阅读\n", texts(row(articles, 0)));
		assertTrue(texts(row(articles, 1)).startsWith("技术移民打分怎么算\nlisi\n"));
		row(articles, 1).performClick();
		next(index, PostContentActivity.class);

		((RadioButton) index.findViewById(R.id.tab_jinghua)).setChecked(true);
		// Checking the essence radio button moves the pager to page 1.
		assertEquals(1, ((ViewPager) index.findViewById(R.id.pager)).getCurrentItem());
		final ListView essence = list(index, 1);
		waitFor(() -> count(essence) == 2);
		assertEquals("[目录] 政策汇编\n", texts(row(essence, 0)));
		// Clicking a directory entry lists its contents in place, so the same position then holds
		// a file, and a second click opens it in JinghuaContentActivity.
		essence.performItemClick(null, 1, 0);
		waitFor(() -> texts(row(essence, 0)).equals("技术移民要点\n"));
		essence.performItemClick(null, 1, 0);
		JinghuaContentActivity file = next(index, JinghuaContentActivity.class);
		final ListView text = (ListView) file.findViewById(R.id.lv_list);
		waitFor(() -> count(text) == 1);
		// Position -1 reads the list's header, which shows the title and the board name.
		assertEquals("技术移民要点\n\n移民综合\n", texts(row(text, -1)));
		assertEquals("一、语言成绩\n二、工作经验\n", texts(row(text, 0)));
	}

	@Test
	public void articleListPagesOfFiftyUntilAShortPage() throws Exception {
		// Fifty posts fill exactly one page of fifty for board 3.
		login("zhangsan");
		for (int i = 1; i <= 50; i++) {
			new LogicProxy().postArticlesBoardId(3, 0, "出租" + i, "", "单间", "");
		}
		BoardArticleListIndexActivity index = start(BoardArticleListIndexActivity.class, board(3, "租房", "Housing"));
		final ListView articles = list(index, 0);
		waitFor(() -> count(articles) == 50);
		assertTrue(texts(row(articles, 0)).startsWith("出租50\n"));
		((BoardArticleListFragment) index.getSupportFragmentManager().getFragments().get(0)).onScrollEnd();
		// The next page adds no rows; the end is shown instead as a second footer reading 没有更多了.
		waitFor(() -> count(articles) == 50 && articles.getFooterViewsCount() == 2);
		assertEquals("没有更多了\n", texts(articles.getAdapter().getView(articles.getCount() - 1, null, articles)));
	}

	@Test
	public void boardDetailModeratorsAndFavourite() throws Exception {
		login("zhangsan");
		BoardArticleListIndexActivity index = start(BoardArticleListIndexActivity.class, board(5, "多伦多", "TorontoLife"));
		index.findViewById(R.id.iv_detail_tip).performClick();
		final BoardDetail detail = next(index, BoardDetail.class);
		final ViewGroup vice = (ViewGroup) detail.findViewById(R.id.vice_webmaster_layout);
		waitFor(() -> vice.getChildCount() == 1);
		assertEquals("多伦多\n", texts(detail.findViewById(R.id.tv_board_name_ch)));
		assertEquals("zhangsan\n", texts(detail.findViewById(R.id.tv_moderator)));
		assertEquals("lisi\n", texts(vice));
		final TextView intro = (TextView) detail.findViewById(R.id.tv_board_intro);
		// The intro is blanked so that its being filled again proves the detail reloaded after
		// favouriting.
		intro.setText("");
		detail.findViewById(R.id.iv_fav).performClick();
		waitFor(() -> "收藏成功！".equals(ShadowToast.getTextOfLatestToast()) && intro.length() > 0); // reloaded
		detail.findViewById(R.id.iv_fav).performClick();
		waitFor(() -> "取消收藏成功！".equals(ShadowToast.getTextOfLatestToast()));
		// After the reload there is still one vice-moderator view, so reloading does not add
		// duplicates.
		assertEquals(1, vice.getChildCount());
	}

	@Test
	public void boardWithoutModeratorsIsListed() throws Exception {
		BoardSectionListNew section = start(BoardSectionListNew.class,
				new Intent().putExtra("sectionId", 3).putExtra("boardId", 0).putExtra("nextTitle", "留学"));
		final ListView list = (ListView) section.findViewById(R.id.plv_list);
		waitFor(() -> count(list) == 1);
		// Section 3's board has no moderator, and its row shows 无.
		assertTrue(texts(row(list, 0)).startsWith("留学(Study)\n版主：无\n"));
	}

	@Test
	public void recreatedOnEssenceThenBackToArticles() {
		ActivityController<BoardArticleListIndexActivity> screen = Robolectric
				.buildActivity(BoardArticleListIndexActivity.class, board(1, "移民综合", "Immigration")).setup();
		((RadioButton) screen.get().findViewById(R.id.tab_jinghua)).setChecked(true);
		// After recreate, with the essence tab checked, checking the board tab must still move the
		// pager back to page 0.
		screen.recreate();
		((RadioButton) screen.get().findViewById(R.id.tab_board)).setChecked(true);
		assertEquals(0, ((ViewPager) screen.get().findViewById(R.id.pager)).getCurrentItem());
	}
}
