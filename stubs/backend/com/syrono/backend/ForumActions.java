package com.syrono.backend;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import com.syrono.backend.Backend.Account;
import com.syrono.backend.Backend.Request;

/**
 * Stand-in actions of more/, adapter/, DatasFactory (sections, boards, posts, favourites, essence,
 * news and their comments, clubs). A thread is the posts sharing a groupId (the first post's id); a
 * post's content is served in the BBS text format (header lines, body, "--" and the "※" line), a news
 * article as its plain text, news comments as "author的留言:" and the text; times are epoch seconds. News are threads of the news
 * boards, clubs are boards with a join way (0 closed, 1 apply, 2 direct).
 */
class ForumActions {

	static class Board {
		int id, section, parent, joinWay = -1;
		boolean group;
		String cn, en, desc;
		final List<String> bm = new ArrayList<String>();
		final Set<String> members = new LinkedHashSet<String>(), applicants = new LinkedHashSet<String>();
	}

	static class Post {
		int id, boardId, groupId;
		long time;
		boolean stick;
		String author, title, body;
	}

	/** A favourite; other areas' favourite lists read them by type (12 column, 13 news, 14 visa). */
	public static class Fav {
		public int id;
		public String user, type, boardId, articleId, title, desc;
		public long time;
	}

	static class Essence {
		String board, path, title, folder, content;
		long time;
	}

	/** The favourites of all users, newest last. */
	public static final List<Fav> favs = new ArrayList<Fav>();

	private final Backend b;
	private final Map<Integer, Board> boards = new LinkedHashMap<Integer, Board>();
	private final List<Post> posts = new ArrayList<Post>();
	private final List<Essence> essence = new ArrayList<Essence>();
	private final Map<Integer, Integer> reads = new HashMap<Integer, Integer>();
	private final Map<Account, List<String>> pendingImages = new HashMap<Account, List<String>>();
	private int nextId = 1;

	private ForumActions(Backend b) {
		this.b = b;
	}

	static void register(Backend b) throws Exception {
		ForumActions a = new ForumActions(b);
		favs.clear();
		a.seed();
		b.on("requestGetBoardsBySection", a::boardsBySection);
		b.on("queryBoardDetail", a::boardDetail);
		b.on("requestArticleListByBoard", a::articleList);
		b.on("requestGroupArticle", a::groupArticle);
		b.on("requestSingleNomalArticle", r -> a.single(r, a.board(r.num("boardId"))));
		b.on("postArticlesBoardId", r -> a.post(r, a.board(r.num("boardId")), false));
		b.on("UpdateArticlesBoardId", r -> a.update(r, a.board(r.num("boardId"))));
		b.on("deleteArticleByArticleId", r -> a.delete(r, a.board(r.num("boardId"))));
		b.on("100015", a::upload);
		b.on("100010", a::essence);
		b.on("favorite", a::favorite);
		b.on("1004", a::delFavorite);
		b.on("1005", a::delFavorite);
		b.on("requestArticleReplyByClub", a::clubThread);
		b.on("requestSingleClubArticle", r -> a.single(r, a.club(r)));
		b.on("postArticlesClubId", r -> a.post(r, a.club(r), true));
		b.on("UpdateArticlesClubId", r -> a.update(r, a.club(r)));
		b.on("deleteClubArticleByArticleId", r -> a.delete(r, a.club(r)));
		b.on("requestClubDetail", a::clubDetail);
		b.on("checkMember", a::checkMember);
		b.on("requestJoinClub", a::joinClub);
	}

