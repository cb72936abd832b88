package com.syrono.backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

import com.syrono.backend.Backend.Account;
import com.syrono.backend.Backend.Request;

/** Stand-in actions of my/ and register/ (login, profile, personal centre, mail, friends). */
class MyActions {

	private static final int PAGE_SIZE = 10;
	private static final long CODE_LIFE = 5 * 60 * 1000;

	/** An SMS auth code for a phone: type 0 registration, 3 new password. */
	private static class Code {
		String code;
		long time;
		int type, sent;
	}

	private static class Mail {
		int num;
		String title, owner, head, content, path, time;
		boolean read;
	}

	private final Backend b;
	private final Map<String, Code> codes = new HashMap<String, Code>();
	/** third-party account id (UserSelect's UUID) -> forum account */
	private final Map<String, Account> uuids = new HashMap<String, Account>();
	/** account id -> its boxes: r inbox, s sent, d deleted, F1 the custom folder */
	private final Map<String, Map<String, List<Mail>>> mail = new HashMap<String, Map<String, List<Mail>>>();
	private int mailNum;

	private MyActions(Backend b) {
		this.b = b;
	}

	static void register(Backend b) {
		MyActions a = new MyActions(b);
		b.on("requestLogin", a::login);
		b.on("requestUserInfo", a::userInfo);
		b.on("100014", a::jiaYe);
		b.on("getLogoutData", a::logout);
		b.on("requestRegisterAuth", a::registerAuth);
		b.on("requestRegister", a::register);
		b.on("requestReturnPassword", a::returnPassword);
		b.on("changeUserInfo", a::changeUserInfo);
		b.on("addFriend", r -> a.list(r, r.me().friends, "friendName", true, "已经是好友", "添加好友失败"));
		b.on("deleteFriend", r -> a.list(r, r.me().friends, "friendId", false, "", "对方不是您的好友"));
		b.on("sendBlackList", r -> a.list(r, r.me().black, "blackName", true, "已经在黑名单中", "加入黑名单失败"));
		b.on("deleteFromBlack", r -> a.list(r, r.me().black, "blackId", false, "", "对方不在黑名单中"));
		b.on("0901", a::mailCounts);
		b.on("0902", a::mailList);
		b.on("0920", a::mailList);
		b.on("0907", a::readMail);
		b.on("deleteEmail", a::deleteMail);
		b.on("sendEmail", a::sendMail);
		b.on("requestZhuanlanCollect", a::collects);
		b.on("0807", a::apps);
		b.on("1208", a::checkUsername);
		b.on("1202", a::registNewUser);
		b.on("1203", a::bindOldUser);
	}

	/** data[0].loginResult "1" with the account; a wrong name or password gets result "9"/"8". */
	private Object login(Request r) {
		Account a = b.accounts.get(r.get("userName"));
		if (a == null || !a.password.equals(r.get("password"))) {
			String desc = a == null ? "用户不存在" : "密码错误";
			return Backend.put(Backend.error(a == null ? "9" : "8", desc), "data",
					new JSONArray().put(Backend.json("loginResult", "0", "faileDesc", desc)));
		}
		a.loginNum++;
		a.loginTime = System.currentTimeMillis();
		r.login(a);
		return Backend.ok("lawyer", a.lawyer ? 1 : 0, "data", new JSONArray().put(Backend.put(loginData(a),
				"loginResult", "1", "modifyKeyF", "N")));
	}

	private JSONObject loginData(Account a) {
		return Backend.json("UTMPUSERID", a.id, "headimgURL", b.url(a.head), "loginNum", String.valueOf(a.loginNum),
				"LOGINTIME", String.valueOf(a.loginTime));
	}

	/** The profile of userName as the session's user sees it; "7" for no such user. */
	private Object userInfo(Request r) {
		Account me = r.me();
		Account a = b.accounts.get(r.get("userName"));
		if (a == null) {
			return Backend.error("7", "用户不存在");
		}
		int exp = a.loginNum + 2 * a.posts;
		return Backend.ok("data", new JSONArray().put(Backend.json("zaixzt", b.online(a) ? "在线" : "离线",
				"nickname", a.nickname, "headimgURL", b.url(a.head), "shenf", a.lawyer ? "律师" : "用户",
				"weib", String.valueOf(a.coins), "keyongwb", String.valueOf(a.coins),
				"numlogins", a.loginNum, "numposts", String.valueOf(a.posts), "jingyz", exp,
				"jingyjb", exp < 100 ? "新手" : "老手", "shuomd", a.sign, "numeral_user_id", String.valueOf(a.numeralId),
				"isfriend", me.friends.contains(a.id) ? "1" : "0", "isfuns", a.friends.contains(me.id) ? "1" : "0",
				"isblack", me.black.contains(a.id) ? "1" : "0")));
	}

