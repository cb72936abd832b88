/*
 * Shows a new-friends list in a PullListView from three users built in onCreate, each with a
 * friend-request message and a follow flag, rendered by NewFriendInfoAdapter. The layout and view
 * ids are the ones NewMessage uses; only the title text and the adapter differ. Refresh and item
 * taps show toasts only, and reaching the end of the list does nothing.
 */
package com.syrono.chat.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.talmeria.syrono.R;
import com.syrono.chat.adapter.NewFriendInfoAdapter;
import com.syrono.chat.common.SystemUtil;
import com.syrono.chat.entity.User;
import com.syrono.view.PullListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 新朋友列表
 */
public class New_friendActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, PullListView.OnRefreshListener, PullListView.OnScrollEndListener {

	private PullListView plvMyUser;
	private TextView tv_cv;
	private TextView tvContactTitle;
	private List<User> userList = new ArrayList<User>();
	private NewFriendInfoAdapter adapter = new NewFriendInfoAdapter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.friend_list);
		initView();

		User u = new User();
		u.setLogin_id("demo_user1");
		u.setGender("F");
		u.setFriendMsg("请求加为好友");
		// Follow flag: the first two users get 0 and the third gets 1; NewFriendInfoAdapter
		// receives it with each User.
		u.setIs_me_follow(0);
		userList.add(u);
		User u1 = new User();
		u1.setLogin_id("demo_user2");
		u1.setGender("M");
		u1.setFriendMsg("请求加为好友");
		u1.setIs_me_follow(0);
		userList.add(u1);
		User u2 = new User();
		u2.setLogin_id("demo_user3");
		u2.setGender("F");
		u2.setFriendMsg("请求加为好友");
		u2.setIs_me_follow(1);
		userList.add(u2);
		tvContactTitle.setText("新朋友");
		// Passed by reference, so onItemClick indexes the same list that the adapter displays.
		adapter.setUserList(userList);
		Log.e("Msg", "传入的userList" + userList.size());
		plvMyUser.setAdapter(adapter);
		plvMyUser.setOnItemClickListener(this);
		plvMyUser.setOnRefreshListener(this);
		plvMyUser.setOnScrollEndListener(this);
	}

	private void initView() {

		tvContactTitle = (TextView) findViewById(R.id.tvNewFriendTitle);
		plvMyUser = (PullListView) findViewById(R.id.plvMyFriend);
	}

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
		// position - 1 maps list row 1 to userList index 0; for example, row 3 gives demo_user3.
		SystemUtil.ToastMessageShort("您点击了您的好友"
				+ userList.get(position - 1).getLogin_id());

	}
}