	private void seed() throws Exception {
		JSONArray list = b.seed.getJSONArray("boards");
		for (int i = 0; i < list.length(); i++) {
			JSONObject o = list.getJSONObject(i);
			Board d = new Board();
			d.id = o.getInt("id");
			d.section = o.getInt("section");
			d.parent = o.optInt("parent");
			d.group = o.optBoolean("group");
			d.cn = o.getString("cn");
			d.en = o.getString("en");
			d.desc = o.optString("desc");
			d.joinWay = o.optInt("club", -1);
			for (int j = 0; j < o.getJSONArray("bm").length(); j++) {
				d.bm.add(o.getJSONArray("bm").getString(j));
			}
			if (!d.bm.isEmpty()) {
				d.members.add(d.bm.get(0));
			}
			boards.put(d.id, d);
		}
		long t = System.currentTimeMillis() / 1000 - 86400;
		for (String key : new String[] { "news", "threads" }) {
			list = b.seed.getJSONArray(key);
			for (int i = 0; i < list.length(); i++) {
				JSONObject o = list.getJSONObject(i);
				Post p = add(boards.get(o.getInt("board")), 0, o.getString("author"), o.getString("title"),
						o.getString("content"), t += 60);
				p.stick = o.optBoolean("stick");
				JSONArray replies = o.optJSONArray("replies");
				for (int j = 0; replies != null && j < replies.length(); j++) {
					add(boards.get(p.boardId), p.id, replies.getJSONObject(j).getString("author"),
							"Re: " + p.title, replies.getJSONObject(j).getString("content"), t += 60);
				}
			}
		}
		list = b.seed.getJSONArray("essence");
		for (int i = 0; i < list.length(); i++) {
			JSONObject o = list.getJSONObject(i);
			Essence e = new Essence();
			e.board = o.getString("board");
			e.path = o.getString("path");
			e.title = o.getString("title");
			e.folder = o.optString("folder", null);
			e.content = o.optString("content");
			e.time = t;
			essence.add(e);
		}
	}

	// boards

	private Board board(int id) {
		Board d = boards.get(id);
		if (d == null) {
			throw new Backend.Reply(Backend.error("2", "版面不存在"));
		}
		return d;
	}

	private Board board(String en) {
		for (Board d : boards.values()) {
			if (d.en.equals(en)) {
				return d;
			}
		}
		throw new Backend.Reply(Backend.error("2", "版面不存在"));
	}

	private List<Post> threads(Board d) {
		List<Post> l = new ArrayList<Post>();
		for (Post p : posts) {
			if (p.boardId == d.id && p.id == p.groupId) {
				l.add(p);
			}
		}
		return l;
	}

	private List<Post> thread(int groupId) {
		List<Post> l = new ArrayList<Post>();
		for (Post p : posts) {
			if (p.groupId == groupId) {
				l.add(p);
			}
		}
		return l;
	}

	private Fav fav(Request r, String type, String boardId, String articleId) {
		Account me = r.user();
		for (Fav f : favs) {
			if (me != null && f.user.equals(me.id) && f.type.equals(type) && f.boardId.equals(boardId)
					&& f.articleId.equals(articleId)) {
				return f;
			}
		}
		return null;
	}

	private int online() {
		return new LinkedHashSet<Account>(b.sessions.values()).size();
	}

	private Object boardsBySection(Request r) {
		JSONArray data = new JSONArray();
		for (Board d : boards.values()) {
			if (d.section == r.num("sectionId") && d.parent == r.num("boardId") && d.joinWay < 0) {
				int children = 0;
				for (Board c : boards.values()) {
					children += c.parent == d.id ? 1 : 0;
				}
				Fav f = fav(r, "7", String.valueOf(d.id), "");
				data.put(Backend.json("ChineseName", d.cn, "EnglishName", d.en, "boardImgUrl",
						b.url("/img/board" + d.id + ".png"), "fav", f == null ? "0" : "1", "fav_id",
						f == null ? "" : String.valueOf(f.id), "boardtotalarticle", threads(d).size(), "member",
						online(), "groupFlag", d.group ? 1 : 0, "childBoardNum", children, "boardID", d.id,
						"boardBM", new JSONArray(d.bm)));
			}
		}
		return Backend.ok("sectionId", r.num("sectionId"), "data", data);
	}

	private Object boardDetail(Request r) {
		Board d = board(r.get("boardNameEn"));
		int articles = 0;
		for (Post p : posts) {
			articles += p.boardId == d.id ? 1 : 0;
		}
		Fav f = fav(r, "7", String.valueOf(d.id), "");
		return Backend.ok("data", Backend.json("cnName", d.cn, "enName", d.en, "boardtotalarticle", articles,
				"currentNum", online(), "maxNum", b.accounts.size(), "boardSub", threads(d).size(), "boardDES",
				d.desc, "boardIMG", b.url("/img/board" + d.id + ".png"), "fav", f == null ? "0" : "1", "fav_id",
				f == null ? "" : String.valueOf(f.id), "boardBM", new JSONArray(d.bm)));
	}

