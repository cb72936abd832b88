/*
 * Shows the content of one essence post in a list. A background thread loads the posts through
 * DatasFactory using four intent extras, stores them in the shared datas field and then posts an
 * empty what-0 message. Because datas is written before the message is sent, the handler sees the
 * loaded list. On the first result the handler adds a header with the title and board name, but
 * only if the list is not empty, and then creates the adapter. Later results are passed to the
 * same adapter.
 */
package com.syrono.more;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talmeria.syrono.R;
import com.syrono.adapter.JinghuaContentAdapter;
import com.syrono.bean.PostBean;
import com.syrono.util.DatasFactory;
import com.syrono.util.TipsFactory;

import java.util.List;

public class JinghuaContentActivity extends Activity {
	private TipsFactory tipsFactory;
	private ListView content;
	private JinghuaContentAdapter adapter;
	/**
	 * Written by the loader thread and read by the handler and by the header's click listener.
	 */
	private List<PostBean> datas;
	private Thread getPostContentThread;
	private DatasFactory datasFactory;
	private Bundle bundle;

	public JinghuaContentActivity() {
		adapter = null;
		getPostContentThread = null;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zmit_activity_jinghua_content);
		bundle = getIntent().getExtras();
		datasFactory = DatasFactory.getInstance();
		tipsFactory = TipsFactory.getInstance();
		content = (ListView) findViewById(R.id.lv_list);
		findViewById(R.id.linear_back).setOnClickListener(new android.view.View.OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});
		tipsFactory.showLoadingDialog(this);
		refreshData();
	}

	private void refreshData() {
		getPostContentThread = new Thread(new GetPostContentRunnable());
		getPostContentThread.start();
	}

	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				tipsFactory.dismissLoadingDialog();
				// The header is added before setAdapter, which older Android versions require; an
				// empty first result gets no header.
				if (adapter == null) {
					if (datas.size() != 0)
						initHeadView();
					adapter = new JinghuaContentAdapter(JinghuaContentActivity.this, datas);
					content.setAdapter(adapter);
				} else {
					adapter.refreshDatas(datas);
				}
				break;
			}
		}

	};

	/**
	 * Starts another load, and the handler's else branch passes the new list to the existing
	 * adapter.
	 */
	public void onRefresh() {
		refreshData();
	}

	private void initHeadView() {
		View headView = LayoutInflater.from(this).inflate(
				R.layout.zmit_activity_post_content_headview, null);
		TextView title = (TextView) headView.findViewById(R.id.tv_title);
		title.setText(bundle.getString("title"));
		TextView boardNameTv = (TextView) headView.findViewById(R.id.tv_boardname);
		boardNameTv.setText(bundle.getString("boardName"));
		content.addHeaderView(headView);
		// Essence content has no reply or read counts, so that part of the header is hidden.
		headView.findViewById(R.id.tv_reply_and_read).setVisibility(View.INVISIBLE);
		boardNameTv.setOnClickListener(new android.view.View.OnClickListener() {

			public void onClick(View v) {
				PostBean bean = datas.get(0);
				Intent intent = new Intent(JinghuaContentActivity.this,
						BoardArticleListIndexActivity.class);
				// The board screen is opened with the board id, Chinese name and English name
				// taken from this screen's own intent.
				intent.putExtra("boardID", bundle.getInt("boardID"));
				intent.putExtra("boardName", bundle.getString("boardName"));
				intent.putExtra("boardNameEn", bundle.getString("boardNameEn"));
				startActivity(intent);
			}
		});
	}

	class GetPostContentRunnable implements Runnable {

		public void run() {
			// Loads by board English name, board file path, essence path and essence file title,
			// all taken from the intent extras.
			datas = datasFactory.loadJinghuaPostContent(bundle.getString("boardNameEn"),
					bundle.getString("boardFilePath"), bundle.getString("essencePath"),
					bundle.getString("essenceFileTitle"));
			Message msg = new Message();
			msg.what = 0;
			handler.sendMessage(msg);
		}
	}
}
