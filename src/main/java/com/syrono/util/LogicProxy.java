/*
 * Each public method lays out its fields as alternating names and values for post. post builds the
 * body with entity, sends it on the calling thread and parses the reply. Nothing here reads the
 * JSON, so result codes and messages are left to the callers. Methods that take reqType let the
 * caller choose the server handler; the others fix it to their own name.
 */
package com.syrono.util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.syrono.bean.LawBean;
import com.syrono.bean.OfficeBean;
import com.syrono.bean.OfficeInfoClass;
import com.syrono.chat.entity.User;
import com.syrono.manager.MyApplication;

/**
 * The app's requests to the forum server. Each method posts a form to StaticString.BBS_HOST: reqType (the
 * code the caller hands in, else the method's name) and its arguments by name, a File argument as an
 * upload. The reply is parsed as a JSONObject. The session cookie lives in MyApplication's cookie store.
 * Callers run it on worker threads; a server that can't be reached or doesn't answer JSON gives WSError.
 */
public class LogicProxy {

	/**
	 * Every failure maps to a WSError: code 1 when a file can't be read or the reply isn't a JSON
	 * object, and code 0 for any I/O failure while sending or reading.
	 */
	private JSONObject post(String reqType, Object... params) throws WSError {
		HttpEntity entity;
		try {
			entity = entity(reqType, params);
		} catch (IOException e) {
			throw new WSError("文件读取失败", 1);
		}
		// A new client is built for each call and only the cookie store is shared. A cookie set by
		// one reply is therefore sent with later requests from any instance.
		DefaultHttpClient client = new DefaultHttpClient();
		// Allows 15 s to connect and 30 s without data while reading. Both timeouts are
		// IOExceptions and so end as the code 0 error.
		HttpConnectionParams.setConnectionTimeout(client.getParams(), 15000);
		HttpConnectionParams.setSoTimeout(client.getParams(), 30000);
		client.setCookieStore(MyApplication.getInstance().getCookieStore());
		try {
			HttpPost post = new HttpPost(StaticString.BBS_HOST);
			post.setEntity(entity);
			// The reply is read whole into a string, as UTF-8 unless the response names another
			// charset, and must parse as one JSON object. An HTML error page or a bare array fails
			// to parse and becomes code 1.
			return new JSONObject(EntityUtils.toString(client.execute(post).getEntity(), "UTF-8"));
		} catch (IOException e) {
			throw new WSError("网络连接失败，请检查网络", 0);
		} catch (JSONException e) {
			throw new WSError("服务器数据错误", 1);
		} finally {
			// Runs on every path, after the body has been read into memory, so the connection this
			// client opened is always released.
			client.getConnectionManager().shutdown();
		}
	}

	/** A url-encoded form, or multipart/form-data when a value is a File. null values are left out. */
	private static HttpEntity entity(String reqType, Object[] params) throws IOException {
		// params must alternate name and value, which is why i steps by 2. An odd count reads past
		// the end and throws ArrayIndexOutOfBoundsException, and a name that isn't a String throws
		// ClassCastException. Example: requestLawyerInfo(42) gives the form
		// reqType=requestLawyerInfo, lawyerId=42.
		List<NameValuePair> form = new ArrayList<NameValuePair>();
		form.add(new BasicNameValuePair("reqType", reqType));
		MultipartEntityBuilder multipart = MultipartEntityBuilder.create().setCharset(Charset.forName("UTF-8"));
		boolean hasFile = false;
		for (int i = 0; i < params.length; i += 2) {
			if (params[i + 1] instanceof File) {
				hasFile = true;
				// The file is checked before any request, so an unreadable file ends the call as
				// WSError code 1 and nothing is sent.
				if (!((File) params[i + 1]).canRead()) {
					throw new IOException("cannot read " + params[i + 1]);
				}
				multipart.addBinaryBody((String) params[i], (File) params[i + 1]);
			} else if (params[i + 1] != null) {
				// Values become text through String.valueOf, so an int 20 goes as "20" and int
				// arguments are never dropped.
				form.add(new BasicNameValuePair((String) params[i], String.valueOf(params[i + 1])));
			}
		}
		if (!hasFile) {
			// With no file the builder goes unused and the body is a UTF-8 url-encoded form.
			return new UrlEncodedFormEntity(form, "UTF-8");
		}
		// The text fields follow the file parts in collected order, with reqType first. Each is
		// marked UTF-8, so non-ASCII values such as Chinese text keep their bytes.
		for (NameValuePair p : form) {
			multipart.addTextBody(p.getName(), p.getValue(), ContentType.create("text/plain", "UTF-8"));
		}
		return multipart.build();
	}

