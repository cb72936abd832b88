/*
 * Robolectric tests of applying to be a lawyer and then editing that profile, run against the fake
 * web backend and reusing LawyerScreensTest's login, loaded, text and waitFor helpers. fill walks
 * the whole application form the way a user would: text fields through the input screen, a
 * portrait from the gallery, and an office added through the office screens. One test submits as
 * lisi and checks the backend and the MY tab, then edits the business field and the office's
 * phone. The other submits as wanglvshi, whom the backend refuses. Login flags, the new-office
 * list and the loading dialog are held statically, so they are reset after each test.
 */
package com.syrono.laywer;

import static com.syrono.laywer.LawyerScreensTest.loaded;
import static com.syrono.laywer.LawyerScreensTest.login;
import static com.syrono.laywer.LawyerScreensTest.text;
import static com.syrono.laywer.LawyerScreensTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.talmeria.syrono.R;
import com.syrono.bean.OfficeInfoClass;
import com.syrono.chat.entity.User;
import com.syrono.my.JiaYeActivity;
import com.syrono.testing.TestBackend;
import com.syrono.util.DatasFactory;
import com.syrono.util.LogicProxy;
import com.syrono.util.StaticString;
import com.syrono.util.TipsFactory;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LawyerJoinTest {

	@Rule
	public TestBackend server = new TestBackend();

	@After
	public void reset() {
		// These static fields live on in the JVM between tests, so a login or a finished
		// application would leak into the next test.
		StaticString.isLogin = false;
		StaticString.isJoinLawyer = false;
		OfficeInfoClass.addNewOfficeList.clear();
		TipsFactory.getInstance().dismissLoadingDialog();
	}

	/** Types text into a row's input screen and hands its result back. */
	private static void input(Activity join, int row, String text) {
		// Each row opens the shared input screen for a result; confirming is the free_advice
		// button, and its result code and intent are given back to the form.
		join.findViewById(row).performClick();
		IntentForResult asked = shadowOf(join).getNextStartedActivityForResult();
		Activity input = Robolectric.buildActivity(JoinLawyerInputInfoActivity.class, asked.intent).setup().get();
		((EditText) input.findViewById(R.id.et_content)).setText(text);
		input.findViewById(R.id.free_advice).performClick();
		shadowOf(join).receiveResult(asked.intent, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
	}

	/** The whole form as a user fills it: the texts, a portrait from the gallery, an office in Vancouver. */
	private static void fill(ActivityController<LaywerJoinActivity> c) throws Exception {
		// Steps run in form order; the office is added through separate screens, and the form only
		// shows it after it resumes.
		Activity join = c.get();
		input(join, R.id.rl_lawyer_name, "赵律师");
		input(join, R.id.rl_lawyer_company_name, "赵氏律师行");
		input(join, R.id.rl_lawyer_company_website, "www.zhao.example");
		input(join, R.id.rl_lawyer_introduction, "执业五年");
		input(join, R.id.rl_lawyer_business, "留学签证");

		join.findViewById(R.id.rl_lawyer_icon).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.mit_id_change_icon_from_photo).performClick();
		IntentForResult pick = shadowOf(join).getNextStartedActivityForResult();
		// The portrait option must ask for the user's photos and name an output file in
		// EXTRA_OUTPUT; the test writes a 4 by 4 image there and returns RESULT_OK with no data.
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData()); // the user's photos
		File photo = new File(((Uri) pick.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		photo.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", photo);
		shadowOf(join).receiveResult(pick.intent, Activity.RESULT_OK, null);

		join.findViewById(R.id.rl_lawyer_office).performClick();
		Activity offices = Robolectric.buildActivity(OfficeManagerActivity.class,
				shadowOf(join).getNextStartedActivity()).setup().get();
		offices.findViewById(R.id.btn_addOffice).performClick();
		Activity add = Robolectric.buildActivity(AddofficeInfoActivity.class,
				shadowOf(offices).getNextStartedActivity()).setup().get();
		add.findViewById(R.id.ll_choice_area).performClick();
		IntentForResult area = shadowOf(add).getNextStartedActivityForResult();
		Activity city = Robolectric.buildActivity(AllCityActivity.class, area.intent).setup().get();
		// Item 1 of the loaded city list is the city checked later as 温哥华; the chooser's result
		// goes back to the add-office screen.
		loaded(city, R.id.allCity).performItemClick(null, 1, 1);
		ShadowActivity chosen = shadowOf(city);
		shadowOf(add).receiveResult(area.intent, chosen.getResultCode(), chosen.getResultIntent());
		((EditText) add.findViewById(R.id.et_address)).setText("1 Main St");
		((EditText) add.findViewById(R.id.et_tel)).setText("604-555-0199");
		add.findViewById(R.id.free_advice).performClick();
		// Saving a complete office finishes the add screen.
		assertTrue(add.isFinishing());
		// Pausing and resuming the form makes it re-read the offices, so the office count reads 1.
		c.pause().resume();
	}

	@Test
	public void joinAsLawyerThenEditMyProfile() throws Exception {
		login("lisi");
		ActivityController<LaywerJoinActivity> join = Robolectric.buildActivity(LaywerJoinActivity.class).setup();
		fill(join);
		// One office was added by fill.
		assertEquals("1", text(join.get(), R.id.tv_lawyer_office_nums));
		join.get().findViewById(R.id.free_advice).performClick();
		// Submitting is asynchronous; a successful application finishes the form and sets
		// isJoinLawyer.
		waitFor(() -> join.get().isFinishing());
		assertTrue(StaticString.isJoinLawyer);
		// The profile is checked on the backend through the user's info and the lawyer record its
		// lawyer_id points to, then in the Vancouver lawyer list.
		JSONObject mine = new LogicProxy().requestMyInfo("0224").getJSONObject("data");
		User profile = DatasFactory.getInstance().getLaywerInfo(RuntimeEnvironment.getApplication(),
				mine.getInt("lawyer_id"));
		assertEquals("赵律师", profile.getLawName());
		assertEquals("温哥华", profile.getLawBeanList().get(0).getCity_cnName());
		assertTrue(new LogicProxy().requestLaweryList("Vancouver").getString("data").contains("赵律师"));

		Activity my = Robolectric.setupActivity(JiaYeActivity.class); // the MY tab: 我的资料 for lawyers
		// The MY tab shows the profile row only for lawyers.
		assertEquals(View.VISIBLE, my.findViewById(R.id.ll_myinfo).getVisibility());
		my.findViewById(R.id.myinfo).performClick();
		ActivityController<LaywerJoinActivity> edit = Robolectric.buildActivity(LaywerJoinActivity.class,
				shadowOf(my).getNextStartedActivity()).setup();
		// The edit screen loads the stored profile asynchronously, so the test waits for the name
		// before reading the approval state.
		waitFor(() -> text(edit.get(), R.id.tv_lawyer_name).equals("赵律师"));
		assertEquals("已通过审批", text(edit.get(), R.id.tv_laywer_state));
		input(edit.get(), R.id.rl_lawyer_business, "家庭团聚");
		edit.get().findViewById(R.id.rl_lawyer_office).performClick();
		Activity offices = Robolectric.buildActivity(OfficeManagerActivity.class,
				shadowOf(edit.get()).getNextStartedActivity()).setup().get();
		((ListView) offices.findViewById(R.id.pullview)).performItemClick(null, 0, 0);
		// Clicking the first office opens its details, and its free_advice button then opens the
		// add-office screen for editing.
		Activity office = Robolectric.buildActivity(OfficeInfoActivity.class,
				shadowOf(offices).getNextStartedActivity()).setup().get();
		office.findViewById(R.id.free_advice).performClick();
		Activity change = Robolectric.buildActivity(AddofficeInfoActivity.class,
				shadowOf(office).getNextStartedActivity()).setup().get();
		((EditText) change.findViewById(R.id.et_tel)).setText("604-555-0100");
		// Saving the office first and then the form sends both changes; the backend must show the
		// new business and telephone afterwards.
		change.findViewById(R.id.free_advice).performClick();
		edit.get().findViewById(R.id.free_advice).performClick();
		waitFor(() -> edit.get().isFinishing());
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		mine = new LogicProxy().requestMyInfo("0224").getJSONObject("data");
		assertEquals("家庭团聚", mine.getString("business"));
		assertEquals("604-555-0100", mine.getString("telephone"));
	}

	@Test
	public void refusedJoinKeepsTheScreenAndMakesNoLawyer() throws Exception {
		login("wanglvshi");
		ActivityController<LaywerJoinActivity> join = Robolectric.buildActivity(LaywerJoinActivity.class).setup();
		fill(join);
		join.get().findViewById(R.id.free_advice).performClick();
		// wanglvshi's application is refused by the backend with the already-applied toast.
		waitFor(() -> "已申请,请勿重复申请".equals(ShadowToast.getTextOfLatestToast()));
		// A refused application leaves the form open and does not set the lawyer flag.
		assertFalse(join.get().isFinishing());
		assertFalse(StaticString.isJoinLawyer);
	}
}
