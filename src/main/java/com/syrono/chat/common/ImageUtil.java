/*
 * Loads images from files through FileUtil and rescales bitmaps with a Matrix, always returning a
 * new bitmap rather than changing the input. Sizes can be given either as target pixels or as
 * scale factors. Video thumbnails are sized against a 320x480 baseline screen.
 */
package com.syrono.chat.common;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.syrono.manager.MyApplication;

public class ImageUtil {
	
	public static Bitmap getImg(String path) {
		Bitmap bm = FileUtil.getBitmapFromFile(path,null);
		
		return bm;
	}
	
	public static Bitmap getImgThumbnail(String path,int width, int height) {
		Bitmap bm = FileUtil.getBitmapFromFile(path,null);
		int w_old= bm.getWidth();
		int h_old = bm.getHeight();
		// The width and height are scaled separately, so the aspect ratio is not kept. A 400x200
		// image sized to 100x100 is scaled by 0.25 across and 0.5 down.
		float scaleWidth = ((float) width )/ w_old; // 按固定大小缩放 sWidth
															// 写多大就多大
		float scaleHeight = ((float) height) / h_old;
		// 写 sHeight 就显示多高
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		// Passing true turns on filtering, which smooths the resampled pixels.
		Bitmap newbm = Bitmap.createBitmap(bm, 0, 0, w_old, h_old, matrix,
				true);
		return newbm;
	}
	
	/**
	 * 图片缩放到指定大小
	 * 
	 * @param bitmap
	 *            原图
	 * @param width
	 *            目标宽度
	 * @param height
	 *            目标高度
	 * @return 新的bitmap
	 */
	public static Bitmap getImgThumbnail(Bitmap bitmap, int width, int height) {
		if (bitmap == null) {
			return null;
		}
		int w_old = bitmap.getWidth();
		int h_old = bitmap.getHeight();
		float scaleWidth = ((float) width) / w_old;
		float scaleHeight = ((float) height) / h_old;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);

		Bitmap newbm = Bitmap.createBitmap(bitmap, 0, 0, w_old, h_old, matrix,
				true);
		return newbm;
	}
	
	/**
	 * Takes scale factors rather than a target size: 0.5 and 0.5 halve both sides.
	 */
	public static Bitmap getImgThumbnail(Bitmap bitmap, float scal_width, float scal_height) {
		int w_old = bitmap.getWidth();
		int h_old = bitmap.getHeight();
		Matrix matrix = new Matrix();
		matrix.postScale(scal_width, scal_height);

		Bitmap newbm = Bitmap.createBitmap(bitmap, 0, 0, w_old, h_old, matrix,
				true);
		return newbm;
	}
	
	public static Bitmap getSmallChatBitmap(String path){
		int[] scals = FileUtil.getScalValue(path);
		// The first two values that FileUtil.getScalValue returns for the file are passed to the
		// decoding overload.
		Bitmap bitmap =FileUtil.getBitmapFromFile(path,scals[0], scals[1]);
		return bitmap;
	}
	
	public static Bitmap getVideoThumbnail(String videoPath) {
		Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, 
				MediaStore.Images.Thumbnails.FULL_SCREEN_KIND); 
		// Scales a base size of 80x90 by the screen's ratio to 320x480. A 720x1280 screen gives
		// factors of 2.25 and about 2.667, so the thumbnail is 180x240. If no frame can be
		// extracted, the null bitmap is returned as null by the Bitmap overload.
		float width_Proportion = (float) (MyApplication.getInstance().getScreenWidth() / 320.0);
		float height_Proportion = (float) (MyApplication.getInstance().getScreenHeight() / 480.0);
		bitmap = getImgThumbnail(bitmap, (int) (80 * width_Proportion), (int) (90 * height_Proportion));
		return bitmap;
	}
}
