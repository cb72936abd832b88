/*
 * Lists the countries of R.array.country and returns the tapped one to the caller. Each entry is
 * read as a name and a zone split by a comma. The list shows it with the comma replaced. A tap
 * splits the raw entry again and finishes with the name and zone as extras. Back finishes with no
 * result set.
 */
package com.syrono.register;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talmeria.syrono.R;

/**
 * 选择国家或地区，返回 resultCode 1 和 name、zone
 */
public class SelectCountryActivity extends Activity implements
		AdapterView.OnItemClickListener {

	/**
	 * The raw entries are kept so onItemClick can split the original text. The adapter holds only
	 * the display copies, whose positions match these one to one.
	 */
	private String[] countries;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_country);
		((TextView) findViewById(R.id.title_tips)).setText("选择国家和地区");
		findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		countries = getResources().getStringArray(R.array.country);
		String[] names = new String[countries.length];
		for (int i = 0; i < countries.length; i++) {
			// Example: an entry "China,86" is shown as "China  +86".
			names[i] = countries[i].replace(",", "  +");
		}
		ListView list = (ListView) findViewById(R.id.country_lvcountry);
		list.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, names));
		list.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// This splits the raw entry, not the shown text. Each entry needs a comma, since
		// country[1] is read.
		String[] country = countries[position].split(",");
		Intent data = new Intent();
		data.putExtra("name", country[0]);
		data.putExtra("zone", country[1]);
		setResult(1, data);
		finish();
	}
}
