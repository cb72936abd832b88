/*
 * Shows the paged replies to one news article and lets the user post a new one. Pages are fetched
 * on background threads through DatasFactory with a 1-based start position. That position grows by
 * PAGE_SIZE each time the list is scrolled to its end, and pull-to-refresh restarts it from 1.
 * Results reach the handler as message 0 (a page of NewsBean) or message 1 (the Bundle returned by
 * posting a comment). Posting happens in a full-screen popup. Each successful post reloads the
 * first page and increments replyNumAdd, which is returned to the caller with result code 1 when
 * the screen is left by the back icon or the back key.
 */
package com.syrono.more;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.talmeria.syrono.R;
import com.syrono.adapter.NewsReplyAdapter;
import com.syrono.bean.NewsBean;
import com.syrono.register.LoginActivity;
import com.syrono.util.DatasFactory;
import com.syrono.util.MBaseActivity;
import com.syrono.util.StaticString;
import com.syrono.util.TipsDialog;
import com.syrono.util.TipsFactory;
import com.syrono.view.PullListView;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: NewsReplyActivity.java
 */
public class NewsReplyActivity extends MBaseActivity implements PullListView.OnScrollEndListener,
        PullListView.OnRefreshListener {

    /**
     * Rows requested per page, and the step added to startPos for each further page.
     */
    private static final int PAGE_SIZE = 20;

    private Bundle bundle;
    private SharedPreferences SP;
    private ImageView backBtn;
    private ImageView sentComments;
    private EditText sayContent;
    private PullListView list;
    private List<NewsBean> datas;
    private NewsReplyAdapter adapter = null;
    /**
     * Start position of the page last requested, 1 for the first page; successive pages start at
     * 1, 21, 41 and so on.
     */
    private int startPos = 1;
    /**
     * Set by the loader when a page comes back empty and cleared on pull-to-refresh; while it is
     * true the end footer is shown.
     */
    private boolean noMoreData = false;
    private Thread getNewsReplyThread = null;
    private Thread sendNewsCommentsThread = null;
    private TipsFactory tipsFactory;
    private DatasFactory datasFactory;
    private PopupWindow sayPopupWindow = null;
    private int boardId;
    private int articleId;
    private int groupId;
    /**
     * Number of comments posted successfully during this visit, returned to the caller.
     */
    private int replyNumAdd = 0;

    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    loadNewsReply(msg);
                    break;
                case 1:
                    tipsFactory.dismissLoadingDialog();
                    Bundle bundle = (Bundle) msg.obj;
                    // A resultCode of "1" counts as success; any other value, or none, is reported
                    // as failure.
                    if ("1".equals(bundle.getString("resultCode"))) {
                        dismissPopWindow();
                        Toast.makeText(NewsReplyActivity.this, "评论成功！",
                                Toast.LENGTH_SHORT).show();
                        // Reloads from the first page so the new reply appears in the list.
                        onRefresh();
                        replyNumAdd++;
                    } else {
                        Toast.makeText(NewsReplyActivity.this, "评论失败！",
                                Toast.LENGTH_SHORT).show();
                    }
                    break;

                default:
                    break;
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zmit_activity_news_reply);
        setNeedBackGesture(true);
        SP = getSharedPreferences("login", Context.MODE_PRIVATE);
        bundle = getIntent().getExtras();
        // Both ids arrive as strings in the extras and are parsed here; the group id also serves
        // as the article id when posting.
        boardId = Integer.valueOf(bundle.getString("boardId"));
        groupId = Integer.valueOf(bundle.getString("groupId"));
        articleId = groupId;
        datasFactory = DatasFactory.getInstance();
        tipsFactory = TipsFactory.getInstance();
        datas = new ArrayList<NewsBean>();
        list = (PullListView) findViewById(R.id.lv_list);
        list.setOnRefreshListener(this);
        list.setOnScrollEndListener(this);
        backBtn = (ImageView) findViewById(R.id.iv_back);
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.putExtra("replyNumAdd", replyNumAdd);
                setResult(1, intent);
                finish();
            }
        });
        sentComments = (ImageView) findViewById(R.id.iv_say);
        sentComments.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                initSayPopWindow();
            }
        });
        tipsFactory.showLoadingDialog(this);
        // The first page loads at once, behind a loading dialog that loadNewsReply dismisses.
        refreshData(startPos);
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only the first press is handled, so a held key does not set the result again; the
        // default key handling still runs afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

            Intent intent = new Intent();
            intent.putExtra("replyNumAdd", replyNumAdd);
            setResult(1, intent);

        }
        return super.onKeyDown(keyCode, event);
    }

    private void refreshData(int startPos) {
        getNewsReplyThread = new Thread(new GetNewsReplyRunnable(startPos));
        getNewsReplyThread.start();
    }

    /**
     * Both refresh indicators are reset, whichever way the page was requested.
     */
    private void loadNewsReply(Message msg) {
        tipsFactory.dismissLoadingDialog();
        list.onRefreshComplete();
        list.onUpRefreshComplete();
        // Uses the field, which onRefresh sets to 1, so a refresh replaces the list while later
        // pages are appended to it.
        if (startPos == 1) {
            datas.clear();
        }
        @SuppressWarnings("unchecked")
        List<NewsBean> temp = (List<NewsBean>) msg.obj;
        for (NewsBean newsBean : temp) {
            datas.add(newsBean);
        }
        if (adapter == null) {
            adapter = new NewsReplyAdapter(this, datas);
            list.setAdapter(adapter);
        } else {
            adapter.refreshDatas(datas);
        }
        // noMoreData was set on the loader thread before this message was sent.
        if (noMoreData) {
            list.addEndFoot();
        }
	}

	private void initSayPopWindow() {
		// This login flag is read from the "login" preferences; the dialog is shown and the popup
		// below is still built.
		if (!SP.getBoolean("isLogin", false)) {
			commentDialog(getResources().getString(R.string.SC_TIP), getResources().getString(R.string.SC_comment_tip));
		}
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Toggles the soft keyboard so it comes up together with the focused input field.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        View v = LayoutInflater.from(this).inflate(
                R.layout.zmit_news_reply_popwindow, null);
        sayContent = (EditText) v.findViewById(R.id.et_content);
        ImageView canelBtn = (ImageView) v.findViewById(R.id.iv_cancel);
        ImageView confirmBtn = (ImageView) v.findViewById(R.id.iv_confirm);
        sayContent.requestFocus();
        // The last argument makes the popup focusable, so the edit field receives key input.
        sayPopupWindow = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        sayPopupWindow.showAtLocation((View) this.findViewById(R.id.parent),
                Gravity.CENTER, 0, 0);
        sayPopupWindow.update();
        canelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Text already typed triggers a confirmation before it is discarded; an empty
                // field closes at once.
                if (!sayContent.getText().toString().equals("")) {
                    tipsFactory.showTipsDialog(NewsReplyActivity.this, "提示",
                            "是否要放弃已经编辑的评论？", new TipsDialog.OnOkClickListener() {

                                @Override
                                public void onOkClick() {
                                    dismissPopWindow();
                                }
                            });
                } else {
                    dismissPopWindow();
                }
            }
        });
		confirmBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Posting checks the static login flag, not the preference read above; when that
				// flag is false the login screen opens and nothing is sent.
				if (!StaticString.isLogin) {
					Intent intent = new Intent(NewsReplyActivity.this,
							LoginActivity.class);
					intent.putExtra("postcontent", 12345);
					NewsReplyActivity.this.startActivity(intent);

				} else {
					tipsFactory.showLoadingDialog(NewsReplyActivity.this);
					sendNewsCommentsThread = new Thread(
							new SendCommentsRunnable());
					sendNewsCommentsThread.start();
				}
			}
		});
    }

    private void dismissPopWindow() {
        if (sayPopupWindow != null && sayPopupWindow.isShowing()) {
            sayPopupWindow.dismiss();
        }
    }

    @Override
    public void onRefresh() {
        // Removes the end footer and clears the flag, so scrolling can load further pages again.
        if (noMoreData) {
            list.removeEndFoot();
            noMoreData = false;
        }
        startPos = 1;
        refreshData(startPos);
    }

    @Override
    public void onScrollEnd() {
        list.addFoot();
        startPos += PAGE_SIZE;
        refreshData(startPos);
    }
    
	/**
	 * The positive button dismisses the popup and opens login only when the message is the comment
	 * tip; the negative button only dismisses the popup.
	 */
	private void commentDialog(String title, final String message) {
		new AlertDialog.Builder(this).setTitle(title)
				.setMessage(message)
				.setPositiveButton(getString(R.string.ok), 
				new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface dialog, int which) {
	            	if(message.equals(getString(R.string.SC_comment_tip))) {
	            		dismissPopWindow();
	            		toLogin();
	            	}
	                }
	            }
				)
				.setNegativeButton(
						getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
	
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dismissPopWindow();
	
							}
	
						}).show();
	
	}
	
    private void toLogin() {
		Intent intent = new Intent(NewsReplyActivity.this,
				LoginActivity.class);
		// Same extra as the one the confirm button sends on its login path.
		intent.putExtra("postcontent", 12345);
		NewsReplyActivity.this.startActivity(intent);  	
    }

    class GetNewsReplyRunnable implements Runnable {
        /**
         * Copy of the start position taken when the runnable was created, so later changes to the
         * field do not affect this request.
         */
        int startPos;

        public GetNewsReplyRunnable(int startPos) {

            this.startPos = startPos;
        }

        @Override
        public void run() {
            List<NewsBean> temp = datasFactory.loadNewsReply(boardId, groupId,
                    startPos, PAGE_SIZE);
            // An empty page marks the end of the replies.
            if (temp.size() == 0) {
                noMoreData = true;
            }
            Message msg = new Message();
            msg.what = 0;
            msg.obj = temp;
            handler.sendMessage(msg);
        }

    }

    class SendCommentsRunnable implements Runnable {

        @Override
        public void run() {
            // The title is prefixed with "Re: ", and the body is read from the popup's edit field
            // when the thread runs.
            Bundle result = datasFactory.sendNewsComments(boardId, articleId,
                    "Re: " + bundle.getString("title"), sayContent.getText()
                            .toString());
            Message msg = new Message();
            msg.what = 1;
            msg.obj = result;
            handler.sendMessage(msg);
        }

    }
}
