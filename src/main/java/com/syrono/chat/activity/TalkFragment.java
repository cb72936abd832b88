/*
 * Shows the conversation list. The list starts with four fixed notice rows, with last-message
 * types 8 to 11, followed by stored chats from ChatUserListDao. onResume rebuilds the list and a
 * new TalkAdapter each time, and MyReceiver reruns onResume when the refresh broadcast arrives.
 * Taps send notice rows to their own activities and chat rows to ChatActivity. A long press opens
 * a context menu whose delete dialog removes the chat and, if ticked, its local messages.
 */
package com.syrono.chat.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.talmeria.syrono.R;
import com.syrono.chat.adapter.TalkAdapter;
import com.syrono.chat.db.ChatUserListDao;
import com.syrono.chat.db.MsgDao;
import com.syrono.chat.entity.User;
import com.syrono.manager.MyApplication;
import com.syrono.view.PullListView;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class TalkFragment extends Fragment implements
        AdapterView.OnItemClickListener,PullListView.OnRefreshListener
        {
    /**
     * Every handler here maps a list position p to userList index p - 1.
     */
    private PullListView talk_lv;
    private TalkAdapter adapter;
    /**
     * Rows backing the list; entries with last-message type 8, 9, 10 or 11 are notice rows, and
     * every other entry is a chat carrying a user id.
     */
    private List<User> userList;
    /**
     * Carries the checkbox choice from the chat delete dialog to its confirm button. Each new
     * dialog starts it unticked; then only the checkbox listener writes it.
     */
    private boolean deleteLocalHistory=false;
    /** Registered while the view exists, from onCreateView to onDestroyView. */
    private MyReceiver receiver;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // onResume replaces this list before the rows are shown, and adapter stays unset until
        // that first resume, so these rows never reach the screen themselves.
        userList=new ArrayList<User>();
        User user=new User();
        user.setLastMsgType("8");
        user.setLastMsg("cici请求加您为好友");
        user.setLastMsgTime(Long.toString(System.currentTimeMillis()));
        userList.add(user);
        User user_1=new User();
        user_1.setLastMsgType("9");
        user_1.setLastMsg("俱乐部 我们在一起很快乐 审核已通过");
        user_1.setLastMsgTime(Long.toString(System.currentTimeMillis()));
        userList.add(user_1);
        User user_2=new User();
        user_2.setLastMsgType("10");
        user_2.setLastMsg("cici回复了您的论坛主题 买车了买车了，买...");
        user_2.setLastMsgTime(Long.toString(System.currentTimeMillis()));
        userList.add(user_2);
        User user_3=new User();
        user_3.setLastMsgType("11");
        user_3.setLastMsg("收到一封james发到的邮件");
        user_3.setLastMsgTime(Long.toString(System.currentTimeMillis()));
        userList.add(user_3);
        // Inflated with no parent, so the container's layout params are not applied to the root
        // view.
        View v = inflater.inflate(R.layout.talkfragment, null);
        talk_lv = (PullListView) v.findViewById(R.id.talk_lv);
        talk_lv.setOnItemClickListener(this);
        // The action must match the string checked in MyReceiver.onReceive.
        IntentFilter intentFilter = new IntentFilter("com.talmeria.jiaoyou8.refresh");
        // MsgManager sends this broadcast with Context.sendBroadcast, so it is received globally.
        receiver = new MyReceiver();
        getActivity().registerReceiver(receiver, intentFilter);
        // Long presses on rows open the menu built in onCreateContextMenu.
        registerForContextMenu(talk_lv);
        talk_lv.setOnRefreshListener(this);
        return v;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
    		ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // onContextItemSelected switches on item ids 1 and 2; only id 1 acts, and id 2 just closes
        // the menu.
        menu.setHeaderTitle("删除对话");
        menu.add(0, 1, 1, "删除");
        menu.add(0, 2, 2, "取消");
    }
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Final so the confirm listener can read the pressed position later; e.g. long-pressing
        // position 5 targets userList.get(4).
        final AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
       switch (item.getItemId()) {
        case 1:
            deleteLocalHistory = false;
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("删除");
            // Notice rows get a plain confirmation text. Only chat rows in the else branch get the
            // checkbox, so for notices deleteLocalHistory stays false.
            if("8".equals(userList.get(menuInfo.position - 1).getLastMsgType())) {
                builder.setMessage("确认删除此新朋友提醒?");
            }else if("9".equals(userList.get(menuInfo.position - 1).getLastMsgType())){
                builder.setMessage("确认删除此俱乐部消息提醒?");
            }else if("10".equals(userList.get(menuInfo.position - 1).getLastMsgType())){
                builder.setMessage("确认删除此主题回复消息提醒?");
            }else if("11".equals(userList.get(menuInfo.position - 1).getLastMsgType())){
                builder.setMessage("确认删除此邮件消息提醒?");
            }
            else {
                builder.setMultiChoiceItems(
                        new String[] { "是否删除本地消息记录?" },
                        new boolean[] { false },
                        new DialogInterface.OnMultiChoiceClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int which, boolean isChecked) {
                                deleteLocalHistory = isChecked;
                            }
                        });
            }
            // The row is looked up again at confirm time through menuInfo.position, so the
            // userList in place when the button is pressed decides which user id is deleted.
            builder.setPositiveButton("确认",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                int which) {
                            // Removes the conversation between the logged-in user and the row's
                            // user id; message history goes only when the checkbox was ticked.
                            ChatUserListDao.deleteChat(MyApplication.getInstance().getLoginUser().getUser_id(),userList.get(menuInfo.position - 1).getUser_id());
                            if (deleteLocalHistory) {
                                MsgDao.deleteAllChat(userList.get(menuInfo.position - 1).getUser_id());
                            }
                            // The reloaded list holds only the ChatUserListDao rows, without the
                            // four notice rows that onResume prepends, until the next resume or
                            // refresh broadcast.
                            userList=ChatUserListDao.query();
                            adapter.setUserList(userList);
                            adapter.notifyDataSetChanged();
                        }
                    });
            builder.setNegativeButton("取消", null);
            builder.show();
            break;
        default:
            break;
       }
       // Returns the superclass result for every item, handled or not.
       return super.onContextItemSelected(item);
    }
    public class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reruns onResume, which rebuilds the notice rows plus the current stored chats and
            // binds a fresh adapter.
            if (intent.getAction().equals("com.talmeria.jiaoyou8.refresh")) {
                onResume();
            }
        }
    }
    @Override
    public void onDestroyView() {
        // Unregisters before the view is torn down, since the receiver's onResume call writes to
        // talk_lv.
        getActivity().unregisterReceiver(receiver);
        super.onDestroyView();
    }
    @Override
    public void onRefresh() {
    }
    private Handler handler = new Handler() {
    };
    @Override
    public void onResume() {
    	// Rebuilt on every resume: the four notice rows, then the stored conversations.
    	userList=new ArrayList<User>();
    	User user=new User();
        user.setLastMsgType("8");
        user.setLastMsg("cici请求加您为好友");
        user.setUnreadCount("0");
        user.setLastMsgTime(Long.toString(System.currentTimeMillis()));
        userList.add(user);
        User user_1=new User();
        user_1.setLastMsgType("9");
        user_1.setLastMsg("俱乐部 我们在一起很快乐 审核已通过");
        user_1.setUnreadCount("0");
        user_1.setLastMsgTime(Long.toString(System.currentTimeMillis()));
        userList.add(user_1);
        User user_2=new User();
        user_2.setLastMsgType("10");
        user_2.setLastMsg("cici回复了您的论坛主题 买车了买车了，买...");
        user_2.setLastMsgTime(Long.toString(System.currentTimeMillis()));
        user_2.setUnreadCount("0");
        userList.add(user_2);
        User user_3=new User();
        user_3.setUnreadCount("0");
        user_3.setLastMsgType("11");
        user_3.setLastMsg("收到一封james发到的邮件");
        user_3.setLastMsgTime(Long.toString(System.currentTimeMillis()));
        userList.add(user_3);
        // Stored chats follow the four notices; e.g. with three stored chats the list has seven
        // rows and the first chat sits at index 4, shown at position 5.
        userList.addAll(ChatUserListDao.query());
        super.onResume();
        // A new adapter is created on each resume rather than refreshing the old one.
        adapter = new TalkAdapter();
        adapter.setUserList(userList);
        talk_lv.setAdapter(adapter);
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // Dispatches by last-message type; any type other than 8 to 11 opens a chat.
        if("8".equals(userList.get(position - 1).getLastMsgType())) {
            Intent intent = new Intent(getActivity(), New_friendActivity.class);
            startActivity(intent);
        }else if("9".equals(userList.get(position - 1).getLastMsgType())){
        	Intent intent = new Intent(getActivity(), ClubManager.class);
        	startActivity(intent);
        }else if("10".equals(userList.get(position - 1).getLastMsgType())){
        	Intent intent = new Intent(getActivity(), TopicReply.class);
        	startActivity(intent);
        }
        else if("11".equals(userList.get(position - 1).getLastMsgType())){
        	Intent intent = new Intent(getActivity(), NewMessage.class);
        	startActivity(intent);
        }
        else {
        	Intent intent = new Intent(getActivity(), ChatActivity.class);
            // The whole User goes in as the extra, which putExtra accepts only for Serializable or
            // Parcelable objects.
            intent.putExtra("friend", userList.get(position - 1));
            startActivity(intent);
        }
        
    }
}
