/*
 * Loads the city list on a worker thread, then fills the list on the main thread through handler;
 * a tap either saves the city to preferences or returns it to the caller, and closes the screen.
 */
package com.syrono.laywer;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.talmeria.syrono.R;
import com.syrono.util.LogicProxy;
import com.syrono.util.MBaseActivity;
import com.syrono.util.TipsFactory;
import com.syrono.util.ToastUtil;
import com.syrono.util.WSError;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择城市: the cities from the server, "全部城市" first. The choice is stored in the "city"
 * preferences (cityName, cityEnName) and the screen closes. Started with extra "office" it returns
 * the city instead, as extra "city" {cn, en, province cn, province en}.
 */
public class AllCityActivity extends MBaseActivity {
	private ListView listView;
	private boolean office;
	/**
	 * Each entry is {name, enName, province_cn, province_en}; a list position equals its index
	 * here, because the names are built in the same order.
	 */
	private List<String[]> cities = new ArrayList<String[]>();
	private LogicProxy lc = new LogicProxy();
	private TipsFactory tipsFactory = TipsFactory.getInstance();
	private WSError mWSError;

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			tipsFactory.dismissLoadingDialog();
			// what 0 means failure; mWSError was set on the worker thread before the message was
			// sent.
			if (msg.what == 0) {
				ToastUtil.showShortToast(AllCityActivity.this, mWSError.getTip(AllCityActivity.this));
				return;
			}
			List<String> names = new ArrayList<String>();
			for (String[] city : cities) {
				names.add(city[0]);
			}
			listView.setAdapter(new ArrayAdapter<String>(AllCityActivity.this,
					android.R.layout.simple_list_item_1, names));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city);
		office = getIntent().getBooleanExtra("office", false);
		if (!office) {
			// The placeholder row, with enName "0", exists only outside office mode, so office
			// mode never returns it.
			cities.add(new String[] { "全部城市", "0", "", "" });
		}
		listView = (ListView) findViewById(R.id.allCity);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String[] city = cities.get(position);
				if (office) {
					setResult(RESULT_OK, new Intent().putExtra("city", city));
				} else {
					// commit writes the preferences synchronously before the screen closes.
					getSharedPreferences("city", MODE_PRIVATE).edit().putString("cityName", city[0])
							.putString("cityEnName", city[1]).commit();
					setResult(RESULT_OK);
				}
				finish();
			}
		});
		findViewById(R.id.city_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tipsFactory.showLoadingDialog(this);
		new Thread() {
			@Override
			public void run() {
				load();
			}
		}.start();
	}

	private void load() {
		try {
			// A missing key or non-array data throws JSONException and ends the loop; rows already
			// added stay in cities, but the adapter is never set.
			JSONArray data = lc.requestCityList().getJSONArray("data");
			for (int i = 0; i < data.length(); i++) {
				JSONObject city = data.getJSONObject(i);
				cities.add(new String[] { city.getString("name"), city.getString("enName"),
						city.getString("province_cn"), city.getString("province_en") });
			}
			handler.sendEmptyMessage(1);
		} catch (WSError e) {
			mWSError = e;
			handler.sendEmptyMessage(0);
		} catch (JSONException e) {
			// Wrapped as a WSError with code 1 so the handler has one error path.
			mWSError = new WSError(e.getMessage(), 1);
			handler.sendEmptyMessage(0);
		}
	}
}
