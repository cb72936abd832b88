package com.syrono.backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.syrono.backend.Backend.Account;
import com.syrono.backend.Backend.Request;

/**
 * Stand-in actions of ask/, online/ (questions, lawyers' answers and follow-ups). Questions, answers and
 * follow-up lines share one id space (consult_id), so requestReplyQuestion answers a question or follows
 * up an answer by the id it gets. Each keeps its author (account id): who asked what, who answered.
 */
class QuestionActions {

	private final Backend b;
	/** {consult_id, postime, author, author_name, country_cname, country, city_cname, city, content} */
	private final List<JSONObject> questions = new ArrayList<JSONObject>();
	/** {consult_id, postime, question, author, lawyer_name, img, content} */
	private final List<JSONObject> answers = new ArrayList<JSONObject>();
	/** {consult_id, postime, answer, author, content} */
	private final List<JSONObject> lines = new ArrayList<JSONObject>();
	private int nextId = 1;

	private QuestionActions(Backend b) {
		this.b = b;
	}

	static void register(Backend b) throws Exception {
		QuestionActions a = new QuestionActions(b);
		JSONArray seed = b.seed.getJSONArray("questions");
		for (int i = 0; i < seed.length(); i++) {
			JSONObject q = new JSONObject(seed.getJSONObject(i).toString());
			JSONArray replies = (JSONArray) q.remove("replies");
			int id = a.add(a.questions, q).getInt("consult_id");
			for (int j = 0; replies != null && j < replies.length(); j++) {
				JSONObject reply = replies.getJSONObject(j);
				int answer = a.answer(b.accounts.get(reply.getString("author")), id, reply.getString("content"));
				JSONArray dialogue = reply.optJSONArray("dialogue");
				for (int k = 0; dialogue != null && k < dialogue.length(); k++) {
					a.add(a.lines, Backend.json("answer", answer, "author", dialogue.getJSONObject(k).getString("author"),
							"content", dialogue.getJSONObject(k).getString("content")));
				}
			}
		}
		b.on("requestAskQuestionList", a::list);
		b.on("requestAskQuestion", a::ask);
		b.on("requestQuestionInfo", a::info);
		b.on("requestReplyQuestion", a::reply);
		b.on("requestDialogueDetails", a::dialogue);
	}

