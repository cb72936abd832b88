/*
 * Caches bitmaps in two memory tiers in front of disk files named dir + url + ".jpeg". The first
 * tier is an access-ordered map holding at most 10 entries. The entry it evicts moves into a map
 * of soft references, which the collector may clear. Lookups try the first tier, then the second,
 * then disk, and a bitmap loaded from disk goes back into the first tier. One shared instance is
 * returned by getInstance.
 */
package com.syrono.chat.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.syrono.chat.common.FileUtil;
import com.syrono.chat.common.ImageUtil;
import com.syrono.manager.MyApplication;

import java.io.ByteArrayOutputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;


public class ImageCache {
	private static final int MAX_CAPACITY = 10;
	private HashMap<String, Bitmap> mFirstCache;
	private ConcurrentHashMap<String, SoftReference<Bitmap>> mSecondCache;
	private static final ImageCache mInstance = new ImageCache();

	private ImageCache() {
		mSecondCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>();
		// With the third argument true, the map is kept in access order, so its eldest entry is
		// the one used least recently.
		mFirstCache = new LinkedHashMap<String, Bitmap>(MAX_CAPACITY, 0.75f,true) {
			private static final long serialVersionUID = 1L;

			@Override
			protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
				// An eleventh put pushes the size to 11, so the least recently used entry is moved
				// to the second tier and dropped here.
				if (size() > MAX_CAPACITY) {
					mSecondCache.put(eldest.getKey(),
							new SoftReference<Bitmap>(eldest.getValue()));
					return true;
				} else {
					return false;
				}
			}
		};
	}
	
	public static ImageCache getInstance(){
		return mInstance;
	}
	
	public Bitmap getBitmap(String dir,String url) {
		Bitmap result = getFromFirstCache(url);
		if (null == result){
			result = getFromSecondCache(url);
			if (null == result){
				result = getBitmapFromFile(dir, url);
			}
		}
		return result;
	}
	
	public Bitmap getChatSmallBitmapFromRemote(String dir,String url){
		  Bitmap bit_chat_new = getFromFirstCache(url) ;
		  if(bit_chat_new==null){
		      bit_chat_new = getFromSecondCache(url) ;
		       if(bit_chat_new ==null){
			      Bitmap bit_chat = ImageUtil.getSmallChatBitmap(dir+url+".jpeg");
				  if(bit_chat !=null){
					  // The size factor depends on the screen. A 100x80 image on a 720x1280 screen
					  // becomes a 200x160 thumbnail; on smaller screens it keeps its own size.
					  if(MyApplication.getInstance().getScreenWidth()>700&&MyApplication.getInstance().getScreenHeight()>1000){
						    bit_chat_new = ImageUtil.getImgThumbnail(bit_chat, bit_chat.getWidth()*2, bit_chat.getHeight()*2);
					  }else{
						    bit_chat_new = ImageUtil.getImgThumbnail(bit_chat, bit_chat.getWidth()*1, bit_chat.getHeight()*1);  
					  } 
					    // The scaled result is cached in memory only; it is not written back to
					    // disk.
					    mFirstCache.put(url, bit_chat_new);
				  }
		       }
		  }
		return bit_chat_new;
		
	}

	public byte[] getBitmapBytes(String dir,String url) {
		Bitmap bm = getBitmap(dir,url);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// No image in memory or on disk gives no bytes.
		if (bm != null) {
			// Quality 100 is the highest JPEG quality.
			bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		}
		return baos.toByteArray();
	}
	/**
	 * This entry is keyed by the full path, whereas the other methods key by url, so getBitmap
	 * finds it in memory only if it is given that same key.
	 */
	public  Bitmap cacheBitmapFromFile(String path,Bitmap bitmap) {
	     FileUtil.writeBitmapToFile(path, bitmap);
	     mFirstCache.put(path, bitmap);
		 return bitmap ;
   }

	public void cacheBitmap(String dir,String url,Bitmap bitmap) {
		 mFirstCache.put(url,bitmap);
		 FileUtil.writeBitmapToFile(dir+url+".jpeg", bitmap);
	}
	
	public void cacheBitmap(String dir,String url ,byte[] data,boolean isvideo) {
		 Bitmap bitmap_original = BitmapFactory.decodeByteArray(data, 0, data.length);
	     
	    // The factors scale against a 320x480 screen. On 720x1280 they are 2.25 and about 2.67, so
	    // video thumbnails come out 157x213.
	    float width_Proportion = (float)(MyApplication.getInstance().getScreenWidth()/320.0);
	    float height_Proportion = (float)(MyApplication.getInstance().getScreenHeight()/480.0);
	     if(isvideo){
	    	 Bitmap bitmap = ImageUtil.getImgThumbnail(bitmap_original,(int) (70*width_Proportion), (int) (80*height_Proportion));
	    	 cacheBitmap(dir, url, bitmap);
	      }else{
	    	 // A non-video image is saved at full size to disk and is not put into memory.
	    	 FileUtil.writeBitmapToFile(dir+url+".jpeg", bitmap_original);
	      }
		
	}

	private Bitmap getFromFirstCache(String key) {
		Bitmap result = mFirstCache.get(key);
		if (null != result) {
			// Removing and putting the entry again makes it the most recent one in the first tier.
			mFirstCache.remove(key);
			mFirstCache.put(key, result);
		}
		return result;
	}

	private Bitmap getFromSecondCache(String key) {
		Bitmap result = null;
		try{
			SoftReference<Bitmap> wr = mSecondCache.get(key);
			if (null != wr) {
				result = wr.get();
				if (null == result){
					// A reference whose bitmap has been cleared is dropped, so later lookups go
					// straight on to disk.
					mSecondCache.remove(key);
				}
			}
		}catch (NullPointerException e) {
			e.printStackTrace();
		}
		
		return result;
	}

	private Bitmap getBitmapFromFile(String dir,String url) {
		Bitmap bitmap = FileUtil.getBitmapFromFile(dir+url+".jpeg",null);
		mFirstCache.put(url, bitmap);
		return bitmap;
	}
}
