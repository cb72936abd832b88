/*
 * Shows four fragment pages in a ViewPager, handed to TabsAdapter with a TabHost, alongside a
 * RadioGroup of tab buttons and an underline that slides under the selected one. Checking a radio
 * button switches the TabHost tab by tag; a page change checks the matching radio button and calls
 * loadAnimation, which slides the underline from the tab in curIndex to the new one. Page indexes
 * 0 to 3 follow the order of the addTab calls, and the PAGE_ constants and radio ids must match
 * that order.
 */
package com.syrono.my;

import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.talmeria.syrono.R;
import com.syrono.adapter.TabsAdapter;
import com.syrono.fragment.LawyerInfoFragment;
import com.syrono.fragment.NewsFragment;
import com.syrono.fragment.QianZhengFragment;
import com.syrono.fragment.ZhuanLanFragment;

/**
 * 收藏夹
 */
public class CollectActivity extends FragmentActivity implements View.OnClickListener{
    private ViewPager mViewPager;
    private TabsAdapter mTabsAdapter;
    private TabHost mTabHost;
    private LinearLayout linear_back;
    private RadioGroup radio_group;
    /**
     * Page indexes in ViewPager order, matching the addTab calls in initViews.
     */
    private final static int PAGE_ZHUANLAN=0;
    private final static int PAGE_NEWS=1;
    private final static int PAGE_QIANZHENG=2;
    private final static int PAGE_LAWYERINFO=3;
    private ImageView ivBottomLine;
    /**
     * Pixel width of every tab but the third, and the step between the first tabs' left edges; the
     * third tab is ivBottomLine_width wide.
     */
    private int position_one = 0;
    private int ivBottomLine_width = 0;
    private Bundle tabArgs;
    /**
     * Page the underline currently sits under; loadAnimation slides from this tab's edge.
     */
    private int curIndex = 0;