	// lawyer

	public JSONObject requestLaweryList(String city) throws WSError {
		// A null city is dropped, which leaves only reqType in the body.
		return post("requestLaweryList", "city", city);
	}

	public JSONObject requestCityList() throws WSError {
		return post("requestCityList");
	}

	public JSONObject requestLawyerInfo(int lawyerId) throws WSError {
		return post("requestLawyerInfo", "lawyerId", lawyerId);
	}

	public JSONObject favLawyer(int lawyerId, String favType) throws WSError {
		// lawyerId is always sent; a null favType drops only that field.
		return post("favLawyer", "lawyerId", lawyerId, "favType", favType);
	}

	public JSONObject delFavLawyer(String favId) throws WSError {
		return post("delFavLawyer", "favId", favId);
	}

	/**
	 * Paging values go as decimal text: startPos 20 and pageSize 10 are sent as "20" and "10".
	 */
	public JSONObject requestCollectLawyerList(int startPos, int pageSize, String favType) throws WSError {
		return post("requestCollectLawyerList", "startPos", startPos, "pageSize", pageSize, "favType", favType);
	}

	/** "0201": the lawyers' columns */
	public JSONObject requestComm(String reqType) throws WSError {
		// The body holds only the code passed in, exactly as in requestMyInfo.
		return post(reqType);
	}

	public JSONObject requestMyInfo(String reqType) throws WSError {
		return post(reqType);
	}

	/** an application: the text fields, the offices of the bean and the portrait file as field photo */
	public JSONObject requestToJoinLawyer2(String reqType, LawBean bean, String photo) throws WSError {
		// photo names the file field, and a File is always passed, so the body is always
		// multipart. getLawIconUrl must be the path of a readable local file, or the call fails
		// with code 1 before any network use.
		return post(reqType, "lawyerName", bean.getLawName(), "office", bean.getOffice(), "website",
				bean.getWebsite(), "introduction", bean.getDescription(), "business", bean.getBusiness(), "offices",
				offices(bean.getOfficeInfolist()), photo, new File(bean.getLawIconUrl()));
	}

	/** the lawyer's text fields, the office changes OfficeInfoClass holds, and a new portrait if the bean has one */
	public JSONObject requestToJoinModifyLawyer(String reqType, LawBean bean, int lawId, String photo)
			throws WSError {
		// An empty icon path becomes null and is dropped, so without a new portrait the body is a
		// plain url-encoded form. The three office fields come from OfficeInfoClass's static lists
		// rather than the bean, so those lists must be filled before this call.
		return post(reqType, "lawyerId", lawId, "lawyerName", bean.getLawName(), "office", bean.getOffice(),
				"website", bean.getWebsite(), "introduction", bean.getDescription(), "business", bean.getBusiness(),
				"offices", offices(OfficeInfoClass.addNewOfficeList), "modifyOffices",
				offices(OfficeInfoClass.modifyBeanList), "delOffices", offices(OfficeInfoClass.delLawbeanList), photo,
				bean.getLawIconUrl().equals("") ? null : new File(bean.getLawIconUrl()));
	}

	/**
	 * Each OfficeBean becomes one JSON object with the nine keys below, in list order. The array
	 * is sent as a single text field, and an empty list gives "[]".
	 */
	private static String offices(List<OfficeBean> list) {
		JSONArray array = new JSONArray();
		for (OfficeBean o : list) {
			Map<String, Object> office = new HashMap<String, Object>();
			office.put("tab_id", o.getOfficeId());
			office.put("city_cname", o.getCity_cnName());
			office.put("city", o.getCity_EnName());
			office.put("country_cname", o.getCountry_cnName());
			office.put("country", o.getCountry_EnName());
			office.put("street", o.getStreet());
			office.put("telephone", o.getTelephone());
			office.put("fax", o.getFax());
			office.put("email", o.getEmail());
			array.put(new JSONObject(office));
		}
		return array.toString();
	}

