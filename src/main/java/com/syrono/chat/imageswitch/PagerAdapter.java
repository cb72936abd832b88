/*
 * Declares the contract ViewPager relies on: it brackets page creation and removal between
 * startUpdate and finishUpdate, and matches child views back to page objects through
 * isViewFromObject.
 */
package com.syrono.chat.imageswitch;

import android.os.Parcelable;
import android.view.View;

/**
 * ViewPager的数据适配器（以View为容器的旧接口）。
 */
public abstract class PagerAdapter {

	public abstract int getCount();

	public abstract void startUpdate(View container);

	/** 创建第position页，加入container并返回代表该页的对象 */
	public abstract Object instantiateItem(View container, int position);

	public abstract void destroyItem(View container, int position, Object object);

	public abstract void finishUpdate(View container);

	public abstract boolean isViewFromObject(View view, Object object);

	public abstract Parcelable saveState();

	public abstract void restoreState(Parcelable state, ClassLoader loader);
}
