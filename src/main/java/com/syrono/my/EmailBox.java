/*
 * Shows the user's custom mail folders and opens the chosen one in EmailList. The folders are
 * fetched on a worker thread every time the screen resumes. getData returns a code that the
 * handler acts on: 1 shows the list, 100 goes to login and anything else shows a network toast.
 * boxes is replaced as a whole on the worker thread and then read by the handler and the click
 * listener.
 */
package com.syrono.my;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.talmeria.syrono.R;
import com.syrono.register.LoginActivity;
import com.syrono.util.LogicProxy;
import com.syrono.util.StaticString;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 邮件夹：自定义的邮件夹列表，点击打开该邮件夹的邮件
 */
public class EmailBox extends Activity implements AdapterView.OnItemClickListener {

	private ListView listView;
	/**
	 * Replaced as a whole only after a successful fetch, so a failed fetch leaves the previous
	 * list in place.
	 */
	private ArrayList<HashMap<String, String>> boxes = new ArrayList<HashMap<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.email_box);
		((TextView) findViewById(R.id.mit_id_title_change_info)).setText(getIntent()
				.getStringExtra("title"));
		findViewById(R.id.mit_id_title_change_right).setVisibility(View.INVISIBLE);
		findViewById(R.id.mit_id_title_change_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listView = (ListView) findViewById(R.id.listView);
		listView.setOnItemClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every resume, so counts refresh when the user comes back from a folder.
		new Thread() {
			public void run() {
				mHandler.sendEmptyMessage(getData());
			}
		}.start();
	}

	// 邮箱列表第 4 项之后是自定义邮件夹
	private int getData() {
		try {
			JSONObject result = new LogicProxy().requestJiayeComm("0901", 0, 10, 1);
			// A "100" result stops here and sends the user to the login screen.
			if ("100".equals(result.optString("result"))) {
				return 100;
			}
			// "data" holds a JSON array encoded as a string, so it is parsed a second time.
			JSONArray arr = new JSONArray(result.getString("data"));
			ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
			// The first four entries are skipped; with four entries or fewer the list is empty but
			// the result is still 1.
			for (int i = 4; i < arr.length(); i++) {
				JSONObject obj = arr.getJSONObject(i);
				HashMap<String, String> box = new HashMap<String, String>();
				box.put("title", obj.optString("title"));
				box.put("path", obj.optString("path"));
				box.put("mailnum", obj.optString("mailnum") + "封邮件");
				list.add(box);
			}
			boxes = list;
			return 1;
		} catch (Exception e) {
			return 0;
		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// Maps each folder's "title" and "mailnum" keys onto the two text lines of the
				// built-in two-line row.
				listView.setAdapter(new SimpleAdapter(EmailBox.this, boxes,
						android.R.layout.simple_list_item_2, new String[] { "title", "mailnum" },
						new int[] { android.R.id.text1, android.R.id.text2 }));
			} else if (msg.what == 100) {
				StaticString.myStartActivity(new Intent(EmailBox.this, LoginActivity.class),
						EmailBox.this, true);
			} else {
				Toast.makeText(EmailBox.this, R.string.net_bad, Toast.LENGTH_LONG).show();
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, EmailList.class);
		intent.putExtra("title", boxes.get(position).get("title"));
		// The type extra received by this screen is passed through unchanged, together with the
		// folder's path.
		intent.putExtra("type", getIntent().getStringExtra("type"));
		intent.putExtra("path", boxes.get(position).get("path"));
		StaticString.myStartActivity(intent, this, false);
	}
}
