/*
 * Robolectric tests that drive the lawyer screens end to end against the TestBackend rule:
 * MainActivity's lawyer tab and its city picker, the profile, the lawyer columns, the favourites
 * fragment, the answer screen and ImLawyerActivity. The screens load on worker threads, so each
 * test polls with waitFor until a list or text appears instead of asserting right after setup.
 * Logging in sends the real request through LogicProxy and then sets StaticString.isLogin.
 * StaticString fields and the TipsFactory loading dialog are static and outlive each test, so
 * reset clears them after every test to keep one test's login or lawyer flag out of the next.
 */
package com.syrono.laywer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ComponentCaller;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talmeria.syrono.R;
import com.syrono.bean.ArticleBean;
import com.syrono.bean.TalkBean;
import com.syrono.chat.entity.User;
import com.syrono.fragment.LawyerInfoFragment;
import com.syrono.manager.MainActivity;
import com.syrono.more.NewsContentActivity;
import com.syrono.online.FriendQuestionActivity;
import com.syrono.online.QuestionInfoActivity;
import com.syrono.register.LoginActivity;
import com.syrono.testing.TestBackend;
import com.syrono.testing.Ui;
import com.syrono.util.DatasFactory;
import com.syrono.util.LogicProxy;
import com.syrono.util.StaticString;
import com.syrono.util.TipsFactory;
import com.syrono.view.PullListView;
import com.syrono.view.sortListView.CharacterParser;
import com.syrono.view.sortListView.PinyinComparatorLaw;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class LawyerScreensTest {

	@Rule
	public TestBackend server = new TestBackend();

	@After
	public void reset() {
		// StaticString is static, so a login or lawyer flag left set here would change how the
		// next test's screens behave.
		StaticString.isLogin = false;
		StaticString.isJoinLawyer = false;
		StaticString.user_name = "";
		// TipsFactory is a shared instance, and dismissing its dialog keeps a loading dialog from
		// one test from staying open into the next.
		TipsFactory.getInstance().dismissLoadingDialog();
	}

	/** Runs the main looper until cond holds: the screens load on worker threads. */
	static void waitFor(Callable<Boolean> cond) throws Exception {
		Ui.waitFor(cond);
	}

	/**
	 * The request runs first so the backend holds a session for the user, and only then is the
	 * client flag that screens check set; every account these tests use logs in with the same
	 * password.
	 */
	static void login(String user) throws Exception {
		new LogicProxy().requestLogin(user, "123456", 0, "immigrant", "d");
		StaticString.isLogin = true;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Waits only until an adapter is attached, not until it has rows; callers that need a row
	 * count wait again for it.
	 */
	static ListView loaded(Activity a, int id) throws Exception {
		final ListView list = (ListView) a.findViewById(id);
		waitFor(() -> list.getAdapter() != null);
		return list;
	}

	/**
	 * Only User items are collected, so header or footer rows are skipped, and a null adapter
	 * gives an empty list; this lets waitFor poll the list before it has loaded.
	 */
	static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) instanceof User) {
				names.add(((User) list.getAdapter().getItem(i)).getLawName());
			}
		}
		return names;
	}

	@Test
	public void lawyerListPinsSLawyersThenSortsAndReloadsForChosenCity() throws Exception {
		// setup() runs create, start and resume, so the tabs exist before the click.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		main.get().findViewById(R.id.home_tab_join).performClick();
		Activity tab = main.get().getCurrentActivity();
		PullListView list = (PullListView) tab.findViewById(R.id.country_lvcountry);
		// The expected order puts 王律师 ahead of the pinyin order of chen then li, which is what the
		// pinning check covers.
		waitFor(() -> names(list).size() == 3);
		assertEquals(Arrays.asList("王律师", "陈律师", "李律师"), names(list));

		tab.findViewById(R.id.address_linear).performClick();
		// The tab runs inside MainActivity, so its start-for-result is recorded on the host
		// activity's shadow, not on the tab's.
		IntentForResult pick = shadowOf((Activity) main.get()).getNextStartedActivityForResult();
		AllCityActivity city = Robolectric.buildActivity(AllCityActivity.class, pick.intent).setup().get();
		// Choosing row 1 must close the picker at once.
		loaded(city, R.id.allCity).performItemClick(null, 1, 1);
		assertTrue(city.isFinishing());
		// back from the picker the system hands the result to the tab (its embedded id), then resumes
		main.pause().stop().restart();
		// dispatchActivityResult is called with the tab's embedded id TAB_DISCUSS so the host
		// routes the result to that tab. The data Intent is null, so the tab cannot be taking the
		// chosen city from the result data.
		ReflectionHelpers.callInstanceMethod(Activity.class, main.get(), "dispatchActivityResult",
				ClassParameter.from(String.class, MainActivity.TAB_DISCUSS), ClassParameter.from(int.class, pick.requestCode),
				ClassParameter.from(int.class, Activity.RESULT_OK), ClassParameter.from(Intent.class, null),
				ClassParameter.from(ComponentCaller.class, null), ClassParameter.from(String.class, "ACTIVITY_RESULT"));
		main.resume();
		// The reload for the chosen city leaves only two lawyers, with 陈律师 dropped.
		waitFor(() -> names(list).equals(Arrays.asList("王律师", "李律师")));
		assertEquals("多伦多", text(tab, R.id.address));
	}

	@Test
	public void lawyerListPullKeepsTheListViewInStepAndWorksAgainAfterAnOfflinePull() throws Exception {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		main.get().findViewById(R.id.home_tab_join).performClick();
		TabDoubtLaywer tab = (TabDoubtLaywer) main.get().getCurrentActivity();
		PullListView list = (PullListView) tab.findViewById(R.id.country_lvcountry);
		waitFor(() -> names(list).size() == 3);
		// Calls the pull handler directly, as a pull gesture would.
		tab.onRefresh();
		// Checks right after the refresh empties the rows, before any reload, that the list view's
		// count matches its adapter, so the view has not fallen out of step.
		assertEquals(list.getAdapter().getCount(), list.getCount()); // the list view is told of the emptied rows
		// handler is a private field, so it is read by reflection.
		Handler handler = ReflectionHelpers.getField(tab, "handler");
		// Polls for up to 500 × 20 ms, about 10 s, until the worker has queued message 4. The main
		// looper is not run here, so the check below sees the state before that message is
		// handled.
		for (int i = 0; i < 500 && !handler.hasMessages(4); i++) {
			Thread.sleep(20); // the load is done, its message not yet handled
		}
		assertEquals(list.getAdapter().getCount(), list.getCount());
		waitFor(() -> names(list).size() == 3);

		ConnectivityManager cm = (ConnectivityManager) tab.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		ShadowConnectivityManager net = shadowOf(cm);
		// With no active network info the screen sees no connection.
		net.setActiveNetworkInfo(null);
		tab.onRefresh();
		assertEquals("网络异常，请稍后重试!", ShadowToast.getTextOfLatestToast());
		net.setActiveNetworkInfo(online);
		// After the network comes back, a further pull must load again, so the offline pull must
		// not leave the refresh stuck.
		tab.onRefresh(); // the next pull loads again
		waitFor(() -> names(list).size() == 3);
	}

	@Test
	public void sortLettersArePinyinInitialsWithHashLast() {
		// getSelling gives lowercase pinyin initials and keeps other characters, so 王律师3 becomes
		// wls3.
		assertEquals("wls3", CharacterParser.getInstance().getSelling("王律师3"));
		List<User> users = new ArrayList<User>();
		for (String letter : new String[] { "#", "Z", "C", "A" }) {
			User u = new User();
			u.setSortLetters(letter);
			users.add(u);
		}
		// The comparator orders the letters A to Z and places "#" after all of them.
		Collections.sort(users, new PinyinComparatorLaw());
		assertEquals("ACZ#", users.get(0).getSortLetters() + users.get(1).getSortLetters()
				+ users.get(2).getSortLetters() + users.get(3).getSortLetters());
	}

	@Test
	public void profileShowsLawyerTogglesFavouriteAndOpensMail() throws Exception {
		User lawyer = new User();
		// Only the id is passed; the name, office and address shown below come from the screen's
		// own load.
		lawyer.setLaywerId(1);
		LawyerIntroduceActivity a = Robolectric.buildActivity(LawyerIntroduceActivity.class,
				new Intent().putExtra("lawBean", lawyer)).setup().get();
		waitFor(() -> text(a, R.id.tv_lawyer_name).equals("王律师"));
		assertEquals("王氏律师事务所", text(a, R.id.tv_officename));
		assertEquals("100 King St W", ((TextView) a.findViewById(R.id.tv_address)).getText().toString());

		// While logged out, the favourite button opens LoginActivity instead of saving anything.
		a.findViewById(R.id.iv_fav_laywer).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// Once logged in, the same button toggles: the first click adds the favourite and the
		// second removes it.
		login("zhangsan");
		a.findViewById(R.id.iv_fav_laywer).performClick();
		waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		a.findViewById(R.id.iv_fav_laywer).performClick();
		waitFor(() -> "取消收藏成功".equals(ShadowToast.getTextOfLatestToast()));

		a.findViewById(R.id.free_advice).performClick();
		Intent mail = shadowOf(a).getNextStartedActivity();
		assertEquals(ZmitSendEmail.class.getName(), mail.getComponent().getClassName());
		// The mail screen gets the loaded lawyer, whose name comes from the server, not the bean
		// with only an id.
		assertEquals("王律师", ((User) mail.getSerializableExtra("lawBean")).getLawName());
	}

	@Test
	public void lawyerTabOpensColumnWithArticlesAndProfile() throws Exception {
		TabLaywerActivity tab = Robolectric.setupActivity(TabLaywerActivity.class);
		// Clicking row 0 of the lawyer tab starts LaywerInfoActivity, and the test builds that
		// column from the recorded intent.
		loaded(tab, R.id.laywer_lv).performItemClick(null, 0, 0);
		LaywerInfoActivity column = Robolectric.buildActivity(LaywerInfoActivity.class,
				shadowOf(tab).getNextStartedActivity()).setup().get();
		assertEquals("签证", text(column, R.id.syrono_white_title));
		ListView list = loaded(column, R.id.listView);
		// The column list has header views, so its adapter is a HeaderViewListAdapter; articles
		// are read from the wrapped adapter, where they start at 0.
		HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
		ArticleBean first = (ArticleBean) adapter.getWrappedAdapter().getItem(0);
		// The click listener sits on the syrono_law_item child of the row, not on the row itself.
		adapter.getWrappedAdapter().getView(0, null, list).findViewById(R.id.syrono_law_item).performClick();
		// Runs the main looper so the start posted by the click has happened before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent article = shadowOf(column).getNextStartedActivity();
		assertEquals(NewsContentActivity.class.getName(), article.getComponent().getClassName());
		assertEquals(first.getArticleId(), article.getStringExtra("articleId"));

		// Position 1 of the outer adapter, which counts header views, must open the profile of
		// lawyer 1.
		adapter.getView(1, null, list).performClick();
		assertEquals(1, ((User) shadowOf(column).getNextStartedActivity().getSerializableExtra("lawBean")).getLaywerId());
	}

	@Test
	public void lawyerColumnRetriesAFailedPageAndEndsALoadTheServerCannotAnswer() throws Exception {
		TabLaywerActivity tab = Robolectric.setupActivity(TabLaywerActivity.class);
		loaded(tab, R.id.laywer_lv).performItemClick(null, 0, 0);
		Intent open = shadowOf(tab).getNextStartedActivity();
		// The board id reaches the column as a string on the User extra "bean".
		int board = Integer.parseInt(((User) open.getSerializableExtra("bean")).getBoardID());
		login("zhangsan");
		// Posting needs a login; 50 more articles make the board longer than the first page of 50.
		for (int i = 0; i < 50; i++) {
			new LogicProxy().postArticlesBoardId(board, 0, "签证问答" + i, "", "内容", "");
		}
		// Asks for up to 500 rows in one page to learn how many articles the board holds in total.
		int all = new JSONArray(new LogicProxy().requestArticleListByBoard(board, 1, 500, 1).getString("data")).length();
		LaywerInfoActivity column = Robolectric.buildActivity(LaywerInfoActivity.class, open).setup().get();
		HeaderViewListAdapter adapter = (HeaderViewListAdapter) loaded(column, R.id.listView).getAdapter();
		assertEquals(50, adapter.getWrappedAdapter().getCount());
		ConnectivityManager cm = (ConnectivityManager) column.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		ShadowConnectivityManager net = shadowOf(cm);
		net.setActiveNetworkInfo(null);
		// The failed page must be asked for again on the next scroll end rather than skipped; the
		// list then ends with every row.
		column.onScrollEnd(); // the next page fails offline
		shadowOf(Looper.getMainLooper()).idle();
		net.setActiveNetworkInfo(online);
		column.onScrollEnd(); // and is asked for again
		waitFor(() -> adapter.getWrappedAdapter().getCount() == all);

		// Points the host at an address where requests fail. The column must still attach an
		// adapter and must not leave its loading dialog showing.
		StaticString.BBS_HOST = "http://127.0.0.1:1/";
		LaywerInfoActivity failed = Robolectric.buildActivity(LaywerInfoActivity.class, open).setup().get();
		loaded(failed, R.id.listView);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void favouriteLawyersAreListed() throws Exception {
		login("zhangsan");
		// Adds a favourite through LogicProxy while logged in; the fragment must then list exactly
		// that one lawyer, 陈律师.
		new LogicProxy().favLawyer(2, "15");
		FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
		LawyerInfoFragment fragment = new LawyerInfoFragment();
		// commitNow attaches the fragment synchronously, so getView() is not null on the next
		// line.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		ListView list = (ListView) fragment.getView().findViewById(R.id.lv_collect);
		waitFor(() -> names(list).size() == 1);
		assertEquals("陈律师", names(list).get(0));
	}

	@Test
	public void lawyerAnswersFromQuestionDetailWithTenToFiveHundredCharacters() throws Exception {
		// The login, the lawyer flag and the user name together make the question screen treat the
		// user as a lawyer and show the answer button.
		login("wanglvshi");
		StaticString.isJoinLawyer = true;
		StaticString.user_name = "wanglvshi";
		TalkBean question = DatasFactory.getInstance().askQuestionList(3, 0, 10, 1).get(0);
		Activity info = Robolectric.buildActivity(QuestionInfoActivity.class,
				new Intent().putExtra("flag", "lawyer_answer").putExtra("bean", question)).setup().get();
		waitFor(() -> info.findViewById(R.id.answer).getVisibility() == View.VISIBLE);
		info.findViewById(R.id.answer).performClick();
		Activity a = Robolectric.buildActivity(LawyerAnswerActivity.class, shadowOf(info).getNextStartedActivity())
				.setup().get();
		assertEquals(question.getContent(), text(a, R.id.question_content));
		EditText answer = (EditText) a.findViewById(R.id.et_answer);
		// new char[501] holds 501 '\0' characters, which become 好; a length of 500 shows that the
		// field caps input at 500.
		answer.setText(new String(new char[501]).replace('\0', '好'));
		assertEquals(500, answer.length());
		// Three characters fall under the 10-character minimum, so submitting shows a toast and
		// the screen stays open.
		answer.setText("太短了");
		a.findViewById(R.id.submit).performClick();
		assertEquals("内容不能少于10个字符!", ShadowToast.getTextOfLatestToast());
		answer.setText("超级签证需准备邀请信、担保收入证明和医疗保险。");
		a.findViewById(R.id.submit).performClick();
		waitFor(() -> a.isFinishing());
		assertEquals("回复成功", ShadowToast.getTextOfLatestToast());
		// Reads the question back from the server to show that the answer was stored.
		assertTrue(new LogicProxy().requestQuestionInfo(question.getConsultId()).toString().contains("医疗保险"));
	}

	@Test
	public void imLawyerLeadsToNetizensQuestions() {
		ImLawyerActivity a = Robolectric.setupActivity(ImLawyerActivity.class);
		// The friend_question button opens FriendQuestionActivity.
		a.findViewById(R.id.friend_question).performClick();
		assertEquals(FriendQuestionActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}
}
