/*
 * Tests the DBManagerRecently table through RecentlyActivity: 25 rows are written, the first page
 * shows 20, a scroll end adds the rest, one row is deleted, and the clear button empties both the
 * table and the list. A second test checks that DBManagerTabLawyer keeps the board name and
 * picture name of a stored article. Both managers come from getInstance and keep their rows across
 * tests, so each test first calls delect() to start empty.
 */
package com.syrono.model;

import static org.junit.Assert.assertEquals;

import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.syrono.bean.ArticleBean;
import com.syrono.bean.RecentlyBean;
import com.syrono.model.dao.DBManagerRecently;
import com.syrono.model.dao.DBManagerTabLawyer;
import com.syrono.my.RecentlyActivity;
import com.syrono.view.PullListView;
import com.talmeria.syrono.R;

/** 最近浏览: rows recorded as PostContentActivity records them, shown, paged, deleted and cleared. */
@RunWith(RobolectricTestRunner.class)
public class DBManagerRecentlyTest {

	@Test
	public void recordsPagesDeletesAndClears() {
		DBManagerRecently db = DBManagerRecently.getInstance(RuntimeEnvironment.getApplication());
		db.delect();
		for (int i = 1; i <= 25; i++) {
			db.insert(new RecentlyBean("3", "" + i, "0", "true", "帖子" + i, "10:00", "法律", "1", "法律"));
		}
		RecentlyActivity screen = Robolectric.buildActivity(RecentlyActivity.class).setup().get();
		PullListView list = (PullListView) screen.findViewById(R.id.listview);
		// Only 20 of the 25 rows show at first. Position 1 holds the newest row, 帖子25, because
		// position 0 is a header.
		assertEquals(20, rows(list));
		assertEquals("帖子25", ((RecentlyBean) list.getAdapter().getItem(1)).title);

		screen.onScrollEnd(); // the list reached its end: the next page
		assertEquals(25, rows(list));
		// After the second page all 25 rows show, and the oldest, 帖子1, sits at adapter position
		// 25.
		assertEquals("帖子1", ((RecentlyBean) list.getAdapter().getItem(25)).title);

		db.delectItem(3, 0, 25); // PostContentActivity drops the old row of an article it shows again
		assertEquals(24, db.getCount());
		screen.onRefresh();
		// The refresh re-reads the table, and 帖子24 now leads, so the row for id 25 was the one
		// deleted.
		assertEquals("帖子24", ((RecentlyBean) list.getAdapter().getItem(1)).title);

		screen.findViewById(R.id.recently_cancel).performClick(); // 清空
		assertEquals(0, db.getCount());
		assertEquals(0, rows(list));
	}

	@Test
	public void lawyerTabArticleKeepsItsBoardName() {
		DBManagerTabLawyer db = DBManagerTabLawyer.getInstance(RuntimeEnvironment.getApplication());
		db.delect();
		ArticleBean bean = new ArticleBean();
		bean.setBoardName("签证");
		bean.setBigpicName("big.png");
		db.insert(bean);
		assertEquals("签证", db.query().get(0).getBoardName());
		assertEquals("big.png", db.query().get(0).getBigpicName());
	}

	/**
	 * The PullListView's adapter also counts header and footer views, so they are subtracted to
	 * get the data rows alone.
	 */
	private static int rows(PullListView list) {
		ListAdapter adapter = list.getAdapter();
		return adapter.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}
}
