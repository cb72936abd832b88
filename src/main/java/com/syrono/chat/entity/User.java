/*
 * Serializable holder for a user's profile, chat state and lawyer details. convertJSONObjectToUser
 * builds one from the login reply with only four fields set; everything else is filled through
 * setters. Each setter is named after its field, so MyJsonObject.toBean can map JSON keys of the
 * same name. Most values are kept as strings even when they look numeric, so callers parse them
 * themselves.
 */
package com.syrono.chat.entity;

import com.syrono.bean.LawBean;
import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A user: the chat user (friend list, last message) and the lawyer shown on the lawyer screens.
 */
public class User implements Serializable {

	/**
	 * No serialVersionUID is declared, so the default one is derived from the class shape. Adding
	 * or removing a field makes older serialized copies fail to read back.
	 */
	private String user_id;
	private String login_id;
	/**
	 * ChatListAdapter reads head_pic_small_url and gender for the avatar: "M" picks the boy
	 * placeholder, and anything else, null included, picks the girl one. With user_id and login_id
	 * these are the only fields convertJSONObjectToUser sets.
	 */
	private String head_pic_small_url;
	private String gender;
	private String age;
	private String height;
	private String degree;
	private String content;
	private String resident_country;
	private String resident_state;
	private String income;
	/**
	 * The last-message fields are plain strings, unreadCount included, so a count must be parsed
	 * before any arithmetic.
	 */
	private String lastMsgType;
	private String lastMsgTime;
	private String unreadCount;
	private String friendMsg;
	private String lastMsg;
	private long lastOutTime;
	private int is_me_follow;
	/** 新消息通知开关，true为开（默认开） */
	private boolean switchClose = true;
	/**
	 * These start false. Like switchClose, they have getters but no setters here, so
	 * MyJsonObject.toBean cannot fill them from JSON.
	 */
	private boolean vibrateClose;
	private boolean soundClose;
	private String nickname;
	private String shenf;
	private String jingyjb;
	private String weib;
	private String keyongwb;
	private String isfriend;
	private String isfuns;
	private String isblack;
	private String numUserId;
	/**
	 * These are ints, so toBean fills them with getInt, and a non-numeric JSON value throws
	 * JSONException.
	 */
	private int jingyz;
	private int numlogins;
	private int numposts;
	/**
	 * The lawyer-screen fields start here; laywerId, favId and isFav are ints and the rest are
	 * strings.
	 */
	private String lawName;
	private String lawIconUrl;
	private String business;
	private String description;
	private String office;
	private String identity_flag;
	private String city;
	private String country;
	private String state;
	private String street;
	private String telephone;
	private String sortLetters;
	private String visit_num;
	private String boardID;
	private String boardCnName;
	private int laywerId;
	private int favId;
	private int isFav;
	/**
	 * Serializing a User also serializes this list, so the list and each LawBean must be
	 * serializable, or writeObject throws NotSerializableException.
	 */
	private List<LawBean> lawBeanList;
	private String city_cname;
	private String country_cname;
	private String question;

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getLogin_id() {
		return login_id;
	}

	public void setLogin_id(String login_id) {
		this.login_id = login_id;
	}

	public String getHead_pic_small_url() {
		return head_pic_small_url;
	}

