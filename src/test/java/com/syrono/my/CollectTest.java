/*
 * Tests the favourites screen, CollectActivity. Items favoured through LogicProxy must appear in
 * its per-type fragments, ten per page. Further pages load on reaching the end of the list, and a
 * pull refresh or leaving and returning to the screen goes back to the first page. After a failed
 * page, the next scroll loads that same page again. The helpers look up a fragment by class in the
 * support fragment manager and count rows without header and footer views.
 */
package com.syrono.my;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import com.syrono.fragment.NewsFragment;
import com.syrono.fragment.QianZhengFragment;
import com.syrono.fragment.ZhuanLanFragment;
import com.syrono.util.StaticString;
import com.syrono.view.PullListView;
import com.syrono.util.LogicProxy;
import com.talmeria.syrono.R;

@RunWith(RobolectricTestRunner.class)
public class CollectTest extends MyTestBase {

	/**
	 * The first fragment of the class is returned. If the pager has not created one, an
	 * AssertionError names the missing class.
	 */
	private static <T> T fragment(CollectActivity c, Class<T> cls) {
		for (Fragment f : c.getSupportFragmentManager().getFragments()) {
			if (cls.isInstance(f)) {
				return cls.cast(f);
			}
		}
		throw new AssertionError(cls + " not shown");
	}

	private static ListView list(CollectActivity c, Class<? extends Fragment> cls) {
		return (ListView) fragment(c, cls).getView().findViewById(R.id.lv_collect);
	}

	private static int count(ListView l) {
		return l.getAdapter() == null ? 0 : l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
	}

	@Test
	public void favouritesListWhatWasFavouritedElsewhereAPageAtATime() throws Exception {
		login("zhangsan", "123456");
		LogicProxy lc = new LogicProxy(); // as NewsContentActivity favourites a news or visa item
		for (int i = 1; i <= 11; i++) {
			// Eleven items of type "13" fill the news list: the first page shows 10, newest first
			// ("新闻11"), and scrolling to the end brings the 11th.
			lc.favorite("13", "1", "" + i, "新闻" + i, "新闻" + i);
		}
		// The type "14" item must show up in the visa fragment, not in the news list.
		lc.favorite("14", "2", "2", "签证办理时间缩短", "签证办理时间缩短");
		CollectActivity c = start(CollectActivity.class, new Intent());
		ListView news = list(c, NewsFragment.class);
		await(() -> count(news) == 10);
		TextView first = news.getAdapter().getView(news.getHeaderViewsCount(), null, news).findViewById(R.id.tv_title_collect);
		assertEquals("新闻11", first.getText().toString());
		fragment(c, NewsFragment.class).onScrollEnd();
		await(() -> count(news) == 11);

		click(c, R.id.tab_qianzheng);
		// The visa tab selects pager page 2.
		assertEquals(2, ((ViewPager) c.findViewById(R.id.collect_pager)).getCurrentItem());
		ListView visa = list(c, QianZhengFragment.class);
		await(() -> count(visa) == 1);
	}

	@Test
	public void refreshReturnAndAFailedPageStartPagingWhereTheyShould() throws Exception {
		login("zhangsan", "123456");
		LogicProxy lc = new LogicProxy();
		// Each of the three types gets 25 items, so every fragment has two full pages of 10 plus a
		// partial third.
		for (int i = 1; i <= 25; i++) {
			for (String type : new String[] { "12", "13", "14" }) {
				lc.favorite(type, "1", "" + i, "收藏" + i, "收藏" + i);
			}
		}
		ActivityController<CollectActivity> cc = Robolectric.buildActivity(CollectActivity.class, new Intent()).setup();
		CollectActivity c = cc.get();
		// The same sequence runs on each fragment in turn. Each fragment is its own scroll-end and
		// refresh listener.
		for (Class<? extends Fragment> cls : Arrays.asList(ZhuanLanFragment.class, NewsFragment.class, QianZhengFragment.class)) {
			ListView l = list(c, cls);
			PullListView.OnScrollEndListener f = (PullListView.OnScrollEndListener) fragment(c, cls);
			await(() -> count(l) == 10);
			f.onScrollEnd();
			await(() -> count(l) == 20);
			((PullListView.OnRefreshListener) f).onRefresh();
			await(() -> count(l) == 10);
			f.onScrollEnd();
			await(() -> count(l) == 20);
			cc.pause().resume(); // the user leaves the screen and comes back
			// Coming back to the screen also resets the list to its first page.
			await(() -> count(l) == 10);
			// offline() switches StaticString.BBS_HOST away and returns the previous host, so the
			// next page request fails.
			String host = offline();
			f.onScrollEnd();
			await(() -> l.getFooterViewsCount() == 0); // the failure takes the loading footer away
			StaticString.BBS_HOST = host;
			f.onScrollEnd();
			// With the host restored, the next scroll loads page two, bringing 20 rows. The failed
			// request must not have counted as a loaded page.
			await(() -> count(l) == 20);
		}
	}
}