	// questions

	/** type 1: all questions, 2: the session's own, 3: for lawyers; page 0-based */
	public JSONObject requestAskQuestionList(int questionType, int page, int num, int sort) throws WSError {
		// All four arguments are ints, so every field is always sent.
		return post("requestAskQuestionList", "questionType", questionType, "page", page, "num", num, "sort", sort);
	}

	public JSONObject requestAskQuestion(User user) throws WSError {
		// Every field comes from the User object; a null getter result drops that field instead of
		// sending it empty.
		return post("requestAskQuestion", "nickname", user.getNickname(), "country_cname", user.getCountry_cname(),
				"country", user.getCountry(), "city_cname", user.getCity_cname(), "city", user.getCity(), "question",
				user.getQuestion());
	}

	public JSONObject requestQuestionInfo(int consultId) throws WSError {
		return post("requestQuestionInfo", "consultId", consultId);
	}

	/** consultId: a question (a lawyer's answer) or a reply (a follow-up to it) */
	public JSONObject requestReplyQuestion(String content, int consultId, String city) throws WSError {
		// consultId is always sent; a null content or city drops that field.
		return post("requestReplyQuestion", "content", content, "consultId", consultId, "city", city);
	}

	public JSONObject requestDialogueDetails(int consultId) throws WSError {
		return post("requestDialogueDetails", "consultId", consultId);
	}

	// forum

	/** type 1: a board thread, 3: a news item and its comments, 12/13/14: a column, news or visa article */
	public JSONObject requestGroupArticle(int boardId, int groupId, int startPos, int pageSize, int type)
			throws WSError {
		// All five ints are sent whatever the type.
		return post("requestGroupArticle", "boardId", boardId, "groupId", groupId, "startPos", startPos,
				"pageSize", pageSize, "type", type);
	}

	public JSONObject queryBoardDetail(String boardNameEn) throws WSError {
		return post("queryBoardDetail", "boardNameEn", boardNameEn);
	}

	public JSONObject requestGetBoardsBySection(int sectionId, int boardId, int type) throws WSError {
		return post("requestGetBoardsBySection", "sectionId", sectionId, "boardId", boardId, "type", type);
	}

	public JSONObject requestArticleListByBoard(int boardId, int startPos, int pageSize, int sort) throws WSError {
		return post("requestArticleListByBoard", "boardId", boardId, "startPos", startPos, "pageSize", pageSize,
				"sort", sort);
	}

	public JSONObject requestSingleNomalArticle(String boardId, String articleId) throws WSError {
		// The ids are Strings here and go unchanged, with no number check.
		return post("requestSingleNomalArticle", "boardId", boardId, "articleId", articleId);
	}

	public JSONObject favorite(String favType, String boardId, String articleId, String favTitle, String favDesc)
			throws WSError {
		// Up to five text fields; any null one is dropped, so a call without favDesc still posts
		// the rest.
		return post("favorite", "favType", favType, "boardId", boardId, "articleId", articleId, "favTitle",
				favTitle, "favDesc", favDesc);
	}

	public JSONObject delFavorite(String reqType, String favId) throws WSError {
		// The caller picks reqType, so one method serves any request that needs only favId.
		return post(reqType, "favId", favId);
	}

	public JSONObject requestJinghua(String reqType, String boardNameEn, String boardFilePath) throws WSError {
		// Both strings go as given; a null boardFilePath is dropped.
		return post(reqType, "boardNameEn", boardNameEn, "boardFilePath", boardFilePath);
	}

	public JSONObject requestJinghuaPostContent(String reqType, String boardNameEn, String boardFilePath,
			String essencePath, String essenceFileTitle) throws WSError {
		return post(reqType, "boardNameEn", boardNameEn, "boardFilePath", boardFilePath, "essencePath",
				essencePath, "essenceFileTitle", essenceFileTitle);
	}

