/*
 * Builds Universal Image Loader display options for list images, caching both in memory and on
 * disk.
 */
package com.syrono.chat.common;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * 列表头像的UIL显示选项（内存和磁盘缓存）。
 */
public class ImageLoaderUtil {

	public static DisplayImageOptions getListOptions() {
		return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
	}

	/** 加载中、地址为空和失败时都显示drawableRes */
	public static DisplayImageOptions getListOptions(int drawableRes) {
		// ChatListAdapter passes the gender placeholder here, so that avatar also stands in while
		// loading, for an empty URL and on failure.
		return new DisplayImageOptions.Builder().showImageOnLoading(drawableRes)
				.showImageForEmptyUri(drawableRes).showImageOnFail(drawableRes)
				.cacheInMemory(true).cacheOnDisk(true).build();
	}
}
