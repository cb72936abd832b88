/*
 * Lets an activity pick a picture from the album or the camera, optionally crop it, record a
 * video, shrink and straighten the result, and hand it to a subclass. showChooseImgDialog opens a
 * bottom dialog and picks a fresh mImageName. The chosen option starts an external activity under
 * a request code, and onActivityResult routes on that code: it scales the image through
 * compressAndRotate, writes a JPEG derived from mImageName, then calls one of the empty callback
 * overloads that subclasses override. mImageName, isCrop, cropUri and mOriginalPath carry state
 * from the launch to the result, so the dialog must run before any image result arrives. The class
 * also offers a shared progress spinner and a static click-rate guard.
 */
package com.syrono.chat.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.talmeria.syrono.R;
import com.syrono.chat.cache.ImageCache;
import com.syrono.chat.common.ImageUtil;
import com.syrono.chat.common.SystemUtil;
import com.syrono.chat.entity.Media;
import com.syrono.util.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class BaseActivity extends Activity{
	static public int BIG_WIDTH = 640;	// 照片压缩后的最大宽度
	/**
	 * Height bound paired with BIG_WIDTH; every image result in onActivityResult is scaled to fit
	 * within this box.
	 */
	static public int BIG_HEIGHT = 640;	
	/**
	 * Directory prefixes are joined to file names by plain string concatenation (imgPathB +
	 * mImageName + ".jpeg"). Those paths match the File(imgPathB, name) the camera writes to only
	 * if each prefix ends with a path separator.
	 */
	public String imgPathB = SystemUtil.getCameraDir();
	public String imgPathS = SystemUtil.getCameraThumbnailsDir();
	public String videoThumbnailPath = SystemUtil.getVideoThumbDir();
	public String videoPath = SystemUtil.getVideoDir();
	// 请求返回
	private static final int REQUEST_CODE_ALBUM = 0;		// 打开相册
	private static final int REQUEST_CODE_CAMERA = 1;		// 打开照相机
	public static final int REQUEST_CODE_VIDEO = 2;			// 录制视频
	public final int REQUEST_CODE_QR = 3;					// 二维码
	private static final int REQUEST_CODE_CROP = 4;			// 裁剪
	private static final int REQUEST_CODE_ALBUM_CROP = 5;			// 打开相册裁剪
	private static final int REQUEST_CODE_CAMERA_CROP = 6;		// 打开照相机裁剪
	/**
	 * File the camera writes into; the camera crop branch later hands this same URI to the
	 * cropper.
	 */
	private Uri cropUri;
	public AlertDialog dialog;
	public Window window;
	private Boolean isCrop = false;
	protected Boolean onClicking = false;
	private String mImageName = "";
	private int SMALL_WIDTH = 150;
	private int SMALL_HEIGHT = 200;
	private Context mContext = null;
	private String mOriginalPath = "";			// 对于裁剪的原始图片路径
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
	}
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**弹出选择图片对话框
	 * 裁剪
	 */
	public void showChooseImgDialogCrop(){
		// Set before the dialog opens so the album and camera listeners choose the crop request
		// codes.
		isCrop = true;
		showChooseImgDialog();
	}
	/**弹出选择图片对话框 */
	public void showChooseImgDialog(){
		initPopuWindow(R.layout.pic_popupwindow);
		// One name per dialog; every file this flow writes or reads (name.jpeg, name_0.jpeg and
		// the cropped copy) derives from it.
		mImageName = SystemUtil.createFileNameUnique();
		//取消
		LinearLayout pic_cancel = (LinearLayout) window.findViewById(R.id.pic_cancel);
		pic_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		//拍照
		LinearLayout pic_photograph = (LinearLayout) window.findViewById(R.id.pic_photograph);
		pic_photograph.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Launch first, then dismiss: mImageName is already fixed, so the result can be
				// matched to its files.
				startIntentCamera();
				dialog.dismiss();
			}
		});
		//相册
		LinearLayout pic_photoalbum = (LinearLayout) window.findViewById(R.id.pic_photoalbum);
		pic_photoalbum.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startIntentAlbum();
				dialog.dismiss();
			}
		});
	}
	 //打开相册
	private void startIntentAlbum() {
		// ACTION_PICK on the external images collection returns a content URI, which
		// onActivityResult resolves to a file path.
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		if(isCrop){
			cropUri = Uri.fromFile(new File(imgPathB, mImageName + ".jpeg"));
			startActivityForResult(intent, REQUEST_CODE_ALBUM_CROP);
		}else{
			startActivityForResult(intent, REQUEST_CODE_ALBUM);
		}
	}
	// 打开照相机
	private void startIntentCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		if(isCrop){
			cropUri = Uri.fromFile(new File(imgPathB, mImageName + ".jpeg"));
			// With EXTRA_OUTPUT the camera writes the full image to this file instead of returning
			// it in the result intent, so the result branches read it back from imgPathB +
			// mImageName + ".jpeg".
			intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
			startActivityForResult(intent, REQUEST_CODE_CAMERA_CROP);
		}else{
			cropUri = Uri.fromFile(new File(imgPathB, mImageName + ".jpeg"));
			intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
			startActivityForResult(intent, REQUEST_CODE_CAMERA);
		}
	}
	
	private void startIntentCrop(Uri uri, int outputX, int outputY, int requestCode) {
		// Asks a system crop activity for a square (aspect 1:1) image of outputX by outputY.
		// return-data is false, so the cropped JPEG lands only in imgPathS under mImageName, and
		// the REQUEST_CODE_CROP result passes back just that name.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
				imgPathS, mImageName + ".jpeg")));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		intent.putExtra("scale", true);
		startActivityForResult(intent, requestCode);
	}
	
	@Override
	protected void onActivityResult(int  requestCode , int  resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Results other than RESULT_OK, such as a cancelled picker, are ignored, so no callback
		// fires.
		if (resultCode == Activity.RESULT_OK) {
			Log.e("", "oplain.base.onActivityResult.ok");
			// The recorder must return videoName and videoLength extras; videoLength defaults to
			// 0. The thumbnail is taken from videoPath + name + ".mp4" and cached under
			// videoThumbnailPath. The callback runs whenever videoName is present, even if no
			// thumbnail could be made.
			if (requestCode == REQUEST_CODE_VIDEO) {		// 视频
				String videoName = intent.getStringExtra("videoName");
				int videoLength = intent.getIntExtra("videoLength", 0);
				if(videoName != null){
					Bitmap bitmap = ImageUtil.getVideoThumbnail(videoPath + videoName + ".mp4");
					if(bitmap != null){
						ImageCache.getInstance().cacheBitmap(videoThumbnailPath, videoName, bitmap);
					}
					callback(videoName, videoLength + "", Media.MEDIA_TYPE_VIDEO);
				}
			}else if (requestCode == REQUEST_CODE_ALBUM) {	// 相册
				// Resolves the picked content URI to a file path through the DATA column. If that
				// yields null or an empty string, it falls back to the URI's own path.
				Uri uri = intent.getData();
				Log.e("", "oplain.base.uri=" + (uri == null));
				String path = "";
				if (uri != null) {
					String[] proj = {MediaStore.Images.Media.DATA};
					Cursor cursor = this.managedQuery(uri, proj, null, null, null);
					Log.e("", "oplain.base.cursor=" + (cursor == null));
					if(cursor != null){
						int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);  
				        cursor.moveToFirst();  
				        path = cursor.getString(column_index);  
					}
			        if (path == null||path.equals(""))  
			        {  
			            path = uri.getPath();  
			        } 
			        
			        // The scaled copy is written to imgPathB/name.jpeg, and the callback receives
			        // that path even when scaling returned null and nothing was written.
			        Bitmap bmp = compressAndRotate(path, BIG_WIDTH, BIG_HEIGHT);
			        if(bmp != null){
				        FileUtil.writeBitmapToFile(imgPathB + mImageName + ".jpeg" , bmp);
			        }
					callback(imgPathB + mImageName + ".jpeg");
				}
			}else if (requestCode == REQUEST_CODE_CAMERA) {	// 照相
				// Reads the full-size file the camera wrote and saves the scaled version
				// separately as name_0.jpeg, leaving the original in place.
				Bitmap bmp = compressAndRotate(imgPathB + mImageName + ".jpeg", BIG_WIDTH, BIG_HEIGHT);
				if(bmp != null){
					FileUtil.writeBitmapToFile(imgPathB + mImageName + "_0.jpeg" , bmp);
				}
				callback(imgPathB + mImageName + "_0.jpeg");
			}else if (requestCode == REQUEST_CODE_ALBUM_CROP) {	// 裁剪相册
				Uri uri = intent.getData();
				Log.e("", "oplain.base.uri=" + (uri == null) + "|" + REQUEST_CODE_ALBUM_CROP);
				String path = "";
				if (uri != null) {
					String[] proj = {MediaStore.Images.Media.DATA};
					Cursor cursor = this.managedQuery(uri, proj, null, null, null);
					Log.e("", "oplain.base.cursor=" + (cursor == null) + "|" + REQUEST_CODE_ALBUM_CROP);
					if(cursor != null){
						int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);  
						cursor.moveToFirst();  
						path = cursor.getString(column_index);  
					}
					if (path == null||path.equals("")){  
						path = uri.getPath();  
					}
					Log.e("", "oplain.base.path=" + path);
					// As in the album branch, but the path of the scaled copy is kept in
					// mOriginalPath only when the write took place, for the crop callback.
					Bitmap bmp = compressAndRotate(path, BIG_WIDTH, BIG_HEIGHT);
					if(bmp != null){
						FileUtil.writeBitmapToFile(imgPathB + mImageName + ".jpeg" , bmp);
						mOriginalPath = imgPathB + mImageName + ".jpeg";
					}
			        
				}
				// The cropper receives the picked content URI, not the scaled copy.
				startIntentCrop(intent.getData(), 90, 90, REQUEST_CODE_CROP);
			}else if (requestCode == REQUEST_CODE_CAMERA_CROP) {	// 裁剪照相
				// Same as the plain camera branch, except the scaled name_0.jpeg becomes
				// mOriginalPath and the full-size camera file in cropUri is what gets cropped.
				Bitmap bmp = compressAndRotate(imgPathB + mImageName + ".jpeg", BIG_WIDTH, BIG_HEIGHT);
				if(bmp != null){
					FileUtil.writeBitmapToFile(imgPathB + mImageName + "_0.jpeg" , bmp);
					mOriginalPath = imgPathB + mImageName + "_0.jpeg";
				}
				startIntentCrop(cropUri, 90, 90, REQUEST_CODE_CROP);
			}else if (requestCode == REQUEST_CODE_CROP) {	// 裁剪
				// Passes the crop's file name (the image sits in imgPathS) together with
				// mOriginalPath; mOriginalPath keeps its initial empty string if no scaled copy
				// was ever written.
				callback(mImageName, mOriginalPath);
			}
		}
	}
	/** 压缩图片  按原始比例
	 * @param bmp	图片
	 * @param maxWidth 宽高控制
	 * @param maxHeight
	 * @return
	 */
	private Bitmap compressBmp(Bitmap bmp, int maxWidth, int maxHeight){
		// Picks the smallest power-of-two divisor that brings both sides within the bounds, then
		// scales by its inverse. Example: 1500x1000 with 640x640 gives 1500 > 640, then 750 > 640,
		// then 375 and 250 fit, so the divisor is 4 and the result is 375x250. A bitmap already
		// within bounds is returned as is.
		int mWidth = bmp.getWidth();
		int mHeight = bmp.getHeight();
		int  inSampleSize = 1;
        while(mWidth / inSampleSize > maxWidth || mHeight / inSampleSize > maxHeight){
        	inSampleSize *= 2;
        }
        Log.e("", "oplain.base.compressbmp=" + mWidth + "|" + mHeight + "|" + inSampleSize); 
        if(inSampleSize > 1){
	        Matrix matrix = new Matrix();
	        matrix.postScale(1f / inSampleSize, 1f / inSampleSize); //长和宽放大缩小的比例
	        bmp = Bitmap.createBitmap(bmp, 0, 0, mWidth, mHeight, matrix, false);
        }
        return bmp;
	}
	/** 压缩图片  按原始比例
	 * @param imgPath	图片
	 * @param maxWidth 宽高控制
	 * @param maxHeight
	 * @return
	 */
	private Bitmap compress(String imgPath, int maxWidth, int maxHeight){
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first decode only reads the dimensions without allocating pixels; the bytes are
			// read once and reused for both decodes.
			options.inJustDecodeBounds = true;
			byte[] b = getBytes(new FileInputStream(imgPath));
			BitmapFactory.decodeByteArray(b, 0, b.length, options);
			int mWidth = options.outWidth;
			int mHeight = options.outHeight;
			int  inSampleSize = 1;
	        // Integer division, doubling each pass. Example: 3264x2448 with 640x640 gives sample 1
	        // (3264), 2 (1632), 4 (816), then 8 (408x306), so the decoder yields about 408x306. An
	        // undecodable file reports outWidth -1, keeps sample 1, and the final decode returns
	        // null.
	        while(mWidth / inSampleSize > maxWidth || mHeight / inSampleSize > maxHeight){
	        	inSampleSize *= 2;
	        }
	        if(inSampleSize > 1){
		        BitmapFactory.Options op = new BitmapFactory.Options();
		        op.inPreferredConfig = Bitmap.Config.ARGB_8888;
		        op.inSampleSize = inSampleSize; //长和宽放大缩小的比例
		        return BitmapFactory.decodeByteArray(b, 0, b.length, op);
	        }else{
	        	return BitmapFactory.decodeByteArray(b, 0, b.length);
	        }
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
	/** 压缩图片并且旋转
	 * @param imgPath 图片路径
	 * @param maxWidth 宽
	 * @param maxHeight 高
	 * @return
	 */
	public Bitmap compressAndRotate(String imgPath, int maxWidth, int maxHeight){
		try {
			// Scaling happens before rotation, so the matrix works on the smaller bitmap.
			Bitmap bitmap = compress(imgPath, maxWidth, maxHeight);
			ExifInterface exif = new ExifInterface(imgPath);
			// Orientation is read from the original file, so its EXIF tag must survive. A missing
			// tag (-1) and any value other than the three rotations, including flips, leave the
			// image unrotated.
			int tag = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
			float rotate = 0f;
			switch (tag) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				rotate = 90f;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				rotate = 180f;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				rotate = 270f;
				break;
			}
			if(rotate != 0f){
				Matrix matrix = new Matrix();
				matrix.setRotate(rotate);
				Log.e("", "oplain.base.xuanzuan=" + bitmap.getWidth() + "|" + bitmap.getHeight() + "|" + rotate); 
				// Filtering is on for the rotation. A 90 or 270 degree turn swaps the sides:
				// 408x306 becomes 306x408.
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			}
			return bitmap;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	private byte[] getBytes(InputStream is) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] b = new byte[1024];
		int len;
		// Copies the stream in 1024-byte chunks until read returns -1, so the whole file is held
		// in memory.
		while ((len = is.read(b, 0, 1024)) != -1) {
			baos.write(b, 0, len);
			baos.flush();
		}
		byte[] bytes = baos.toByteArray();
		baos.close();
		return bytes;
	}

	/** 回调 图片 */
	public void callback(String imgName){}
	/** 回调 裁剪图片及原始图片路径 */
	public void callback(String imgName, String path){}
	/** 回调 视频 */
	public void callback(String videoName, String videoLength, String type){}
	/** 弹出一个举报的页面可以填写举报的理由 */
	public void showReportDialog(String type, String oldrowkey){}
	/** 举报的一些操作 */
	public void report(String type, String reason, String oldrowkey){}

	
    private ProgressBar mProgressDialog;  
    /**
     * Creates one spinner on first use, centred over the content, and only toggles its visibility
     * after that.
     */
    protected void showProgress(int messageId)  
    {  
        if (mProgressDialog == null)  
        {  
            mProgressDialog = new ProgressBar(this);  
            addContentView(mProgressDialog, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }  

        mProgressDialog.setVisibility(View.VISIBLE);  
    }  
      
    protected void closeProgress()  
    {  
        if (mProgressDialog != null)  
        {  
            mProgressDialog.setVisibility(View.GONE);  
        }  
    }  
	
	/**
	 * Static, so one click clock is shared by every activity built on this class.
	 */
	private static long lastClickTime;
	/**
	 * Returns true when the last accepted click was at most 6000 ms ago. Only accepted clicks move
	 * the clock, so rapid repeats don't extend the window. Example: accepted at 0, a call at 5000
	 * returns true, and a call at 7000 returns false and restarts the clock at 7000.
	 */
	public static boolean isFastDoubleClick() {
	        long time = System.currentTimeMillis();
	        long timeInterval = time - lastClickTime;
	        if(timeInterval <= 6000) {
	        	return true;
	        } else {
	            lastClickTime = time;
	            return false;    
	        }
	    }
	public static void resetLastClickTime(){
		// Zero lets the next isFastDoubleClick call pass, because the current time is far past
		// 6000 ms.
		lastClickTime = 0;
	}
	/**
	 * Finishes the enclosing activity on any broadcast it receives; the actions it hears depend on
	 * where it is registered.
	 */
	class FinishActivityReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			BaseActivity.this.finish();
		}
	}
	private void initPopuWindow(int layout_id){	
	    //获取屏幕的尺寸
		WindowManager mManager;
		DisplayMetrics dm = new DisplayMetrics();
		mManager = this.getWindowManager();
		mManager.getDefaultDisplay().getMetrics(dm);
		View mView = LayoutInflater.from(this).inflate(layout_id,null); 
		dialog = new AlertDialog.Builder(this).create();
		// The dialog is shown before its window content is set, so AlertDialog's own layout,
		// installed on show, does not overwrite mView. dialog and window are kept in fields
		// because showChooseImgDialog looks up its rows through window.
		dialog.show();
		window = dialog.getWindow();
		window.setContentView(mView);
		window.setGravity(Gravity.BOTTOM);//底部
        window.setWindowAnimations(android.R.style.Animation_Dialog);//设置窗口弹出动画
        dialog.setCanceledOnTouchOutside(true); //点击Dialog外部可关闭
	}
	
}