	public JSONObject requestSameHotNews(String boardId) throws WSError {
		return post("requestSameHotNews", "boardId", boardId);
	}

	/** reId 0: a new thread; else a reply to article reId */
	public JSONObject postArticlesBoardId(int boardId, int reId, String title, String titleColor, String content,
			String attach) throws WSError {
		// Sends boardId, reId, title and content; a reId of 0 still goes as "0".
		return post("postArticlesBoardId", "boardId", boardId, "reId", reId, "title", title, "content", content);
	}

	public JSONObject UpdateArticlesBoardId(int boardId, int reId, String title, String titleColor, String content,
			String attach) throws WSError {
		return post("UpdateArticlesBoardId", "boardId", boardId, "reId", reId, "title", title, "content", content);
	}

	public JSONObject deleteArticleByArticleId(int boardId, int reId, String title, String titleColor,
			String content, String attach) throws WSError {
		// Only boardId and reId identify the article.
		return post("deleteArticleByArticleId", "boardId", boardId, "reId", reId);
	}

	/** an image for the session's next post, as field fieldName */
	public JSONObject sendUserImage(String reqType, String filePath, String fieldName) throws WSError {
		// filePath is wrapped in a File, so the body is always multipart. An unreadable path ends
		// as code 1 before anything is sent.
		return post(reqType, fieldName, new File(filePath));
	}

	public JSONObject requestArticleReplyByClub(String clubId, String clubNameEn, String groupId, String articleId,
			int startPos, int pageSize, int type) throws WSError {
		// The article is named by clubNameEn, groupId and articleId; startPos, pageSize and type
		// go as decimal text.
		return post("requestArticleReplyByClub", "clubNameEn", clubNameEn, "groupId", groupId, "articleId",
				articleId, "startPos", startPos, "pageSize", pageSize, "type", type);
	}

	public JSONObject requestSingleClubArticle(String clubNameEn, String articleId) throws WSError {
		return post("requestSingleClubArticle", "clubNameEn", clubNameEn, "articleId", articleId);
	}

	public JSONObject postArticlesClubId(String boardId, String clubNameEn, String reId, String title,
			String titleColor, String content, String attach) throws WSError {
		// The club is addressed by clubNameEn only; reId is a String here and goes as given.
		return post("postArticlesClubId", "clubNameEn", clubNameEn, "reId", reId, "title", title, "content",
				content);
	}

	public JSONObject UpdateArticlesClubId(String boardId, String clubNameEn, String reId, String title,
			String titleColor, String content, String attach) throws WSError {
		return post("UpdateArticlesClubId", "clubNameEn", clubNameEn, "reId", reId, "title", title, "content",
				content);
	}

	public JSONObject deleteClubArticleByArticleId(String clubNameEn, String reId, String title, String titleColor,
			String content, String attach) throws WSError {
		return post("deleteClubArticleByArticleId", "clubNameEn", clubNameEn, "reId", reId);
	}

	public JSONObject requestClubDetail(String clubId, String clubNameEn, int type) throws WSError {
		return post("requestClubDetail", "clubId", clubId, "clubNameEn", clubNameEn);
	}

	public JSONObject checkMember(String clubNameEn) throws WSError {
		return post("checkMember", "clubNameEn", clubNameEn);
	}

	public JSONObject requestJoinClub(String clubId, String clubNameEn, String desc) throws WSError {
		return post("requestJoinClub", "clubId", clubId, "clubNameEn", clubNameEn, "desc", desc);
	}

	// my

	public JSONObject requestLogin(String userName, String password, int type, String appType, String deviceId)
			throws WSError {
		// The credentials go as fields of the POST body. Any cookie the reply sets is kept in the
		// shared store and sent with later calls.
		return post("requestLogin", "userName", userName, "password", password, "type", type, "appType", appType,
				"deviceId", deviceId);
	}

	public JSONObject requestUserInfo(int type, String userName) throws WSError {
		return post("requestUserInfo", "type", type, "userName", userName);
	}

