/*
 * Shows club notices in a pull-to-refresh list by building six fixed Notice objects in onCreate
 * and binding them through ClubManagerAdapter. The notices cover types 1, 2 and 3, one for each
 * row form the adapter draws. Row taps and pull-to-refresh only show toasts.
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

public class ClubManager extends BaseActivity implements AdapterView.OnItemClickListener,PullListView.OnRefreshListener,PullListView.OnScrollEndListener{
	private TextView tv_cv,tvContactTitle;
	private List<Notice> noticeList=new ArrayList<Notice>();
	private ClubManagerAdapter adapter = new ClubManagerAdapter();
	private PullListView plvMyUser;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView, because findViewById searches it.
		setContentView(R.layout.friend_list);
		initView();
		
		//模拟notice数据(自定义通知)
		Notice no = new Notice(null, "Nora", null, "", 1, 0, 0, "请求加入 我们都在一起吧 俱乐部");
		Notice no1 = new Notice(null, "lanfeng", null, "", 1, 0, 0, "邀请你加入 我们都在一起吧 俱乐部");
		Notice no2 = new Notice(null, "我们都在一起吧 俱乐部", null, "", 2, 0, 0, "同意了你的加入申请");
		Notice no3 = new Notice(null, "海湾战争 俱乐部", null, "", 2, 0, 0, "你被移出该俱乐部");
		Notice no4 = new Notice(null, "穿越火线 俱乐部", null, "", 2, 0, 0, "通过了创建俱乐部的审核");
		Notice no5 = new Notice(null, "Victor", null, "", 3, 0, 0, "退出了 我们都在一起吧 俱乐部");
		noticeList.add(no);
		noticeList.add(no1);
		noticeList.add(no2);
		noticeList.add(no3);
		noticeList.add(no4);
		noticeList.add(no5);
		// The adapter keeps this same list reference, so changes to noticeList show after the
		// adapter is notified.
		adapter.setNoticeList(noticeList);
		plvMyUser.setAdapter(adapter);
		//设置用户列表标题
		tvContactTitle.setText("俱乐部消息");
		//注册点击事件
		plvMyUser.setOnItemClickListener(this);
		plvMyUser.setOnRefreshListener(this);
		plvMyUser.setOnScrollEndListener(this);
	}
	
	private void initView() {
		tvContactTitle = (TextView) findViewById(R.id.tvNewFriendTitle);
		plvMyUser = (PullListView) findViewById(R.id.plvMyFriend);
	}

	/**
	 * Public with a View parameter, the shape a layout onClick handler needs; only friendBack
	 * acts, finishing the screen.
	 */
	public void click(View v) {
		switch (v.getId()) {
		case R.id.friendBack:
			this.finish();
			break;

		default:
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
		// Subtracts one from the list position, so row positions are taken as one past the
		// noticeList index.
		SystemUtil.ToastMessageShort("您点击了您的好友"+noticeList.get(position-1).getNotice_from());
	}
}
