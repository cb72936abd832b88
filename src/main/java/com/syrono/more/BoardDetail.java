/*
 * Shows one board's details and lets a logged-in user add it to or remove it from favorites. Every
 * network call runs on its own thread and posts a Message to the main-thread handler, which
 * updates the views and state. A load posts what 0 with a BoardBean, a favorite posts what 1 with
 * a result Bundle, and a removal posts what 2 with the result code in arg1. The handler's load
 * branch sets the shared isFav and favId, and the favorite button then uses them to pick which
 * request to start.
 */
package com.syrono.more;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talmeria.syrono.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.syrono.bean.BoardBean;
import com.syrono.register.LoginActivity;
import com.syrono.register.ZmitUserInfo;
import com.syrono.util.DatasFactory;
import com.syrono.util.MBaseActivity;
import com.syrono.util.StaticString;
import com.syrono.util.TipsFactory;
import com.syrono.view.LineBreakLayoutRight;

public class BoardDetail extends MBaseActivity {
	/**
	 * Holds the most recently started detail-loading thread; each refreshDatas call replaces it
	 * with a new one.
	 */
	private Thread getBoardDetailThread;
	private DatasFactory datasFactory;
	private TipsFactory tipsFactory;
	// 头部
	private TextView title;
	// 内容
	private Bundle bundle;
	/**
	 * Shows the main moderator's name, and tapping it opens that user's profile through goPerson.
	 */
	private TextView moderator;
	// 详情
	private String boardId;
	private String boardName;
	private TextView boardNameCh;
	private TextView boardNameEn;
	private TextView totalArticleCount;
	private TextView totalThemeCount;
	private TextView onlineMembersCount;
	private TextView boardIntro;
	private ImageView boardImg;
	private ImageView favBtn;
	/**
	 * Favorite record id from the last loaded BoardBean; a removal request sends this value, so it
	 * is only meaningful after a load has finished.
	 */
	private String favId;
	private DisplayImageOptions options;
	/**
	 * Whether the board is currently a favorite. The load, favorite and removal branches of the
	 * handler update it, and the favorite button reads it to choose between adding and removing.
	 */
	private boolean isFav = false;

