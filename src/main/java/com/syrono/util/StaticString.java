/*
 * Keeps process-wide mutable state in static fields that other screens read and write directly,
 * with nothing synchronizing access. It also has stateless helpers for network checks, switching
 * screens, toasts and turning server times into text.
 */
package com.syrono.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Patterns;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

/**
 * App-wide state: the server addresses, the forum login, the screen size and small helpers.
 */
public class StaticString {

	/** 服务器地址（默认为本机的替身后台） */
	public static String BASE_URL = "http://127.0.0.1:8090";
	/**
	 * These are computed once when the class loads, so assigning BASE_URL later leaves BBS_HOST
	 * and DIANPING_HOST built on the old base.
	 */
	public static String BBS_HOST = BASE_URL + "/iphone_new/service_new.php";
	public static String DIANPING_HOST = BASE_URL + "/dianping/user/interface_client.html";
	/** "foreign" 用国外的下载地址 */
	public static String TAG = "";

	public static Pattern WEB_URL_PATTERN = Patterns.WEB_URL;

	public static int width, height;
	public static float design;
	public static String CITY, ENNAME;

	// 登录状态
	public static boolean isLogin, isJoinLawyer;
	public static String user_name = "";
	public static String user_passwd, nickname, head_image_url, user_image_url;
	public static String loginNum = "0", loginTime = "0";
	public static String auth;
	/**
	 * Starts in the logged-out state, with user name "guest".
	 */
	public static AppData appData = new AppData();

	public static String my_article_num, my_club_num, my_email_num, my_friend_num, my_black_num, collect_num;

	// 设置
	public static boolean isSendMessage = true, showTextTitle, isFanKui, emailIsDelete;

	/**
	 * The forum session of the logged-in user; user name "guest" when logged out.
	 */
	public static class AppData {
		private String userName = "guest";
		private String UTMPUSERID = "";
		private int LOGINTIME, UTMPKEY, UTMPNUM;

		public String getUserName() {
			return userName;
		}

		public void setUserName(String userName) {
			this.userName = userName;
		}

		public void setUTMPUSERID(String UTMPUSERID) {
			this.UTMPUSERID = UTMPUSERID;
		}

		public void setLOGINTIME(int LOGINTIME) {
			this.LOGINTIME = LOGINTIME;
		}

		public void setUTMPKEY(int UTMPKEY) {
			this.UTMPKEY = UTMPKEY;
		}

		public void setUTMPNUM(int UTMPNUM) {
			this.UTMPNUM = UTMPNUM;
		}

		/**
		 * Puts back exactly the starting value of every field, so a cleared session matches a
		 * newly created one.
		 */
		public void clear() {
			userName = "guest";
			UTMPUSERID = "";
			LOGINTIME = UTMPKEY = UTMPNUM = 0;
		}
	}

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo gives null when no network is active, and that reads as not
		// connected.
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Opens the screen of intent; finish closes the calling screen.
	 */
	public static void myStartActivity(Intent intent, Activity activity, boolean finish) {
		// The new screen is started first. With finish, the caller closes after that, so it is no
		// longer in the back stack and back from the new screen does not return to it.
		activity.startActivity(intent);
		if (finish) {
			activity.finish();
		}
	}

	public static void closeLoading(LoadingData loadingData) {
		// A null argument is allowed and does nothing.
		if (loadingData != null) {
			loadingData.dismiss();
		}
	}

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * A server time (seconds since 1970, or "yyyy-MM-dd HH:mm:ss") in milliseconds; 0 when unreadable.
	 */
	public static long getTimeMillions(String time) {
		try {
			// A plain number is taken as seconds: "123" gives 123000.
			return Long.parseLong(time) * 1000;
		} catch (NumberFormatException e) {
		}
		// Reached only when the text is not a whole number. The pattern is read in the device's
		// default time zone, and any failure, including null, gives 0.
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime();
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * How long ago a time (ms) was: 刚刚, N分钟前, N小时前, N天前, or its date after 30 days.
	 */
	public static String ToChatTimeGaps(long time) {
		// The gap is in whole seconds between now and time. A time in the future gives a negative
		// gap and so reads as 刚刚.
		long gap = (System.currentTimeMillis() - time) / 1000;
		if (gap < 60) {
			return "刚刚";
		} else if (gap < 3600) {
			return gap / 60 + "分钟前";
		} else if (gap < 86400) {
			// Integer division rounds down: a gap of 7500 s is 2小时前.
			return gap / 3600 + "小时前";
		} else if (gap < 86400 * 30) {
			return gap / 86400 + "天前";
		}
		// Past 30 days the absolute date is shown, in the default time zone.
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
	}
}
