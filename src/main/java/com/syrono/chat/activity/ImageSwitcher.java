/*
 * Full-screen image viewer that takes image URLs or paths from the launching intent and shows them
 * as pages of zoomable ImageViewTouch views in a ViewPager. It can also save the current picture
 * to storage. One touch listener on the pager feeds the tap and scroll detector and the pinch
 * detector, and passes the event to the pager only when the current image does not overflow both
 * side edges. The flags mOnScale and mOnPagerScoll are shared by the listeners so that pinching,
 * panning and paging do not act on the same stream of events. The adapter's position-to-view map
 * is what getCurrentImageView and page changes read.
 */
package com.syrono.chat.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.webkit.URLUtil;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talmeria.syrono.R;
import com.syrono.chat.cache.ImageCache;
import com.syrono.chat.common.FileUtil;
import com.syrono.chat.common.ImageDownloader;
import com.syrono.chat.common.SystemUtil;
import com.syrono.chat.imageswitch.GestureDetector;
import com.syrono.chat.imageswitch.PagerAdapter;
import com.syrono.chat.imageswitch.ScaleGestureDetector;
import com.syrono.chat.imageswitch.ViewPager;
import com.syrono.manager.MyApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImageSwitcher extends BaseActivity implements View.OnClickListener {
	private static final String TAG = ImageSwitcher.class.getSimpleName();
	private RelativeLayout mRootLayout;
	private ViewPager mViewPager;
	private RelativeLayout mHeader;
	private LinearLayout mBottom;
	private TextView mPageShwo;
	private ImagePagerAdapter mPagerAdapter;
	private List<String> mImageList;
	private int mPosition;
	private GestureDetector mGestureDetector;
	private ScaleGestureDetector mScaleGestureDetector;
	/**
	 * Set true when a pinch begins and cleared 300 ms after it ends, so the touch listener stops
	 * feeding the tap and scroll detector and the pager during a pinch.
	 */
	private boolean mOnScale = false;
	/**
	 * Set true while the pager is being dragged or scrolled; while it is true, neither detector
	 * receives touches.
	 */
	private boolean mOnPagerScoll = false;
	/**
	 * Set in onStop and cleared in onStart; while it is true, dispatchTouchEvent swallows every
	 * touch.
	 */
	private boolean mPaused;
	private boolean mControlsShow = false;
	private static final int SHOW_HIDE_CONTROL_ANIMATION_TIME = 500;
	private static final int PAGER_MARGIN_DP = 40;

	private AlertDialog mMoreDialog;
	private String imgSource = ImageDownloader.IMG_SOURCE_EXCEPT_CHAT_RAW;
	/**
	 * Indexed in parallel with mImageList: keys locate cached thumbnails and names for saved
	 * files, and bigPics holds fallback local paths for chat images.
	 */
	private String[] keys = null;
	private String[] bigPics = null;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		setContentView(R.layout.viewpager);
		mRootLayout = (RelativeLayout) findViewById(R.id.rootLayout);
		mViewPager = (ViewPager) findViewById(R.id.viewPager);
		mHeader = (RelativeLayout) findViewById(R.id.ll_header);
		mBottom = (LinearLayout) findViewById(R.id.ll_bottom);
		mPageShwo = (TextView) findViewById(R.id.tv_page);
		float density = getResources().getDisplayMetrics().density;
		// Converts dp to pixels with rounding: at density 1.5, 40 * 1.5 + 0.5 = 60.5, which
		// truncates to a 60 px gap between pages.
		int margin = (int) ((PAGER_MARGIN_DP * density) + 0.5f);
		mViewPager.setPageMargin(margin);
		mViewPager.setPageMarginDrawable(new ColorDrawable(Color.BLACK));
		mPagerAdapter = new ImagePagerAdapter();
		mViewPager.setAdapter(mPagerAdapter);
		mViewPager.setOnPageChangeListener(mPageChangeListener);
		setupOnTouchListeners(mViewPager);
		mImageList = new ArrayList<String>();
		String[] urls = getIntent().getStringArrayExtra("urls");
		if (urls != null) {
			for (String url : urls) {
				mImageList.add(url);
			}
		}
		mPosition = getIntent().getIntExtra("index", 0);
		imgSource = getIntent().getStringExtra("imgsource") == null ? ImageDownloader.IMG_SOURCE_EXCEPT_CHAT_RAW
				: getIntent().getStringExtra("imgsource");
		keys = getIntent().getStringArrayExtra("keys");
		bigPics = getIntent().getStringArrayExtra("bigpics");
		Log.e("", "oplain.imageswitcher.index=" + mPosition);
		if (!URLUtil.isNetworkUrl(mImageList.get(0))) {
		}
		// Runs after the adapter and list are set, so the pager can jump straight to the requested
		// index without animating.
		mViewPager.setCurrentItem(mPosition, false);
		updateShowInfo();
		showControls();
	}

	private void updateShowInfo() {
		// mPosition is zero-based, so index 2 of 10 images shows "3/10"; with an empty list the
		// label is left unchanged.
		if (mImageList.size() > 0)
			mPageShwo.setText(String.format("%d/%d", mPosition + 1,
					mImageList.size()));
	}

	private void showControls() {
		AlphaAnimation mControlsAnimation = new AlphaAnimation(0f, 1f);
		// Fill-after keeps the final alpha once the animation ends, and the visibility set below
		// keeps the view state in line with the animation.
		mControlsAnimation.setFillAfter(true);
		mControlsAnimation.setDuration(SHOW_HIDE_CONTROL_ANIMATION_TIME);
		mHeader.startAnimation(mControlsAnimation);
		mBottom.startAnimation(mControlsAnimation);
		mControlsShow = true;
		mHeader.setVisibility(View.VISIBLE);
		mBottom.setVisibility(View.VISIBLE);
	}

	private void hideControls() {
		AlphaAnimation mControlsAnimation = new AlphaAnimation(1f, 0f);
		mControlsAnimation.setFillAfter(true);
		mControlsAnimation.setDuration(SHOW_HIDE_CONTROL_ANIMATION_TIME);
		mHeader.startAnimation(mControlsAnimation);
		mBottom.startAnimation(mControlsAnimation);
		mControlsShow = false;
		mHeader.setVisibility(View.INVISIBLE);
		mBottom.setVisibility(View.INVISIBLE);
	}

	private String getPositionFileName(int position) {
		// Returns the last path segment, so "a/b/c.jpg" gives "c.jpg"; String.split drops trailing
		// empty pieces, so "a/b/" gives "b".
		String[] splits = mImageList.get(position).split("/");
		String ret = "";
		if (splits.length > 0)
			ret = splits[splits.length - 1];
		return ret;
	}

	private static final int REQUIRED_BITMAP_SIZE = 400;

	private Bitmap decodeFile(File f) {
		Bitmap b = null;
		try {
			// Decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			// First pass reads only the dimensions; a file that does not exist makes the method
			// return null through the empty catch.
			BitmapFactory.decodeStream(new FileInputStream(f), null, o);
			// Find the correct scale value. It should be the power of 2.
			int width_tmp = o.outWidth, height_tmp = o.outHeight;
			int scale = 1;
			// Halves the size until another halving would take either side below 400. For
			// 1800x1200 one halving gives 900x600 and scale 2, then the 300 height stops it.
			// Decoding then yields about 900x600. If the size read fails, the -1 dimensions stop
			// the loop at scale 1.
			while (true) {
				if (width_tmp / 2 < REQUIRED_BITMAP_SIZE
						|| height_tmp / 2 < REQUIRED_BITMAP_SIZE) {
					break;
				}
				width_tmp /= 2;
				height_tmp /= 2;
				scale *= 2;
			}

			// Decode with inSampleSize
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			b = BitmapFactory.decodeStream(new FileInputStream(f), null, o2);

		} catch (FileNotFoundException e) {
		}
		return b;
	}

	@Override
	public void onStart() {
		super.onStart();
		mPaused = false;
	}

	@Override
	public void onStop() {
		super.onStop();
		mPaused = true;
	}

	private void setupOnTouchListeners(View rootView) {
		// The pinch detector exists only from ECLAIR_MR1 onward, and the same version check guards
		// its use in the touch listener.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1) {
			mScaleGestureDetector = new ScaleGestureDetector(this,
					new MyOnScaleGestureListener());
		}
		mGestureDetector = new GestureDetector(this, new MyGestureListener());
		View.OnTouchListener rootListener = new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// Taps, double taps and pans are ignored while a pinch or a page scroll is under
				// way, so the two gestures do not fight.
				if (!mOnScale && !mOnPagerScoll) {
					mGestureDetector.onTouchEvent(event);
				}
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1
						&& !mOnPagerScoll)
					mScaleGestureDetector.onTouchEvent(event);
				ImageViewTouch imageView = getCurrentImageView();
				if (imageView != null && !mOnScale
						&& imageView.mBitmapDisplayed.getBitmap() != null) {
					// Maps the bitmap's bounds through the view's current matrix to find where the
					// image sits on screen. For example, on a 1080 px view, bounds of -200..1500
					// overflow both sides and the touch only pans; 0..1080 lets the pager page.
					Matrix m = imageView.getImageViewMatrix();
					RectF rect = new RectF(0, 0, imageView.mBitmapDisplayed
							.getBitmap().getWidth(), imageView.mBitmapDisplayed
							.getBitmap().getHeight());
					m.mapRect(rect);
					if (rect.right > imageView.getWidth() + 0.1
							&& rect.left < -0.1) {
						// image overflows both edges: the touch pans the image instead of paging
					} else {
						try {
							// An ArrayIndexOutOfBoundsException thrown inside the pager's touch
							// handling is swallowed, so the touch is simply lost.
							mViewPager.onTouchEvent(event);
						} catch (ArrayIndexOutOfBoundsException e) {

						}
					}
				}
				// Always consumes the event, since the listener has already routed it to the
				// detectors and the pager.
				return true;
			}
		};
		rootView.setOnTouchListener(rootListener);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent m) {
		// While the activity is stopped, touches are consumed without being dispatched to any
		// view.
		if (mPaused)
			return true;
		else
			return super.dispatchTouchEvent(m);
	}

	@Override
	protected void onDestroy() {
		Log.e("", "oplain.imageswitcher.ondestroy");
		// Only the visible page is cleared here; pages the pager drops are released in
		// destroyItem.
		ImageViewTouch imageView = getCurrentImageView();
		if (imageView != null)
			imageView.clear();
		super.onDestroy();
	}

	private class MyGestureListener extends
			GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			if (mOnScale)
				return true;
			if (mPaused)
				return false;
			ImageViewTouch imageView = getCurrentImageView();
			if (imageView != null) {
				// Scroll distances are previous minus current position, so they are negated to
				// move the image with the finger.
				imageView.panBy(-distanceX, -distanceY);
				imageView.center(true, true);
				imageView.center(true, true);
			}

			return true;
		}

		@Override
		public boolean onUp(MotionEvent e) {
			return super.onUp(e);
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			if (mControlsShow)
				hideControls();
			else
				showControls();
			return true;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			if (mPaused)
				return false;
			ImageViewTouch imageView = getCurrentImageView();
			if (imageView != null) {
				// With mBaseZoom below 1, a double tap toggles between scale 1 and 3x at the tap
				// point, splitting at scale 2. Otherwise it toggles between mMinZoom and mMaxZoom
				// around their midpoint: with 1 and 4, a scale of 3 goes back to 1 and 1.2 zooms
				// to 4 at the tap.
				if (imageView.mBaseZoom < 1) {
					if (imageView.getScale() > 2) {
						imageView.zoomTo(1f);
					} else {
						imageView.zoomToPoint(3f, e.getX(), e.getY());
					}
				} else {
					if (imageView.getScale() > (imageView.mMinZoom + imageView.mMaxZoom) / 2) {
						imageView.zoomTo(imageView.mMinZoom);
					} else {
						imageView.zoomToPoint(imageView.mMaxZoom, e.getX(),
								e.getY());
					}
				}
			}
			return true;
		}
	}

	private class MyOnScaleGestureListener extends
			ScaleGestureDetector.SimpleOnScaleGestureListener {
		/**
		 * Last pinch scale and focus point recorded in onScale, used by onScaleEnd to settle the
		 * zoom.
		 */
		float currentScale;
		float currentMiddleX;
		float currentMiddleY;

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
			ImageViewTouch imageView = getCurrentImageView();
			if (imageView != null) {
				Log.d(TAG, "currentScale: " + currentScale + ", maxZoom: "
						+ imageView.mMaxZoom);
				// A pinch that ended past the limits is pulled back with an animation and then
				// fixed at the limit. For example, 6 with max 4 animates with ratio 1.5 down to 1,
				// then sets scale 4 at the pinch midpoint.
				if (currentScale > imageView.mMaxZoom) {
					imageView.zoomToNoCenterWithAni(currentScale / imageView.mMaxZoom,
							1, currentMiddleX,
							currentMiddleY);
					currentScale = imageView.mMaxZoom;
					imageView.zoomToNoCenterValue(currentScale, currentMiddleX,
							currentMiddleY);
				} else if (currentScale < imageView.mMinZoom) {
					imageView.zoomToNoCenterWithAni(currentScale, imageView.mMinZoom,
							currentMiddleX,
							currentMiddleY);
					currentScale = imageView.mMinZoom;
					imageView.zoomToNoCenterValue(currentScale, currentMiddleX,
							currentMiddleY);
				} else
					imageView.zoomToNoCenter(currentScale, currentMiddleX,
							currentMiddleY);
				imageView.center(true, true);
				// The delay keeps the trailing touch events of the pinch from being taken as a pan
				// or a page swipe.
				imageView.postDelayed(new Runnable() {

					@Override
					public void run() {
						mOnScale = false;
					}
				}, 300);
			}
		}

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			mOnScale = true;
			return true;
		}

		@Override
		public boolean onScale(ScaleGestureDetector detector, float mx, float my) {
			ImageViewTouch imageView = getCurrentImageView();
			if (imageView != null) {
				// The new scale is the view's current scale times the detector's factor, which is
				// only applied while the gesture is still in progress.
				float s = imageView.getScale() * detector.getScaleFactor();
				currentScale = s;
				currentMiddleX = mx;
				currentMiddleY = my;
				if (detector.isInProgress())
					imageView.zoomToNoCenter(s, mx, my);
			}
			return true;
		}
	}

	private class ImagePagerAdapter extends PagerAdapter {
		/**
		 * Maps pager position to its live view; entries are added in instantiateItem and removed
		 * in destroyItem, so a lookup returns null for pages the pager has not built.
		 */
		public Map<Integer, ImageViewTouch> views = new HashMap<Integer, ImageViewTouch>();

		@Override
		public void destroyItem(View container, int position, Object object) {
			Log.e("", "oplain.imageswitcher.ImagePagerAdapter.destroyitem");
			ImageViewTouch imageView = (ImageViewTouch) object;
			// Recycles the page's bitmap before the view leaves the pager, releasing its pixel
			// memory as soon as the page scrolls out of range.
			imageView.mBitmapDisplayed.recycle();
			imageView.clear();
			((ViewPager) container).removeView(imageView);
			views.remove(position);
		}

		@Override
		public void finishUpdate(View container) {
			Log.e("", "oplain.imageswitcher.ImagePagerAdapter.finishUpdate");
		}

		@Override
		public int getCount() {
			return mImageList.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			Log.e("", "oplain.imageswitcher.ImagePagerAdapter.instantiateItem");
			ImageViewTouch imageView = new ImageViewTouch(ImageSwitcher.this);
			imageView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			imageView.setBackgroundColor(Color.BLACK);
			imageView.setFocusableInTouchMode(true);
			Log.e("", "oplain.imageswitcher.imgpath=" + mImageList.get(position) + "|" + imgSource);
			// Cache path built from the first element ShortText returns for the URL, plus ".jpeg".
			String path = SystemUtil.getImgDir()
					+ SystemUtil.ShortText(mImageList.get(position))[0]
					+ ".jpeg";
			// For chat images the sources are tried in order: the cached jpeg, then the bigPics
			// path, then, for network URLs, the cached thumbnail stretched to full width as a
			// placeholder while the full image downloads into the view.
			if (ImageDownloader.IMG_SOURCE_CHAT_RAW.equals(imgSource)) {// 聊天大图
				if ((new File(path)).exists()) {
					imageView.setImageBitmapResetBase(
							FileUtil.getBitmapFromFile(path, null), true);
				} else if ((new File(bigPics[position])).exists()) {
					imageView.setImageBitmapResetBase(
							FileUtil.getBitmapFromFile(bigPics[position], null), true);
				} else if (URLUtil.isNetworkUrl(mImageList.get(position))) {
					Bitmap bitmap = ImageCache.getInstance().getBitmap(
							SystemUtil.getImgThumbnailDir(), keys[position]);
					imageView.setImageBitmapResetBase(MyApplication
							.getInstance().getImageDownloader()
							.resizeThumbFullWidth(bitmap), true);
					imageView.setFlag(true);
					MyApplication
							.getInstance()
							.getImageDownloader()
							.download(mImageList.get(position),
									imageView,
									getIntent().getIntExtra(
											"defaultHeadImgID",
											R.drawable.portrait),
									imgSource);
				}

			} else {
				// For other sources, network URLs are downloaded into the view and anything else
				// is decoded as a local file path.
				if (URLUtil.isNetworkUrl(mImageList.get(position))) {
					MyApplication
							.getInstance()
							.getImageDownloader()
							.download(mImageList.get(position),
									imageView,
									getIntent().getIntExtra(
											"defaultHeadImgID",
											R.drawable.portrait),
									imgSource);
				} else {
					imageView.setImageBitmapResetBase(
							FileUtil.getBitmapFromFile(mImageList.get(position), null),
							true);
				}
			}

			((ViewPager) container).addView(imageView);
			views.put(position, imageView);
			return imageView;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Pages are identified by the view object itself, which instantiateItem returns.
			return view == ((ImageViewTouch) object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// No pager state is saved, so restoreState has nothing to restore.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}

	ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int state) {
			// Value 1 is dragging and 2 is settling; only dragging keeps the flag set, and any
			// other state clears it.
			if (state == 1) {
				// dragging
				mOnPagerScoll = true;
			} else if (state == 2) {
				// settling
				mOnPagerScoll = false;
			} else {
				mOnPagerScoll = false;
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// Called on every scroll frame, so the flag stays set until the scroll state changes
			// to settling or idle.
			mOnPagerScoll = true;
		}

		@Override
		public void onPageSelected(int position, int prePosition) {
			Log.e("", "oplain.imageswitcher.onPageSelected");
			ImageViewTouch preImageView = mPagerAdapter.views.get(prePosition);
			if (preImageView != null) {
				Log.e("",
						"oplain.imageswitcher.onPageSelected2="
								+ (preImageView.mBitmapDisplayed.getBitmap() == null));
				// Sets the previous page's own bitmap again with a base reset, returning that page
				// to its default zoom for when the user swipes back.
				preImageView.setImageBitmapResetBase(
						preImageView.mBitmapDisplayed.getBitmap(), true);
			}
			mPosition = position;
			updateShowInfo();
		}
	};

	private ImageViewTouch getCurrentImageView() {
		// Returns null when the current page has not been built or has been destroyed, which
		// callers check before use.
		return mPagerAdapter.views.get(mViewPager.getCurrentItem());
	}

	private Uri getCurrentImageUri() {// 这里只处理图片来自本地的情况
		File file = new File(mImageList.get(mPosition));
		return Uri.fromFile(file);
	}

	/**
	 * Saves the current picture. It reads the bigPics path when the list entry is null and the
	 * cached jpeg otherwise, then writes the bitmap under the saved-images directory, named by the
	 * ShortText of its key. Nothing happens when the bitmap cannot be decoded.
	 */
	public void click(View v) {
		if (!SystemUtil.isExternalStorageWork()) {
			SystemUtil.ToastMessageLong(R.string.check_sdcard);
		} else {
			Bitmap bmp = null;
			if (mImageList.get(mPosition) == null) {
				bmp = FileUtil.getBitmapFromFile(bigPics[mPosition], null);
			} else {
				String bigPath = SystemUtil.getImgDir()
						+ SystemUtil.ShortText(mImageList.get(mPosition))[0]
						+ ".jpeg";
				bmp = FileUtil.getBitmapFromFile(bigPath, null);
			}

			if (bmp != null) {
				String key = SystemUtil.ShortText(keys[mPosition])[0];
				String path = SystemUtil.getSaveImgDir()
						+  key
						+ ".jpeg";
				File file = new File(path);
				// An existing file is never overwritten; a toast says the file already exists.
				if (!file.exists()) {
					FileUtil.writeBitmapToFile(path, bmp);
					Toast.makeText(MyApplication.getInstance(),
							getResources().getString(R.string.save_img) + path,
							Toast.LENGTH_LONG).show();
					// The media-scan broadcast makes the newly written file visible to gallery
					// apps.
					Uri data = Uri.parse("file://" + path);
					sendBroadcast(new Intent(
							Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, data));

				} else {
					Toast.makeText(MyApplication.getInstance(), "文件已经存在",
							Toast.LENGTH_LONG).show();
				}
			}
			 
		}
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	protected void onResume() {
		// Registers this activity as the application's current one before the superclass resumes
		// it.
		MyApplication.getInstance().setCurrentActivity(this);
		super.onResume();
	}

}