	/** Sticky threads first, then the most recently answered; startPos is 1-based. */
	private Object articleList(Request r) {
		Board d = board(r.num("boardId"));
		List<Post> l = threads(d);
		l.sort((x, y) -> x.stick != y.stick ? (x.stick ? -1 : 1) : Integer.compare(last(y), last(x)));
		JSONArray data = new JSONArray();
		for (Post p : page(l, r.num("startPos"), r.num("pageSize"))) {
			Account a = account(p.author);
			data.put(Backend.json("title", p.title, "author", p.author, "postTime", String.valueOf(p.time),
					"replyNum", thread(p.id).size() - 1, "readnum", readsOf(p.id), "stick", p.stick ? "1" : "0",
					"headimgURL", b.url(a.head), "boardID", d.id, "groupID", p.id, "articleID", p.id,
					"BoardsName", d.cn, "BoardsEngName", d.en, "flagtype", "0", "attflag", "0"));
		}
		return Backend.ok("data", data);
	}

	/** The id of the thread's latest post (ids grow with time). */
	private int last(Post thread) {
		List<Post> l = thread(thread.id);
		return l.get(l.size() - 1).id;
	}

	private int readsOf(int groupId) {
		Integer n = reads.get(groupId);
		return n == null ? 0 : n;
	}

	private static <T> List<T> page(List<T> l, int startPos, int pageSize) {
		int from = Math.min(Math.max(startPos, 1) - 1, l.size());
		return l.subList(from, Math.min(l.size(), from + pageSize));
	}

	private Account account(String id) {
		Account a = b.accounts.get(id);
		if (a == null) {
			a = new Account();
			a.id = id;
			a.nickname = id;
			a.head = "/img/" + id + ".png";
		}
		return a;
	}

	/** The first post of the thread, reads counted on its first page. */
	private Post first(int groupId) {
		List<Post> l = thread(groupId);
		if (l.isEmpty()) {
			throw new Backend.Reply(Backend.error("3", "文章不存在"));
		}
		return l.get(0);
	}

	private JSONObject oArticle(Request r, Board d, Post first, String favType) {
		reads.put(first.id, readsOf(first.id) + (r.num("startPos") <= 1 ? 1 : 0));
		Fav f = fav(r, favType, String.valueOf(d.id), String.valueOf(first.id));
		return Backend.json("boardID", d.id, "BoardsName", d.cn, "BoardsEngName", d.en, "title", first.title,
				"author", first.author, "source", d.cn, "postTime", String.valueOf(first.time), "replyNum",
				String.valueOf(thread(first.id).size() - 1), "read_num", String.valueOf(readsOf(first.id)),
				"isfav", f == null ? "0" : "1", "favId", f == null ? "" : String.valueOf(f.id));
	}

	private static final int BBS = 0, PLAIN = 1, COMMENT = 2;

	/** One post as the thread, news and single-article callers read it, its content in the given style. */
	private JSONObject item(Post p, int style) {
		Account a = account(p.author);
		Board d = boards.get(p.boardId);
		StringBuilder body = new StringBuilder();
		for (String line : p.body.split("\n")) {
			body.append(line.startsWith("/img/") ? b.url(line) : line).append('\n');
		}
		String content = style == PLAIN ? body.toString() : style == COMMENT ? p.author + "的留言:\n" + body
				: "发信人: " + p.author + " (" + a.nickname + "), 信区: " + d.en + "\n标  题: " + p.title
						+ "\n发信站: 示例社区 (" + new Date(p.time * 1000) + ")\n\n" + body
						+ "--\n※ 来源:·示例社区·[FROM: 127.0.0.1]";
		String time = String.valueOf(p.time);
		return Backend.json("content", content, "posttime", time, "postTime", time, "ownerNickName", a.nickname,
				"nickName", a.nickname, "author", p.author, "headimgURL", b.url(a.head), "title", p.title,
				"groupId", p.groupId, "articleId", p.id, "boardID", p.boardId, "BoardsName", d.cn,
				"BoardsEngName", d.en, "read_num", String.valueOf(readsOf(p.groupId)), "replyNum",
				String.valueOf(thread(p.groupId).size() - 1));
	}

