/*
 * Lets a user submit a question with a nickname, a city picked from a province and city wheel
 * popup, and the question text. Submitting validates the fields into a User on the UI thread;
 * loadData then runs on a worker thread through AskQuestionThread. It posts the outcome to the
 * main-thread handler: 0 shows the error tip, and 1 thanks the user, clears the form and closes.
 * The wheels are filled from the province_data.xml asset each time the popup opens. The confirm
 * button copies the wheels' current choice into the city TextView's text and tag, which
 * getQuestions reads later.
 */
package com.syrono.ask;

import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talmeria.syrono.R;
import com.syrono.bean.CityItemBean;
import com.syrono.bean.ProvienceBean;
import com.syrono.chat.entity.User;
import com.syrono.laywer.XmlParserHandler;
import com.syrono.util.LogicProxy;
import com.syrono.util.MBaseActivity;
import com.syrono.util.TipsFactory;
import com.syrono.util.ToastUtil;
import com.syrono.util.WSError;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.SAXException;

public class AskQuestionActivity extends MBaseActivity implements
		View.OnClickListener {

	private LogicProxy lc;
	private String TAG = "AskQuestionActivity";
	private TipsFactory tipsFactory;
	private LinearLayout title_back;
	private TextView title_tips; // 标题

	private Button syrono_submit; // 提交
	private EditText syrono_name; // 称呼
	private LinearLayout syrono_llCity; // 点击弹出城市
	private TextView syrono_tvCity; // 城市

	private EditText syrono_question;
	/**
	 * Nickname length bounds, used both by the watcher that trims input and by the check in
	 * getQuestions; the question's bounds of 20 and 200 are written as literals in both places.
	 */
	private int minLen = 2;
	private int maxLen = 10;

	/**
	 * Error from the latest loadData, or null on success; it is written on the worker thread and
	 * read by the handler when message 0 arrives.
	 */
	private WSError mWSError;

	// 城市选择
	private PopupWindow cityWindow;
	/**
	 * Screen size in pixels, read in initView; the height sizes the city popup.
	 */
	private int mScreenHeight;
	private int mScreenWidth;

	WheelView mViewProvience;
	WheelView mViewCity;
	TextView mBtnConfirm;
	TextView mBtnCancle;

	/**
	 * Province names in XML order, index-aligned with mProvinceDatas_Ename; null until the asset
	 * has been parsed.
	 */
	protected String[] mProvinceDatas;
	private String[] mProvinceDatas_Ename;
	/**
	 * City name arrays keyed by province name, while mCitysEnameMap holds city Ename arrays keyed
	 * by province Ename in the same order, so one wheel index picks matching entries from both.
	 */
	protected Map<String, String[]> mCitisDatasMap = new HashMap<String, String[]>();
	private Map<String, String[]> mCitysEnameMap = new HashMap<String, String[]>();// 封装市的Ename;

	/**
	 * Set first to the first province and city in the XML, then updated on every wheel change.
	 */
	protected String mCurrentProviceName;
	protected String mCurrentCityName;
	private String mCurrentProviceEname;
	private String mCurrentCityEname;

	/**
	 * 处理提交结果
	 * */
	private Handler handler = new Handler() {
		// The handler is created during construction on the main thread, so these branches run
		// there. Message 0 means mWSError is set; message 1 means success.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				tipsFactory.dismissLoadingDialog();
				ToastUtil.showShortToast(AskQuestionActivity.this,
						mWSError.getTip(AskQuestionActivity.this));
				break;
			case 1:
				tipsFactory.dismissLoadingDialog();

				ToastUtil.showShortToast(AskQuestionActivity.this,
						"提问成功，您可以在“我的提问”中查看律师对此问题的回复!");
				clearData();
				finish();
				break;
			default:
				break;
			}
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ask_question);
		initUtils();
		initView();

	}

	private void initUtils() {
		lc = new LogicProxy();
		tipsFactory = TipsFactory.getInstance();

	}

	private void initView() {
		// 获取屏幕宽高;
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mScreenHeight = dm.heightPixels;
		mScreenWidth = dm.widthPixels;

		title_back = (LinearLayout) findViewById(R.id.title_back);
		title_tips = (TextView) findViewById(R.id.title_tips);

		syrono_submit = (Button) findViewById(R.id.submit);
		syrono_name = (EditText) findViewById(R.id.et_nickName);
		syrono_llCity = (LinearLayout) findViewById(R.id.ll_city);
		syrono_tvCity = (TextView) findViewById(R.id.tv_city);
		syrono_question = (EditText) findViewById(R.id.et_question);

		// Watchers trim input past the maximum as it is typed; the minimum is only checked on
		// submit.
		syrono_name.addTextChangedListener(new MyTextWatcher(minLen, maxLen,
				syrono_name, "nickname"));
		syrono_question.addTextChangedListener(new MyTextWatcher(20, 200,
				syrono_question, "question"));

		syrono_submit.setVisibility(View.VISIBLE);
		title_tips.setText("我要提问");

		title_back.setOnClickListener(this);// 返回
		syrono_llCity.setOnClickListener(this);
		syrono_submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.ll_city:

			initAreaPopupWindow();
			break;
		case R.id.submit:
			// getQuestions returns null after showing its own toast for the first invalid field;
			// in that case the loading dialog is shown and then dismissed at once.
			User user = getQuestions();
			tipsFactory.showLoadingDialog(AskQuestionActivity.this);
			if (user != null) {
				// The request runs off the UI thread, and its result comes back only through the
				// handler.
				Thread thread = new Thread(new AskQuestionThread(user));
				thread.start();
			} else {
				tipsFactory.dismissLoadingDialog();
			}

			break;
		default:
			break;
		}

	}

	/*
	 * 请求数据
	 */
	private void loadData(User user) {

		try {

			// Runs on the worker thread. A result field other than 1 counts as a failure with code
			// 10, a WSError from the request maps to code 2, and a missing or non-integer result
			// field maps to code 5.
			JSONObject result = lc.requestAskQuestion(user);
			Log.i(TAG, "--->result:" + result.toString());
			int resultCode = result.getInt("result");
			if (result != null && resultCode == 1) {
				mWSError = null;
			} else {

				mWSError = new WSError("数据格式不正确!", 10);
			}
		} catch (WSError e) {

			e.printStackTrace();
			mWSError = new WSError(e.getMessage(), 2);
		} catch (JSONException e) {
			e.printStackTrace();
			mWSError = new WSError(e.getMessage(), 5);
		}
		// One message is sent per request, and both handler branches dismiss the loading dialog.
		if (mWSError != null) {
			handler.sendEmptyMessage(0);
		} else {
			handler.sendEmptyMessage(1);
		}

	}

	// 清理数据
	private void clearData() {
		syrono_name.setText("");
		syrono_tvCity.setText("");
		syrono_question.setText("");
	}

	// 获得数据
	private User getQuestions() {
		User user = new User();
		String nickName = syrono_name.getText().toString();
		String city = syrono_tvCity.getText().toString();
		String question = syrono_question.getText().toString();

		if (nickName.equals("") || nickName == null) {
			ToastUtil.showShortToast(this, "称呼不能为空");
			return null;
		} else {
			// Length counts chars: with bounds 2 and 10, "A" fails and a 10-char name passes.
			if (nickName.length() < minLen || nickName.length() > maxLen) {
				ToastUtil.showShortToast(this, "称呼为" + minLen + "-" + maxLen
						+ "个字符!");
				return null;
			}
			user.setNickname(nickName);
		}

		// Only the shown city text is checked. The values sent are the ones confirmed with it,
		// kept in its tag (the mCurrent fields follow the wheels, also after a cancel).
		if (city.equals("") || city == null) {
			ToastUtil.showShortToast(this, "请选择所在城市!");
			return null;
		} else {
			// The tag layout set by the confirm button is {province name, province Ename, city
			// name, city Ename}; the province goes into the country fields.
			String[] area = (String[]) syrono_tvCity.getTag();
			user.setCity_cname(area[2]);
			user.setCity(area[3]);

			user.setCountry_cname(area[0]);
			user.setCountry(area[1]);
		}

		if (question.equals("") || question == null) {
			ToastUtil.showShortToast(this, "请编辑要问的内容");
			return null;
		} else {
			// These limits match the question watcher's; a 19-char question can be typed but is
			// rejected here.
			if (question.length() < 20 || question.length() > 200) {
				ToastUtil.showShortToast(this, "问题字数为20-200字符!");
				return null;
			}
			user.setQuestion(question);
		}
		return user;
	}

	private void initAreaPopupWindow() {

		// An overlay view made visible while the popup is open and hidden again in onDismiss.
		final View view_bg = findViewById(R.id.zmit_id_change_framelay_above);
		view_bg.setVisibility(View.VISIBLE);
		View cityView = getLayoutInflater().inflate(R.layout.city_choice, null);
		// The height is a third of the screen, e.g. 1920 px gives 640. The popup is focusable.
		cityWindow = new PopupWindow(cityView, ViewGroup.LayoutParams.MATCH_PARENT, mScreenHeight / 3, true);
		cityWindow.setBackgroundDrawable(new ColorDrawable(Color
				.parseColor("#f7f7f7")));
		cityWindow.setAnimationStyle(R.style.bottom_popwindow);
		cityWindow.showAtLocation((View) findViewById(R.id.mit_id_change_main),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		// Every way of closing the popup (confirm, cancel or a touch outside) ends in onDismiss,
		// which hides the overlay.
		cityWindow.setOutsideTouchable(true);
		cityWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				cityWindow.dismiss();
				view_bg.setVisibility(View.GONE);
			}
		});

		// Order matters: the views must be bound before listeners are attached and before
		// setUpData fills the wheels. A fresh popup and fresh wheels are built each time it opens.
		setUpViews(cityView);
		setUpListener();
		setUpData();

	}

	private void setUpViews(View v) {

		mViewProvience = (WheelView) v.findViewById(R.id.id_province);
		mViewCity = (WheelView) v.findViewById(R.id.id_city);
		mBtnConfirm = (TextView) v.findViewById(R.id.btn_pop_confirm);
		mBtnCancle = (TextView) v.findViewById(R.id.btn_pop_cancle);

	}

	private void setUpListener() {
		// 添加change事件
		mViewProvience.addChangingListener(new WhellChangeListener());
		mViewCity.addChangingListener(new WhellChangeListener());
		// 添加onclick事件
		mBtnConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Copies whatever the wheels currently show. The tag is what getQuestions sends,
				// while the text only feeds its empty check.
				syrono_tvCity.setText(mCurrentCityName);
				syrono_tvCity.setTag(new String[] { mCurrentProviceName, mCurrentProviceEname, mCurrentCityName, mCurrentCityEname });
				cityWindow.dismiss();

			}
		});
		mBtnCancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cityWindow.dismiss();
			}
		});

	}

	private void setUpData() {

		// Parses the asset again on each popup open; the maps are refilled, and put overwrites
		// entries under the same keys.
		initProvinceDatas();
		// 省市文件缺失或无法解析: 不填数据
		if (mProvinceDatas == null) {
			return;
		}
		mViewProvience.setViewAdapter(new ArrayWheelAdapter<String>(this,
				mProvinceDatas));
		// 设置可见条目数量
		mViewProvience.setVisibleItems(6);
		mViewCity.setVisibleItems(6);

		// Reads the province wheel's current index, which starts at 0, and fills the city wheel
		// for that province.
		updateProvience();

	}

	/**
	 * 解析省市的XML数据<br>
	 * 并封装到名为<b>mCitisDatasMap</b>的map中
	 */
	private void initProvinceDatas() {
		AssetManager asset = getAssets();
		try {
			// Parsing runs on the UI thread. On an IO, parser configuration or SAX error the stack
			// trace is printed and the fields keep their earlier values.
			InputStream input = asset.open("province_data.xml");
			// 创建一个解析xml的工厂对象
			SAXParserFactory spf = SAXParserFactory.newInstance();
			// 解析xml
			SAXParser parser = spf.newSAXParser();
			XmlParserHandler handler = new XmlParserHandler();
			parser.parse(input, handler);
			input.close();
			// 获取解析出来的数据
			List<ProvienceBean> provinceList = handler.getDataList();
			// 初始化默认选中的省、市
			if (provinceList != null && !provinceList.isEmpty()) {
				mCurrentProviceName = provinceList.get(0).getName();
				mCurrentProviceEname = provinceList.get(0).getEname();
				List<CityItemBean> cityList = provinceList.get(0).getList();
				if (cityList != null && !cityList.isEmpty()) {
					mCurrentCityName = cityList.get(0).getName();
					mCurrentCityEname = cityList.get(0).getEname();
				}
			}
			// Both arrays are sized to the parsed province count, and index i in each belongs to
			// province i.
			mProvinceDatas = new String[provinceList.size()];
			mProvinceDatas_Ename = new String[provinceList.size()];

			for (int i = 0; i < provinceList.size(); i++) {
				// 遍历所有省的数据
				mProvinceDatas[i] = provinceList.get(i).getName();
				mProvinceDatas_Ename[i] = provinceList.get(i).getEname();

				List<CityItemBean> cityList = provinceList.get(i).getList();
				String[] cityNames = new String[cityList.size()];
				String[] cityEnames = new String[cityList.size()];

				for (int j = 0; j < cityList.size(); j++) {
					// 遍历省下面的所有市的数据
					cityNames[j] = cityList.get(j).getName();
					// 存市的ENAME
					cityEnames[j] = cityList.get(j).getEname();
				}
				// Cities are stored under the province name and their Enames under the province
				// Ename; a repeated province name replaces the earlier entry.
				mCitisDatasMap.put(provinceList.get(i).getName(), cityNames);
				mCitysEnameMap.put(provinceList.get(i).getEname(), cityEnames);
			}

		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 根据当前选中的省更新城市列表
	 */
	private void updateProvience() {
		// Runs on every province wheel change: it resets the city wheel to index 0 and recomputes
		// the current city.
		int pCurrent = mViewProvience.getCurrentItem();
		mCurrentProviceName = mProvinceDatas[pCurrent];
		mCurrentProviceEname = mProvinceDatas_Ename[pCurrent];
		String[] cities = mCitisDatasMap.get(mCurrentProviceName);
		// A province with no entry in the map shows a single blank row in the city wheel.
		if (cities == null) {
			cities = new String[] { "" };
		}
		mViewCity.setViewAdapter(new ArrayWheelAdapter<String>(this, cities));
		mViewCity.setCurrentItem(0);
		updateCites();
	}

	/*
	 * 更新当前选中的城市
	 */
	private void updateCites() {
		int pCurrent = mViewCity.getCurrentItem();
		// Both arrays are indexed with the city wheel position; for example, position 2 takes the
		// name and the Ename from entry 2 of each, which initProvinceDatas keeps aligned.
		mCurrentCityName = mCitisDatasMap.get(mCurrentProviceName)[pCurrent];
		mCurrentCityEname = mCitysEnameMap.get(mCurrentProviceEname)[pCurrent];
	}

	class WhellChangeListener implements OnWheelChangedListener {

		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {

			// One listener class serves both wheels and tells them apart by identity.
			if (wheel == mViewProvience) {
				updateProvience();
			} else if (wheel == mViewCity) {
				updateCites();
			}
		}
	}

	class MyTextWatcher implements TextWatcher {

		private int minLen;
		private int maxLen;
		private EditText editText;
		private String flag;

		public MyTextWatcher(int minLen, int maxLen, EditText editText,
				String flag) {
			super();
			this.minLen = minLen;
			this.maxLen = maxLen;
			this.editText = editText;
			this.flag = flag;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Reads the EditText rather than s. setText below calls this method again with the
			// trimmed text, which is at maxLen and so does nothing more.
			Editable editable = editText.getText();
			int len = editable.length();
			String toastStr = "";
			if (len > maxLen) {
				if (flag.equals("question")) {
					toastStr = "问题内容";
				} else if (flag.equals("nickname")) {
					toastStr = "称呼";
				}
				ToastUtil.showShortToast(AskQuestionActivity.this, toastStr
						+ "不能超过" + maxLen + "个字符!");

				// Keeps the caret where it was, clamped to the new end: a caret at 12 in text
				// trimmed to 10 moves to 10.
				int selEndIndex = Selection.getSelectionEnd(editable);
				String str = editable.toString();
				// 截取新字符串
				String newStr = str.substring(0, maxLen);
				editText.setText(newStr);
				editable = editText.getText();

				// 新字符串的长度
				int newLen = editable.length();
				// 旧光标位置超过字符串长度
				if (selEndIndex > newLen) {
					selEndIndex = editable.length();
				}
				// 设置新光标所在的位置
				Selection.setSelection(editable, selEndIndex);

			}

		}

	}

	/**
	 * Carries the validated User to loadData; a new Thread is started for each submit.
	 */
	class AskQuestionThread implements Runnable {

		private User user;

		public AskQuestionThread(User user) {
			this.user = user;
		}

		
		public void run() {
			loadData(user);

		}
	}

}