	public JSONObject refreshJiaYeData(String reqType, String userName) throws WSError {
		return post(reqType, "userName", userName);
	}

	public JSONObject getLogoutData() throws WSError {
		// Sends only reqType and leaves the shared cookie store as it is.
		return post("getLogoutData");
	}

	public JSONObject requestRegisterAuth(int type, String phone, String zone) throws WSError {
		// type goes as decimal text next to phone and zone.
		return post("requestRegisterAuth", "type", type, "phone", phone, "zone", zone);
	}

	public JSONObject requestRegister(String phone, String zone, String userName, String password) throws WSError {
		// UserSettingActivity.load passes the phone and zone held from the earlier step; the
		// password goes exactly as typed.
		return post("requestRegister", "phone", phone, "zone", zone, "userName", userName, "password", password);
	}

	public JSONObject requestReturnPassword(int type, String phone, String password) throws WSError {
		return post("requestReturnPassword", "type", type, "phone", phone, "password", password);
	}

	public JSONObject changeUserInfo(String nickname, File headImg) throws WSError {
		// A null headImg is dropped, so the body is a url-encoded form with reqType and nickname.
		// A File switches the body to multipart with the image as headImg. ZmitUserInfoChange
		// passes null until a picture has been copied.
		return post("changeUserInfo", "nickname", nickname, "headImg", headImg);
	}

	public JSONObject addFriend(String userName, String friendName) throws WSError {
		// Both names go as text. deleteFriend, sendBlackList and deleteFromBlack below follow the
		// same two-field shape with their own id fields.
		return post("addFriend", "userName", userName, "friendName", friendName);
	}

	public JSONObject deleteFriend(String userName, String friendId) throws WSError {
		return post("deleteFriend", "userName", userName, "friendId", friendId);
	}

	public JSONObject sendBlackList(String userName, String blackName) throws WSError {
		return post("sendBlackList", "userName", userName, "blackName", blackName);
	}

	public JSONObject deleteFromBlack(String userName, String blackId) throws WSError {
		return post("deleteFromBlack", "userName", userName, "blackId", blackId);
	}

	public JSONObject requestJiayeComm(String reqType, int startPos, int count, int type) throws WSError {
		// The size field is named count here, not pageSize.
		return post(reqType, "startPos", startPos, "count", count, "type", type);
	}

	public JSONObject requestEmailList(String reqType, String type, int page, String path) throws WSError {
		// page goes as decimal text; type and path are sent as given.
		return post(reqType, "type", type, "page", page, "path", path);
	}

	public JSONObject requestEmail(String reqType, String type, int num) throws WSError {
		return post(reqType, "type", type, "num", num);
	}

	public JSONObject deleteEmail(String path, String fileName) throws WSError {
		return post("deleteEmail", "path", path, "fileName", fileName);
	}

	public JSONObject sendEmail(String toUser, String title, String content) throws WSError {
		return post("sendEmail", "toUser", toUser, "title", title, "content", content);
	}

	public JSONObject requestZhuanlanCollect(int startPos, int pageSize, String favType) throws WSError {
		return post("requestZhuanlanCollect", "startPos", startPos, "pageSize", pageSize, "favType", favType);
	}

	public JSONObject requestRecommendedApp(String reqType, String startPos, String count) throws WSError {
		// startPos and count are Strings here, so they go exactly as given.
		return post(reqType, "startPos", startPos, "count", count);
	}

	public JSONObject bindOldUser(String reqType, String uuid, String type, String userName, String password)
			throws WSError {
		return post(reqType, "uuid", uuid, "type", type, "userName", userName, "password", password);
	}

	public JSONObject checkUsername(String reqType, String userName, String email) throws WSError {
		return post(reqType, "userName", userName, "email", email);
	}

	public JSONObject registNewUser(String reqType, String uuid, String type, String userName, String email)
			throws WSError {
		// Same shape as bindOldUser, with email in place of password.
		return post(reqType, "uuid", uuid, "type", type, "userName", userName, "email", email);
	}

	// chat
}
