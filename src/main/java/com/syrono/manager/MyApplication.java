/*
 * Holds application-wide session and UI state shared across activities, exposed through the static
 * getInstance. Login id, password and User live in memory and are also stored as Base64-encoded
 * Java serialization in the default SharedPreferences, so their getters fall back to the stored
 * copy after a process restart. onCreate publishes the instance, configures the image loader,
 * records screen metrics, creates the image downloader and AMapUtil, and starts the MQTT service
 * when a stored user exists. Activities toggle flags such as isInApplication and isInMain in
 * onResume/onPause, and the static analytics helpers wrap EasyTracker.
 */
package com.syrono.manager;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.multidex.MultiDexApplication;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.syrono.chat.common.AMapUtil;
import com.syrono.chat.common.ImageDownloader;
import com.syrono.chat.common.SystemUtil;
import com.syrono.chat.entity.User;
import com.syrono.chat.media.AudioPlayTask;
import com.syrono.util.MyLocation;
import com.syrono.util.StaticString;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.codec.binary.Base64;
import org.apache.http.impl.client.BasicCookieStore;

public class MyApplication extends MultiDexApplication {
	
	private static int screenWidth;
	
	private static int screenHeight;
	
    public static ArrayList<Activity> activityList = new ArrayList<Activity>(); 
    
    public static HashMap<String, Fragment> fragmentlist=new HashMap<String, Fragment>();
    
    /**标识mqtt服务是否可用
     * */
    private boolean mqttConnect = false;
    
    /**
     * Assigned in onCreate; the serialization helpers dereference it, so the persisted getters and
     * setters must not run before onCreate.
     */
    private SharedPreferences mPreferences;
    
    private String VedioFileName;
    
    private String loginId;
    
    private String password;
    
    private long time;
    
    private AudioPlayTask mAudioPlayTask;
    
    private BasicCookieStore mCookieStore = new BasicCookieStore();
    
    //主界面顶置状态
    private boolean chatTopStatus = false;
    
    //软件是否在前面
    private boolean isInApplication = false;
    
    //软件是否在主界面
    private boolean isInMain = false;
    //用户手动切换居住地标识
    private boolean isUserResidentChanged = false;
    
    //当前活动的activity
    private Context currentActivity = null;
	//用户当前登录用户信息
    private User mUser = null;
    
    public void setChatTopStatus(boolean chatTopStatus){
    	this.chatTopStatus = chatTopStatus;
    }
    
    public boolean getChatTopStatus(){
    	return this.chatTopStatus;
    }
    
    /**
     * Prefers the in-memory value; otherwise it deserializes "loginId" from preferences, returning
     * null when nothing readable is stored. The fallback does not refill the field, so each such
     * call reads preferences again.
     */
    public String getLoginId(){
		if(this.loginId!=null){
			return loginId;
		}else{
			Object object = readObjectFromXml("loginId");
			if(object!=null){
				return (String)object;
			}else{
				return null;
			}
		}
	}
    
    /**
     * Writes memory and preferences together. A null id is serialized as a null object, which
     * reads back as null.
     */
    public void setLoginId(String loginId){
    	this.loginId = loginId;
    	saveObjectToXml("loginId", loginId);
    }
    
    public boolean isUserResidentChanged() {
		return isUserResidentChanged;
	}

	public void setUserResidentChanged(boolean isUserResidentChanged) {
		this.isUserResidentChanged = isUserResidentChanged;
	}

	public AMapUtil getLocationUtil() {
		return locationUtil;
	}

	public void setLocationUtil(AMapUtil locationUtil) {
		this.locationUtil = locationUtil;
	}

	public String getVedioFileName() {
		return VedioFileName;
	}

	public boolean isInMain() {
		return isInMain;
	}