	/** The session's own login data for the personal centre. */
	private Object jiaYe(Request r) {
		return Backend.ok("data", new JSONArray().put(loginData(r.me())));
	}

	private Object logout(Request r) {
		if (r.user() == null) {
			return Backend.put(Backend.notLoggedIn(), "data",
					new JSONArray().put(Backend.json("logoutResult", "0", "faileDesc", "您还没有登录")));
		}
		r.logout();
		return Backend.ok("data", new JSONArray().put(Backend.json("logoutResult", "1")));
	}

	// registration and password by SMS code

	private Account byPhone(String phone) {
		for (Account a : b.accounts.values()) {
			if (phone.equals(a.phone)) {
				return a;
			}
		}
		return null;
	}

	/** A new code for the phone ("verify"); 11 already registered, 12 unknown number (type 3), 112314 over 10. */
	private Object registerAuth(Request r) {
		String phone = r.get("phone");
		int type = r.num("type");
		if (!phone.matches("\\d{5,15}")) {
			return Backend.error("2", "手机号码格式不正确");
		}
		if (type == 0 && byPhone(phone) != null) {
			return Backend.error("11", "该号码已经注册过");
		}
		if (type == 3 && byPhone(phone) == null) {
			return Backend.error("12", "该号码还没有注册");
		}
		Code c = codes.get(phone);
		if (c == null) {
			codes.put(phone, c = new Code());
		}
		if (c.sent >= 10) {
			return Backend.error("112314", "同一号码一天最多使用10次");
		}
		c.sent++;
		c.type = type;
		c.time = System.currentTimeMillis();
		c.code = String.format("%06d", new Random().nextInt(1000000));
		return Backend.ok("verify", c.code);
	}

	/** Uses up the phone's live code of this type; without one the request is answered with "3". */
	private void useCode(String phone, int type) {
		Code c = codes.get(phone);
		if (c == null || c.code == null || c.type != type || System.currentTimeMillis() - c.time > CODE_LIFE) {
			throw new Backend.Reply(Backend.error("3", "验证码已过期，请重新获取"));
		}
		c.code = null;
	}

	private static JSONObject checkPassword(String password) {
		return password.length() < 6 || password.length() > 18 ? Backend.error("5", "请输入6-18位密码") : null;
	}

	/** Registration after the code: a new account for the phone, logged in. */
	private Object register(Request r) {
		String phone = r.get("phone"), name = r.get("userName");
		if (!name.matches("[a-zA-Z][a-zA-Z0-9]{1,15}")) {
			return Backend.error("6", "用户名须以字母开头，由字母和数字组成");
		}
		if (b.accounts.containsKey(name)) {
			return Backend.error("7", "用户名已存在");
		}
		JSONObject bad = checkPassword(r.get("password"));
		if (bad != null) {
			return bad;
		}
		useCode(phone, 0);
		Account a = b.addAccount(name, r.get("password"));
		a.phone = phone;
		return Backend.ok("data", new JSONArray().put(signIn(r, a)));
	}

	private Object returnPassword(Request r) {
		Account a = byPhone(r.get("phone"));
		JSONObject bad = a == null ? Backend.error("12", "该号码还没有注册") : checkPassword(r.get("password"));
		if (bad != null) {
			return bad;
		}
		useCode(r.get("phone"), 3);
		a.password = r.get("password");
		return Backend.ok();
	}

	private JSONObject signIn(Request r, Account a) {
		a.loginNum++;
		a.loginTime = System.currentTimeMillis();
		r.login(a);
		return loginData(a);
	}

	private Object changeUserInfo(Request r) {
		Account me = r.me();
		if (!r.get("nickname").isEmpty()) {
			me.nickname = r.get("nickname");
		}
		String head = r.saveFile("headImg");
		if (!head.isEmpty()) {
			me.head = head;
		}
		return Backend.ok("headimgURL", b.url(me.head));
	}

	// friends and black list

	/** Adds the account named by the param (add) or removes the one with that numeral id. */
	private Object list(Request r, java.util.Set<String> set, String param, boolean add, String twice, String fail) {
		Account other = null;
		for (Account a : b.accounts.values()) {
			if (add ? a.id.equals(r.get(param)) : String.valueOf(a.numeralId).equals(r.get(param))) {
				other = a;
			}
		}
		if (other == null || other == r.me()) {
			return Backend.error("7", other == null ? "用户不存在" : fail);
		}
		if (add ? !set.add(other.id) : !set.remove(other.id)) {
			return Backend.error("3", add ? twice : fail);
		}
		return Backend.ok();
	}

