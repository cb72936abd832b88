/*
 * Seeds 45 entries into the recently-viewed table and checks what RecentlyActivity does with them.
 * It must list them newest first, in pages, open the tapped thread, and clear both the table and
 * the list. Every count subtracts the header and footer views, because the adapter includes them.
 */
package com.syrono.my;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.syrono.bean.RecentlyBean;
import com.syrono.model.dao.DBManagerRecently;
import com.syrono.more.PostContentActivity;
import com.talmeria.syrono.R;

@RunWith(RobolectricTestRunner.class)
public class RecentlyTest extends MyTestBase {

	@Test
	public void threadsViewedEarlierPageAndClear() throws Exception {
		DBManagerRecently db = DBManagerRecently.getInstance(RuntimeEnvironment.getApplication());
		for (int i = 1; i <= 45; i++) { // as PostContentActivity records a thread
			// Entry i gets i as both its id fields and its title suffix, so entry 45 is the newest
			// and carries article id "45".
			db.insert(new RecentlyBean("1", "" + i, "" + i, "true", "帖子" + i, "2024-01-01", "移民综合", "1", "移民综合"));
		}
		RecentlyActivity recently = start(RecentlyActivity.class, new Intent());
		ListView list = recently.findViewById(R.id.listview);
		RecentlyBean first = (RecentlyBean) list.getAdapter().getItem(list.getHeaderViewsCount());
		assertEquals("帖子45", first.title);
		// The first page holds 20 entries; two scroll-end calls bring the total to all 45, so the
		// pages are 20, 20, then the last 5.
		assertEquals(20, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		recently.onScrollEnd();
		recently.onScrollEnd();
		assertEquals(45, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());

		// The first position after the headers is the newest entry, so the started intent must
		// carry article id "45".
		shadowOf(list).performItemClick(list.getHeaderViewsCount());
		Intent thread = shadowOf(recently).getNextStartedActivity();
		assertEquals(PostContentActivity.class.getName(), thread.getComponent().getClassName());
		assertEquals("45", thread.getStringExtra("articleId"));

		click(recently, R.id.recently_cancel);
		assertEquals(0, db.getCount());
		assertEquals(0, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
	}
}