	/** type 1: a page of the thread's posts; 12/13/14: of a news article; 3: the news item, then a page of its comments. */
	private Object groupArticle(Request r) {
		Board d = board(r.num("boardId"));
		Post first = first(r.num("groupId"));
		int type = r.num("type");
		JSONObject o = oArticle(r, d, first, type == 1 ? "1" : String.valueOf(type));
		List<Post> l = thread(first.id);
		JSONArray data = new JSONArray();
		if (type == 3) {
			data.put(item(first, PLAIN));
			l = l.subList(1, l.size());
		}
		for (Post p : page(l, r.num("startPos"), r.num("pageSize"))) {
			data.put(item(p, type == 1 ? BBS : type == 3 ? COMMENT : PLAIN));
		}
		return Backend.ok("oArticle", o, "data", data);
	}

	private Object single(Request r, Board d) {
		Post p = post(r.num("articleId"));
		return Backend.ok("article", item(p, BBS));
	}

	private Post post(int id) {
		for (Post p : posts) {
			if (p.id == id) {
				return p;
			}
		}
		throw new Backend.Reply(Backend.error("3", "文章不存在"));
	}

	private Post add(Board d, int reId, String author, String title, String body, long time) {
		Post p = new Post();
		p.id = nextId++;
		p.groupId = reId == 0 ? p.id : post(reId).groupId;
		p.boardId = d.id;
		p.author = author;
		p.title = title;
		p.body = body.replaceAll("\n+$", "");
		p.time = time;
		posts.add(p);
		return p;
	}

	/** A new thread (reId 0) or a reply; the session's uploaded images go under the text. */
	private Object post(Request r, Board d, boolean club) {
		Account me = r.me();
		if (d.joinWay >= 0 && !d.members.contains(me.id)) {
			return Backend.put(Backend.error("6", "请先加入俱乐部"), "data",
					new JSONArray().put(Backend.json("faildesc", "请先加入俱乐部")));
		}
		if (r.get("title").trim().isEmpty() || r.get("content").trim().isEmpty()) {
			return Backend.put(Backend.error("4", "标题和内容不能为空"), "data",
					new JSONArray().put(Backend.json("faildesc", "标题和内容不能为空")));
		}
		String body = r.get("content");
		List<String> images = pendingImages.remove(me);
		for (int i = 0; images != null && i < images.size(); i++) {
			body = body.replaceAll("\n+$", "") + "\n" + images.get(i);
		}
		Post p = add(d, r.num("reId"), me.id, r.get("title"), body, System.currentTimeMillis() / 1000);
		me.posts++;
		return Backend.ok("articleId", p.id, "data", new JSONArray().put(Backend.json()));
	}

	private Post own(Request r) {
		Post p = post(r.num("reId"));
		if (!p.author.equals(r.me().id)) {
			throw new Backend.Reply(Backend.error("5", "只能修改或删除自己的文章"));
		}
		return p;
	}

	private Object update(Request r, Board d) throws Exception {
		Post p = own(r);
		if (p.id == p.groupId) {
			p.title = r.get("title");
		}
		p.body = r.get("content").replaceAll("\n+$", "");
		return Backend.ok("resContent", item(p, BBS).getString("content"));
	}

	/** Deleting the first post removes the whole thread. */
	private Object delete(Request r, Board d) {
		Post p = own(r);
		posts.removeIf(x -> x == p || p.id == p.groupId && x.groupId == p.id);
		return Backend.ok();
	}

	private Object upload(Request r) {
		Account me = r.me();
		String url = r.saveFile("attachfile");
		if (url.isEmpty()) {
			return Backend.error("2", "没有收到图片");
		}
		pendingImages.computeIfAbsent(me, k -> new ArrayList<String>()).add(url);
		return Backend.ok("url", url);
	}

	// essence: folders (flag 2) and files (flag 1) under a path; essencePath picks a file