	// mail

	private Map<String, List<Mail>> boxes(Account a) {
		Map<String, List<Mail>> m = mail.get(a.id);
		if (m == null) {
			m = new LinkedHashMap<String, List<Mail>>();
			for (String path : new String[] { "r", "s", "d", "F1" }) {
				m.put(path, new ArrayList<Mail>());
			}
			mail.put(a.id, m);
			put(a, "F1", "SYSOP", "/img/SYSOP.png", "欢迎来到本站", "欢迎使用站内信。");
		}
		return m;
	}

	private void put(Account a, String path, String owner, String head, String title, String content) {
		Mail m = new Mail();
		m.num = ++mailNum;
		m.path = path;
		m.owner = owner;
		m.head = head;
		m.title = title;
		m.content = content;
		m.time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
		boxes(a).get(path).add(0, m);
	}

	private static int unread(List<Mail> box) {
		int n = 0;
		for (Mail m : box) {
			n += m.read ? 0 : 1;
		}
		return n;
	}

	/** [new, receive, send, deleted, then the custom folders] with their mail counts. */
	private Object mailCounts(Request r) {
		Map<String, List<Mail>> m = boxes(r.me());
		JSONArray data = new JSONArray().put(Backend.json("mailnum", String.valueOf(unread(m.get("r")))));
		for (String path : m.keySet()) {
			data.put(Backend.json("mailnum", String.valueOf(m.get(path).size()), "path", path, "title",
					path.equals("F1") ? "系统通知" : path));
		}
		return Backend.ok("data", data);
	}

	private List<Mail> box(Request r, String type) {
		Map<String, List<Mail>> m = boxes(r.me());
		String path = r.get("path").isEmpty() ? type : r.get("path");
		path = path.equals("receive") || path.equals("new") ? "r" : path.equals("send") ? "s"
				: path.equals("deleted") ? "d" : path.equals("2") ? "F1" : path;
		if (!m.containsKey(path)) {
			throw new Backend.Reply(Backend.error("2", "没有这个邮箱"));
		}
		return m.get(path);
	}

	/** One page (10, newest first) of a box; "new" lists the unread mail of the inbox. */
	private Object mailList(Request r) {
		List<Mail> all = new ArrayList<Mail>();
		for (Mail m : box(r, r.get("type"))) {
			if (!r.get("type").equals("new") || !m.read) {
				all.add(m);
			}
		}
		JSONArray data = new JSONArray();
		int from = (Math.max(r.num("page"), 1) - 1) * PAGE_SIZE;
		for (int i = from; i < Math.min(from + PAGE_SIZE, all.size()); i++) {
			Mail m = all.get(i);
			data.put(Backend.json("title", m.title, "num", m.num, "owner", m.owner, "time", m.time, "headIMG",
					b.url(m.head), "value", "M." + m.num, "path", m.path));
		}
		return Backend.ok("data", data, "pageinfo", Backend.json("totalrecord", all.size(), "pagesize", PAGE_SIZE));
	}

	private Mail find(List<Mail> box, String file) {
		for (Mail m : box) {
			if (file.equals("M." + m.num)) {
				return m;
			}
		}
		throw new Backend.Reply(Backend.error("2", "邮件不存在"));
	}

	private Object readMail(Request r) {
		Mail m = find(box(r, r.get("type")), "M." + r.get("num"));
		m.read = true;
		return Backend.ok("data", Backend.json("content", m.content));
	}

	/** Moves the mail to the deleted box; from the deleted box it is gone. */
	private Object deleteMail(Request r) {
		List<Mail> box = box(r, r.get("path"));
		Mail m = find(box, r.get("fileName"));
		box.remove(m);
		if (!m.path.equals("d")) {
			m.path = "d";
			boxes(r.me()).get("d").add(0, m);
		}
		return Backend.ok();
	}

	/** Into the receiver's inbox and the sender's sent box; refused when the receiver blacklisted the sender. */
	private Object sendMail(Request r) {
		Account me = r.me(), to = b.accounts.get(r.get("toUser"));
		if (to == null) {
			return Backend.error("7", "收件人不存在");
		}
		if (to.black.contains(me.id)) {
			return Backend.error("8", "对方拒收您的站内信");
		}
		if (r.get("title").trim().isEmpty()) {
			return Backend.error("2", "标题不能为空");
		}
		put(to, "r", me.id, me.head, r.get("title"), r.get("content"));
		put(me, "s", to.id, to.head, r.get("title"), r.get("content"));
		return Backend.ok();
	}