    /**
     * Tags used both to add the tabs and to switch to them from the radio buttons.
     */
    private String TAB_ZHUANLAN="ZHUANLAN_FRAGMENT";
    private String TAB_NEWS="NEWS_FRAGMENT";
    private String TAB_QIANZHENG="QIANZHENG_FRAGMENT";
    private String TAB_LAWYERINFO="LAWYERINFO_FRAGMENT";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect);
        initTabBottomLine();
        initViews(savedInstanceState);
    }

    /**
     * 初始化底部下划线
     */
    private void initTabBottomLine() {
        ivBottomLine=(ImageView) findViewById(R.id.iv_bottom_line);
        // Converts dp to pixels: at density 2.0, 80dp gives 160 px and 120dp gives 240 px. The
        // line starts at the first tab's width.
        float density = getResources().getDisplayMetrics().density;
        int width_first = (int) (80 * density + 0.1f);
        int width_third = (int) (120 * density + 0.1f);
        position_one=width_first;
        ivBottomLine_width = width_third;
        ViewGroup.LayoutParams para = ivBottomLine.getLayoutParams();
        para.width = width_first;
        // This height is in raw pixels, not dp.
        para.height = 4;
        ivBottomLine.setLayoutParams(para);
    }

    private void initViews(Bundle savedInstanceState) {
        linear_back=(LinearLayout) findViewById(R.id.linear_back);
        linear_back.setOnClickListener(this);
        radio_group=(RadioGroup) findViewById(R.id.radio_group);

        mTabHost = (TabHost)findViewById(android.R.id.tabhost);
        mTabHost.setup();

        mViewPager = (ViewPager)findViewById(R.id.collect_pager);
        // A limit of 4 exceeds the three pages any page can be away from, so all four fragments
        // stay alive while swiping.
        mViewPager.setOffscreenPageLimit(4);

        // Tabs must be added in page order, since onPageSelected maps positions 0 to 3 through the
        // PAGE_ constants.
        mTabsAdapter = new TabsAdapter(this, mTabHost, mViewPager);

        mTabsAdapter.addTab(mTabHost.newTabSpec(TAB_ZHUANLAN).setIndicator(TAB_ZHUANLAN), ZhuanLanFragment.class, tabArgs);
        mTabsAdapter.addTab(mTabHost.newTabSpec(TAB_NEWS).setIndicator(TAB_NEWS), NewsFragment.class, tabArgs);
        mTabsAdapter.addTab(mTabHost.newTabSpec(TAB_QIANZHENG).setIndicator(TAB_QIANZHENG), QianZhengFragment.class, tabArgs);
        mTabsAdapter.addTab(mTabHost.newTabSpec(TAB_LAWYERINFO).setIndicator(TAB_LAWYERINFO), LawyerInfoFragment.class, tabArgs);

        // Restores the tab saved under "tab" by onSaveInstanceState.
        if (savedInstanceState != null) {
            mTabHost.setCurrentTabByTag(savedInstanceState.getString("tab"));
        }

        // A tap only switches the TabHost by tag; the underline moves through onPageSelected, not
        // here.
        radio_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.tab_zhuanlan:
                        mTabHost.setCurrentTabByTag(TAB_ZHUANLAN);
                        break;
                    case R.id.tab_news:
                        mTabHost.setCurrentTabByTag(TAB_NEWS);
                        break;
                    case R.id.tab_qianzheng:
                        mTabHost.setCurrentTabByTag(TAB_QIANZHENG);
                        break;
                    case R.id.tab_lawyerinfo:
                        mTabHost.setCurrentTabByTag(TAB_LAWYERINFO);
                        break;
                    default:
                        break;
                }
            }
        });

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the radio buttons in step after a swipe; positions beyond the four pages
                // are ignored.
                switch (position) {
                    case PAGE_ZHUANLAN:
                        ((RadioButton) findViewById(R.id.tab_zhuanlan)).setChecked(true);
                        break;
                    case PAGE_NEWS:
                        ((RadioButton) findViewById(R.id.tab_news)).setChecked(true);
                        break;
                    case PAGE_QIANZHENG:
                        ((RadioButton) findViewById(R.id.tab_qianzheng)).setChecked(true);
                        break;
                    case PAGE_LAWYERINFO:
                        ((RadioButton) findViewById(R.id.tab_lawyerinfo)).setChecked(true);
                        break;
                    default:
                        break;
                }
                loadAnimation(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * 加载底部下划线动画
     */
    private void loadAnimation(int index) {
        // Left edges of the tabs are 0, position_one, position_one*2 and position_one*2 +
        // ivBottomLine_width; at density 2.0 that is 0, 160, 320 and 560 px. Each case slides from
        // the edge of curIndex to the edge of index, widening the line to ivBottomLine_width when
        // heading to the third tab and setting it back to position_one when leaving it or heading
        // to the fourth.
        Animation animation = null;
        switch (index) {
            case PAGE_ZHUANLAN:
                if (curIndex == 1) {
                    animation = new TranslateAnimation(position_one, 0, 0, 0);
                }
                if (curIndex == 2) {
                    ivBottomLine.getLayoutParams().width = position_one;
                    animation = new TranslateAnimation(position_one*2 , 0, 0, 0);
                }
                if (curIndex == 3) {
                    animation = new TranslateAnimation(position_one*2 + ivBottomLine_width, 0, 0, 0);
                }
                break;
            case PAGE_NEWS:
                if (curIndex == 0) {
                    animation = new TranslateAnimation(0, position_one, 0, 0);
                }
                if (curIndex == 2) {
                    ivBottomLine.getLayoutParams().width = position_one;
                    animation = new TranslateAnimation(position_one*2 , position_one, 0, 0);
                }
                if (curIndex == 3) {
                    animation = new TranslateAnimation(position_one*2 + ivBottomLine_width, position_one, 0, 0);
                }
                break;
            case PAGE_QIANZHENG:
                if (curIndex == 1) {
                    ivBottomLine.getLayoutParams().width = ivBottomLine_width;
                    animation = new TranslateAnimation(position_one , position_one*2, 0, 0);
                }
                if (curIndex == 0) {
                    ivBottomLine.getLayoutParams().width = ivBottomLine_width;
                    animation = new TranslateAnimation(0, position_one*2, 0, 0);
                }
                if (curIndex == 3) {
                    ivBottomLine.getLayoutParams().width = ivBottomLine_width;
                    animation = new TranslateAnimation(position_one*2 + ivBottomLine_width, position_one*2, 0, 0);
                }
                break;
            case PAGE_LAWYERINFO:
                if (curIndex == 0) {
                    ivBottomLine.getLayoutParams().width = position_one;
                    animation = new TranslateAnimation(0, position_one*2 + ivBottomLine_width, 0, 0);
                }
                if (curIndex == 1) {
                    ivBottomLine.getLayoutParams().width = position_one;
                    animation = new TranslateAnimation(position_one, position_one*2 + ivBottomLine_width, 0, 0);
                }
                if (curIndex == 2) {
                    ivBottomLine.getLayoutParams().width = position_one;
                    animation = new TranslateAnimation(position_one*2 , position_one*2 + ivBottomLine_width, 0, 0);
                }
                break;
            default:
                break;
        }

        // Updated before the animation starts so the next call slides from this tab.
        curIndex = index;
        // The view's layout x stays at 0 and each slide is measured from there, so fill-after
        // keeps the line at its end position after the 300 ms move.
        animation.setFillAfter(true);
        animation.setDuration(300);
        ivBottomLine.startAnimation(animation);
    }

    @Override
    public void onClick(View view) {
        // Only the back area is registered with this listener; it closes the screen.
        switch (view.getId()){
            case R.id.linear_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        // Saves the current tag under "tab" for the restore in initViews.
        outState.putString("tab", mTabHost.getCurrentTabTag());
    }
}
