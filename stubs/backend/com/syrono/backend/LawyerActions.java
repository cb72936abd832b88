package com.syrono.backend;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.syrono.backend.Backend.Account;
import com.syrono.backend.Backend.Request;

/**
 * Stand-in actions of laywer/, fragment/ (lawyers, lawyer applications, favourite lawyers). A lawyer is
 * kept as the list shows him (seed "lawyers": lawyer_id, creator, lawyer_name, office, website, business,
 * introduction, identity_flag, img, approval_state, board = his column, tabs = offices). An application is
 * approved at once: there is no one here to review it.
 */
class LawyerActions {

	private final Backend b;
	private final List<JSONObject> lawyers = new ArrayList<JSONObject>();
	/** {favId, user, lawyer_id} in the order they were made */
	private final List<JSONObject> favs = new ArrayList<JSONObject>();
	private int nextId = 100;

	private LawyerActions(Backend b) {
		this.b = b;
	}

	static void register(Backend b) throws Exception {
		LawyerActions a = new LawyerActions(b);
		JSONArray seed = b.seed.getJSONArray("lawyers");
		for (int i = 0; i < seed.length(); i++) {
			a.lawyers.add(new JSONObject(seed.getJSONObject(i).toString()));
		}
		b.on("requestLaweryList", a::list);
		b.on("requestCityList", a::cities);
		b.on("requestLawyerInfo", a::info);
		b.on("favLawyer", a::fav);
		b.on("delFavLawyer", a::delFav);
		b.on("requestCollectLawyerList", a::favList);
		b.on("0201", a::columns);
		b.on("0222", a::join);
		b.on("0223", a::modify);
		b.on("0224", a::myInfo);
	}

	/** The lawyers with an office in city (its English name), all for "0". */
	private Object list(Request r) throws Exception {
		JSONArray data = new JSONArray();
		for (JSONObject l : lawyers) {
			JSONArray tabs = l.getJSONArray("tabs");
			boolean in = r.get("city").equals("0");
			for (int i = 0; i < tabs.length(); i++) {
				in |= tabs.getJSONObject(i).getString("city").equalsIgnoreCase(r.get("city"));
			}
			if (in) {
				data.put(view(l));
			}
		}
		return Backend.ok("data", data);
	}

	private Object cities(Request r) throws Exception {
		JSONArray cities = b.seed.getJSONArray("cities"), data = new JSONArray();
		for (int i = 0; i < cities.length(); i++) {
			JSONObject c = cities.getJSONObject(i);
			data.put(Backend.json("city_id", c.getInt("id"), "name", c.getString("cn"), "enName", c.getString("en"),
					"province_cn", c.getString("province_cn"), "province_en", c.getString("province_en")));
		}
		return Backend.ok("data", data);
	}

	/** The profile, with isFav/favId for the session's user. */
	private Object info(Request r) throws Exception {
		JSONObject l = find(r.num("lawyerId"));
		if (l == null) {
			return Backend.put(Backend.error("5", "律师不存在"), "exception_no", 5);
		}
		JSONObject fav = r.user() == null ? null : fav(r.user(), l.getInt("lawyer_id"));
		return Backend.ok("exception_desc", "", "exception_no", 0, "data", Backend.put(view(l), "isFav",
				fav == null ? 0 : 1, "favId", fav == null ? 0 : fav.getInt("favId")));
	}

	private Object fav(Request r) throws Exception {
		Account me = r.me();
		JSONObject l = find(r.num("lawyerId"));
		if (l == null) {
			return Backend.error("5", "律师不存在");
		}
		JSONObject fav = fav(me, l.getInt("lawyer_id"));
		if (fav != null) {
			return Backend.put(Backend.error("14", "您已经收藏过该律师"), "favId", fav.getString("favId"));
		}
		fav = Backend.json("favId", nextId++, "user", me.id, "lawyer_id", l.getInt("lawyer_id"));
		favs.add(fav);
		return Backend.ok("favId", fav.getString("favId"));
	}

	private Object delFav(Request r) throws Exception {
		Account me = r.me();
		for (Iterator<JSONObject> it = favs.iterator(); it.hasNext();) {
			JSONObject fav = it.next();
			if (fav.getInt("favId") == r.num("favId") && fav.getString("user").equals(me.id)) {
				it.remove();
				return Backend.ok();
			}
		}
		return Backend.error("5", "收藏不存在");
	}

	/** A page of the user's favourite lawyers (startPos 0-based); data "" past the end. */
	private Object favList(Request r) throws Exception {
		Account me = r.me();
		JSONArray data = new JSONArray();
		int n = 0;
		for (JSONObject fav : favs) {
			JSONObject l = find(fav.getInt("lawyer_id"));
			if (fav.getString("user").equals(me.id) && n++ >= r.num("startPos") && data.length() < r.num("pageSize")) {
				JSONArray tabs = l.getJSONArray("tabs");
				data.put(Backend.json("fav_lawyer_id", fav.getInt("favId"), "lawyer_id", l.getInt("lawyer_id"),
						"lawyer_name", l.getString("lawyer_name"), "office", l.getString("office"), "img",
						b.url(l.getString("img")), "creator", l.getString("creator"), "city_cname",
						tabs.length() == 0 ? "" : tabs.getJSONObject(0).getString("city_cname")));
			}
		}
		return Backend.ok("data", data.length() == 0 ? "" : data);
	}