	/**
	 * A page (0-based, num a page), newest first: type 2 the session's own questions, else all; sort 1 (the
	 * lawyers' list) puts the least answered first. data "" past the end.
	 */
	private Object list(Request r) throws Exception {
		Account me = r.num("questionType") == 2 ? r.me() : null;
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject q : questions) {
			if (me == null || q.getString("author").equals(me.id)) {
				found.add(0, q);
			}
		}
		if (r.num("sort") == 1) {
			Collections.sort(found, new Comparator<JSONObject>() {
				public int compare(JSONObject x, JSONObject y) {
					return answers(x).size() - answers(y).size();
				}
			});
		}
		JSONArray data = new JSONArray();
		for (int i = r.num("page") * r.num("num"); i < found.size() && data.length() < r.num("num"); i++) {
			JSONObject q = found.get(i);
			data.put(Backend.json("consult_id", q.getInt("consult_id"), "content", q.getString("content"), "postime",
					q.getString("postime"), "author", q.getString("author"), "author_name", q.getString("author_name"),
					"city", q.getString("city_cname"), "reply_num", answers(q).size()));
		}
		return Backend.ok("data", data.length() == 0 ? "" : data);
	}

	/** The session's user asks: nickname 2-10, a city, question 20-200 characters. */
	private Object ask(Request r) throws Exception {
		Account me = r.me();
		int name = r.get("nickname").length(), text = r.get("question").length();
		if (name < 2 || name > 10 || text < 20 || text > 200 || r.get("city").isEmpty()) {
			return Backend.error("5", "数据格式不正确");
		}
		add(questions, Backend.json("author", me.id, "author_name", r.get("nickname"), "country_cname",
				r.get("country_cname"), "country", r.get("country"), "city_cname", r.get("city_cname"), "city",
				r.get("city"), "content", r.get("question")));
		return Backend.ok();
	}

	/** The answers of a question, each with its follow-up lines; data "" when none. */
	private Object info(Request r) throws Exception {
		JSONObject q = find(questions, r.num("consultId"));
		if (q == null) {
			return Backend.error("5", "问题不存在");
		}
		JSONArray data = new JSONArray();
		for (JSONObject answer : answers(q)) {
			data.put(Backend.put(line(answer), "img", b.url(answer.getString("img")), "lawyer_name",
					answer.getString("lawyer_name"), "dialogue", lines(answer, new JSONArray())));
		}
		return Backend.ok("data", data.length() == 0 ? "" : data);
	}

	/**
	 * consultId a question: a lawyer answers it (10-500 characters, once). consultId an answer: its asker or
	 * its lawyer adds a follow-up line.
	 */
	private Object reply(Request r) throws Exception {
		Account me = r.me();
		String content = r.get("content");
		JSONObject q = find(questions, r.num("consultId")), answer = find(answers, r.num("consultId"));
		if (q != null) {
			if (!me.lawyer) {
				return Backend.error("5", "只有加盟律师可以回答");
			}
			for (JSONObject old : answers(q)) {
				if (old.getString("author").equals(me.id)) {
					return Backend.error("14", "您已回答过该问题");
				}
			}
			if (content.length() < 10 || content.length() > 500) {
				return Backend.error("5", "回答为10-500个字符");
			}
			answer(me, q.getInt("consult_id"), content);
			return Backend.ok();
		}
		if (answer == null) {
			return Backend.error("5", "问题不存在");
		}
		q = find(questions, answer.getInt("question"));
		if (!me.id.equals(q.getString("author")) && !me.id.equals(answer.getString("author"))) {
			return Backend.error("5", "只有提问者和回答的律师可以追问");
		}
		if (content.trim().isEmpty()) {
			return Backend.error("5", "内容不能为空");
		}
		add(lines, Backend.json("answer", answer.getInt("consult_id"), "author", me.id, "content", content));
		return Backend.ok();
	}

	/** The answer itself, then its follow-up lines in order. */
	private Object dialogue(Request r) throws Exception {
		JSONObject answer = find(answers, r.num("consultId"));
		if (answer == null) {
			return Backend.error("5", "回复不存在");
		}
		return Backend.ok("data", lines(answer, new JSONArray().put(line(answer))));
	}

	private int answer(Account lawyer, int question, String content) throws Exception {
		return add(answers, Backend.json("question", question, "author", lawyer.id, "lawyer_name", lawyer.nickname,
				"img", lawyer.head, "content", content)).getInt("consult_id");
	}

	private JSONObject add(List<JSONObject> to, JSONObject o) {
		Backend.put(o, "consult_id", nextId++, "postime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		to.add(o);
		return o;
	}

	private List<JSONObject> answers(JSONObject q) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject a : answers) {
			if (a.optInt("question") == q.optInt("consult_id")) {
				found.add(a);
			}
		}
		return found;
	}

	private JSONArray lines(JSONObject answer, JSONArray to) throws Exception {
		for (JSONObject l : lines) {
			if (l.getInt("answer") == answer.getInt("consult_id")) {
				to.put(line(l));
			}
		}
		return to;
	}

	private static JSONObject line(JSONObject o) throws Exception {
		return Backend.json("consult_id", o.getInt("consult_id"), "author", o.getString("author"), "content",
				o.getString("content"), "postime", o.getString("postime"));
	}

	private static JSONObject find(List<JSONObject> list, int id) throws Exception {
		for (JSONObject o : list) {
			if (o.getInt("consult_id") == id) {
				return o;
			}
		}
		return null;
	}
}
