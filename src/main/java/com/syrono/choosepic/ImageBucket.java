/*
 * Plain data holder with public fields and no behaviour; imageList holds each image by its path.
 */
package com.syrono.choosepic;

import java.util.List;

/**
 * 相册：名称、图片数及其中的图片
 */
public class ImageBucket {
	public boolean isSelect;
	public String bucketName;
	public int count;
	public List<ImageItem> imageList;

	public static class ImageItem {
		public String imagePath;
	}
}
