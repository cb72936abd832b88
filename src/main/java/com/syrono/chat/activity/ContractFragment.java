/*
 * Lists the users from ChatUserListDao by login id and opens ChatActivity with the tapped User as
 * the friend extra. userList and the names shown are built in the same order, so a list position
 * indexes both.
 */
package com.syrono.chat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.talmeria.syrono.R;
import com.syrono.chat.db.ChatUserListDao;
import com.syrono.chat.entity.User;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人：与当前账号聊过天的用户，点击进入聊天。
 */
public class ContractFragment extends Fragment implements AdapterView.OnItemClickListener {
	private List<User> userList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.contract, null);
		// Read synchronously each time the view is created; the list is not reloaded while the
		// view is alive.
		userList = ChatUserListDao.query();
		List<String> names = new ArrayList<String>();
		for (User user : userList) {
			names.add(user.getLogin_id());
		}
		ListView lv = (ListView) v.findViewById(R.id.lvFriendList);
		lv.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.friend_list_item, R.id.tvFriendListItem, names));
		lv.setOnItemClickListener(this);
		return v;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(getActivity(), ChatActivity.class);
		// The position maps straight into userList because names was filled from it in the same
		// order.
		intent.putExtra("friend", userList.get(position));
		startActivity(intent);
	}
}
