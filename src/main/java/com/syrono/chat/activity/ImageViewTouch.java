/*
 * Every change ends in setImageMatrix(getImageViewMatrix()), which copies the fit matrix and then
 * post-concatenates the gesture matrix. The fit part is rebuilt on each new bitmap and each
 * layout, while the gesture part is reset only when setImageBitmapResetBase is asked to. zoomTo
 * and zoomToPoint center afterwards so that no gap shows at the edges.
 */
package com.syrono.chat.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.widget.ImageView;

/**
 * 可缩放、拖动的大图。底图按视图大小缩小居中（mBaseZoom），手势的缩放与平移叠加在其上，
 * getScale()为叠加的倍数，范围mMinZoom到mMaxZoom。
 */
public class ImageViewTouch extends ImageView {
	/** 当前显示的位图 */
	public RotateBitmap mBitmapDisplayed = new RotateBitmap();
	/**
	 * Starts at 1; setBaseMatrix replaces it with the fit factor, which is never above 1.
	 */
	public float mBaseZoom = 1f;
	/**
	 * mMinZoom and mMaxZoom are public limits for callers; nothing in this class clamps a zoom to
	 * them.
	 */
	public float mMinZoom = 1f;
	public float mMaxZoom = 3f;
	private Matrix mBaseMatrix = new Matrix();
	private Matrix mSuppMatrix = new Matrix();
	private Matrix mDisplayMatrix = new Matrix();
	/**
	 * Scratch buffer that getScale reuses instead of allocating on every call.
	 */
	private float[] mValues = new float[9];
	/** 显示的是缩略图，下载的大图到来时重置缩放 */
	private boolean mFlag;

	/**
	 * Holds the bitmap being displayed; recycle frees its pixels and nulls the reference, after
	 * which getBitmap returns null.
	 */
	public static class RotateBitmap {
		private Bitmap mBitmap;

		public Bitmap getBitmap() {
			return mBitmap;
		}

		public void recycle() {
			if (mBitmap != null) {
				mBitmap.recycle();
				mBitmap = null;
			}
		}
	}

	public ImageViewTouch(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
	}

	/**
	 * Read by the next setImageBitmap call only, which then clears it.
	 */
	public void setFlag(boolean flag) {
		mFlag = flag;
	}

	/** 下载完成时由ImageDownloader调用 */
	@Override
	public void setImageBitmap(Bitmap bm) {
		// The flag decides whether this bitmap resets the gesture zoom; it is cleared afterwards
		// so later bitmaps keep the current zoom and pan.
		setImageBitmapResetBase(bm, mFlag);
		mFlag = false;
	}

	public void setImageBitmapResetBase(Bitmap bitmap, boolean resetSupp) {
		super.setImageBitmap(bitmap);
		// Stored before setBaseMatrix, because setBaseMatrix reads the bitmap from here.
		mBitmapDisplayed.mBitmap = bitmap;
		if (resetSupp) {
			mSuppMatrix.reset();
		}
		setBaseMatrix();
	}

	private void setBaseMatrix() {
		Bitmap bm = mBitmapDisplayed.getBitmap();
		// Before the first layout the width is 0 and no fit can be computed; onLayout calls this
		// again once the view has a size.
		if (bm == null || getWidth() == 0) {
			return;
		}
		// Example: a 2000×1000 bitmap in a 1000×800 view gives min(1, min(0.5, 0.8)) = 0.5, draws
		// 1000×500 and shifts by (0, 150); a 400×300 bitmap stays at 1 and is centered by (300,
		// 250).
		mBaseZoom = Math.min(1f, Math.min((float) getWidth() / bm.getWidth(),
				(float) getHeight() / bm.getHeight()));
		mBaseMatrix.setScale(mBaseZoom, mBaseZoom);
		mBaseMatrix.postTranslate((getWidth() - bm.getWidth() * mBaseZoom) / 2,
				(getHeight() - bm.getHeight() * mBaseZoom) / 2);
		setImageMatrix(getImageViewMatrix());
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Refits on every layout pass, so a size change recenters the base while the gesture
		// matrix is kept.
		setBaseMatrix();
	}

	public Matrix getImageViewMatrix() {
		// The base applies first and the gestures after it, so gesture scale and translation work
		// in view pixels.
		mDisplayMatrix.set(mBaseMatrix);
		mDisplayMatrix.postConcat(mSuppMatrix);
		return mDisplayMatrix;
	}

	public void clear() {
		// Drops the bitmap from both the view and the RotateBitmap without recycling it.
		super.setImageBitmap(null);
		mBitmapDisplayed.mBitmap = null;
	}

	public float getScale() {
		// Reads only the gesture part's X scale, so 1 means no user zoom whatever mBaseZoom is;
		// this class only ever scales and translates that matrix.
		mSuppMatrix.getValues(mValues);
		return mValues[Matrix.MSCALE_X];
	}

	public void panBy(float dx, float dy) {
		mSuppMatrix.postTranslate(dx, dy);
		setImageMatrix(getImageViewMatrix());
	}

	/** 图片小于视图时居中，大于视图时不留空边 */
	public void center(boolean horizontal, boolean vertical) {
		Bitmap bm = mBitmapDisplayed.getBitmap();
		if (bm == null) {
			return;
		}
		// Maps the bitmap's bounds through the full matrix to get its rectangle on screen.
		RectF rect = new RectF(0, 0, bm.getWidth(), bm.getHeight());
		getImageViewMatrix().mapRect(rect);
		float dx = 0, dy = 0;
		// Example with view width 1000: a rect 600 wide at left 100 gets dx = 200 − 100 = 100 to
		// center it; a rect 1500 wide at left 50 gets −50; one from −600 to 900 gets 100, so its
		// right edge meets the view.
		if (horizontal) {
			dx = rect.width() < getWidth() ? (getWidth() - rect.width()) / 2 - rect.left
					: rect.left > 0 ? -rect.left : rect.right < getWidth() ? getWidth() - rect.right : 0;
		}
		if (vertical) {
			dy = rect.height() < getHeight() ? (getHeight() - rect.height()) / 2 - rect.top
					: rect.top > 0 ? -rect.top : rect.bottom < getHeight() ? getHeight() - rect.bottom : 0;
		}
		panBy(dx, dy);
	}

	public void zoomTo(float scale) {
		// Zooms about the view's center point.
		zoomToPoint(scale, getWidth() / 2f, getHeight() / 2f);
	}

	public void zoomToPoint(float scale, float x, float y) {
		zoomToNoCenter(scale, x, y);
		center(true, true);
	}

	public void zoomToNoCenter(float scale, float x, float y) {
		// Turns an absolute gesture scale into a relative step; going from scale 2 to 3 posts a
		// factor of 1.5 about (x, y).
		float delta = scale / getScale();
		mSuppMatrix.postScale(delta, delta, x, y);
		setImageMatrix(getImageViewMatrix());
	}

	/** 缩放超出范围后回弹：不做动画，由随后的zoomToNoCenterValue直接到位 */
	public void zoomToNoCenterWithAni(float fromScale, float toScale, float x, float y) {
	}

	/**
	 * Same as zoomToNoCenter; it does not center, so edges can show gaps until something later
	 * calls center.
	 */
	public void zoomToNoCenterValue(float scale, float x, float y) {
		zoomToNoCenter(scale, x, y);
	}
}