	public void setInMain(boolean isInMain) {
		this.isInMain = isInMain;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	/**
	 * Uses the same memory-then-preferences fallback as getLoginId, under the key "password".
	 */
	public String getPassword(){
		if(this.password!=null){
			return password;
		}else{
			Object object = readObjectFromXml("password");
			if(object!=null){
				return (String)object;
			}else{
				return null;
			}
		}
	}
    
    public void setPassword(String password){
    	this.password = password;
    	saveObjectToXml("password", password);
    }
    
    public BasicCookieStore getCookieStore(){
    	return mCookieStore;
    }
    
    public void setmCookieStore(BasicCookieStore mCookieStore){
    	this.mCookieStore = mCookieStore;
    }
    
	public Context getCurrentActivity() {
		return currentActivity;
	}

	public void setCurrentActivity(Context currentActivity) {
		this.currentActivity = currentActivity;
	}
	
	public static HashMap<String, Fragment> getFragmentlist() {
		return fragmentlist;
	}

	public static void setFragmentlist(HashMap<String, Fragment> fragmentlist) {
		MyApplication.fragmentlist = fragmentlist;
	}

	public void setVedioFileName(String vedioFileName) {
		this.VedioFileName = vedioFileName;
	}

	/**获取设备ID
	 * @return DeviceId
	 */
	public String getAndroidId() {
		// Reads the "android_id" setting through Settings.System; the result can be null, and
		// MainActivity sends it as the device id at login.
		return Settings.System.getString(getContentResolver(), "android_id");
	}
	
	public boolean isInApplication() {
		return isInApplication;
	}

	public void setInApplication(boolean isInApplication) {
		this.isInApplication = isInApplication;
	}

	public boolean isMqttConnect() {
		// Logs the current value on every query before returning it.
		Log.i("msg", "是否处于连接状态"+mqttConnect);
		return mqttConnect;
	}

	public void setMqttConnect(boolean mqttConnect) {
		this.mqttConnect = mqttConnect;
	}

	public void setAudioPlayTask(AudioPlayTask audioPlayTask) {
		this.mAudioPlayTask = audioPlayTask;
	}
	
	public AudioPlayTask getAudioPlayTask() {
		return mAudioPlayTask;
	}
	
	/**
	 * Uses the same fallback as getLoginId under the key "user". onCreate uses it to decide
	 * whether a session exists at startup.
	 */
	public User getLoginUser(){
		if(this.mUser!=null){
			return mUser;
		}else{
			Object object = readObjectFromXml("user");
			if(object!=null){
				return (User)object;
			}else{
				return null;
			}
		}
	}

	/**
	 * User must be Java-serializable for the stored copy to be written. Otherwise saveObjectToXml
	 * catches the IOException, and only the in-memory field is updated.
	 */
	public void setUser(User mUser){
		this.mUser = mUser;
		saveObjectToXml("user",mUser);
	}
	
	public static int getScreenWidth() {
		return screenWidth;
	}

	public static void setScreenWidth(int screenWidth) {
		MyApplication.screenWidth = screenWidth;
	}

	public static int getScreenHeight() {
		return screenHeight;
	}

	public static void setScreenHeight(int screenHeight) {
		MyApplication.screenHeight = screenHeight;
	}

	/**
	 * Set in onCreate; getInstance returns null for any caller running before the application is
	 * created.
	 */
	private static MyApplication mInstance = null;
	
	/** AMapUtil对象
	 */
	private AMapUtil locationUtil = null;
	/**
	 * 图片下载器
	 */
	private ImageDownloader imageDownloader = null;
	
	//获得并返回当前定位城市位置
	public String getLocation(){
		// The location getters delegate to locationUtil, which is created in onCreate; they need a
		// non-null locationUtil set through onCreate or setLocationUtil.
		return locationUtil.getLocationStr();
	}
	
	public double getLatitude(){
		return locationUtil.getLatitude();
	}
	
	public double getLongitude(){
		return locationUtil.getLongitude();
	}
	
	public ImageDownloader getImageDownloader() {
		return this.imageDownloader;
	}
	
	public static void googleAnalytics(Activity context,String screenName){
		// Starts EasyTracker tracking for the activity, sets the "&cd" screen-name parameter and
		// sends one app-view hit.
		EasyTracker.getInstance(context.getApplicationContext());
		EasyTracker.getInstance(context).activityStart(context);
		Tracker mGaTracker = EasyTracker.getInstance(context); 
		mGaTracker.set("&cd", screenName);
		mGaTracker.send(MapBuilder.createAppView().build());
	}
	
	public static void setEvent(Activity context,String action){
		EasyTracker.getInstance(context.getApplicationContext());
		EasyTracker.getInstance(context).activityStart(context);
		Tracker mGaTracker = EasyTracker.getInstance(context); 
		// Sends one event hit, with the literal "&ec" as category, the given action, and no label
		// or value.
		mGaTracker.send(MapBuilder.createEvent("&ec", action, null, null).build());
	}

	public static MyApplication getInstance() {
		return mInstance;
	}

	/**
	 * 判断程序是否在前台运行
	 * 
	 * @return boolean
	 */
	public boolean isAppOnForeground() {
		// Returns a list of application processes that are running on the
		// device
		ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(
				Context.ACTIVITY_SERVICE);
		// Looks for a running process whose name equals the package name and whose importance is
		// IMPORTANCE_FOREGROUND. A null process list, or no match, gives false.
		String packageName = getApplicationContext().getPackageName();

		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		if (appProcesses == null)
			return false;

		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			// The name of the process that this object is associated with.
			if (appProcess.processName.equals(packageName)
					&& appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned first, so code reached from later steps of onCreate can already get the
		// instance through getInstance.
		mInstance = this;
		initImageLoader(getApplicationContext());
		new MyLocation(getApplicationContext());
		
		DisplayMetrics d = getResources().getDisplayMetrics();
		StaticString.width = d.widthPixels;
		StaticString.design = d.density;
		StaticString.height = d.heightPixels;
		
		MyApplication.setScreenWidth(getResources().getDisplayMetrics().widthPixels);
		MyApplication.setScreenHeight(getResources().getDisplayMetrics().heightPixels);
		
		// Must be set before getLoginUser below, because its fallback reads these preferences.
		mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		this.imageDownloader = new ImageDownloader(this);
		this.imageDownloader.initWeclubAsyncTask();
		locationUtil = new AMapUtil();
		initImageLoader(getApplicationContext());
		// Because getLoginUser falls back to the stored "user", a session saved in an earlier run
		// restarts the MQTT service at application start.
		if(getLoginUser()!=null){
			SystemUtil.startMqttService(mInstance);
		}
	}
	
	public void initImageLoader(Context context){
		// Images cache on disk under "syrono/cache" with no size limit. In-memory decodes are
		// capped at 480x800, multiple sizes of one image are not kept in memory, and up to 5
		// threads load images.
		File cacheDir = StorageUtils.getOwnCacheDirectory(context, "syrono/cache");
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
		.denyCacheImageMultipleSizesInMemory()
		.memoryCacheExtraOptions(480, 800) // default = device screen dimensions
		.threadPoolSize(5)
		.discCache(new UnlimitedDiscCache(cacheDir)).build();
		ImageLoader.getInstance().init(config);
	}
	
	/**
	 * Java-serializes the object, Base64-encodes the bytes and commits them synchronously under
	 * key. On IOException nothing is written and any earlier value stays.
	 */
	private void saveObjectToXml(String key, Object object){
        ObjectOutputStream out = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            out = new ObjectOutputStream(baos);
            out.writeObject(object);
            String objectVal = new String(Base64.encodeBase64(baos.toByteArray()));
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putString(key, objectVal);
            editor.commit();
        } catch (IOException e) {
             e.printStackTrace();
        }finally{
             try{
                  baos.close();
                  if(out!=null){
                       out.close();
                  }
             }catch (IOException e) {
                  e.printStackTrace();
             }
        }
   }
   
   private Object readObjectFromXml(String key){
        Object productObject = null;
        // A missing key yields "", which decodes to zero bytes. The ObjectInputStream constructor
        // then fails reading the stream header, and the catch below makes the result null. Any
        // other read or cast failure inside the try also returns null.
        String productBase64 = mPreferences.getString(key, "");
             
        byte[] base64Bytes = Base64.decodeBase64(productBase64.getBytes());
        ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);
       
        try {
             ObjectInputStream ois = new ObjectInputStream(bais);
             productObject  = ois.readObject();
        }catch(Exception e) {
             e.printStackTrace();
        }finally{
             try {
                  bais.close();
             }catch (IOException e) {
                  e.printStackTrace();
             }
        }
        return productObject;
   }
}
