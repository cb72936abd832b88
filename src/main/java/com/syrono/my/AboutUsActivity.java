package com.syrono.my;

import android.app.Activity;

/**
 * 关于我们（SettingActivity.toAboutUs 指向它，但没有入口调用）
 */
public class AboutUsActivity extends Activity {
}
