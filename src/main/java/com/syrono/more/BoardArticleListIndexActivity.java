/*
 * Hosts a board's screen: a title bar with back, board-detail and post buttons, and two swipeable
 * tabs (the article list and JinghuaFragment). The tabs are kept in step with a radio group and a
 * sliding underline. The board ID and names come from the launching intent's extras and are passed
 * to both tabs and to the detail and posting screens. Posting is started for a result, and result
 * code 1 sets postFlag, which BoardArticleListFragment reads in onResume to reload its first page.
 */
package com.syrono.more;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.talmeria.syrono.R;
import com.syrono.adapter.TabsAdapter;
import com.syrono.manager.MyApplication;
import com.syrono.register.LoginActivity;
import com.syrono.util.StaticString;

public class BoardArticleListIndexActivity extends FragmentActivity {
	private static final int PAGE_BOARD = 0;
	private static final int PAGE_JINGHUA = 1;
	/**
	 * Prefixed to boardNameEn to form the screen name sent to analytics in onResume.
	 */
	private static final String SCREEN_NAME = "BBSBoardView_";
	/**
	 * Tab tags, used as both spec tag and indicator text, and as the value saved under "tab" on
	 * recreation.
	 */
	private static final String TAB_BOARD = "BOARD_FRAGMENT";
	private static final String TAB_JINGHUA = "JINGHUA_FRAGMENT";
	private ViewPager mViewPager;
	private TabsAdapter mTabsAdapter;
	private TabHost mTabHost;
	private RadioGroup mTabButtonGroup;
	private ImageView ivBottomLine;
	/**
	 * Index of the tab the underline sits under, 0 or 1. loadAnimation reads it to choose the
	 * slide direction.
	 */
	private int currIndex = 0;
	private int sw = 320; // 屏幕的宽度
	/**
	 * In pixels, this is both the underline width and the x offset it slides to for the second
	 * tab.
	 */
	private int position_one;// Tab页面初始横坐标
	private Bundle bundle;
	/**
	 * Set only in onActivityResult and read by BoardArticleListFragment.onResume.
	 */
	public boolean postFlag = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zmit_activity_board_article_list_index);

		// The title, the detail and post buttons, analytics and both tabs all read boardID,
		// boardName and boardNameEn from these extras.
		bundle = getIntent().getExtras();

		findViewById(R.id.linear_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		ImageView mStarBtn = (ImageView) findViewById(R.id.iv_detail_tip);
		mStarBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(BoardArticleListIndexActivity.this, BoardDetail.class);
				// The detail screen receives the int boardID as a string.
				i.putExtra("boardId", String.valueOf(bundle.getInt("boardID")));
				i.putExtra("boardName", bundle.getString("boardName"));
				i.putExtra("boardNameEn", bundle.getString("boardNameEn"));
				startActivity(i);
			}
		});
		ImageView btnPost = (ImageView) findViewById(R.id.btn_post);
		btnPost.setVisibility(View.VISIBLE);
		btnPost.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without login, the user is sent to LoginActivity without waiting for a result,
				// so postFlag stays unchanged.
				if (StaticString.isLogin) {
					Intent i = new Intent(BoardArticleListIndexActivity.this,
							PostingActivity.class);
					i.putExtra("boardId", String.valueOf(bundle.getInt("boardID")));
					i.putExtra("articleId", "0");
					i.putExtra("flag", 2);
					i.putExtra("contentFlag", 1);
					// Under the key boardName, the posting screen receives the English board name,
					// not the display name.
					i.putExtra("boardName", bundle.getString("boardNameEn"));
					// Started for a result so that onActivityResult can set postFlag.
					startActivityForResult(i, 0);
				} else {
					Intent i = new Intent(BoardArticleListIndexActivity.this,
							LoginActivity.class);
					startActivity(i);
				}
			}
		});
		TextView tvTitle = (TextView) findViewById(R.id.tv_title_name);
		tvTitle.setText(bundle.getString("boardName"));
		initTabBottomLine();
		initView(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MyApplication.googleAnalytics(BoardArticleListIndexActivity.this,
				SCREEN_NAME + bundle.getString("boardNameEn"));
	}

	private void initTabBottomLine() {
		ivBottomLine = (ImageView) findViewById(R.id.iv_bottom_line);
		float scale = getResources().getDisplayMetrics().density;
		// 80dp 转换为像素
		position_one = (int) (80.0f * scale + 0.5f);
		ViewGroup.LayoutParams p = ivBottomLine.getLayoutParams();
		p.width = position_one;
		// Height is 4 raw pixels, not dp.
		p.height = 4;
		ivBottomLine.setLayoutParams(p);
	}

	private void initView(Bundle savedInstanceState) {
		mTabButtonGroup = (RadioGroup) findViewById(R.id.top_radio_button_group);
		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup();
		mViewPager = (ViewPager) findViewById(R.id.pager);
		// With only two pages, a limit of 1 keeps both fragments alive while the user swipes.
		mViewPager.setOffscreenPageLimit(1);
		mTabsAdapter = new TabsAdapter(this, mTabHost, mViewPager);
		// Both tabs get the same extras bundle. PAGE_BOARD (0) and PAGE_JINGHUA (1) assume this
		// add order.
		mTabsAdapter.addTab(
				mTabHost.newTabSpec(TAB_BOARD).setIndicator(TAB_BOARD),
				BoardArticleListFragment.class, bundle);
		mTabsAdapter.addTab(
				mTabHost.newTabSpec(TAB_JINGHUA).setIndicator(TAB_JINGHUA),
				JinghuaFragment.class, bundle);

		// Restores the tab chosen before recreation; the "tab" key matches onSaveInstanceState.
		// The underline and currIndex follow a restored second tab.
		if (savedInstanceState != null) {
			mTabHost.setCurrentTabByTag(savedInstanceState.getString("tab")); // set
																				// the
																				// tab
																				// as
																				// per
																				// the
																				// saved
																				// state
			if (mTabHost.getCurrentTab() == PAGE_JINGHUA) {
				loadAnimation(PAGE_JINGHUA);
			}
		}
		// Tapping a radio button switches the TabHost tab by its tag.
		mTabButtonGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
						case R.id.tab_board:
							mTabHost.setCurrentTabByTag(TAB_BOARD);
							break;
						case R.id.tab_jinghua:
							mTabHost.setCurrentTabByTag(TAB_JINGHUA);
							break;
						default:
							break;
						}
					}
				});

		// A swipe checks the matching radio button and then slides the underline to the new page.
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				switch (position) {
				case PAGE_BOARD:
					RadioButton tab1 = (RadioButton) findViewById(R.id.tab_board);
					tab1.setChecked(true);
					break;
				case PAGE_JINGHUA:
					RadioButton tab2 = (RadioButton) findViewById(R.id.tab_jinghua);
					tab2.setChecked(true);
					break;
				default:
					break;
				}
				loadAnimation(position);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	private void loadAnimation(int pageIndex) {
		Animation animation = null;
		switch (pageIndex) {
		case PAGE_BOARD:
			if (currIndex == 1) {
				// Moving from the second tab to the first slides the underline from position_one
				// back to 0.
				animation = new TranslateAnimation(position_one, 0, 0, 0);
			}
			break;
		case PAGE_JINGHUA:
			if (currIndex == 0) {
				// Moving from the first tab to the second slides it from 0 to position_one.
				animation = new TranslateAnimation(0, position_one, 0, 0);
			}
			break;
		default:
			break;
		}
		// Recorded before the animation starts, so the next call knows which side the underline is
		// on.
		currIndex = pageIndex;
		// Fill-after keeps the underline at its end position once the 300 ms slide is over,
		// because the translation does not move the view's layout.
		animation.setFillAfter(true);
		animation.setDuration(300);
		ivBottomLine.startAnimation(animation);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("tab", mTabHost.getCurrentTabTag()); // save the tab
																// selected
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 1 sets the flag. Any other result, including a cancel, leaves it as it
		// was.
		if (resultCode == 1) {
			postFlag = true;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
