/*
 * Shows a topic-reply screen listing four sample Notice entries through TopicAdapter in a pull
 * list. onCreate calls initView first, because the adapter and listeners are set on the views that
 * initView finds. Pull-to-refresh and row taps only show short toasts, scrolling to the end does
 * nothing, and the back button finishes the activity.
 */
package com.syrono.chat.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.talmeria.syrono.R;
import com.syrono.chat.common.SystemUtil;
import com.syrono.chat.entity.Notice;
import com.syrono.view.PullListView;

import java.util.ArrayList;
import java.util.List;

public class TopicReply extends BaseActivity implements AdapterView.OnItemClickListener,
		PullListView.OnRefreshListener, PullListView.OnScrollEndListener {
	private TextView tvContactTitle; // 页面title
	private PullListView plvMyUser;
	private List<Notice> noticeList = new ArrayList<Notice>();
	private TopicAdapter adapter = new TopicAdapter();
	private TextView tv_cv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.friend_list);

		initView();
		// The notices are built in code here; none are read from storage or the network.
		Notice no = new Notice(null, "Nicole", "来自车轮上的传奇",
				"不错，小金刚搭配的真是不错！", 1, 0, 0L,
				"回复我的论坛主题：大半夜的不睡觉给心爱的珠子打酱油啊啊");
		Notice no1 = new Notice(null, "Larry", "来自车轮上的传奇", "顶！", 1, 0, 0L,
				"回复我的俱乐部主题：大半夜的不睡觉给心爱的珠子打酱油啊啊");
		Notice no2 = new Notice(
				null,
				"Stephan",
				"来自美美的",
				"开撸吧，好珠不好遇值得一撸，小撸怡情，大撸伤身，橹橹灰飞烟灭，我是个性开发的人我是个性开放的人我是个性开放的人啊打 啊服务为发、",
				2, 0, 0L, "回复我的俱乐部主题：新年新气象");
		Notice no5 = new Notice(null, "Roy", "来自车轮上的传奇", "珠子好漂亮", 3, 0,
				0L, "回复我的俱乐部主题：新年新气象");
		noticeList.add(no);
		noticeList.add(no1);
		noticeList.add(no2);
		noticeList.add(no5);
		// The adapter gets its list before being attached, since getCount reads it at once.
		adapter.setNoticeList(noticeList);
		plvMyUser.setAdapter(adapter);
		tvContactTitle.setText("主题回复");
		plvMyUser.setOnItemClickListener(this);
		plvMyUser.setOnRefreshListener(this);
		plvMyUser.setOnScrollEndListener(this);
	}

	private void initView() {
		tvContactTitle = (TextView) findViewById(R.id.tvNewFriendTitle);
		plvMyUser = (PullListView) findViewById(R.id.plvMyFriend);
	}

	/**
	 * Handles clicks routed to this method; only the friendBack id reacts.
	 */
	public void click(View v) {
		switch (v.getId()) {
		case R.id.friendBack:
			this.finish();
			break;
		}
	}

	@Override
	public void onRefresh() {
		SystemUtil.ToastMessageShort("应该进行重新读写数据的操作");
	}

	@Override
	public void onScrollEnd() {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position p maps to noticeList index p - 1; e.g. tapping position 1 shows the first
		// notice's sender.
		SystemUtil.ToastMessageShort("您点击了您的好友"
				+ noticeList.get(position - 1).getNotice_from());

	}

}
