/*
 * Static helpers shared by the chat screens: starting the message service, toasts, network and
 * storage checks, unique and hashed file names, and storage folders. The folder getters go through
 * getDir, which creates the folder when needed, so callers can append a file name directly.
 */
package com.syrono.chat.common;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.widget.Toast;

import com.syrono.chat.service.MsgService;
import com.syrono.manager.MyApplication;

import java.io.File;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

/**
 * 聊天模块的系统工具：启动消息服务、提示、网络与存储状态、文件名和目录。
 * 目录都在应用的外部文件目录下（没有外部存储时在内部文件目录下），返回时已建好并以"/"结尾。
 */
public class SystemUtil {

	/**
	 * The 62-character alphabet ShortText draws its output characters from.
	 */
	private static final String CHARS = "abcdefghijklmnopqrstuvwxyz0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";

	/** 启动MsgService并连接MQTT（workAction 0） */
	public static void startMqttService(Context context) {
		Intent intent = new Intent(context, MsgService.class);
		intent.putExtra("workAction", MsgService.CHAT_START_SERVICE);
		context.startService(intent);
	}

	/**
	 * Uses the application context, so a toast can still appear after the calling screen has
	 * closed.
	 */
	public static void ToastMessageLong(int resId) {
		Toast.makeText(MyApplication.getInstance(), resId, Toast.LENGTH_LONG).show();
	}

	public static void ToastMessageShort(int resId) {
		Toast.makeText(MyApplication.getInstance(), resId, Toast.LENGTH_SHORT).show();
	}

	public static void ToastMessageShort(String text) {
		Toast.makeText(MyApplication.getInstance(), text, Toast.LENGTH_SHORT).show();
	}

	public static boolean isNetWorkOk(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// With no active network the result is null, which counts as offline.
		return info != null && info.isConnected();
	}

	public static boolean isExternalStorageWork() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static String createFileNameUnique() {
		// 32 hex characters, with the dashes removed.
		return UUID.randomUUID().toString().replace("-", "");
	}

	/** 拍照文件名（不带扩展名），如 IMG_20240101_120000 */
	public static String getPhotoFileName() {
		// The quotes make IMG literal text; unquoted, SimpleDateFormat would read the letters as
		// pattern symbols.
		return new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss").format(new Date());
	}

	public static int dip2px(int dip) {
		float scale = MyApplication.getInstance().getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5
		// + 0.5 = 5 px.
		return (int) (dip * scale + 0.5f);
	}

	/**
	 * 把字符串（如图片地址）缩成4个6位短码，取其一作文件名。
	 * 由MD5的4段各取30位，每5位选一个字符。
	 */
	public static String[] ShortText(String text) {
		String hex;
		try {
			StringBuilder sb = new StringBuilder();
			// The 16-byte digest becomes 32 hex characters, which are split below into four
			// 8-digit pieces.
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
				sb.append(String.format("%02x", b));
			}
			hex = sb.toString();
		} catch (Exception e) {
			// Every Java platform must provide MD5 and UTF-8, so this is not expected in practice.
			throw new RuntimeException(e);
		}
		String[] result = new String[4];
		for (int i = 0; i < 4; i++) {
			// Each 8-digit piece is 32 bits and the mask keeps the low 30. Six shifts of 5 bits
			// use them all, one character per shift. The same text always gives the same four
			// codes.
			long bits = 0x3FFFFFFF & Long.parseLong(hex.substring(i * 8, i * 8 + 8), 16);
			StringBuilder out = new StringBuilder();
			for (int j = 0; j < 6; j++) {
				out.append(CHARS.charAt((int) (0x0000003D & bits)));
				bits = bits >> 5;
			}
			result[i] = out.toString();
		}
		return result;
	}

	public static String getImgDir() {
		return getDir("chat/img");
	}

	public static String getImgThumbnailDir() {
		return getDir("chat/img/thumbnail");
	}

	public static String getVideoDir() {
		return getDir("chat/video");
	}

	public static String getVideoThumbDir() {
		return getDir("chat/video/thumbnail");
	}

	public static String getAudioDir() {
		return getDir("chat/audio");
	}

	public static String getCameraDir() {
		return getDir("camera");
	}

	public static String getCameraThumbnailsDir() {
		return getDir("camera/thumbnail");
	}

	public static String getTempDir() {
		return getDir("temp");
	}

	/** Thumbnails of the pictures outside chat (util.ImageDownloader.writeToSdcardDD). */
	public static String getImgThumbnailDirExceptChat() {
		return Environment.getExternalStorageDirectory() + "/talmeria/except_chat/img/thumbnail/";
	}

	public static boolean checkNet(Context context) {
		return isNetWorkOk(context);
	}

	public static String getSaveImgDir() {
		return getDir("save");
	}

	private static String getDir(String name) {
		Context context = MyApplication.getInstance();
		// getExternalFilesDir returns null when external storage is unavailable, and internal
		// storage is used instead.
		File root = context.getExternalFilesDir(null);
		if (root == null) {
			root = context.getFilesDir();
		}
		File dir = new File(root, name);
		// The result of mkdirs is ignored, so a folder that already exists is fine.
		dir.mkdirs();
		return dir.getAbsolutePath() + "/";
	}
}
