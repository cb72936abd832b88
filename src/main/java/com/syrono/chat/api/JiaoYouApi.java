/*
 * Sends the app's form-encoded requests to the server and builds its image URLs. All asynchronous
 * calls share one static AsyncHttpClient and report through the caller's response handler. login
 * gives that client the application's cookie store, so later posts on the same client go out with
 * that store. getUserInfoById is the one blocking call: it waits on LogicProxy and turns the JSON
 * reply into a list of at most one User.
 */
package com.syrono.chat.api;

import android.content.Context;
import android.util.Log;

import com.syrono.chat.entity.Msg;
import com.syrono.chat.entity.User;
import com.syrono.chat.http.AsyncHttpClient;
import com.syrono.chat.http.FileAsyncHttpResponseHandler;
import com.syrono.chat.http.JsonHttpResponseHandler;
import com.syrono.chat.http.RequestParams;
import com.syrono.manager.MyApplication;
import com.syrono.util.LogicProxy;
import com.syrono.util.StaticString;
import com.syrono.util.WSError;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JiaoYouApi{
	public static String FILE_DOMAIN = "127.0.0.1:8090";
	public static String CHAT_DOMAIN = "127.0.0.1";
	
	/**
	 * These URLs are built once, when the class is initialised, so later changes to FILE_DOMAIN or
	 * CHAT_DOMAIN do not reach BASE_DOMAIN, PIC_URL, FILE_URL or CHAT_URL.
	 */
	public static String BASE_DOMAIN = FILE_DOMAIN;
	public static String BASE_DOMAIN_CHAT = CHAT_DOMAIN;
	public static String BASE_URL = StaticString.BBS_HOST;
	public static String PIC_URL = "http://" + BASE_DOMAIN + "/jiaoyou8/weclub.php";
	public static String FILE_URL ="http://" + BASE_DOMAIN + "/jiaoyou8/fileService.php";
	/**
	 * This is a tcp URI; none of this class's HTTP calls use it.
	 */
	public static String CHAT_URL  = "tcp://"+CHAT_DOMAIN + ":1883";
	private static AsyncHttpClient mHttpClient;

	static {
		// Every request in this class goes through this single client, so its cookie store and its
		// cancelRequests both apply to all of them.
		mHttpClient = new AsyncHttpClient();
	}

	public static void login(String username, String password,double la,double lo,JsonHttpResponseHandler callback) {

		RequestParams params = new RequestParams();
		params.put("type", "user");
		params.put("action", "login");
		params.put("loginId", username);
		params.put("password", password);
		// The doubles become strings by concatenation, so 31.5 is sent as "31.5".
		params.put("la", la+"");
		params.put("lo", lo+"");
		params.put("device_id", MyApplication.getInstance().getAndroidId());

		// the session of this login is the one LogicProxy's calls (getUserInfoById) ride on
		mHttpClient.setCookieStore(MyApplication.getInstance().getCookieStore());
		// Passing a null Context means this request is not registered under any Context.
		mHttpClient.post(null, BASE_URL, params, callback);
		// params hold the password, so only the URL is logged
		Log.e("", "" + BASE_URL);
	}

	public static void getFateUserInfo(String user_id,int page_num,JsonHttpResponseHandler callback) {

		RequestParams params = new RequestParams();
		params.put("type", "user");
		params.put("action", "fate");
		params.put("user_id", user_id);
		params.put("page_num", page_num);
		mHttpClient.post(null, BASE_URL, params, callback);
	}
	
	public static void uploadMsgFile(Context context,Msg msg, JsonHttpResponseHandler callback) {
		RequestParams params = new RequestParams();
		try {
			// If the file is missing, the exception is only printed and the request still goes out
			// with just the message field.
			params.put("microfile", new File(msg.getUploadFilePath()));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		// The whole message is serialised into one form field by Msg.ParseMsgToStr.
		params.put("message", Msg.ParseMsgToStr(msg));
		Log.e("", "oplain.uploadMsgFile="+msg.getUploadFilePath());
		mHttpClient.post(context,FILE_URL, params, callback);
	}

	public static void downloadMsgFile(Context context, String remoteUrl, FileAsyncHttpResponseHandler responseHandler) {
		Log.e("", "oplain.downloadMsgFile=" + remoteUrl);
		// remoteUrl is used exactly as given, and the handler receives the downloaded file.
		mHttpClient.get(context, remoteUrl, responseHandler);
	}

	public static void cancelRequest(Context mContext) {
		// Cancels the requests that were sent with this Context, with the second argument set to
		// true.
		mHttpClient.cancelRequests(mContext, true);
	}

	public static String getAvatarURL(String type, String upPicId) {
		// Values are appended without encoding, so type "1" and upPicId "abc" give PIC_URL +
		// "/user/userHead?type=1&picid=abc".
		return PIC_URL + "/user/userHead?type=" + type + "&picid=" + upPicId;
	}

	public static String getActionLogoPath(String actionLogo) {
        // This builds the same URL as getUserHead for the same input.
        return BASE_URL+"?type=user&action=getHead&head_pic_url="+actionLogo;
    }
	
	public static String getActionSmallImgPath(String path){
		return BASE_URL+"?type=user&action=getHead&head_pic_small_url="+path;
	}
	
	public static String getSmallActionLogo(String path) {
        // This differs from getActionLogoPath only in its action, get_small_head.
        return BASE_URL+"?type=user&action=get_small_head&head_pic_url="+path;
    }
	public static String getUserHead(String avatar_url){
		return BASE_URL+"?type=user&action=getHead&head_pic_url="+avatar_url;
	}

	public static void getMyUserList(String user_id, String friendAction,String pageNum, JsonHttpResponseHandler callback) {
		RequestParams params = new RequestParams();
		params.put("type", "user");
		// Here the caller's friendAction picks the server action, unlike the other requests, which
		// fix it.
		params.put("action", friendAction);
		params.put("user_id", user_id);
		params.put("page_num", pageNum);
		Log.e("", "oplain.getMyUserList.post="+BASE_URL+params.toString());
		mHttpClient.post(null, BASE_URL, params, callback);
		
	}

	/**
	 * Requires a logged-in user, since getLoginUser() is dereferenced.
	 */
	public static void checkUserIsBt(JsonHttpResponseHandler asyncHttpResponseHandler) {
		
		RequestParams params = new RequestParams();
		params.put("type", "user");
		params.put("action", "is_bt");
		params.put("user_id", MyApplication.getInstance().getLoginUser().getUser_id());
		params.put("device_id",MyApplication.getInstance().getAndroidId());
		Log.e("", "oplain.deletePhoto.post="+params.toString());
		mHttpClient.post(null, BASE_URL, params, asyncHttpResponseHandler);
		
	}

	/**
	 * This runs requestUserInfo on the calling thread and waits for it, then returns an empty list
	 * on any failure or a one-element list on success.
	 */
	public static List<User> getUserInfoById(String user_id) {
		LogicProxy lc = new LogicProxy();
		List<User> friendsBean = new ArrayList<>();
		try {
			User friends = new User();
			JSONObject result = lc.requestUserInfo(0,user_id );
			Log.e("msg", "msgfindUserByName"+result.toString());
			String code = result.optString("result");
			// "data" is parsed before the result code is checked, so a missing or non-array field
			// throws JSONException and the method returns an empty list.
			JSONArray jsonArray = new JSONArray(result.getString("data"));
			if (code.equals("1")) {
				// Only the first array element is read.
				JSONObject jsonObject = (JSONObject) jsonArray.get(0);
				friends.setHead_pic_small_url(jsonObject.optString("headimgURL"));
				// The id comes from the argument, not from the reply, and login_id is filled from
				// the reply's nickname.
				friends.setUser_id(user_id);
				friends.setLogin_id(jsonObject.optString("nickname"));
				friends.setShenf(jsonObject.optString("shenf"));
				friends.setJingyz(jsonObject.optInt("jingyz"));
				friends.setJingyjb(jsonObject.optString("jingyjb"));
				friends.setNumlogins(jsonObject.optInt("numlogins"));
				friends.setNumposts(jsonObject.optInt("numposts"));
				friends.setWeib(jsonObject.optString("weib"));
				friends.setKeyongwb(jsonObject.optString("keyongwb"));
				friends.setIsfriend(jsonObject.optString("isfriend"));
				friends.setIsfuns(jsonObject.optString("isfuns"));
				friends.setIsblack(jsonObject.optString("isblack"));
				friends.setNumUserId(jsonObject.optString("numeral_user_id"));
				friendsBean.add(friends);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (WSError e) {
			e.printStackTrace();
		}
		return friendsBean;
	}
}