	/** "0201": the lawyers' columns (the lawyers with a board). */
	private Object columns(Request r) throws Exception {
		JSONArray boards = b.seed.getJSONArray("boards"), data = new JSONArray();
		for (JSONObject l : lawyers) {
			for (int i = 0; i < boards.length(); i++) {
				if (boards.getJSONObject(i).getInt("id") == l.optInt("board")) {
					data.put(Backend.json("boardID", l.getInt("board"), "BoardsName",
							boards.getJSONObject(i).getString("cn"), "lawyer_id", l.getInt("lawyer_id"), "lawyer_name",
							l.getString("lawyer_name"), "introduction", l.getString("introduction"), "img",
							b.url(l.getString("img"))));
				}
			}
		}
		return Backend.ok("data", data);
	}

	/** "0222": the session's user applies; a second application gets "14". */
	private Object join(Request r) throws Exception {
		Account me = r.me();
		if (mine(me) != null) {
			return Backend.error("14", "已申请,请勿重复申请");
		}
		String img = r.saveFile("photo");
		JSONArray offices = offices(r.get("offices"));
		if (img.isEmpty() || r.get("lawyerName").isEmpty() || offices.length() == 0) {
			return Backend.error("5", "请上传头像并填写姓名和办公室信息");
		}
		JSONObject l = Backend.json("lawyer_id", nextId++, "creator", me.id, "identity_flag", "N", "approval_state",
				"Y", "img", img, "tabs", new JSONArray());
		text(l, r);
		addTabs(l, offices);
		lawyers.add(l);
		me.lawyer = true;
		return Backend.ok("tips", "提交成功,您已成为我们的加盟律师");
	}

	/** "0223": the lawyer changes his own profile and offices. */
	private Object modify(Request r) throws Exception {
		Account me = r.me();
		JSONObject l = find(r.num("lawyerId"));
		if (l == null || !l.getString("creator").equals(me.id)) {
			return Backend.error("5", "律师信息不存在");
		}
		text(l, r);
		String img = r.saveFile("photo");
		if (!img.isEmpty()) {
			l.put("img", img);
		}
		JSONArray tabs = l.getJSONArray("tabs"), kept = new JSONArray();
		JSONArray deleted = offices(r.get("delOffices")), modified = offices(r.get("modifyOffices"));
		for (int i = 0; i < tabs.length(); i++) {
			int id = tabs.getJSONObject(i).getInt("tab_id");
			if (indexOf(deleted, id) < 0) {
				kept.put(indexOf(modified, id) < 0 ? tabs.getJSONObject(i) : modified.getJSONObject(indexOf(modified, id)));
			}
		}
		l.put("tabs", kept);
		addTabs(l, offices(r.get("offices")));
		if (l.optString("approval_state").equals("R")) {
			l.put("approval_state", "C");
		}
		return Backend.ok("tips", "修改成功");
	}

	/** "0224": the session's own lawyer profile, "" when he has none. */
	private Object myInfo(Request r) throws Exception {
		JSONObject l = mine(r.me());
		if (l == null) {
			return Backend.ok("data", "");
		}
		JSONObject data = view(l);
		JSONArray tabs = l.getJSONArray("tabs");
		JSONObject first = tabs.length() == 0 ? new JSONObject() : tabs.getJSONObject(0);
		for (String key : new String[] { "street", "city", "country", "city_cname", "telephone", "country_cname" }) {
			data.put(key, first.optString(key));
		}
		return Backend.ok("data", Backend.put(data, "lawyerimgURL", data.getString("img")));
	}

	private JSONObject find(int id) throws Exception {
		for (JSONObject l : lawyers) {
			if (l.getInt("lawyer_id") == id) {
				return l;
			}
		}
		return null;
	}

	private JSONObject mine(Account me) throws Exception {
		for (JSONObject l : lawyers) {
			if (l.getString("creator").equals(me.id)) {
				return l;
			}
		}
		return null;
	}

	private JSONObject fav(Account me, int lawyerId) throws Exception {
		for (JSONObject fav : favs) {
			if (fav.getString("user").equals(me.id) && fav.getInt("lawyer_id") == lawyerId) {
				return fav;
			}
		}
		return null;
	}

	/** A copy with the image as an absolute URL. */
	private JSONObject view(JSONObject l) throws Exception {
		return Backend.put(new JSONObject(l.toString()), "img", b.url(l.getString("img")));
	}

	private static void text(JSONObject l, Request r) {
		Backend.put(l, "lawyer_name", r.get("lawyerName"), "office", r.get("office"), "website", r.get("website"),
				"introduction", r.get("introduction"), "business", r.get("business"));
	}

	private void addTabs(JSONObject l, JSONArray offices) throws Exception {
		for (int i = 0; i < offices.length(); i++) {
			l.getJSONArray("tabs").put(Backend.put(offices.getJSONObject(i), "tab_id", nextId++));
		}
	}

	private static JSONArray offices(String text) throws Exception {
		return new JSONArray(text.isEmpty() ? "[]" : text);
	}

	private static int indexOf(JSONArray offices, int tabId) throws Exception {
		for (int i = 0; i < offices.length(); i++) {
			if (offices.getJSONObject(i).getInt("tab_id") == tabId) {
				return i;
			}
		}
		return -1;
	}
}
