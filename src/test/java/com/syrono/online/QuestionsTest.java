package com.syrono.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talmeria.syrono.R;
import com.syrono.ask.AskQuestionActivity;
import com.syrono.bean.TalkBean;
import com.syrono.chat.entity.User;
import com.syrono.laywer.LawyerAnswerActivity;
import com.syrono.register.LoginActivity;
import com.syrono.testing.TestBackend;
import com.syrono.testing.Ui;
import com.syrono.util.DatasFactory;
import com.syrono.util.LogicProxy;
import com.syrono.util.StaticString;

import java.util.concurrent.Callable;

import kankan.wheel.widget.WheelView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class QuestionsTest {

	@Rule
	public TestBackend server = new TestBackend();

	@After
	public void reset() {
		StaticString.isLogin = false;
		StaticString.isJoinLawyer = false;
		StaticString.user_name = "";
	}

	@Test
	public void talkTabPagesTenAtATimeRefreshesAndOpensAQuestion() throws Exception {
		login("zhangsan");
		for (int i = 0; i < 11; i++) {
			ask("小张", "第" + i + "个问题：请问技术移民需要准备哪些材料？");
		}
		OnlineTalkActivity talk = start(OnlineTalkActivity.class, new Intent());
		ListView list = (ListView) talk.findViewById(R.id.online_pull);
		waitFor(() -> rows(list) == 10);
		assertEquals("提问", text(talk, R.id.title_tips));
		assertEquals(0, list.getChildAt(0).getHeight()); // the pull header folds away
		assertEquals(1, list.getFooterViewsCount());
		talk.onScrollEnd();
		waitFor(() -> rows(list) == 13);
		assertEquals(1, list.getFooterViewsCount()); // the end footer took the loading one's place
		assertEquals("没有更多了", ((TextView) list.getAdapter().getView(list.getCount() - 1, null, list)).getText().toString());
		// a pull reloads page 0; the end footer goes, so the next pages can load again
		talk.onRefresh();
		waitFor(() -> rows(list) == 10);
		assertEquals(1, list.getFooterViewsCount());
		row(list, 0).performClick();
		Intent open = shadowOf(talk).getNextStartedActivity();
		assertEquals(QuestionInfoActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("第10个问题：请问技术移民需要准备哪些材料？", ((TalkBean) open.getSerializableExtra("bean")).getContent());
	}

	@Test
	public void askFromTheTalkTabShowsTheQuestionThereAndUnderMyQuestions() throws Exception {
		ActivityController<OnlineTalkActivity> talk = Robolectric.buildActivity(OnlineTalkActivity.class).setup();
		ListView list = (ListView) talk.get().findViewById(R.id.online_pull);
		waitFor(() -> rows(list) == 2);
		talk.get().findViewById(R.id.submit).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(talk.get()).getNextStartedActivity().getComponent().getClassName());
		login("lisi");
		talk.get().findViewById(R.id.submit).performClick();
		AskQuestionActivity ask = next(talk.get(), AskQuestionActivity.class);
		((EditText) ask.findViewById(R.id.et_nickName)).setText("小李");
		((EditText) ask.findViewById(R.id.et_question)).setText("想在温哥华开一家餐馆，需要办理哪些执照和许可？大概要多久？");
		pickCity(ask, 1, R.id.btn_pop_confirm);
		// reopened, the wheels start at the first province again; cancelling keeps the chosen city
		pickCity(ask, 0, R.id.btn_pop_cancle);
		assertEquals("温哥华", text(ask, R.id.tv_city));
		ask.findViewById(R.id.submit).performClick();
		waitFor(() -> ask.isFinishing());
		assertEquals("提问成功，您可以在“我的提问”中查看律师对此问题的回复!", ShadowToast.getTextOfLatestToast());

		talk.pause().resume();
		waitFor(() -> rows(list) == 3);
		TalkBean mine = (TalkBean) list.getItemAtPosition(1);
		assertEquals("温哥华", mine.getCity());
		assertEquals("lisi", mine.getAuthor());
		OnlineTalkActivity my = start(OnlineTalkActivity.class,
				new Intent().putExtra("flag", "myquestion").putExtra("type", 2));
		ListView myList = (ListView) my.findViewById(R.id.online_pull);
		waitFor(() -> rows(myList) == 2);
		assertEquals("我的提问", text(my, R.id.title_tips));
		assertEquals(mine.getContent(), ((TalkBean) myList.getItemAtPosition(1)).getContent());
	}

	@Test
	public void askingChecksNicknameCityAndQuestionLengths() throws Exception {
		AskQuestionActivity ask = start(AskQuestionActivity.class, new Intent());
		EditText name = (EditText) ask.findViewById(R.id.et_nickName);
		name.setText("小李小李小李小李小李小李");
		assertEquals(10, name.length());
		assertEquals("称呼不能超过10个字符!", ShadowToast.getTextOfLatestToast());
		name.setText("李");
		assertEquals("称呼为2-10个字符!", submit(ask));
		name.setText("小李");
		assertEquals("请选择所在城市!", submit(ask));
		pickCity(ask, 0, R.id.btn_pop_confirm);
		((EditText) ask.findViewById(R.id.et_question)).setText("只有十九个字的问题十九个字的问题十九");
		assertEquals("问题字数为20-200字符!", submit(ask));
		assertFalse(ask.isFinishing());
	}

	@Test
	public void lawyerAnswersANetizenQuestionAndSeesTheAnswerOnReturn() throws Exception {
		login("wanglvshi");
		StaticString.isJoinLawyer = true;
		FriendQuestionActivity friends = start(FriendQuestionActivity.class, new Intent());
		ListView list = (ListView) friends.findViewById(R.id.lv);
		waitFor(() -> rows(list) == 2);
		assertEquals("网友提问", text(friends, R.id.title_tips));
		row(list, 0).performClick(); // the unanswered question comes first
		ActivityController<QuestionInfoActivity> info = Robolectric.buildActivity(QuestionInfoActivity.class,
				shadowOf(friends).getNextStartedActivity()).setup();
		waitFor(() -> "暂无回复".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("提问者: lisi", text(info.get(), R.id.tv_name));
		assertEquals("李四", text(info.get(), R.id.name));
		assertEquals("温哥华", text(info.get(), R.id.city));
		View answer = info.get().findViewById(R.id.answer);
		assertEquals(View.VISIBLE, answer.getVisibility());

		answer.performClick();
		LawyerAnswerActivity write = next(info.get(), LawyerAnswerActivity.class);
		EditText text = (EditText) write.findViewById(R.id.et_answer);
		text.setText("需要邀请信。");
		assertEquals("内容不能少于10个字符!", submit(write));
		text.setText("超级签证需要邀请信、医疗保险和收入证明，一般两到三个月。");
		write.findViewById(R.id.submit).performClick();
		waitFor(() -> write.isFinishing());
		assertEquals("回复成功", ShadowToast.getTextOfLatestToast());

		info.pause().resume();
		ListView replies = (ListView) info.get().findViewById(R.id.lv);
		waitFor(() -> rows(replies) == 1);
		assertEquals("王律师", ((TextView) row(replies, 0).findViewById(R.id.tv_lawyerName)).getText().toString());
		assertEquals(View.GONE, answer.getVisibility());
	}

	@Test
	public void answerButtonShowsOnlyToJoinedLawyersWhoHaveNotAnswered() throws Exception {
		// the seeded question of zhangsan, answered by wanglvshi
		TalkBean q = DatasFactory.getInstance().askQuestionList(1, 0, 10, 0).get(1);
		assertEquals(View.GONE, answerButton(q, "lawyer_answer", true, "wanglvshi"));
		assertEquals(View.VISIBLE, answerButton(q, "lawyer_answer", true, "chenlvshi"));
		assertEquals(View.GONE, answerButton(q, "lawyer_answer", false, "chenlvshi"));
		assertEquals(View.GONE, answerButton(q, null, true, "chenlvshi"));
	}

	@Test
	public void askerFollowsUpTheLawyersAnswerInTheDialogue() throws Exception {
		login("zhangsan");
		OnlineTalkActivity my = start(OnlineTalkActivity.class,
				new Intent().putExtra("flag", "myquestion").putExtra("type", 2));
		ListView list = (ListView) my.findViewById(R.id.online_pull);
		waitFor(() -> rows(list) == 1);
		row(list, 0).performClick();
		QuestionInfoActivity info = next(my, QuestionInfoActivity.class);
		ListView replies = (ListView) info.findViewById(R.id.lv);
		waitFor(() -> rows(replies) == 1);
		View reply = row(replies, 0);
		assertEquals("有2条追问", ((TextView) reply.findViewById(R.id.askNums)).getText().toString());
		reply.findViewById(R.id.btnClick).performClick();

		DialogueDetailActivity dialogue = next(info, DialogueDetailActivity.class);
		ListView lines = (ListView) dialogue.findViewById(R.id.lv);
		waitFor(() -> lines.getCount() == 3);
		assertEquals("LRL", sides(lines));
		EditText input = (EditText) dialogue.findViewById(R.id.reply_content);
		input.getText().append("语言成绩的有效期是多久？");
		dialogue.findViewById(R.id.send).performClick();
		waitFor(() -> lines.getCount() == 4);
		assertEquals("LRLR", sides(lines));
		assertEquals("语言成绩的有效期是多久？", ((TextView) lines.getAdapter().getView(3, null, lines)
				.findViewById(R.id.tv_reply)).getText().toString());

		// opened once offline, the dialogue shows on the next resume that loads
		ConnectivityManager cm = (ConnectivityManager) dialogue.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		ShadowConnectivityManager net = shadowOf(cm);
		net.setActiveNetworkInfo(null);
		ActivityController<DialogueDetailActivity> again = Robolectric.buildActivity(DialogueDetailActivity.class,
				dialogue.getIntent()).setup();
		net.setActiveNetworkInfo(online);
		again.pause().resume();
		ListView againLines = (ListView) again.get().findViewById(R.id.lv);
		waitFor(() -> againLines.getCount() == 4);

		// a send that can't reach the server tells the user
		StaticString.BBS_HOST = "http://127.0.0.1:1/";
		input.getText().append("还有别的要求吗？");
		dialogue.findViewById(R.id.send).performClick();
		waitFor(() -> "网络连接失败，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
	}

	private static int answerButton(TalkBean q, String flag, boolean lawyer, String user) throws Exception {
		StaticString.isJoinLawyer = lawyer;
		StaticString.user_name = user;
		QuestionInfoActivity info = start(QuestionInfoActivity.class,
				new Intent().putExtra("flag", flag).putExtra("bean", q));
		waitFor(() -> rows((ListView) info.findViewById(R.id.lv)) == 1);
		return info.findViewById(R.id.answer).getVisibility();
	}

	/** Logs in on the stand-in as LoginActivity does. */
	private static void login(String user) throws Exception {
		new LogicProxy().requestLogin(user, "123456", 0, "immigrant", "t");
		StaticString.isLogin = true;
		StaticString.user_name = user;
	}

	private static void ask(String nickname, String question) throws Exception {
		User u = new User();
		u.setNickname(nickname);
		u.setCountry_cname("安大略");
		u.setCountry("Ontario");
		u.setCity_cname("多伦多");
		u.setCity("Toronto");
		u.setQuestion(question);
		assertEquals("1", new LogicProxy().requestAskQuestion(u).getString("result"));
	}

	/** Opens the city picker, turns the province wheel to province and closes it with button. */
	private static void pickCity(Activity ask, int province, int button) {
		ask.findViewById(R.id.ll_city).performClick();
		View picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((WheelView) picker.findViewById(R.id.id_province)).setCurrentItem(province);
		picker.findViewById(button).performClick();
	}

	private static String submit(Activity a) {
		a.findViewById(R.id.submit).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	/** L or R for each line of the dialogue, by the side its bubble sits on. */
	private static String sides(ListView lines) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < lines.getCount(); i++) {
			LinearLayout row = (LinearLayout) lines.getAdapter().getView(i, null, lines);
			sb.append((row.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT ? "R" : "L");
		}
		return sb.toString();
	}

	private static void waitFor(Callable<Boolean> cond) throws Exception {
		Ui.waitFor(cond);
	}

	private static <T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	private static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return start(cls, i);
	}

	private static int rows(ListView list) {
		return list.getAdapter() == null ? 0
				: list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
