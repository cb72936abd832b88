/*
 * Checks that R.layout.activity_main has the fixed value asserted here. It then inflates the
 * layout by that raw number and checks that the result is a TabHost holding the radio group and
 * tab buttons that MainActivity looks up. It also checks that the ids resolve under the
 * com.talmeria.syrono package.
 */
package com.syrono.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.talmeria.syrono.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainLayoutTest {

	@Test
	public void activityMainInflatesByRJavaValueWithTheViewsMainActivityFinds() {
		assertEquals(0x7f030018, R.layout.activity_main);
		View root = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(0x7f030018, null);
		assertTrue(root instanceof TabHost);
		assertTrue(root.findViewById(R.id.home_radio_button_group) instanceof RadioGroup);
		assertTrue(root.findViewById(R.id.home_tab_lawery) instanceof RadioButton);
		assertTrue(root.findViewById(R.id.home_tab_my) instanceof RadioButton);
		assertEquals("com.talmeria.syrono:id/home_tab_my",
				RuntimeEnvironment.getApplication().getResources().getResourceName(R.id.home_tab_my));
	}
}
