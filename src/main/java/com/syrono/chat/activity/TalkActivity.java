/*
 * Hosts two screens behind a SegmentButton: position 0 shows a ContractFragment and position 1 a
 * TalkFragment, each placed into the fragment container by openFragment. Every selection creates a
 * new fragment instance instead of reusing an earlier one.
 */
package com.syrono.chat.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;
import android.widget.Button;

import com.talmeria.syrono.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.syrono.chat.widget.SegmentButton;

public class TalkActivity extends FragmentActivity {
	private SegmentButton segmentButton;
	protected ImageLoader imageLoader = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.talk);

		segmentButton = (SegmentButton) findViewById(R.id.segment_button);
		segmentButton.setOnCheckedChangeListener(new SegmentButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(int position, Button button) {
				// Positions other than 0 and 1 match no case and leave the current fragment in
				// place.
				switch (position) {
				case 0:
					ContractFragment contractFragment = new ContractFragment();
					openFragment(contractFragment);
					break;
				case 1:
					TalkFragment talkFragment = new TalkFragment();
					openFragment(talkFragment);
					break;
				}
			}
		});

	}

	/**
	 * replace removes any fragment in R.id.fragment and adds this one. The transaction is not
	 * added to the back stack, so Back leaves the activity instead of returning to the earlier
	 * fragment.
	 */
	public void openFragment(Fragment fragment) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		transaction.replace(R.id.fragment, fragment);
		transaction.commit();
	}
}