	public void setHead_pic_small_url(String head_pic_small_url) {
		this.head_pic_small_url = head_pic_small_url;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getDegree() {
		return degree;
	}

	public void setDegree(String degree) {
		this.degree = degree;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getResident_country() {
		return resident_country;
	}

	public void setResident_country(String resident_country) {
		this.resident_country = resident_country;
	}

	public String getResident_state() {
		return resident_state;
	}

	public void setResident_state(String resident_state) {
		this.resident_state = resident_state;
	}

	public String getIncome() {
		return income;
	}

	public void setIncome(String income) {
		this.income = income;
	}

	public String getLastMsgType() {
		return lastMsgType;
	}

	public void setLastMsgType(String lastMsgType) {
		this.lastMsgType = lastMsgType;
	}

	public String getLastMsgTime() {
		return lastMsgTime;
	}

	public void setLastMsgTime(String lastMsgTime) {
		this.lastMsgTime = lastMsgTime;
	}

	public String getUnreadCount() {
		return unreadCount;
	}

	public void setUnreadCount(String unreadCount) {
		this.unreadCount = unreadCount;
	}

	public String getFriendMsg() {
		return friendMsg;
	}

	public void setFriendMsg(String friendMsg) {
		this.friendMsg = friendMsg;
	}

	/**
	 * The matching getter is getLastmsg, with a lower-case m. Tools that pair getters and setters
	 * by name therefore see two different properties, so search both names when renaming.
	 */
	public void setLastMsg(String lastMsg) {
		this.lastMsg = lastMsg;
	}

	public String getLastmsg() {
		return lastMsg;
	}

	public long getLastOutTime() {
		return lastOutTime;
	}

	public void setLastOutTime(long lastOutTime) {
		this.lastOutTime = lastOutTime;
	}

	public int getIs_me_follow() {
		return is_me_follow;
	}

	public void setIs_me_follow(int is_me_follow) {
		this.is_me_follow = is_me_follow;
	}

	public boolean isSwitchClose() {
		return switchClose;
	}

	public boolean isVibrateClose() {
		return vibrateClose;
	}

	public boolean isSoundClose() {
		return soundClose;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setShenf(String shenf) {
		this.shenf = shenf;
	}

	public void setJingyjb(String jingyjb) {
		this.jingyjb = jingyjb;
	}

	public void setWeib(String weib) {
		this.weib = weib;
	}

	public void setKeyongwb(String keyongwb) {
		this.keyongwb = keyongwb;
	}

	public void setIsfriend(String isfriend) {
		this.isfriend = isfriend;
	}

	public void setIsfuns(String isfuns) {
		this.isfuns = isfuns;
	}

	public void setIsblack(String isblack) {
		this.isblack = isblack;
	}

	public void setNumUserId(String numUserId) {
		this.numUserId = numUserId;
	}

	public void setJingyz(int jingyz) {
		this.jingyz = jingyz;
	}

	public void setNumlogins(int numlogins) {
		this.numlogins = numlogins;
	}

	public void setNumposts(int numposts) {
		this.numposts = numposts;
	}

	public String getLawName() {
		return lawName;
	}

	public void setLawName(String lawName) {
		this.lawName = lawName;
	}

	public String getLawIconUrl() {
		return lawIconUrl;
	}

	public void setLawIconUrl(String lawIconUrl) {
		this.lawIconUrl = lawIconUrl;
	}

	public String getBusiness() {
		return business;
	}

	public void setBusiness(String business) {
		this.business = business;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getOffice() {
		return office;
	}

	public void setOffice(String office) {
		this.office = office;
	}

	public String getIdentity_flag() {
		return identity_flag;
	}

	public void setIdentity_flag(String identity_flag) {
		this.identity_flag = identity_flag;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	public String getVisit_num() {
		return visit_num;
	}

	public void setVisit_num(String visit_num) {
		this.visit_num = visit_num;
	}

	public String getBoardID() {
		return boardID;
	}

	public void setBoardID(String boardID) {
		this.boardID = boardID;
	}

	public String getBoardCnName() {
		return boardCnName;
	}

	public void setBoardCnName(String boardCnName) {
		this.boardCnName = boardCnName;
	}

	public int getLaywerId() {
		return laywerId;
	}

	public void setLaywerId(int laywerId) {
		this.laywerId = laywerId;
	}

	public int getFavId() {
		return favId;
	}

	public void setFavId(int favId) {
		this.favId = favId;
	}

	public int getIsFav() {
		return isFav;
	}

	public void setIsFav(int isFav) {
		this.isFav = isFav;
	}

	public List<LawBean> getLawBeanList() {
		return lawBeanList;
	}

	public void setLawBeanList(List<LawBean> lawBeanList) {
		this.lawBeanList = lawBeanList;
	}

	public String getCity_cname() {
		return city_cname;
	}

	public void setCity_cname(String city_cname) {
		this.city_cname = city_cname;
	}

	public String getCountry_cname() {
		return country_cname;
	}

	public void setCountry_cname(String country_cname) {
		this.country_cname = country_cname;
	}

	public String getQuestion() {
		return question;
	}

	public void setQuestion(String question) {
		this.question = question;
	}

	/**
	 * The chat login reply: [code, {user_id, login_id, head_pic_small_url, gender}], code "0" = OK.
	 *
	 * @return element 0 the code (String), element 1 the User when the reply holds one
	 */
	public static LinkedList<Object> convertJSONObjectToUser(JSONArray array) {
		// ["0", {"user_id":"42","gender":"M"}] gives ["0", User], with login_id and
		// head_pic_small_url set to "" because optString returns "" for a missing key. ["2"] gives
		// just ["2"], so callers must check the size before get(1).
		LinkedList<Object> list = new LinkedList<Object>();
		// A reply with no first element gets "1", so it is never read as the success code "0".
		list.add(array.optString(0, "1"));
		// optJSONObject gives null when the second element is missing or is not an object, and
		// then no User is added.
		JSONObject obj = array.optJSONObject(1);
		if (obj != null) {
			User user = new User();
			// optString turns a numeric value into text, so a user_id of 42 becomes "42".
			user.setUser_id(obj.optString("user_id"));
			user.setLogin_id(obj.optString("login_id"));
			user.setHead_pic_small_url(obj.optString("head_pic_small_url"));
			user.setGender(obj.optString("gender"));
			// The User is stored as an Object, so callers cast element 1 back to User.
			list.add(user);
		}
		return list;
	}
}