	// favourites kept by ForumActions

	/** The user's favourites of favType (12 column, 13 news, 14 visa), newest first, pageSize from startPos. */
	private Object collects(Request r) throws Exception {
		Account me = r.me();
		List<ForumActions.Fav> mine = new ArrayList<ForumActions.Fav>();
		for (ForumActions.Fav f : ForumActions.favs) {
			if (f.user.equals(me.id) && f.type.equals(r.get("favType"))) {
				mine.add(0, f);
			}
		}
		JSONArray boards = b.seed.getJSONArray("boards"), data = new JSONArray();
		int from = r.num("startPos");
		for (int i = from; i < Math.min(from + r.num("pageSize"), mine.size()); i++) {
			ForumActions.Fav f = mine.get(i);
			JSONObject board = new JSONObject();
			for (int j = 0; j < boards.length(); j++) {
				if (f.boardId.equals(String.valueOf(boards.getJSONObject(j).getInt("id")))) {
					board = boards.getJSONObject(j);
				}
			}
			data.put(Backend.json("boardId", f.boardId, "groupid", f.articleId, "articleId", f.articleId, "title",
					f.title, "boardName", board.optString("cn"), "boardEnName", board.optString("en"), "posttime",
					String.valueOf(f.time), "author", "", "read_num", "0", "newType", ""));
		}
		return Backend.ok("data", data);
	}

	// recommended apps

	private Object apps(Request r) throws Exception {
		JSONArray apps = b.seed.getJSONArray("apps"), data = new JSONArray();
		int from = r.num("startPos");
		for (int i = from; i < Math.min(from + r.num("count"), apps.length()); i++) {
			JSONObject app = apps.getJSONObject(i);
			data.put(Backend.json("pic", b.url(app.getString("pic")), "title", app.getString("title"), "description",
					app.getString("description"), "url_android_com", b.url(app.getString("url_android_com")),
					"url_android_cn", b.url(app.getString("url_android_cn"))));
		}
		return Backend.ok("data", data);
	}

	// third-party accounts (UserSelect, AlterUserNameAndEmail)

	private Object checkUsername(Request r) {
		String name = r.get("userName"), email = r.get("email");
		if (!name.matches("[a-zA-Z]+\\d*")) {
			return Backend.error("6", "用户名不符合规范");
		}
		if (b.accounts.containsKey(name)) {
			return Backend.error("7", "用户名已存在");
		}
		if (!email.matches("[\\w.-]+@[\\w-]+(\\.[\\w-]+)+")) {
			return Backend.error("9", "邮箱不符合规范");
		}
		for (Account a : b.accounts.values()) {
			if (email.equalsIgnoreCase(a.email)) {
				return Backend.error("10", "此邮箱已存在");
			}
		}
		return Backend.ok();
	}

	/** data: the session of the account now bound to the uuid, as UserSelect/AlterUserNameAndEmail read it. */
	private JSONObject bind(Request r, Account a) {
		uuids.put(r.get("uuid"), a);
		return Backend.ok("data", Backend.put(signIn(r, a), "UTMPKEY", a.numeralId, "UTMPNUM", a.numeralId,
				"articleNum", String.valueOf(a.posts), "mailNum", String.valueOf(boxes(a).get("r").size()),
				"friendNum", String.valueOf(a.friends.size()), "blackNum", String.valueOf(a.black.size()),
				"clubNum", "0", "favNum", "0", "modifyKeyF", "N"));
	}

	/** A new account for the third-party id; its password is the app's marker "!@#$%". */
	private Object registNewUser(Request r) {
		if (uuids.containsKey(r.get("uuid"))) {
			return Backend.error("4", "此帐户已注册或绑定");
		}
		JSONObject bad = (JSONObject) checkUsername(r);
		if (!"1".equals(bad.optString("result"))) {
			return bad;
		}
		Account a = b.addAccount(r.get("userName"), "!@#$%");
		a.email = r.get("email");
		return bind(r, a);
	}

	private Object bindOldUser(Request r) {
		Account a = b.accounts.get(r.get("userName"));
		if (uuids.containsKey(r.get("uuid"))) {
			return Backend.error("7", "帐号已经绑定");
		}
		if (a == null) {
			return Backend.error("9", "无此用户名");
		}
		if (!a.password.equals(r.get("password"))) {
			return Backend.error("8", "密码错误");
		}
		return bind(r, a);
	}
}
