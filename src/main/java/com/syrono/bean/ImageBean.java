/*
 * Pairs a picture's file path with a Bitmap. Both are null until set, and the class neither loads,
 * scales nor recycles the bitmap.
 */
package com.syrono.bean;

import android.graphics.Bitmap;

/**
 * A picture picked for a post: its path and its thumbnail.
 */
public class ImageBean {

	private String picPath;
	private Bitmap imgBitmap;

	public String getPicPath() {
		return picPath;
	}

	public void setPicPath(String picPath) {
		this.picPath = picPath;
	}

	public Bitmap getImgBitmap() {
		return imgBitmap;
	}

	public void setImgBitmap(Bitmap imgBitmap) {
		this.imgBitmap = imgBitmap;
	}
}
