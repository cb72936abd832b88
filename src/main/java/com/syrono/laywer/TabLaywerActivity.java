/*
 * Fetches the columns on a worker thread into list, then builds the rows on the main thread
 * through handler; a tap opens the User at the same position.
 */
package com.syrono.laywer;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.talmeria.syrono.R;
import com.syrono.chat.entity.User;
import com.syrono.util.LogicProxy;
import com.syrono.util.MBaseActivity;
import com.syrono.util.TipsFactory;
import com.syrono.util.ToastUtil;
import com.syrono.util.WSError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 律师专栏 (MainActivity's first tab): the lawyers' columns ("0201"); a row opens the column,
 * LaywerInfoActivity with extra "bean".
 */
public class TabLaywerActivity extends MBaseActivity {
	private ListView listView;
	/**
	 * Filled only by load on the worker thread and read after the success message; row positions
	 * equal its indices.
	 */
	private List<User> list = new ArrayList<User>();
	private LogicProxy lc = new LogicProxy();
	private TipsFactory tipsFactory = TipsFactory.getInstance();
	private WSError mWSError;

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			tipsFactory.dismissLoadingDialog();
			// what 0 means failure, with mWSError set before sending; the list view then gets no
			// adapter.
			if (msg.what == 0) {
				ToastUtil.showShortToast(TabLaywerActivity.this, mWSError.getTip(TabLaywerActivity.this));
				return;
			}
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (User user : list) {
				Map<String, String> row = new HashMap<String, String>();
				row.put("name", user.getBoardCnName());
				row.put("title", user.getLawName());
				// The introduction fills the view keyed "time"; the key names only bind map
				// entries to view ids.
				row.put("time", user.getDescription());
				rows.add(row);
			}
			listView.setAdapter(new SimpleAdapter(TabLaywerActivity.this, rows, R.layout.item_tablaywer,
					new String[] { "name", "title", "time" },
					new int[] { R.id.tablaywer_name, R.id.tablaywer_title, R.id.tablaywer_time }));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_laywer);
		listView = (ListView) findViewById(R.id.laywer_lv);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(TabLaywerActivity.this, LaywerInfoActivity.class);
				// position indexes list directly because the rows were built from it in order.
				intent.putExtra("bean", list.get(position));
				startActivity(intent);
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
			// requestComm runs here on the worker thread; a WSError it throws goes to the toast
			// path.
			JSONArray data = lc.requestComm("0201").getJSONArray("data");
			for (int i = 0; i < data.length(); i++) {
				JSONObject column = data.getJSONObject(i);
				User user = new User();
				user.setBoardID(column.getString("boardID"));
				user.setBoardCnName(column.getString("BoardsName"));
				// getInt throws when lawyer_id is missing or not a number, and any missing key
				// ends the whole load; columns already parsed stay in list but are never shown.
				user.setLaywerId(column.getInt("lawyer_id"));
				user.setLawName(column.getString("lawyer_name"));
				user.setDescription(column.getString("introduction"));
				user.setLawIconUrl(column.getString("img"));
				list.add(user);
			}
			handler.sendEmptyMessage(1);
		} catch (WSError e) {
			mWSError = e;
			handler.sendEmptyMessage(0);
		} catch (JSONException e) {
			// JSON errors are wrapped in a WSError with code 1 so the handler has one error path.
			mWSError = new WSError(e.getMessage(), 1);
			handler.sendEmptyMessage(0);
		}
	}
}
