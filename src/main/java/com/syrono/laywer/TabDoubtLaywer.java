/*
 * Shows the lawyers for the chosen city in a list grouped by the first pinyin letter of each name,
 * with a side letter bar for jumping. onCreate reads the city from the "city" preferences, then
 * loadingData starts a loadDataThread whose load call fetches and parses the lawyer JSON off the
 * main thread. load posts a message to handler: 1 for a failure, 2 for a normal load and 4 for a
 * pull-to-refresh. The handler then rebuilds SourceDateList on the main thread, with S-flagged
 * lawyers first and the sorted rest after them. isDownRefreshing is shared by the refresh
 * callback, the worker and the handler, and load fills zhuanLaywerList before it sends its
 * message.
 */
package com.syrono.laywer;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talmeria.syrono.R;
import com.syrono.bean.LawBean;
import com.syrono.chat.entity.User;
import com.syrono.register.LoginActivity;
import com.syrono.util.LogicProxy;
import com.syrono.util.MBaseActivity;
import com.syrono.util.StaticString;
import com.syrono.util.TipsFactory;
import com.syrono.util.ToastUtil;
import com.syrono.util.WSError;
import com.syrono.view.PullListView;
import com.syrono.view.sortListView.CharacterParser;
import com.syrono.view.sortListView.LawSortAdapter;
import com.syrono.view.sortListView.PinyinComparatorLaw;
import com.syrono.view.sortListView.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.ParseException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TabDoubtLaywer extends MBaseActivity implements View.OnClickListener,
		PullListView.OnRefreshListener {
	private SharedPreferences sp;
	private SharedPreferences.Editor edit;
	private ImageView addressIv;
	private TextView address;
	private PinyinComparatorLaw pinyinComparatorLaw;
	/**
	 * 中文转换成汉语拼音类
	 */
	private CharacterParser characterParser;
	private LinearLayout titleLayout;
	private TextView title;
	private TextView tvNofriends;
	private LawSortAdapter adapter;
	private PullListView sortListView;
	private SideBar sideBar;
	private TextView dialog;
	// 加入律师
	private Button btn_joinLaywer;
	private TipsFactory tipsFactory;
	private LinearLayout addressLinear;
	private String addressStr;
	/**
	 * Passed unchanged to the lawyer request; "0" is used when no city has been saved.
	 */
	private String addressStrEn = "0";
	// 普通律师list容器
	private ArrayList<User> normalLawyerList;
	/**
	 * Holds the lawyers whose identity_flag is "S"; load replaces it on each run and the handler
	 * prepends it, unsorted, to SourceDateList.
	 */
	private List<User> zhuanLaywerList;// 转加盟律师列表
	private int lastFirstVisibleItem = -1;
	// 所有数据list
	private List<User> SourceDateList = new ArrayList<User>();
	private LogicProxy lc = new LogicProxy();
	/**
	 * Set by load when the request or parsing fails; when it is non-null after load, error message
	 * 1 is sent instead of data.
	 */
	private WSError mWSError = null;;
	private JSONArray jsonArrayGroup = null;
	// 是否刷新
	private boolean isDownRefreshing = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_jionlaywer);
		sp = getSharedPreferences("city", MODE_PRIVATE);
		edit = sp.edit();
		// Falls back to the prompt text and the "0" code when no city has been picked yet.
		addressStr = sp.getString("cityName", "按地区选择");
		addressStrEn = sp.getString("cityEnName", "0");
		initView();
		loadingData();
	}

	private void initView() {
		characterParser = CharacterParser.getInstance();
		pinyinComparatorLaw = new PinyinComparatorLaw();
		tipsFactory = TipsFactory.getInstance();
		TextView titeTip = (TextView) findViewById(R.id.title_tips);
		ImageView ivBack = (ImageView) findViewById(R.id.backIv);
		addressLinear = (LinearLayout) findViewById(R.id.address_linear);
		address = (TextView) findViewById(R.id.address);
		addressIv = (ImageView) findViewById(R.id.address_icon);
		titleLayout = (LinearLayout) findViewById(R.id.title_layout);
		title = (TextView) findViewById(R.id.title_layout_catalog);
		tvNofriends = (TextView) findViewById(R.id.title_layout_no_friends);
		btn_joinLaywer = (Button) findViewById(R.id.btn_joinLaywer);
		// 设置右侧触摸监听
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(dialog);
		titeTip.setText("律师");// 设置title
		ivBack.setVisibility(View.GONE); // 设置返回箭头状态
		sortListView = (PullListView) findViewById(R.id.country_lvcountry);
		sortListView.setOnRefreshListener(this);
		addressLinear.setOnClickListener(this);
		btn_joinLaywer.setOnClickListener(this);
		address.setText(addressStr);
		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(TabDoubtLaywer.this,
						LawyerIntroduceActivity.class);
				// The click position is one past the index in SourceDateList, so position 1 opens
				// the first lawyer; the User itself goes into the intent under "lawBean".
				User bean = SourceDateList.get(position - 1);
				intent.putExtra("lawBean", bean);
				Log.e("chat", "double:" + bean.getUser_id() + "name:"
						+ bean.getLawName()+"city:"+bean.getCity()+"country:"+bean.getCountry());
				startActivity(intent);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 点击显示城市列表,进行选择
		case R.id.address_linear:
			Intent intent = new Intent(this, AllCityActivity.class);
			// Opens the city picker with request code 100; onActivityResult rereads the chosen
			// city from preferences rather than from the returned intent.
			startActivityForResult(intent, 100);
			break;
		// 加入律师
		case R.id.btn_joinLaywer:
			// 判断是否登录，若未登录，进入登录页面
			if (StaticString.isLogin) {
				// 判断是否加盟律师,若是直接提示,若不是转跳至加盟律师页面
				if (StaticString.isJoinLawyer) {
					ToastUtil.showShortToast(this, "您已经是我们的加盟律师!");
				} else {
					intent = new Intent(this, LaywerJoinActivity.class);
					startActivity(intent);
				}
			} else {
				intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 数据加载
	 */
	private void loadingData() {
		// The dialog is shown before the network check, so each branch must dismiss it: the
		// offline branch right away, the online one in the handler.
		tipsFactory.showLoadingDialog(TabDoubtLaywer.this);
		// 如果网络是连接状态
		if (StaticString.isNetworkConnected(TabDoubtLaywer.this)) {
			// The city code is copied into the runnable now, so changing addressStrEn later does
			// not affect a thread that has already started.
			Thread thread = new Thread(new loadDataThread(addressStrEn));
			thread.start();
		} else {
			tipsFactory.dismissLoadingDialog();
			ToastUtil.showShortToast(this, "网络异常，请稍后重试!");
			// Offline, the pull animation is also ended and the flag cleared, so a later pull can
			// retry.
			sortListView.onRefreshComplete();
			isDownRefreshing = false;
		}

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Reloads each time the activity comes back after being stopped, for example when a page
		// opened from here closes.
		loadingData();
	}

	@Override
	public void onRefresh() {
		// 判断是不是刷新状态
		if (!isDownRefreshing) {
			isDownRefreshing = true;
			// Empties the list and tells the adapter before fetching, so stale rows are not shown
			// during the refresh.
			SourceDateList.clear();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			loadingData();
		}
	}

	/**
	 * Created while the activity is built on the main thread, so handleMessage runs there and may
	 * touch views and SourceDateList.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				tipsFactory.dismissLoadingDialog();
				// mWSError is cleared after its tip is shown because load tests it after its catch
				// blocks; a leftover error would make the next successful load report a failure.
				ToastUtil.showShortToast(TabDoubtLaywer.this,
						mWSError.getTip(TabDoubtLaywer.this));
				mWSError = null;
				sortListView.onRefreshComplete();
				isDownRefreshing = false;
				break;
			case 2:
				tipsFactory.dismissLoadingDialog();
				SourceDateList.clear();
				// msg.obj is the list that filledData built on the worker thread.
				SourceDateList.addAll((List<User>) msg.obj);
				// 根据a-z进行排序源数据
				Collections.sort(SourceDateList, pinyinComparatorLaw);
				// Only the normal lawyers are sorted, and prepending afterwards keeps the
				// S-flagged ones at the top in server order: with two S-flagged and three normal
				// lawyers, indices 0 and 1 hold the S pair and 2 to 4 hold the sorted rest.
				SourceDateList.addAll(0, zhuanLaywerList);
				// The adapter is created on the first load; later loads hand the same list to
				// updateListView.
				if (adapter == null) {
					adapter = new LawSortAdapter(TabDoubtLaywer.this,
							SourceDateList);
					sortListView.setAdapter(adapter);
				} else {
					adapter.updateListView(SourceDateList);
				}
				// 设置右侧SideBar触摸监听
				sideBar
						.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
							@Override
							public void onTouchingLetterChanged(String s) {
								// 该字母首次出现的位置
								int position = adapter.getPositionForSection(s
										.charAt(0));
								if (position != -1) {
									sortListView.setSelection(position);
								}
							}
						});
				break;
			// Same rebuild as case 2, plus ending the pull animation and clearing isDownRefreshing
			// so another pull is accepted.
			case 4:// 下拉刷新
				tipsFactory.dismissLoadingDialog();
				SourceDateList.clear();
				SourceDateList.addAll((List<User>) msg.obj);
				sortListView.onRefreshComplete();
				// 根据a-z进行排序源数据
				Collections.sort(SourceDateList, pinyinComparatorLaw);
				SourceDateList.addAll(0, zhuanLaywerList);
				if (adapter == null) {
					adapter = new LawSortAdapter(TabDoubtLaywer.this,
							SourceDateList);
					sortListView.setAdapter(adapter);
				} else {
					adapter.updateListView(SourceDateList);
				}
				sideBar
						.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
							@Override
							public void onTouchingLetterChanged(String s) {
								// 该字母首次出现的位置
								int position = adapter.getPositionForSection(s
										.charAt(0));
								if (position != -1) {
									sortListView.setSelection(position);
								}
							}
						});
				isDownRefreshing = false;
				break;
			default:
				break;
			}
		}
	};

	public void load(String cityEnName) {
		// New lists on every call, so lawyers from a previous city or request don't carry over.
		normalLawyerList = new ArrayList<User>();
		User lawB;
		zhuanLaywerList = new ArrayList<User>();
		try {
			JSONObject result = lc.requestLaweryList(cityEnName);
			String dataString = result.getString("data");
			Log.e("emainl", "--->dataString:" + result.toString());
			// The literal "null" data string becomes a WSError with code 2, so it reaches message
			// 1 the same way as a parse failure.
			if ("null".equals(dataString)) {
				throw new WSError("NO DATA", 2);
			} else {
				jsonArrayGroup = new JSONArray(dataString);
				for (int i = 0; i < jsonArrayGroup.length(); i++) {
					lawB = new User();
					JSONObject jsonObject = (JSONObject) jsonArrayGroup.get(i);
					// creator is read with optString, so a missing one gives an empty id; the
					// other fields use get calls, so one missing key throws JSONException and
					// fails the whole load.
					lawB.setUser_id(jsonObject.optString("creator"));
					lawB.setLawName(jsonObject.getString("lawyer_name"));
					lawB.setLawIconUrl(jsonObject.getString("img"));
					lawB.setBusiness(jsonObject.getString("business"));
					lawB.setDescription(jsonObject.getString("introduction"));
					lawB.setIdentity_flag(jsonObject
							.getString("identity_flag"));
					lawB.setLaywerId(jsonObject.getInt("lawyer_id"));
					lawB.setOffice(jsonObject.getString("office"));
					List<LawBean> lawlist = new ArrayList<LawBean>();
					// Each entry in "tabs" becomes a LawBean holding city, country, street, phone
					// and tab id, and the list is attached to the lawyer.
					JSONArray addressArr = jsonObject.getJSONArray("tabs");
					for (int j = 0; j < addressArr.length(); j++) {
						JSONObject obj = addressArr.getJSONObject(j);
						LawBean bean = new LawBean();
						bean.setCity_cnName(obj.getString("city_cname"));
						bean.setTelephone(obj.getString("telephone"));
						bean.setCountry_cNname(obj.getString("country_cname"));
						bean.setTabId(obj.getInt("tab_id"));
						bean.setStreet(obj.getString("street"));
						bean.setCity(obj.getString("city"));
						bean.setCountry(obj.getString("country"));
						lawlist.add(bean);
					}
					lawB.setLawBeanList(lawlist);
					// 把律师分为转加盟律师与普通律师
					if (lawB.getIdentity_flag().equals("S")) {
						zhuanLaywerList.add(lawB);
					} else {
						normalLawyerList.add(lawB);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			mWSError = new WSError(e.getMessage(), 1);
		} catch (ParseException e) {
			e.printStackTrace();
			mWSError = new WSError(e.getMessage(), 1);
		} catch (WSError e) {
			e.printStackTrace();
			mWSError = e;
		}
		// This runs on the worker thread. The rows go with the message, so SourceDateList, which
		// the adapter shows, is refilled on the main thread by the handler.
		if (mWSError == null) {
			if (isDownRefreshing) {
				handler.obtainMessage(4, filledData(normalLawyerList)).sendToTarget();
			} else {
				handler.obtainMessage(2, filledData(normalLawyerList)).sendToTarget();
			}
		} else {
			handler.sendEmptyMessage(1);
		}
	}

	// 数据加载线程
	class loadDataThread implements Runnable {
		private String cityEnName;

		public loadDataThread(String cityEnName) {
			this.cityEnName = cityEnName;
		}

		@Override
		public void run() {
			load(cityEnName);
		}
	}

	/**
	 * 为ListView填充数据
	 *
	 * @param date
	 * @return
	 */
	private List<User> filledData(ArrayList<User> date) {
		// For each lawyer, builds a new User that copies its fields and adds a sort letter for
		// grouping and the side bar.
		ArrayList<User> mSortList = new ArrayList<User>();
		ArrayList<User> mSortList1 = new ArrayList<User>();
		for (int i = 0; i < date.size(); i++) {
			User user = new User();
			user.setLawName(date.get(i).getLawName());
			user.setUser_id(date.get(i).getUser_id());
			// 汉字转换成拼音
			String pinyin = characterParser.getSelling(date.get(i).getLawName());
			// Takes the first character of the pinyin, upper-cased, so the pinyin must be
			// non-empty or substring throws. A pinyin starting "li" gives "L"; one starting with
			// "3" fails the [A-Z] match and gets "#".
			String sortString = pinyin.substring(0, 1).toUpperCase();
			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				user.setSortLetters(sortString.toUpperCase());
			} else {
				user.setSortLetters("#");
			}
			user.setLawIconUrl(date.get(i).getLawIconUrl());
			user.setBusiness(date.get(i).getBusiness());
			user.setCity(date.get(i).getCity());
			user.setCountry(date.get(i).getCountry());
			user.setDescription(date.get(i).getDescription());
			user.setIdentity_flag(date.get(i).getIdentity_flag());
			user.setLaywerId(date.get(i).getLaywerId());
			user.setOffice(date.get(i).getOffice());
			user.setState(date.get(i).getState());
			user.setStreet(date.get(i).getStreet());
			user.setTelephone(date.get(i).getTelephone());
			user.setVisit_num(date.get(i).getVisit_num());
			mSortList.add(user);
			User bean = new User();
			String pinyin1 = characterParser.getSelling(date.get(i).getLawName());
			String sortString1 = pinyin1.substring(0, 1).toUpperCase();
			if (sortString1.matches("[A-Z]")) {
				bean.setSortLetters(sortString1.toUpperCase());
			} else {
				bean.setSortLetters("#");
			}
			bean.setLawName(date.get(i).getLawName());
			bean.setUser_id(date.get(i).getUser_id());
			bean.setLawIconUrl(date.get(i).getLawIconUrl());
			bean.setBusiness(date.get(i).getBusiness());
			bean.setCity(date.get(i).getCity());
			bean.setCountry(date.get(i).getCountry());
			bean.setDescription(date.get(i).getDescription());
			bean.setIdentity_flag(date.get(i).getIdentity_flag());
			bean.setLaywerId(date.get(i).getLaywerId());
			bean.setOffice(date.get(i).getOffice());
			bean.setState(date.get(i).getState());
			bean.setStreet(date.get(i).getStreet());
			bean.setTelephone(date.get(i).getTelephone());
			bean.setVisit_num(date.get(i).getVisit_num());
			bean.setLawIconUrl(date.get(i).getLawIconUrl());
			if (!sortString.equals(sortString1.toUpperCase())) {
				mSortList1.add(bean);
			}
		}
		mSortList.addAll(mSortList1);
		return mSortList;
	}

	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 *
	 * @param filterStr
	 */
	private void filterData(String filterStr) {
		List<User> filterDateList = new ArrayList<User>();
		if (TextUtils.isEmpty(filterStr)) {
			filterDateList = SourceDateList;
			sortListView.setVisibility(View.VISIBLE);
			tvNofriends.setVisibility(View.GONE);
		} else {
			sortListView.setVisibility(View.VISIBLE);
			tvNofriends.setVisibility(View.GONE);
			filterDateList.clear();
			for (User user : SourceDateList) {
				String name = user.getLawName();
				if (name.indexOf(filterStr.toString()) != -1
						|| characterParser.getSelling(name).startsWith(
								filterStr.toString())) {
					filterDateList.add(user);
				}
			}
		}
		// 根据a-z进行排序
		Collections.sort(filterDateList, pinyinComparatorLaw);
		adapter.updateListView(filterDateList);
		if (filterDateList.size() == 0) {
			sortListView.setVisibility(View.GONE);
			tvNofriends.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Clears the shown rows when coming back from another page; the new city code is kept in
		// addressStrEn for the next loadingData call.
		if (SourceDateList.size() > 0) {
			SourceDateList.clear();
			adapter.notifyDataSetChanged();
		}
		// Rereads both keys of the "city" preferences, with the same defaults as onCreate.
		addressStr = sp.getString("cityName", "按地区选择");
		addressStrEn = sp.getString("cityEnName", "0");
		address.setText(addressStr);
		Log.e("msg", "addressStrEn--->" + addressStrEn);
		Log.e("msg", "ListSize--->" + SourceDateList.size());
	}
}
