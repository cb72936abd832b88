/*
 * Lists mail reminders in a PullListView, using two users built in onCreate and rendered by
 * NomessageAdapter under the title "邮件提醒". Pull-to-refresh and row taps only show toasts, and
 * reaching the end of the list does nothing.
 */
package com.syrono.chat.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.talmeria.syrono.R;
import com.syrono.chat.common.SystemUtil;
import com.syrono.chat.entity.User;
import com.syrono.view.PullListView;

import java.util.ArrayList;
import java.util.List;

public class NewMessage extends BaseActivity implements
		AdapterView.OnItemClickListener, PullListView.OnRefreshListener, PullListView.OnScrollEndListener {

	private PullListView plvMyUser;
	private TextView tv_cv;
	private TextView tvContactTitle;
	private List<User> userList = new ArrayList<User>();
	private NomessageAdapter adapter = new NomessageAdapter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.friend_list);
		initView();
		
		User u = new User();
		u.setLogin_id("demo_user1");
		u.setGender("F");
		u.setFriendMsg("发来了一封新邮件");
		userList.add(u);
		User u1 = new User();
		u1.setLogin_id("demo_user2");
		u1.setGender("M");
		u1.setFriendMsg("回复了你的邮件");
		userList.add(u1);
		tvContactTitle.setText("邮件提醒");
		// The adapter keeps this list object itself, so the adapter and onItemClick read the same
		// entries.
		adapter.setUserList(userList);
		Log.e("Msg","传入的userList"+userList.size());
		plvMyUser.setAdapter(adapter);
		plvMyUser.setOnItemClickListener(this);
		plvMyUser.setOnRefreshListener(this);
		plvMyUser.setOnScrollEndListener(this);
	}
	
	

	private void initView() {
		
		tvContactTitle = (TextView) findViewById(R.id.tvNewFriendTitle);
		plvMyUser = (PullListView) findViewById(R.id.plvMyFriend);
	}



	/**
	 * Only the friendBack view is handled, by closing the screen; any other id is ignored.
	 */
	public void click(View v) {
		switch (v.getId()) {
		case R.id.friendBack:
			finish();
			break;
		}
	}



	@Override
	public void onScrollEnd() {
		
	}



	@Override
	public void onRefresh() {
		SystemUtil.ToastMessageShort("应该进行重新读写数据的操作");
	}



	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Row positions are shifted down by one before indexing userList, so position 1 shows the
		// first user's login id, demo_user1.
		SystemUtil.ToastMessageShort("您点击了您的好友"+userList.get(position-1).getLogin_id());
		
	}

}
