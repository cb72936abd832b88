/*
 * Runs the app's five-tab home screen, where each radio button in a RadioGroup selects a TabHost
 * tab tag that hosts its own activity. onCreate first builds the tabs through initView, then
 * copies display metrics into StaticString. If a username is stored in the "login" preferences, it
 * replays login on a background thread, which fills MyApplication and StaticString with the
 * session. A "flag" extra of "1" opens the MY tab directly. The options menu rewrites
 * StaticString's server URLs, and onResume/onPause keep MyApplication's foreground flags in step
 * with this screen.
 */
package com.syrono.manager;

import android.app.TabActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.talmeria.syrono.R;
import com.syrono.chat.common.SystemUtil;
import com.syrono.chat.entity.User;
import com.syrono.fragment.ChangeServerDialogFragment;
import com.syrono.laywer.TabDoubtLaywer;
import com.syrono.laywer.TabLaywerActivity;
import com.syrono.more.TabMoreActivity;
import com.syrono.my.JiaYeActivity;
import com.syrono.online.OnlineTalkActivity;
import com.syrono.util.LogicProxy;
import com.syrono.util.MyLocation;
import com.syrono.util.StaticString;
import com.syrono.util.WSError;

import org.apache.http.ParseException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends TabActivity {

	private TabHost mTabHost;
	private RadioGroup mTabButtonGroup;

	/**
	 * The tags are both tab identifiers and indicator labels; the radio listener, the "flag" extra
	 * and the saved "tab" state all select tabs by these exact strings.
	 */
	public static final String TAB_LAWERY = "LAYERY";
	public static final String TAB_TALK = "TALK";
	public static final String TAB_MORE = "MORE";
	public static final String TAB_MY = "MY";
	public static final String TAB_DISCUSS = "DISCUSS";

	/**
	 * appType and deviceId are assigned in initView, which onCreate calls before the login thread
	 * starts, so login always sends the values set there.
	 */
	private String appType = "";
	private String deviceId = "";

	private RadioButton lawyerButton;
	private RadioButton myButton;

	LogicProxy lc;
	public SharedPreferences sp;
	private SharedPreferences.Editor edit;
	String name, pass;
	private SharedPreferences share;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// initView must run before any setCurrentTabByTag call below, because it creates the tabs
		// and wires the radio listener.
		initView(savedInstanceState);
		new MyLocation(this);

		DisplayMetrics d = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(d);
		StaticString.width = d.widthPixels;
		StaticString.height = d.heightPixels;
		StaticString.design = d.density;

		// The "login" preferences are written back by login on success, so a stored username means
		// an earlier successful login; an empty username skips automatic login.
		sp = getSharedPreferences("login", MODE_PRIVATE);
		name = sp.getString("username", "");
		pass = sp.getString("password", ""); 
		lc = new LogicProxy();
		if (!TextUtils.isEmpty(name)) {
			// The network login runs off the UI thread; its results go only into static and
			// application state, never into views.
			new Thread() {

				@Override
				public void run() {
					login(name, pass);
				}

			}.start();
		}

		share = getSharedPreferences("city", MODE_PRIVATE);
		edit = share.edit();
		// Restores the last saved city names into StaticString; both become empty strings when
		// nothing was ever saved.
		StaticString.CITY = share.getString("cityName", "");
		StaticString.ENNAME = share.getString("cityEnName", "");

		if (getIntent().getExtras() != null) {
			Bundle bundle = getIntent().getExtras();
			// Only a "flag" of exactly "1" switches tabs. Checking myButton also fires the radio
			// listener, which selects TAB_MY again and keeps the buttons and tab in agreement.
			if (bundle.containsKey("flag")) {
				if (bundle.getString("flag").equals("1")) {
					mTabHost.setCurrentTabByTag(TAB_MY);
					lawyerButton.setChecked(false);
					myButton.setChecked(true);
				}
			}
		}
	}

	public void initView(Bundle savedInStanceState) {
		appType = "immigrant";
		deviceId = MyApplication.getInstance().getAndroidId();

		mTabHost = getTabHost();

		mTabButtonGroup = (RadioGroup) findViewById(R.id.home_radio_button_group);
		lawyerButton = (RadioButton) findViewById(R.id.home_tab_lawery);
		myButton = (RadioButton) findViewById(R.id.home_tab_my);

		Intent lawery = new Intent(this, TabLaywerActivity.class);
		Intent talk = new Intent(this, OnlineTalkActivity.class);
		Intent joinLawery = new Intent(this, TabDoubtLaywer.class);
		Intent more = new Intent(this, TabMoreActivity.class);
		Intent my = new Intent(this, JiaYeActivity.class);

		// Add order fixes tab indices, so LAYERY is the default first tab; all other selection
		// goes by tag, not index.
		mTabHost.addTab(mTabHost.newTabSpec(TAB_LAWERY).setIndicator(TAB_LAWERY).setContent(lawery));
		mTabHost.addTab(mTabHost.newTabSpec(TAB_TALK).setIndicator(TAB_TALK).setContent(talk));
		mTabHost.addTab(mTabHost.newTabSpec(TAB_DISCUSS).setIndicator(TAB_DISCUSS).setContent(joinLawery));
		mTabHost.addTab(mTabHost.newTabSpec(TAB_MORE).setIndicator(TAB_MORE).setContent(more));
		mTabHost.addTab(mTabHost.newTabSpec(TAB_MY).setIndicator(TAB_MY).setContent(my));

		// Restores the tag stored under "tab" by onSaveInstanceState, so a recreated activity
		// reopens the tab the user left.
		if (savedInStanceState != null) {
			mTabHost.setCurrentTabByTag(savedInStanceState.getString("tab"));
		}

		mTabButtonGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				// Each radio id maps to one tag; any other id hits default and leaves the current
				// tab unchanged.
				switch (checkedId) {
				case R.id.home_tab_lawery:
					mTabHost.setCurrentTabByTag(TAB_LAWERY);
					break;
				case R.id.home_tab_talk:
					mTabHost.setCurrentTabByTag(TAB_TALK);
					break;
				case R.id.home_tab_join:
					mTabHost.setCurrentTabByTag(TAB_DISCUSS);
					break;
				case R.id.home_tab_more:
					mTabHost.setCurrentTabByTag(TAB_MORE);
					break;
				case R.id.home_tab_my:
					mTabHost.setCurrentTabByTag(TAB_MY);
					break;
				default:
					break;
				}
			}
		});
	}

	@Override
	protected void onResume() {
		// Marks the app and this main screen as visible in MyApplication; onPause clears both
		// flags again.
		MyApplication.getInstance().setInApplication(true);
		MyApplication.getInstance().setInMain(true);
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the current tag under the key initView reads back on recreation.
		outState.putString("tab", mTabHost.getCurrentTabTag());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids 0–7 are preset servers and id 8 opens the server dialog; onOptionsItemSelected
		// switches on these same ids, and each item's order equals its id.
		for (int i = 0; i < 8; i++) {
			menu.add(0, i, i, "服务器 " + i);
		}
		menu.add(0, 8, 8, "切换服务器");
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		// Each preset rebuilds BBS_HOST and DIANPING_HOST from the new BASE_URL, so the derived
		// hosts follow the chosen base. Case 3 sets only BBS_HOST, so DIANPING_HOST keeps whatever
		// base was chosen before.
		case 0:
			StaticString.BASE_URL = "http://203.0.113.10";
			StaticString.BBS_HOST = StaticString.BASE_URL + "/iphone_new/service_new.php";
			StaticString.DIANPING_HOST = StaticString.BASE_URL + "/dianping/user/interface_client.html";
			break;

		case 1:
			StaticString.BASE_URL = "http://203.0.113.11";
			StaticString.BBS_HOST = StaticString.BASE_URL + "/iphone_new/service_new.php";
			StaticString.DIANPING_HOST = StaticString.BASE_URL + "/dianping/user/interface_client.html";
			break;

		case 2:
			StaticString.BASE_URL = "http://192.168.1.105";
			StaticString.BBS_HOST = StaticString.BASE_URL + "/iphone_new/service_new.php";
			StaticString.DIANPING_HOST = StaticString.BASE_URL + "/dianping/user/interface_client.html";
			break;

		case 3:
			StaticString.BASE_URL = "http://www.forum.example";
			StaticString.BBS_HOST = StaticString.BASE_URL + "/iphone_new/service_new.php";
			break;

		case 4:
			StaticString.BASE_URL = "http://192.168.1.207";
			StaticString.BBS_HOST = StaticString.BASE_URL + "/iphone_new/service_new.php";
			StaticString.DIANPING_HOST = StaticString.BASE_URL + "/dianping/user/interface_client.html";
			break;

		case 5:
			StaticString.BASE_URL = "http://192.168.1.231";
			StaticString.BBS_HOST = StaticString.BASE_URL + "/iphone_new/service_new.php";
			StaticString.DIANPING_HOST = StaticString.BASE_URL + "/dianping/user/interface_client.html";
			break;

		case 6:
			StaticString.BASE_URL = "http://192.168.1.233";
			StaticString.BBS_HOST = StaticString.BASE_URL + "/iphone_new/service_new.php";
			StaticString.DIANPING_HOST = StaticString.BASE_URL + "/dianping/user/interface_client.html";
			break;

		case 7:
			StaticString.BASE_URL = "http://192.168.1.229";
			StaticString.BBS_HOST = StaticString.BASE_URL + "/iphone_new/service_new.php";
			StaticString.DIANPING_HOST = StaticString.BASE_URL + "/dianping/user/interface_client.html";
			break;

		case 8:
			// The dialog is shown with the fragment tag "server".
			new ChangeServerDialogFragment().show(getFragmentManager(), "server");
			break;

		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Reads versionName from the installed package info; if the package can't be found, it returns
	 * a fixed fallback string instead.
	 */
	private String getVersion() {
		PackageManager packageManager = this.getPackageManager();
		String appVersionName = "";
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(this.getPackageName(), 0);
			appVersionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			appVersionName = "解析失败";
		}
		return appVersionName;
	}

	/**
	 * Sends stored credentials through LogicProxy.requestLogin. The response's "data" field is
	 * itself a JSON array string, and only its first element is read. For example, a top-level
	 * "lawyer" of 1 with data "[{\"loginResult\":\"1\",...}]" counts as a lawyer login; any other
	 * loginResult changes nothing.
	 */
	public void login(final String userNo, final String pwd) {

		try {
			JSONObject json = lc.requestLogin(userNo, pwd, 0, appType, deviceId);
			int isLawyer = json.optInt("lawyer");
			String data = json.optString("data");
			JSONArray ja = new JSONArray(data);
			// An empty array makes get(0) throw JSONException, which is caught below, leaving all
			// login state untouched.
			JSONObject jo = (JSONObject) ja.get(0);
			String loginResult = "";
			if (jo.has("loginResult")) {
				loginResult = jo.getString("loginResult");
				if (1 == Integer.parseInt(loginResult)) {
					String id = jo.optString("UTMPUSERID");
					User mUser = new User();
					mUser.setUser_id(id);
					// The User holds only the returned id; it is stored on MyApplication before
					// the MQTT service is started.
					MyApplication.getInstance().setUser(mUser);
					SystemUtil.startMqttService(MainActivity.this);
					MyApplication.getInstance().setLoginId(id);

					StaticString.appData.setUserName(id);
					// The stored username is replaced by the returned UTMPUSERID, so the next
					// automatic login sends that id rather than the name first entered.
					sp.edit().putString("username", id).commit();
					sp.edit().putString("password", pwd).commit();
					sp.edit().putString("modifyKeyF", jo.optString("modifyKeyF")).commit();
					sp.edit().putBoolean("isLogin", true).commit();
					StaticString.user_name = id;
					StaticString.user_passwd = pwd;
					StaticString.head_image_url = jo.optString("headimgURL");
					StaticString.user_image_url = jo.optString("headimgURL");
					StaticString.loginNum = jo.optString("loginNum");
					// getString throws if "LOGINTIME" is absent. By then the preferences are
					// already committed but isLogin is not yet set, so the exception is caught
					// with StaticString.isLogin left unchanged.
					StaticString.loginTime = jo.getString("LOGINTIME");
					StaticString.isLogin = true;
					// optInt makes a missing "lawyer" field 0. Only the true case is written to
					// preferences, so a non-lawyer login never clears an earlier stored true.
					if (isLawyer == 1) {
						sp.edit().putBoolean("isJoinLawyer", true).commit();
						StaticString.isJoinLawyer = true;
					} else {
						StaticString.isJoinLawyer = false;
					}

				}
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (WSError e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}

	}

	/**
	 * Runs super first, then clears the visibility flags that onResume set.
	 */
	protected void onPause() {
		super.onPause();
		MyApplication.getInstance().setInApplication(false);
		MyApplication.getInstance().setInMain(false);
	}
}
