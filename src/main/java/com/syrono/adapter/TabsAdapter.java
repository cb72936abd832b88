/*
 * Ties a TabHost to a ViewPager. Each added tab records a Fragment class and its argument Bundle,
 * and the pager builds the fragment at that index when it needs it. Selecting a tab moves the
 * pager to the same index. The constructor registers the adapter as both tab listener and pager
 * adapter, so it has to exist before any addTab call.
 */
package com.syrono.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TabHost;

import java.util.ArrayList;
import java.util.List;

/**
 * 将TabHost的标签与ViewPager中的Fragment一一对应，切换标签即切换页面
 */
public class TabsAdapter extends FragmentPagerAdapter implements TabHost.OnTabChangeListener {
	private final Context context;
	private final TabHost tabHost;
	private final ViewPager viewPager;
	/**
	 * classes and args stay aligned with the tabs by index: entry n of each belongs to the nth tab
	 * added.
	 */
	private final List<Class<?>> classes = new ArrayList<Class<?>>();
	private final List<Bundle> args = new ArrayList<Bundle>();

	public TabsAdapter(FragmentActivity activity, TabHost tabHost, ViewPager pager) {
		super(activity.getSupportFragmentManager());
		this.context = activity;
		this.tabHost = tabHost;
		this.viewPager = pager;
		tabHost.setOnTabChangedListener(this);
		pager.setAdapter(this);
	}

	public void addTab(TabHost.TabSpec tabSpec, Class<?> clss, Bundle arg) {
		// 页面内容在ViewPager中，标签本身只放一个空视图
		tabSpec.setContent(new TabHost.TabContentFactory() {
			@Override
			public View createTabContent(String tag) {
				return new View(context);
			}
		});
		// The lists grow before tabHost.addTab, so a tab-change callback raised while the tab is
		// being added already finds the page counted.
		classes.add(clss);
		args.add(arg);
		tabHost.addTab(tabSpec);
		// Tells the pager that the page count has grown.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return classes.size();
	}

	@Override
	public Fragment getItem(int position) {
		// FragmentPagerAdapter calls this only when no fragment for the position exists in the
		// FragmentManager yet; Fragment.instantiate builds it by class name with the stored
		// Bundle, which may be null.
		return Fragment.instantiate(context, classes.get(position).getName(), args.get(position));
	}

	@Override
	public void onTabChanged(String tabId) {
		// Works because tab index equals page index, which addTab keeps; swiping the pager does
		// not update the selected tab here.
		viewPager.setCurrentItem(tabHost.getCurrentTab());
	}
}