	private Object essence(Request r) {
		String board = r.get("boardNameEn"), path = r.get("boardFilePath");
		JSONArray data = new JSONArray();
		for (int i = 0; i < essence.size(); i++) {
			Essence e = essence.get(i);
			if (!e.board.equals(board) || !e.path.equals(path)) {
				continue;
			}
			if (r.params.containsKey("essencePath") && String.valueOf(i).equals(r.get("essencePath"))) {
				return Backend.ok("data", Backend.json("content", e.content));
			}
			data.put(e.folder != null
					? Backend.json("essenceFileTitle", e.title, "essenceFileTime", e.time, "essenceFlag", "2",
							"essenceFilePath", e.folder)
					: Backend.json("essenceFileTitle", e.title, "essenceFileTime", e.time, "essenceFlag", "1",
							"essenceFilePath", e.path, "essencePath", String.valueOf(i), "boardID",
							board(board).id));
		}
		return r.params.containsKey("essencePath") ? Backend.error("3", "文件不存在") : Backend.ok("data", data);
	}

	// favourites: type 7 board, 1 board thread, 2 club thread, 12/13/14 column/news/visa

	private Object favorite(Request r) {
		Account me = r.me();
		Fav f = fav(r, r.get("favType"), r.get("boardId"), r.get("articleId"));
		if (f != null) {
			return Backend.put(Backend.error("14", "已经收藏过了"), "favId", String.valueOf(f.id));
		}
		f = new Fav();
		f.id = favs.isEmpty() ? 1 : favs.get(favs.size() - 1).id + 1;
		f.user = me.id;
		f.type = r.get("favType");
		f.boardId = r.get("boardId");
		f.articleId = r.get("articleId");
		f.title = r.get("favTitle");
		f.desc = r.get("favDesc");
		f.time = System.currentTimeMillis() / 1000;
		favs.add(f);
		return Backend.ok("favId", String.valueOf(f.id));
	}

	private Object delFavorite(Request r) {
		Account me = r.me();
		for (Fav f : favs) {
			if (f.user.equals(me.id) && String.valueOf(f.id).equals(r.get("favId"))) {
				favs.remove(f);
				return Backend.ok();
			}
		}
		return Backend.error("2", "收藏不存在");
	}

	// clubs

	private Board club(Request r) {
		Board d = board(r.get("clubNameEn"));
		if (d.joinWay < 0) {
			throw new Backend.Reply(Backend.error("2", "俱乐部不存在"));
		}
		return d;
	}

	private Object clubThread(Request r) {
		Board d = club(r);
		Post first = first(r.num("groupId"));
		JSONArray data = new JSONArray();
		for (Post p : page(thread(first.id), r.num("startPos"), r.num("pageSize"))) {
			data.put(item(p, BBS));
		}
		return Backend.ok("oArticle", oArticle(r, d, first, "2"), "data", data);
	}

	/** "1" with the club for a member; "6" with login and joinWay for anyone else. */
	private Object clubDetail(Request r) {
		Board d = club(r);
		Account me = r.user();
		if (me == null || !d.members.contains(me.id)) {
			return Backend.json("result", "6", "login", me == null ? "0" : "1", "joinWay", String.valueOf(d.joinWay));
		}
		return Backend.ok("data", new JSONArray().put(Backend.json("CLUB_ID", String.valueOf(d.id), "CLUB_CNAME",
				d.cn, "CLUB_NAME", d.en, "CLUB_OWNER", d.bm.get(0), "CLUB_IMG", b.url("/img/board" + d.id + ".png"),
				"CLUB_DESC", d.desc, "CLUB_MEMBER_TOTAL", String.valueOf(d.members.size()), "CLUB_TOTAL",
				String.valueOf(threads(d).size()), "MEMBER_TYPE", d.bm.get(0).equals(me.id) ? "1" : "0",
				"CLUB_JOINWAY", String.valueOf(d.joinWay), "CLUB_BM", String.join(" ", d.bm))));
	}

	/** exception_no 1 when the user has already applied or joined. */
	private Object checkMember(Request r) {
		Board d = club(r);
		Account me = r.me();
		if (d.members.contains(me.id) || d.applicants.contains(me.id)) {
			return Backend.ok("exception_no", 1, "exception_desc",
					d.members.contains(me.id) ? "您已是俱乐部成员" : "您已提交申请，请等待审核");
		}
		return Backend.ok("exception_no", 0);
	}

	private Object joinClub(Request r) {
		Board d = club(r);
		Account me = r.me();
		if (d.joinWay == 0) {
			return Backend.error("6", "该俱乐部禁止加入");
		}
		(d.joinWay == 2 ? d.members : d.applicants).add(me.id);
		return Backend.ok();
	}
}