	public BoardDetail() {
		getBoardDetailThread = null;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zmit_activity_boarddetail);
		setNeedBackGesture(true);
		bundle = getIntent().getExtras();
		boardId = bundle.getString("boardId");
		boardName = bundle.getString("boardName");
		datasFactory = DatasFactory.getInstance();
		tipsFactory = TipsFactory.getInstance();
		tipsFactory.showLoadingDialog(this);
		initData();
		refreshDatas();
		// This is assigned after the load thread starts, but the handler that reads it runs on the
		// main thread, so it cannot run before onCreate returns and this value is set.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.user_iamge).showImageOnFail(R.drawable.user_iamge)
				.build();
	}

	private void refreshDatas() {
		getBoardDetailThread = new Thread(new GetBoardDetailRunnable());
		getBoardDetailThread.start();
	}

	/**
	 * Looks up every view and wires the click listeners; it must run before any handler message
	 * arrives, because the handler writes into these fields.
	 */
	private void initData() {
		title = (TextView) findViewById(R.id.tv_title_name);
		boardImg = (ImageView) findViewById(R.id.iv_img);
		boardNameCh = (TextView) findViewById(R.id.tv_board_name_ch);
		boardNameEn = (TextView) findViewById(R.id.tv_board_name_en);
		totalArticleCount = (TextView) findViewById(R.id.tv_total_article_count);
		totalThemeCount = (TextView) findViewById(R.id.tv_total_theme_count);
		onlineMembersCount = (TextView) findViewById(R.id.tv_online_members_count);
		boardIntro = (TextView) findViewById(R.id.tv_board_intro);
		moderator = (TextView) findViewById(R.id.tv_moderator);
		favBtn = (ImageView) findViewById(R.id.iv_fav);
		favBtn.setVisibility(View.VISIBLE);
		title.setText("版面信息");
		moderator.setOnClickListener(new android.view.View.OnClickListener() {

			public void onClick(View v) {
				goPerson(moderator.getText().toString());
			}
		});
		findViewById(R.id.linear_back).setOnClickListener(new android.view.View.OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});
		favBtn.setOnClickListener(new android.view.View.OnClickListener() {

			public void onClick(View v) {
				// A user who is not logged in is sent to the login screen, and no request is made.
				if (!StaticString.isLogin) {
					Intent i = new Intent(BoardDetail.this, LoginActivity.class);
					startActivity(i);
				} else {
					tipsFactory.showLoadingDialog(BoardDetail.this);
					// The board name is passed as both the favorite's title and its description.
					if (!isFav)
						(new Thread(new FavoriteRunnable(boardId, boardName, boardName))).start();
					else
						(new Thread(new DeleteFavoriteRunnable(favId))).start();
				}
			}

		});
	}

	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Load result: fills every detail view from the bean and sets the favorite icon from
			// bean.isFav().
			case 0:
				tipsFactory.dismissLoadingDialog();
				BoardBean boardBean = (BoardBean) msg.obj;
				// Android's Log rejects a null message, so this call expects the bean's moderators
				// value to be non-null.
				Log.e("BoardDetail-boardBean.getModerators", boardBean.getModerators());
				isFav = boardBean.isFav();
				favId = boardBean.getFav_id();
				boardNameCh.setText(boardBean.getBoardNameCh());
				boardNameEn.setText(boardBean.getBoardNameEn());
				totalThemeCount.setText(String.valueOf(boardBean.getThemeNum()));
				totalArticleCount.setText(String.valueOf(boardBean.getArticleNum()));
				onlineMembersCount.setText(boardBean.getOnLineMaxNum());
				boardIntro.setText(boardBean.getBoardDesc());
				moderator.setText(boardBean.getModerators());
				ImageLoader.getInstance().displayImage(boardBean.getBoardImgUrl(), boardImg,
						options);
				setWebmasters(boardBean);
				setWebmastersNew(boardBean);
				if (boardBean.isFav())
					favBtn.setBackgroundResource(R.drawable.zmit_news_fav);
				else
					favBtn.setBackgroundResource(R.drawable.zmit_news_cancel_fav);
				break;

			// Favorite result: resultCode "1" means success, "100" sends the user to login, and
			// any other code shows resultDesc or, if that is absent, the default error string.
			case 1:
				tipsFactory.dismissLoadingDialog();
				Bundle b = (Bundle) msg.obj;
				if ("1".equals(b.getString("resultCode"))) {
					isFav = true;
					// Reloads the details after a successful favorite, so that favId picks up the
					// new record's id for a later removal.
					refreshDatas();
					favBtn.setBackgroundResource(R.drawable.zmit_news_fav);
					Toast.makeText(BoardDetail.this, "收藏成功！", Toast.LENGTH_SHORT).show();
				} else if ("100".equals(b.getString("resultCode"))) {
					Intent i = new Intent(BoardDetail.this, LoginActivity.class);
					i.putExtra("postcontent", 12345);
					startActivity(i);
				} else {
					Toast.makeText(BoardDetail.this, b.getString("resultDesc", getString(R.string.zmit_favorite_error)), Toast.LENGTH_SHORT).show();
				}
				break;
			// Removal result: arg1 is 1 on success and 100 when a login is required; any other
			// value shows a failure toast.
			case 2:
				tipsFactory.dismissLoadingDialog();
				if (msg.arg1 == 1) {
					isFav = false;
					favBtn.setBackgroundResource(R.drawable.zmit_news_cancel_fav);
					Toast.makeText(BoardDetail.this, "取消收藏成功！", Toast.LENGTH_SHORT).show();
				} else if (msg.arg1 == 100) {
					Intent i = new Intent(BoardDetail.this, LoginActivity.class);
					i.putExtra("postcontent", 12345);
					startActivity(i);
				} else {
					Toast.makeText(BoardDetail.this, "取消收藏失败！", Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}

	};

	/**
	 * Rebuilds the vice-moderator name list from boardBMs, skipping entry 0. For example, [a, b,
	 * c] gives tappable names b and c. A single entry leaves the layout empty once its old views
	 * are removed.
	 */
	private void setWebmasters(BoardBean boardBean) {
		LineBreakLayoutRight webmasterLayout = (LineBreakLayoutRight) findViewById(R.id.vice_webmaster_layout);
		webmasterLayout.removeAllViews();
		int length = boardBean.getBoardBMs().size();
		if (length > 1) {
			for (int i = 1; i < length; i++) {
				final TextView tv = new TextView(this);
				// The width wraps the name, and the height is a fixed 30 pixels.
				ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, 30);
				tv.setPadding(10, 3, 3, 3);
				tv.setTextSize(18F);
				tv.setTextColor(0xff515151);
				tv.setText(boardBean.getBoardBMs().get(i));
				tv.setLayoutParams(p);
				tv.setOnClickListener(new android.view.View.OnClickListener() {

					public void onClick(View v) {
						goPerson(tv.getText().toString());
					}

				});
				webmasterLayout.addView(tv);
			}

		}
		if (length == 0) {
			TextView tv = new TextView(this);
			ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 30);
			tv.setPadding(10, 3, 3, 3);
			tv.setTextSize(18F);
			tv.setTextColor(0xff515151);
			tv.setText("暂无");
			tv.setLayoutParams(p);
		}
	}

	/**
	 * Rebuilds the vice-moderator rows from the inflated row layout, skipping entry 0. For [a, b,
	 * c] it adds two rows, and only the first row keeps its label. One entry gives a single row
	 * with the layout's default text, and no entries give a row reading "暂无" with the label
	 * cleared.
	 */
	private void setWebmastersNew(BoardBean boardBean) {
		LinearLayout webmasterLinearLayout = (LinearLayout) findViewById(R.id.ll_vice_webmasters);
		webmasterLinearLayout.removeAllViews();
		int length = boardBean.getBoardBMs().size();
		if (length > 1) {
			for (int i = 1; i < length; i++) {
				View v = LayoutInflater.from(this).inflate(R.layout.zmit_banfu_layout, null);
				final TextView moderatorTv = (TextView) v.findViewById(R.id.tv_moderator);
				TextView tipTv = (TextView) v.findViewById(R.id.tv_vice_moderator_tip);
				// Every row after the first has its label cleared, so the label appears once,
				// above the whole list.
				if (i != 1) {
					tipTv.setText("");
				}
				moderatorTv.setText(boardBean.getBoardBMs().get(i));
				moderatorTv.setOnClickListener(new android.view.View.OnClickListener() {

					public void onClick(View v) {
						goPerson(moderatorTv.getText().toString());
					}

				});
				webmasterLinearLayout.addView(v);
			}

		} else {
			View v = LayoutInflater.from(this).inflate(R.layout.zmit_banfu_layout, null);
			webmasterLinearLayout.addView(v);
			if (length == 0) {
				final TextView moderatorTv = (TextView) v.findViewById(R.id.tv_moderator);
				TextView tipTv = (TextView) v.findViewById(R.id.tv_vice_moderator_tip);
				tipTv.setText("");
				moderatorTv.setText("暂无");
			}
		}
	}

	// 打开人信息
	private void goPerson(String username) {
		// Placeholder names such as "无" and "暂无" are ignored, so tapping a placeholder does
		// nothing.
		if (username == null || "".equals(username) || "无".equals(username)
				|| "暂无".equals(username)) {
			return;
		}
		Intent person = new Intent();
		person.putExtra("userName", username);
		person.putExtra("userIconUrl", "");
		// The profile screen receives an empty icon URL and a fixed user id, so it must identify
		// the user by userName alone.
		person.putExtra("num_userid", "x");
		person.setClass(BoardDetail.this, ZmitUserInfo.class);
		StaticString.myStartActivity(person, BoardDetail.this, false);
	}

	class GetBoardDetailRunnable implements Runnable {

		public void run() {
			// The detail query uses the "boardNameEn" extra, not boardId.
			BoardBean board = datasFactory.getBoardDetail(bundle.getString("boardNameEn"));
			Message msg = new Message();
			msg.what = 0;
			msg.obj = board;
			handler.sendMessage(msg);
		}
	}

	public class FavoriteRunnable implements Runnable {

		public void run() {
			Bundle bundle = datasFactory.favorite("7", boardid, "", favTitle, favDesc);
			Message msg = new Message();
			msg.what = 1;
			msg.obj = bundle;
			handler.sendMessage(msg);
		}

		String boardid;
		String favTitle;
		String favDesc;

		public FavoriteRunnable(String boardid, String favTitle, String favDesc) {
			this.boardid = boardid;
			this.favTitle = favTitle;
			this.favDesc = favDesc;
		}
	}

	public class DeleteFavoriteRunnable implements Runnable {

		public void run() {
			// Sends the favId given to this runnable, which is captured when the button is tapped.
			String result = datasFactory.deleteFavorite("1005", favId);
			Message msg = new Message();
			msg.what = 2;
			// The service's string result is parsed into an int so that the handler can branch on
			// arg1.
			msg.arg1 = Integer.valueOf(result);
			handler.sendMessage(msg);
		}

		String favId;

		public DeleteFavoriteRunnable(String favId) {
			this.favId = favId;
		}
	}

}
