/*
 * Shows either a whole discussion thread or a single post, for a board article (flag 1) or a club
 * article (flag 2), in a pull-to-refresh list whose first post also fills a header view. onCreate
 * reads the ids from the intent extras and calls onRefresh. refreshData then starts a worker
 * thread whose Runnable fetches posts through DatasFactory and posts them to handler, which runs
 * loadContent or loadSingleArticleContent on the main thread to fill datas and the adapter.
 * Favoriting, deleting and the club join flow use the same worker-then-handler pattern, with
 * message codes chaining getClubDetail, toClubHome, checkApply and joinClub. Paging state lives in
 * startPos and noMoreData, which the loaders, the scroll and refresh callbacks and
 * onActivityResult all share.
 */
package com.syrono.more;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.talmeria.syrono.R;
import com.mob.tools.utils.UIHandler;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.syrono.adapter.PostContentAdapter;
import com.syrono.bean.Club;
import com.syrono.bean.PostBean;
import com.syrono.bean.RecentlyBean;
import com.syrono.chat.common.DateUtil;
import com.syrono.model.dao.DBManagerRecently;
import com.syrono.register.LoginActivity;
import com.syrono.util.DatasFactory;
import com.syrono.util.LoadingData;
import com.syrono.util.LogicProxy;
import com.syrono.util.MBaseActivity;
import com.syrono.util.StaticString;
import com.syrono.util.TipsFactory;
import com.syrono.util.WSError;
import com.syrono.view.PullListView;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.ParseException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 帖子
 * 
 */
public class PostContentActivity extends MBaseActivity implements
		View.OnClickListener, PullListView.OnRefreshListener,
		PullListView.OnScrollEndListener, Handler.Callback {
	/**
	 * Pull list that shows datas; its refresh and scroll-end callbacks drive paging, and its
	 * footer shows either a load-more item or an end marker.
	 */
	private PullListView postContentList = null;
	private DatasFactory datasFactory;
	/**
	 * All posts shown so far, in order; index 0 is the thread's first post and feeds the header,
	 * the favorite state and the recently-viewed record. Only loadContent and
	 * loadSingleArticleContent fill it, and both also create postContentAdapter, so a non-empty
	 * list means the adapter exists.
	 */
	private List<PostBean> datas;
	private List<PostBean> currentPageDatas;

	// 返回页面传送过来的数据
	private Bundle bundle;
	/**
	 * Header views created by initHeadView; they stay null until the first non-empty load, so
	 * every update checks them first.
	 */
	private TextView title = null;
	private TextView replyAndRead = null;

	/**
	 * Copied from the intent extras in onCreate. For board articles the loader and the
	 * recently-viewed record parse boardId, groupId and articleId with Integer.parseInt, so there
	 * they must hold decimal numbers.
	 */
	public String boardId = "";
	public String groupId = "";
	public String articleId = "";
	public String boardName = "";
	public String boardNameEn = "";

	// 1:普通文章 2:俱乐部文章
	private int contentFlag = 1;

	/**
	 * Message codes for handler, each distinct from 0 to 11; every background Runnable posts one
	 * of them with its payload in obj or arg1.
	 */
	private static final int REFRESH_DATA_SUCCESS = 1;
	private static final int DELETE_SUCCESS = 0;

	private static final int GET_SINGLE_ARTICLE_SUCCESS = 4;

	private PostContentAdapter postContentAdapter = null;
	/**
	 * Page size asked of DatasFactory; a page shorter than this marks the end of the thread.
	 */
	private static final int PAGE_SIZE = 20;
	/**
	 * Holds the loader most recently started by refreshData; each call replaces it with a new
	 * thread.
	 */
	private Thread getPostContentThread = null;
	/**
	 * 1-based position of the next post to fetch. onRefresh resets it to 1, loadContent sets it to
	 * datas.size() + 1, and a local delete lowers it by one. Example: a first page of 20 posts
	 * gives 21, and a second page of 7 gives 28.
	 */
	private int startPos = 1;
	/**
	 * Set on the loader thread when a page comes back short, and read on the main thread by
	 * loadContent to choose the footer; onRefresh and onActivityResult clear it.
	 */
	private boolean noMoreData = false;
	private LoadingData loading;
	// 分享弹出窗口
	private PopupWindow sharePopupWindow = null;

	private ImageView shareBtn;
	private ImageView favBtn;
	private ImageView posting;

	/**
	 * Whether the thread's first post is in the user's favorites. loadContent seeds it from
	 * getIsfav(), the favorite replies update it, and onClick uses it to choose between adding and
	 * removing.
	 */
	boolean isFav = false;
	/**
	 * Id used to remove the favorite; filled from the favorite reply or, if still null at click
	 * time, from the first post.
	 */
	String favId = null;

	/**
	 * True when the intent's articleId differs from groupId, so one post is shown instead of the
	 * whole thread.
	 */
	public boolean isSingleArticle = false;

	private IWXAPI api;

	private TipsFactory tipsFactory;

	/**
	 * Last reply string from deleteFavorite; it is parsed to an int for the handler and handed
	 * back to the caller by back().
	 */
	private String result;

	private DBManagerRecently db;

	private static final int FLAG_NOMAL_ARTICLE = 1;
	private static final int FLAG_CLUB_ARTICLE = 2;

	private static final int FAVORITE_ARTICLE = 2;
	private static final int FAVORITE_ARTICLE_CANCEL = 3;

	// 俱乐部相关
	private static final int LOAD_CLUB_DETAIL = 5;

	/**
	 * Club request proxy; checkApply and joinClub replace it with a new instance from their worker
	 * threads.
	 */
	private LogicProxy lc;

	private static final int LOAD_CLUB_DETAIL_SUCCESS = 6;

	private static final int LOAD_CLUB_DETAIL_FAIL = 7;
	private static final int CHECK_MEMBER_SUCESS = 8;

	private static final int APPLY_FOR_CLUB_SUCESS = 9;

	private static final int JOIN_CLUB_SUCCESS = 10;

	private static final int APPLY_OR_JOIN_CLUB_FAIL = 11;
	/**
	 * Club being joined, recorded before the detail request so the join dialogs and
	 * JOIN_CLUB_SUCCESS can reuse it.
	 */
	private String joinClubName;
	private String joinClubId;
	private String joinClubDesc;

	/**
	 * Sets up analytics, reads the extras, decides single-article mode and wires the list and
	 * buttons. It then shows the loading dialog and starts the first load; loadContent or
	 * loadSingleArticleContent dismisses that dialog.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.zmit_activity_post_content);

		setNeedBackGesture(true);
		db = DBManagerRecently.getInstance(this);

		lc = new LogicProxy();
		loading = new LoadingData(this);

		EasyTracker.getInstance(this).activityStart(this);

		Tracker v3EasyTracker = EasyTracker.getInstance(this);

		v3EasyTracker.set("&cd", "AndroidArticleView");

		// send a screen view.
		v3EasyTracker.send(MapBuilder.createAppView().build());

		// The extras are required: articleId is dereferenced below, and flag must be 1 or 2
		// because refreshData builds a loader only for those values.
		bundle = getIntent().getExtras();
		boardId = bundle.getString("boardId");

		articleId = bundle.getString("articleId");
		groupId = bundle.getString("groupId");
		boardName = bundle.getString("boardName");
		boardNameEn = bundle.getString("boardNameEn");

		contentFlag = bundle.getInt("flag");

		Log.i("---->",
				"--->post:" + articleId + "," + groupId + ", boardName : "
						+ bundle.getString("boardName") + " , boardNameEn"
						+ bundle.getString("boardNameEn"));

		// Example: articleId "105" with groupId "100" opens one post, while equal ids open the
		// thread from its first post.
		if (!bundle.getString("articleId").equals(bundle.getString("groupId"))) {
			this.isSingleArticle = true;
		}
		datasFactory = DatasFactory.getInstance();
		tipsFactory = TipsFactory.getInstance();

		datas = new ArrayList<PostBean>();

		postContentList = (PullListView) findViewById(R.id.lv_list);
		postContentList.setOnRefreshListener(this);
		postContentList.setOnScrollEndListener(this);
		postContentList.setDividerHeight(0);

		posting = (ImageView) findViewById(R.id.tv_posting);
		posting.setOnClickListener(this);

		shareBtn = (ImageView) findViewById(R.id.iv_share);
		shareBtn.setOnClickListener(this);

		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);

		this.favBtn = (ImageView) findViewById(R.id.iv_fav);
		this.favBtn.setOnClickListener(this);

		// A single post hides share, favorite and the bottom bar, so the favorite and posting
		// clicks cannot be reached in that mode.
		if (this.isSingleArticle) {

			this.shareBtn.setVisibility(View.GONE);
			this.favBtn.setVisibility(View.GONE);

			RelativeLayout bottom = (RelativeLayout) this
					.findViewById(R.id.ll_bottom);
			bottom.setVisibility(View.GONE);
		}

		api = WXAPIFactory.createWXAPI(PostContentActivity.this,
				"YOUR_WX_APP_ID", true);
		api.registerApp("YOUR_WX_APP_ID");

		// onRefresh sets startPos to 1, so the first page clears datas when it arrives.
		tipsFactory.showLoadingDialog(PostContentActivity.this);

		onRefresh();
	}

	/**
	 * Repaints the list and header when the screen returns, for example from the posting screen,
	 * using the first post's current title and counts.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// The size check also guards postContentAdapter, which exists whenever datas is non-empty.
		if (datas.size() != 0) {
			postContentAdapter.notifyDataSetChanged();

			if (title != null) {
				title.setText(datas.get(0).getTitle());
			}

			if (replyAndRead != null) {
				Log.e("msg", "datas.get(0).getReplyAndReadNum()--->"
						+ datas.get(0).getReplyAndReadNum());
				replyAndRead.setText(datas.get(0).getReplyAndReadNum());
			}
		}

	}

	/**
	 * Chooses the loader from the flag extra and single-article mode, then starts it on a new
	 * thread. Paged loads reach handler as REFRESH_DATA_SUCCESS and single posts as
	 * GET_SINGLE_ARTICLE_SUCCESS; the startPos argument matters only for paged loads.
	 */
	private void refreshData(int startPos) {

		switch (bundle.getInt("flag")) {
		case FLAG_NOMAL_ARTICLE:

			if (!isSingleArticle) {
				Log.e("msg",
						"<---------------loadPostContent----------------->");
				getPostContentThread = new Thread(new GetPostContentRunnable(
						startPos));
			} else {
				Log.e("msg",
						"<---------------loadSinglePostContent----------------->");
				getPostContentThread = new Thread(
						new GetSinglePostContentRunnable());
			}

			break;

		case FLAG_CLUB_ARTICLE:

			if (!isSingleArticle) {
				Log.e("msg",
						"<---------------loadClubArticleContent----------------->");
				getPostContentThread = new Thread(
						new GetClubArticleContentRunnbale(startPos));
			} else {
				Log.e("msg",
						"<---------------loadSingleClubArticleContent----------------->");
				getPostContentThread = new Thread(
						new GetSingleClubArticleContentRunnbale());
			}

			break;

		}

		getPostContentThread.start();
	}

	/**
	 * 加载帖子内容
	 * 
	 * @param msg
	 */
	private void loadContent(Message msg) {
		// Runs on the main thread for REFRESH_DATA_SUCCESS. It ends both refresh indicators and
		// the loading dialog first, so they close even when the page is empty.
		tipsFactory.dismissLoadingDialog();
		postContentList.onRefreshComplete();
		postContentList.onUpRefreshComplete();

		// A load from position 1 is a full reload, so earlier posts are dropped; any other start
		// appends the page.
		if (startPos == 1) {
			datas.clear();
		}

		List<PostBean> temp = (List<PostBean>) msg.obj;
		datas.addAll(temp);
		// The next page starts after the last shown post: 20 posts shown plus 7 new makes 27, so
		// the next start is 28.
		startPos = datas.size() + 1;
		if (datas.size() > 0) {
			if (title != null) {
				title.setText(datas.get(0).getTitle());
			}

			if (replyAndRead != null) {
				Log.e("msg", "datas.get(0).getReplyAndReadNum().load --->"
						+ datas.get(0).getReplyAndReadNum());
				replyAndRead.setText(datas.get(0).getReplyAndReadNum());
			}

			// Favorite state follows the first post: "1" shows the favorited icon, and any other
			// value shows the plain one.
			if (datas.get(0).getIsfav().equals("1")) {
				isFav = true;
				favBtn.setBackgroundResource(R.drawable.zmit_news_fav);

			} else {
				isFav = false;
				favBtn.setBackgroundResource(R.drawable.zmit_news_cancel_fav);

			}

		} else {

			// An empty thread leaves nothing to favorite, share or reply to, so those controls are
			// hidden.
			this.favBtn.setVisibility(View.GONE);
			this.shareBtn.setVisibility(View.GONE);

			RelativeLayout bottom = (RelativeLayout) this
					.findViewById(R.id.ll_bottom);
			bottom.setVisibility(View.GONE);

		}

		// The adapter is built once. On the first non-empty load the header is added before
		// setAdapter, which older ListView versions require; later loads hand the list to
		// refreshDatas.
		if (postContentAdapter == null) {

			if (datas.size() != 0) {
				initHeadView();
			}

			postContentAdapter = new PostContentAdapter(this, datas,
					this.contentFlag);
			postContentList.setAdapter(postContentAdapter);

		} else {
			postContentAdapter.refreshDatas(datas);
		}

		// The loader set noMoreData before it posted this message, so the footer matches the page
		// just received.
		if (noMoreData) {
			postContentList.addEndFoot();
		} else {
			postContentList.footerLoadfinished();
			postContentList.addFoot();
		}

		// Board articles only. The old recently-viewed row for the same board, group and article
		// is deleted before the new one is inserted, so each article keeps one row. The ids go
		// through Integer.parseInt, so non-numeric extras throw here.
		if (contentFlag == 1) {
			// 记录到最近浏览
			db.delectItem(Integer.parseInt(boardId),
					Integer.parseInt(groupId), Integer.parseInt(articleId));

			if (datas.size() != 0) {
				// The stored time is the current time in whole seconds, formatted by DateUtil.
				String time = DateUtil.ToChatTime2(String
						.valueOf(System.currentTimeMillis() / 1000));
				db.insert(new RecentlyBean(boardId, articleId, groupId, "true",
						datas.get(0).getTitle(), time, boardName, contentFlag
								+ "", boardName));
			}

		}

	}

	/**
	 * Main-thread handler for GET_SINGLE_ARTICLE_SUCCESS. Unlike loadContent it always replaces
	 * datas and leaves startPos and the recently-viewed store alone. It always shows the end
	 * footer, because a single post has no further pages.
	 */
	private void loadSingleArticleContent(Message msg) {
		tipsFactory.dismissLoadingDialog();
		postContentList.onRefreshComplete();
		postContentList.onUpRefreshComplete();

		datas.clear();

		List<PostBean> temp = (List<PostBean>) msg.obj;
		datas.addAll(temp);

		// With no post the bottom bar is hidden; share and favorite were already hidden in
		// onCreate for this mode.
		if (datas.size() == 0) {
			RelativeLayout bottom = (RelativeLayout) this
					.findViewById(R.id.ll_bottom);
			bottom.setVisibility(View.GONE);

		}

		if (postContentAdapter == null) {
			if (datas.size() != 0) {
				Log.e("msg", "jiazaidanpianwenzhang");
				initHeadView();
			}

			postContentAdapter = new PostContentAdapter(this, datas,
					this.contentFlag);
			postContentList.setAdapter(postContentAdapter);

		} else {
			postContentAdapter.refreshDatas(datas);
		}

		postContentList.addEndFoot();

	}

	/**
	 * 設置初始化頭部信息
	 */
	private void initHeadView() {

		// Called once, from the first non-empty load, so datas.get(0) exists. Builds the header
		// from the first post's title, counts and board name and adds it to the list.
		LayoutInflater flater = LayoutInflater.from(PostContentActivity.this);
		View headView = flater.inflate(
				R.layout.zmit_activity_post_content_headview, null);

		title = (TextView) headView.findViewById(R.id.tv_title);
		title.setText(datas.get(0).getTitle());

		replyAndRead = (TextView) headView.findViewById(R.id.tv_reply_and_read);
		TextView boardNameTv = (TextView) headView
				.findViewById(R.id.tv_boardname);

		Log.e("msg", "datas.get(0).getReplyAndReadNum().load --->"
				+ datas.get(0).getReplyAndReadNum());
		replyAndRead.setText(datas.get(0).getReplyAndReadNum());

		boardNameTv.setText(datas.get(0).getBoardsName());

		postContentList.addHeaderView(headView);

		if (this.isSingleArticle) {
			// The count view is hidden for a single article.
			replyAndRead.setVisibility(View.INVISIBLE);
		}

		// Tapping the board name opens the board list for board articles (flag 1). For club
		// articles (flag 2) it loads the club details, so toClubHome can open the club or start
		// joining it.
		boardNameTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				final PostBean postBean = datas.get(0);

				if (contentFlag == 1) {
					Intent intent = new Intent(PostContentActivity.this,
							BoardArticleListIndexActivity.class);
					intent.putExtra("boardID", postBean.getBoardId());
					intent.putExtra("boardName", postBean.getBoardsName());
					intent.putExtra("boardNameEn", postBean.getBoardsNameEn());
					startActivity(intent);
				} else if (contentFlag == 2) {
					// The club id and name are stored before the request, so the join dialogs
					// reached through toClubHome act on this club.
					joinClubId = String.valueOf(postBean.getBoardId());
					joinClubName = postBean.getBoardsNameEn();
					loading.show();
					
					new Thread(new Runnable() {

						@Override
						public void run() {

							// The worker prepares a Looper before the request and calls
							// Looper.loop after posting, which blocks, so the thread keeps running
							// once its message is sent. A WSError posts LOAD_CLUB_DETAIL_FAIL
							// instead.
							Looper.prepare();
							try {

								JSONObject result = lc.requestClubDetail(
										String.valueOf(postBean.getBoardId()),
										postBean.getBoardsNameEn(), 0);
								Message msg = new Message();
								msg.what = LOAD_CLUB_DETAIL_SUCCESS;
								msg.obj = result;

								handler.sendMessage(msg);

							} catch (WSError e) {
								e.printStackTrace();
								handler.sendEmptyMessage(LOAD_CLUB_DETAIL_FAIL);
							}
							Looper.loop();
						}
					}).start();
					
				}
			}
		});

	}

	/**
	 * 处理后台线程返回的消息
	 * 
	 */
	Handler handler = new Handler() {

		// The handler is created while the activity is constructed on the main thread, so every
		// message the worker threads post is handled there and may touch views. Each case matches
		// one message code.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			// obj is the Bundle from deletePost or deleteClubArticle; resultCode "1" means the
			// post was deleted.
			case DELETE_SUCCESS:
				Bundle resultBundle = (Bundle) msg.obj;
				if ("1".equals(resultBundle.getString("resultCode"))) {

					Toast.makeText(PostContentActivity.this, "删除成功！",
							Toast.LENGTH_LONG).show();
					// The louzhu key marks the deleted post as the thread's own article, so the
					// whole screen closes. Otherwise one reply is removed from the adapter and
					// startPos moves back by one to keep later pages aligned, e.g. 28 becomes 27.
					if (resultBundle.containsKey("louzhu")) {
						PostContentActivity.this.finish();
					} else {
						// 刪除當前文章
						startPos = startPos - 1;
						postContentAdapter.deleteCurrentPosData();
					}

				} else {
					Toast.makeText(PostContentActivity.this, "删除失败！",
							Toast.LENGTH_LONG).show();
				}

				break;
			case REFRESH_DATA_SUCCESS:
				loadContent(msg);
				break;

			case FAVORITE_ARTICLE:
				tipsFactory.dismissLoadingDialog();
				
				Bundle b = (Bundle) msg.obj;
				
				Log.e("favorite", "b.tostring--->" + b.toString() + "b.tostring.length--->" + b.toString().length());
				
				// resultCode "1" stores favId and shows the favorited icon; "100" sends the user
				// to login.
				if ("1".equals(b.getString("resultCode"))) {
					
					isFav = true;

					favId = b.getString("favId");
					favBtn.setBackgroundResource(R.drawable.zmit_news_fav);
					Toast.makeText(PostContentActivity.this, "收藏成功！",
							Toast.LENGTH_SHORT).show();
				} else if ("100".equals(b.getString("resultCode"))) {
					Intent i = new Intent(PostContentActivity.this,
							LoginActivity.class);
					i.putExtra("postcontent", 12345);
					startActivity(i);
				} else {
					
					// For any other code, a bundle whose string form is exactly ten characters
					// gets the favorite-error toast and the login screen; otherwise the reply's
					// resultDesc is shown.
					if (b.toString().length() == 10) {
						
						Toast.makeText(
								PostContentActivity.this,
								getResources().getString(
										R.string.zmit_favorite_error),
								Toast.LENGTH_SHORT).show();
						
						Intent i = new Intent(PostContentActivity.this, LoginActivity.class);
						i.putExtra("postcontent", 12345);
						startActivity(i);
							
					} else {
						
						Toast.makeText(PostContentActivity.this,
								b.getString("resultDesc"), Toast.LENGTH_SHORT)
								.show();
					
					}

				}

				break;

			case FAVORITE_ARTICLE_CANCEL:
				tipsFactory.dismissLoadingDialog();
				// arg1 is the parsed deleteFavorite reply: 1 means removed, 100 means login is
				// needed, and anything else is a failure.
				switch (msg.arg1) {
				case 1:
					isFav = false;
					favBtn.setBackgroundResource(R.drawable.zmit_news_cancel_fav);
					Toast.makeText(PostContentActivity.this, "取消收藏成功！",
							Toast.LENGTH_SHORT).show();
					break;

				case 100:
					Intent i = new Intent(PostContentActivity.this,
							LoginActivity.class);
					i.putExtra("postcontent", 12345);
					startActivity(i);

					break;

				default:
					Toast.makeText(PostContentActivity.this, "取消收藏失败！",
							Toast.LENGTH_SHORT).show();
					break;

				}

				break;

			case GET_SINGLE_ARTICLE_SUCCESS:

				loadSingleArticleContent(msg);

				break;

			// Expects a Club in obj and starts the detail request for it.
			case LOAD_CLUB_DETAIL:
				Log.e("LOAD_HOT_CLUB_DETAIL", "begin");

				getClubDetail(msg);
				break;

			// The detail JSON goes to toClubHome, which decides between opening the club and the
			// join steps.
			case LOAD_CLUB_DETAIL_SUCCESS:

				loading.dismiss();
				toClubHome((JSONObject) msg.obj);
				
				break;
			case LOAD_CLUB_DETAIL_FAIL:
				
				loading.dismiss();
				Toast.makeText(PostContentActivity.this,
						"系统错误，无法获取俱乐部数据！", Toast.LENGTH_SHORT).show();

				break;
				
			case CHECK_MEMBER_SUCESS:

				handleClubApplyJsonResult((JSONObject) msg.obj);
				
				break;
			case APPLY_FOR_CLUB_SUCESS:

				Toast.makeText(PostContentActivity.this,
						"申请加入俱乐部成功，审核中，请稍后再浏览！", Toast.LENGTH_SHORT)
						.show();
				
				break;
			// After a direct join the club detail is requested again, so that toClubHome can now
			// open the club.
			case JOIN_CLUB_SUCCESS:
				
				Toast.makeText(PostContentActivity.this,
						"加入俱乐部成功，正在跳转...", Toast.LENGTH_SHORT)
						.show();
				// msg.obj is the join reply; the club to reload is the one just joined.
				Club joined = new Club();
				joined.setId(joinClubId);
				joined.setEName(joinClubName);
				msg.obj = joined;
				getClubDetail(msg);
				
				break;
			case APPLY_OR_JOIN_CLUB_FAIL:
				
				Toast.makeText(PostContentActivity.this,
						"系统错误，加入俱乐部失败，请稍后重试！", Toast.LENGTH_SHORT)
						.show();
				
				break;
			}
		}
	};

	/**
	 * 加载单篇文章（个人版）
	 * 
	 */
	class GetSinglePostContentRunnable implements Runnable {

		/**
		 * Loads one board post by boardId and articleId on the worker thread and posts the list as
		 * GET_SINGLE_ARTICLE_SUCCESS. The list must not be null, because the handler calls addAll
		 * on it.
		 */
		@Override
		public void run() {

			List<PostBean> temp = datasFactory.loadSinglePostContent(boardId,
					articleId);
			Message msg = new Message();
			msg.what = GET_SINGLE_ARTICLE_SUCCESS;
			msg.obj = temp;
			handler.sendMessage(msg);

		}
	}

	/**
	 * 加载单篇文章（俱乐部版）
	 * 
	 */
	class GetSingleClubArticleContentRunnbale implements Runnable {
		/**
		 * Club counterpart: the club is addressed by boardNameEn and the post by articleId.
		 */
		@Override
		public void run() {

			List<PostBean> temp = datasFactory.loadSingleClubArticleContent(
					boardNameEn, articleId);
			Message msg = new Message();
			msg.what = GET_SINGLE_ARTICLE_SUCCESS;
			msg.obj = temp;
			handler.sendMessage(msg);

		}
	}

	/**
	 * 加载內容runnable
	 */
	class GetPostContentRunnable implements Runnable {
		/**
		 * Start position captured when the thread is created, so later changes to the activity's
		 * startPos do not affect this request.
		 */
		int startPos;

		public GetPostContentRunnable(int startPos) {
			this.startPos = startPos;
		}

		@Override
		public void run() {
			Log.e("msg", "<---------------loadPostContent----------------->");
			// Board and group ids come from the extras as decimal strings and are parsed here; the
			// page covers PAGE_SIZE posts from startPos.
			List<PostBean> temp = datasFactory
					.loadPostContent(Integer.parseInt(bundle
							.getString("boardId")), Integer.parseInt(bundle
							.getString("groupId")), startPos, PAGE_SIZE);

			currentPageDatas = temp;
			// A short page means the end: 20 posts keep paging open, while 13 set noMoreData. A
			// thread of exactly 20 posts therefore needs one more, empty page before the end
			// footer appears.
			if (temp.size() < PAGE_SIZE) {
				noMoreData = true;
			}
			Message msg = new Message();
			msg.what = REFRESH_DATA_SUCCESS;
			msg.obj = temp;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Deletes a board post on a worker thread and reports through DELETE_SUCCESS. reId is compared
	 * as text with articleId, so reId 105 and articleId "105" mark the thread's own article with
	 * the louzhu flag.
	 */
	public void deletePost(final int boardId, final int reId, final String title,
			final String content) {

		new Thread(new Runnable() {

			@Override
			public void run() {

				Bundle b = datasFactory.deletePost(boardId, reId, title,
						content);

				if (String.valueOf(reId).equals(articleId)) {
					b.putBoolean("louzhu", true);
				}

				Message msg = new Message();
				msg.what = DELETE_SUCCESS;
				msg.obj = b;
				handler.sendMessage(msg);
			}
		}).start();

	}

	/**
	 * Club version of the same flow, with the club addressed by the boardNameEn extra.
	 */
	public void deleteClubArticle(final String reId, final String title,
			final String content) {

		new Thread(new Runnable() {

			@Override
			public void run() {

				Bundle b = datasFactory.deleteClubArticle(
						bundle.getString("boardNameEn"), reId, title, content);

				if (reId.equals(articleId)) {
					b.putBoolean("louzhu", true);
				}

				Message msg = new Message();
				msg.what = DELETE_SUCCESS;
				msg.obj = b;
				handler.sendMessage(msg);
			}
		}).start();

	}

	/**
	 * Handles the back, share, favorite and posting taps.
	 */
	@Override
	public void onClick(final View v) {

		switch (v.getId()) {
		case R.id.iv_back:
			back();

			break;

		case R.id.iv_share:
			initSharePopopWindow();
			break;

		case R.id.iv_fav:

			// Favoriting needs a login; the request to LoginActivity carries the extra postcontent
			// 12345.
			if (!StaticString.isLogin) {
				Intent i = new Intent(PostContentActivity.this,
						LoginActivity.class);
				i.putExtra("postcontent", 12345);
				startActivity(i);

			} else {
				// The FAVORITE_ARTICLE or FAVORITE_ARTICLE_CANCEL case closes this dialog.
				tipsFactory.showLoadingDialog(PostContentActivity.this);

				if (datas.size() > 0) {

					PostBean postBean = datas.get(0);
					final String title = postBean.getTitle();
					if (favId == null) {
						favId = postBean.getFavId();
					}
					// Adding uses favorite type "1" for board articles and "2" for club articles,
					// with the first post's title as both title and description. Removal uses type
					// "1004" and favId for both kinds.
					if (!isFav) {

						if (contentFlag == 1) {
							new Thread(new FavoriteRunnable("1", title, title))
									.start();

						} else if (contentFlag == 2) {
							new Thread(new FavoriteRunnable("2", title, title))
									.start();

						}

					} else {

						if (contentFlag == 1) {
							new Thread(new DeleteFavoriteRunnable("1004",
									favId)).start();
						} else if (contentFlag == 2) {
							new Thread(new DeleteFavoriteRunnable("1004",
									favId)).start();

						}

					}
				}

			}
			break;
		case R.id.tv_posting:

			if (!StaticString.isLogin) {
				Intent i = new Intent(PostContentActivity.this,
						LoginActivity.class);
				i.putExtra("postcontent", 12345);
				startActivity(i);

			} else {
				// Opens the reply editor for a result with request code 0. It passes the thread
				// ids, flag 0, the huifulouzhu flag and the first post's content and title, or
				// empty strings when nothing is loaded; onActivityResult handles the outcome.
				Intent i = new Intent(PostContentActivity.this,
						PostingActivity.class);
				Bundle b = new Bundle();
				b.putString("boardId", boardId);
				b.putString("articleId", articleId);
				b.putInt("flag", 0);
				b.putInt("contentFlag", contentFlag);
				b.putString("boardName", bundle.getString("boardName"));
				b.putString("boardNameEn", boardNameEn);
				b.putBoolean("huifulouzhu", true);

				if (datas.size() > 0) {
					b.putString("content", datas.get(0).getContent());
					b.putString("title", datas.get(0).getTitle());
				} else {
					b.putString("content", "");
					b.putString("title", "");
				}

				i.putExtras(b);
				Log.e("post", "boardId" + boardId + "articleId" + articleId);
				startActivityForResult(i, 0);
			}
			// 跳轉到發帖頁面
			break;

		default:
			break;
		}

	}

	/**
	 * 初始化分享得popwindow
	 */
	private void initSharePopopWindow() {

		// Builds the share sheet as a focusable full-screen popup centered on the parent view; the
		// QQ and Sina Weibo icons get share actions, and Cancel closes it.
		View v = LayoutInflater.from(this).inflate(R.layout.zmit_share_popwindow, null);

		Button canelBtn = (Button) v.findViewById(R.id.btn_cancel);

		ImageView shareQQ = (ImageView) v.findViewById(R.id.iv_share_qq);
		ImageView shareWeixinHaoyou = (ImageView) v.findViewById(R.id.iv_share_weixinhaoyou);
		ImageView shareWeixinPengyouquan = (ImageView) v
				.findViewById(R.id.iv_share_weixinpengyouquan);
		ImageView shareXinlang = (ImageView) v.findViewById(R.id.iv_share_xinlang);
		ImageView shareFacebook = (ImageView) v.findViewById(R.id.iv_share_facebook);
		ImageView shareTwitter = (ImageView) v.findViewById(R.id.iv_share_twitter);

		sharePopupWindow = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);

		sharePopupWindow.showAtLocation((View) this.findViewById(R.id.parent),
				Gravity.CENTER, 0, 0);

		sharePopupWindow.update();

		// 分享所需数据
		final String titleUrl = "http://203.0.113.18/wap/news/news.php?boardid="
				+ boardId + "&articleid=" + articleId;

		// The share title comes from the title extra of the opening intent, not from the loaded
		// post.
		final String titleStr = bundle.getString("title");

		final String textStr = " (分享自 示例社区安卓客户端) http://203.0.113.18/wap/news/news.php?boardid="
				+ boardId + "&articleid=" + articleId;
		final String imageUrl = "http://203.0.113.18/wap/img/logo1.png";

		BitmapFactory.decodeResource(v.getResources(), R.drawable.logo);

		postContentAdapter.getContent(datas.get(0).getContent());

		// 取消
		canelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				dismissSharePopupWindow();

			}
		});

		// QQ
		shareQQ.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Shares to QZone with title, link, text and the logo image URL. ShareListener
				// reports the outcome through UIHandler, and the toast tells the user the share is
				// under way.
				Platform qzonePlat = ShareSDK.getPlatform(v.getContext(),
						QZone.NAME);
				qzonePlat.setPlatformActionListener(new ShareListener());

				SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
				sp.setTitle(titleStr);
				sp.setTitleUrl(titleUrl); // 标题的超链接
				sp.setText(textStr);
				sp.setSite("示例社区");
				sp.setSiteUrl("发布分享网站的地址");

				sp.setImageUrl(imageUrl);

				qzonePlat.share(sp);

				shareTip();

			}
		});

		// 新浪
		shareXinlang.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Sina Weibo gets only text: the title followed by the client note and the article
				// link.
				SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();

				sp.setText(titleStr + textStr);

				Platform sinaPlat = ShareSDK.getPlatform(v.getContext(),
						SinaWeibo.NAME);
				sinaPlat.setPlatformActionListener(new ShareListener());
				sinaPlat.share(sp);
				shareTip();

			}
		});

	}

	/**
	 * 取消popupwindow
	 */
	private void dismissSharePopupWindow() {
		if (sharePopupWindow != null || sharePopupWindow.isShowing()) {
			sharePopupWindow.dismiss();
		}
	}

	/**
	 * Routes ShareSDK callbacks to this activity's handleMessage through UIHandler: cancel posts
	 * -1, completion posts 1 and error posts 0.
	 */
	class ShareListener implements PlatformActionListener {

		@Override
		public void onCancel(Platform arg0, int arg1) {
			UIHandler.sendEmptyMessage(-1, PostContentActivity.this);
		}

		@Override
		public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
			UIHandler.sendEmptyMessage(1, PostContentActivity.this);
		}

		@Override
		public void onError(Platform arg0, int arg1, Throwable arg2) {
			UIHandler.sendEmptyMessage(0, PostContentActivity.this);
		}

	}

	private void shareTip() {
		Toast.makeText(PostContentActivity.this, "正在分享中，请等待..",
				Toast.LENGTH_LONG).show();
	}

	/**
	 * Handler.Callback for the ShareListener codes. Only code -1 produces a toast, and every code
	 * returns false.
	 */
	@Override
	public boolean handleMessage(Message msg) {

		switch (msg.what) {
		case -1:
			Toast.makeText(PostContentActivity.this, "分享错误！", Toast.LENGTH_LONG)
					.show();
			break;

		}
		return false;
	}

	/**
	 * When the list reports a bottom load, the next page is fetched from startPos. The footer also
	 * gets a click listener that shows its loading state and fetches the same way; it is replaced
	 * at each scroll end.
	 */
	@Override
	public void onScrollEnd() {
		if (postContentList.isBottomLoading) {

			refreshData(startPos);
		}

		postContentList.footerView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 显示页脚为加载中
				postContentList.footerIsLoading();
				// 加载数据
				refreshData(startPos);
			}
		});
	}

	/**
	 * Pull-to-refresh and the initial load. Removes the end footer if shown, reopens paging and
	 * reloads from position 1, which clears datas when the page arrives.
	 */
	@Override
	public void onRefresh() {
		if (noMoreData) {
			postContentList.removeEndFoot();
			noMoreData = false;
		}
		startPos = 1;
		refreshData(startPos);

	}

	/**
	 * Result 0 from the editor: if the list had reached its end, paging is reopened and the next
	 * page is fetched from the current startPos, so a reply added after 27 shown posts arrives
	 * with start 28. Result 1 passes the edited title, old and new content and time to the adapter
	 * to update that post.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == 0) {
			if (noMoreData) {
				postContentList.removeEndFoot();
				noMoreData = false;
				refreshData(startPos);
			}

		} else if (resultCode == 1) {

			String title = data.getExtras().getString("title");
			String time = data.getExtras().getString("time");
			String oldcontent = data.getExtras().getString("oldcontent");
			String content = data.getExtras().getString("content");
			postContentAdapter.modifyCurrentPosData(title, oldcontent, content,
					time);
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Builds a WeChat webpage message with the logo as its thumbnail and sends it to the given
	 * scene.
	 */
	private void sendWebPage(String title, String description, String webpageUrl,
			int scene) {
		IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID",
				false);

		// 初始化一个WXWebpageObject，填写url
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = webpageUrl;
		// 用WXWebpageObject对象初始化一个WXMediaMessage对象
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = description;
		Bitmap thumb = BitmapFactory.decodeResource(getResources(),
				R.drawable.logo);
		msg.thumbData = bmpToByteArray(thumb, true); // 设置缩略图

		// 构造一个Req
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds serves as the request's transaction id.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		req.scene = scene;

		// 调用api接口发送数据到微信
		api.sendReq(req);
	}

	/**
	 * Encodes the bitmap as PNG and returns the bytes; PNG is lossless, so the quality value is
	 * ignored. With needRecycle the bitmap is recycled, so the caller must not draw it afterwards.
	 * A failure to close the stream is only printed.
	 */
	public static byte[] bmpToByteArray(final Bitmap bmp,
			final boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}

		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 分享到QQZone
	 */
	private void shareToQZone(String title, String summary, String url,
			String imgFilePath) {

		// Shares to QZone through the Tencent SDK with title, summary and target URL; the listener
		// toasts on completion or error and does nothing on cancel.
		final Tencent tencent = Tencent.createInstance("YOUR_QQ_APP_ID",
				this);

		final Bundle params = new Bundle();
		params.putInt("req_type", 0);
		params.putString("title", title);
		params.putString("summary", summary);
		params.putString("targetUrl", url);
		ArrayList<String> arrayList = new ArrayList<String>();
		params.putStringArrayList("imageUrl", arrayList);
		tencent.shareToQzone(this, params, new IUiListener() {

			@Override
			public void onCancel() {
			}

			@Override
			public void onComplete(Object arg0) {
				Toast.makeText(PostContentActivity.this, "分享成功！",
						Toast.LENGTH_LONG).show();
			}

			@Override
			public void onError(UiError arg0) {
				Toast.makeText(PostContentActivity.this, "分享出错！",
						Toast.LENGTH_LONG).show();
			}
		});

	}

	/**
	 * Removes a favorite on a worker thread. The reply string is kept in result and parsed with
	 * Integer.valueOf into arg1, so it must be a decimal integer for the FAVORITE_ARTICLE_CANCEL
	 * case to run.
	 */
	public class DeleteFavoriteRunnable implements Runnable {

		String favId;
		String favType;

		public DeleteFavoriteRunnable(String favType, String favId) {
			this.favId = favId;
			this.favType = favType;
		}

		@Override
		public void run() {
			result = datasFactory.deleteFavorite(favType, favId);
			Message msg = new Message();
			msg.what = FAVORITE_ARTICLE_CANCEL;
			msg.arg1 = Integer.valueOf(result);
			handler.sendMessage(msg);

		}

	}

	/**
	 * Adds the current article to favorites on a worker thread, using the activity's boardId and
	 * articleId and the type chosen in onClick, and posts the reply Bundle as FAVORITE_ARTICLE.
	 */
	class FavoriteRunnable implements Runnable {

		String favType;
		String favTitle;
		String favDesc;

		public FavoriteRunnable(String favType, String favTitle, String favDesc) {
			this.favType = favType;
			this.favTitle = favTitle;
			this.favDesc = favDesc;
		}

		@Override
		public void run() {

			Bundle bundle = datasFactory.favorite(favType, boardId, articleId,
					favTitle, favDesc);
			Message msg = new Message();
			msg.what = FAVORITE_ARTICLE;
			msg.obj = bundle;
			handler.sendMessage(msg);

		}

	}

	/**
	 * 加载內容runnable（俱乐部）
	 */
	class GetClubArticleContentRunnbale implements Runnable {
		/**
		 * Start position captured at construction, as in the board loader.
		 */
		int startPos;

		public GetClubArticleContentRunnbale(int startPos) {
			this.startPos = startPos;
		}

		@Override
		public void run() {

			Log.e("msg", "----------------------groupid "
					+ bundle.getString("groupId") + " ,  clubName"
					+ bundle.getString("articleId"));

			// Club pages are addressed by club name, group id and article id; a page shorter than
			// PAGE_SIZE sets noMoreData exactly as for board articles.
			List<PostBean> temp = datasFactory.loadClubArticleContent(
					bundle.getString("boardNameEn"), bundle.getString("groupId"),
					bundle.getString("articleId"), startPos, PAGE_SIZE);

			Log.e("pcaDATA", temp.toString());

			currentPageDatas = temp;
			if (temp.size() < PAGE_SIZE) {
				noMoreData = true;
			}
			Message msg = new Message();
			msg.what = REFRESH_DATA_SUCCESS;
			msg.obj = temp;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Shows a message whose OK button finishes the activity; used when a login is needed or
	 * joining is forbidden.
	 */
	private void showTipDialog(String title, String message) {
		new AlertDialog.Builder(this)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(getString(R.string.ok),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								finish();
							}
						}).show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// back() runs for the back key only, and finishes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
		}
		// After back(), the key still goes to super.onKeyDown, for back and for every other key.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Returns to the caller with RESULT_OK and the opening intent's extras plus result, which is
	 * the last deleteFavorite reply or null when no favorite was removed here.
	 */
	private void back() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		bundle.putString("result", result);
		intent.putExtras(bundle);
		this.setResult(RESULT_OK, intent);
		this.finish();
	}

	/**
	 * 记录要加入的俱乐部信息并在后台加载俱乐部详情
	 * 
	 * @param msg
	 *            obj 为 Club 对象
	 */
	private void getClubDetail(Message msg) {

		// Shows the loading view, records the club's id, English name and description for the join
		// steps, and requests its detail on a worker thread. The reply comes back as
		// LOAD_CLUB_DETAIL_SUCCESS, or as LOAD_CLUB_DETAIL_FAIL on WSError.
		loading.show();
		final Club c = (Club) msg.obj;
		
		joinClubId = c.getId();
		joinClubName = c.getEName();
		joinClubDesc = c.getDescrpiton();

		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Looper.prepare();

					JSONObject result = lc.requestClubDetail(c.getId(),
							c.getEName(), 0);
					Message msg = new Message();
					msg.what = LOAD_CLUB_DETAIL_SUCCESS;
					msg.obj = result;
					
					handler.sendMessage(msg);
					Looper.loop();
				} catch (WSError e) {
					e.printStackTrace();
					handler.sendEmptyMessage(LOAD_CLUB_DETAIL_FAIL);
				}

			}
		}).start();
	}
	
	/**
	 * Reads the detail reply. Result "1" opens the club's article list, and "6" uses login and
	 * joinWay to choose between the login tip, the forbidden tip, applying and joining directly.
	 * Other codes do nothing, and a JSON error is only printed.
	 */
	private void toClubHome(JSONObject result) {

		Log.e("toclubHome", "result--->" + result.toString());
		try {
			String resultCode = result.getString("result").toString();

			Log.e("toclubHome", "before if-else--->" + resultCode);

			if ("1".equals(resultCode)) {
				// 登陆与加入权限都符合要求，转至club home并进入文章列表
				Intent clubHome = new Intent(this, BoardArticleListIndexActivity.class);
				Club club = new Club();

				// data holds a JSON array as text; only its first object describes the club.
				String dataString = result.getString("data");
				JSONObject jsonObject = (JSONObject) new JSONArray(dataString).get(0);

				club.setId(jsonObject.optString("CLUB_ID"));
				club.setCnName(jsonObject.optString("CLUB_CNAME"));
				club.setEName(jsonObject.optString("CLUB_NAME"));
				club.setCreateId(jsonObject.optString("CLUB_OWNER"));
				club.setLogo(jsonObject.optString("CLUB_IMG"));
				club.setDescrpiton(jsonObject.optString("CLUB_DESC"));
				club.setMemberCount(jsonObject.optString("CLUB_MEMBER_TOTAL"));
				club.setArticleCount(jsonObject.optString("CLUB_TOTAL"));
				club.setUserType(jsonObject.optString("MEMBER_TYPE"));
				club.setCreateTime(jsonObject.optString("CLUB_CREATETIME"));
				club.setJoinType(jsonObject.optString("CLUB_JOINWAY"));
				club.setCategory(jsonObject.optString("CLUB_GROUP"));
				club.setPostLimit(jsonObject.optString("CLUB_POST"));
				club.setThemeCount(jsonObject.optString("THEME_COUNT"));
				club.setVisitLimit(jsonObject.optString("CLUB_VISIT"));

				// CLUB_BM is split at the first whitespace into manager and vice manager: "u1 u2
				// u3" gives u1 and "u2 u3". With no whitespace there is no vice manager.
				String[] stringarray = jsonObject.optString("CLUB_BM").split(
						"\\s", 2);
				club.setManagerUserId(stringarray[0]);
				if (stringarray.length > 1) {
					club.setViceManagerUserId(stringarray[1]);
				}

				clubHome.putExtra("club", club);
				clubHome.putExtra("name", club.getEName());
				clubHome.putExtra("titlebar", club.getCnName());
				clubHome.putExtra("postAticleFlag", true);
				// boardID is parsed from CLUB_ID, so the club id must be numeric.
				clubHome.putExtra("boardID", Integer.parseInt(club.getId()));
				clubHome.putExtra("boardName", club.getCnName());
				clubHome.putExtra("boardNameEn", club.getEName());
				startActivity(clubHome);
			} else if ("6".equals(resultCode)) {
				// result =6时，根据login 和 joinWay决定提示、申请加入或直接加入
				Log.e("toclubHome--->result", "login--->"
						+ result.getString("login").toString());

				// login "0" is checked first, so a logged-out user gets the tip even when the club
				// allows joining.
				if ("0".equals(result.getString("login").toString())) {
					Log.e("toclubHome--->result=6", "login--->0,需要登录");
					showTipDialog(getString(R.string.SC_TIP),
							getString(R.string.SC_message1));
				} else if ("0".equals(result.getString("joinWay").toString())) {
					Log.e("toclubHome--->result=6", "joinWay--->0,禁止加入");
					showTipDialog(getString(R.string.SC_TIP),
							getString(R.string.forbid_join_club_tips));
				} else if ("1".equals(result.getString("joinWay").toString())) {
					Log.e("toclubHome--->result=6", "joinWay--->1,申请加入");
					checkApply(joinClubName);
				} else if ("2".equals(result.getString("joinWay").toString())) {
					Log.e("toclubHome--->result=6", "joinWay--->2,直接加入");
					// A direct join asks for confirmation, then joins with joinway 2 using the
					// recorded club.
					new AlertDialog.Builder(PostContentActivity.this)
							.setTitle(getString(R.string.SC_TIP))
							.setMessage(getString(R.string.club_enter_forbid))
							.setPositiveButton(getString(R.string.ok),
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {

											joinClub(joinClubId, joinClubName, joinClubDesc, 2);
										}
									})
							.setNegativeButton(getString(R.string.cancel),
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {

										}
									}).show();
				}
			}
		} catch (JSONException e2) {

			e2.printStackTrace();
		}

	}
	
	/**
	 * 加入俱乐部前检查是否已申请加入，如果没有申请则需重新申请加入
	 */
	private void checkApply(final String enName) {

		// A guest user gets the tip dialog instead of a request. Otherwise membership is checked
		// on a worker thread and the reply reaches handleClubApplyJsonResult through
		// CHECK_MEMBER_SUCESS; on ParseException or WSError nothing is posted and the trace is
		// printed.
		if ("guest".equals(StaticString.appData.getUserName())) {
			showTipDialog(getString(R.string.SC_TIP),
					getString(R.string.SC_message1));
		} else {
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						lc = new LogicProxy();
						JSONObject result = lc.checkMember(enName);

						Message msg = new Message();
						msg.what = CHECK_MEMBER_SUCESS;
						msg.obj = result;
						handler.sendMessage(msg);

					} catch (ParseException e) {
						e.printStackTrace();
					} catch (WSError e) {
						e.printStackTrace();
					}

				}
			}).start();
		}

	}
	/**
	 * 申请或加入俱乐部
	 * 
	 * @param clubId
	 *            俱乐部id
	 * @param clubName
	 *            俱乐部名称
	 * @param desc
	 *            俱乐部描述
	 * @param joinway
	 *            直接加入俱乐部: 2 申请加入俱乐部: 1
	 */
	private void joinClub(final String clubId, final String clubName,
			final String desc, final int joinway) {

		// Guests get the tip dialog. Otherwise the join request runs on a worker thread: reply
		// result "1" posts APPLY_FOR_CLUB_SUCESS for joinway 1 or JOIN_CLUB_SUCCESS for joinway 2.
		// Any other result posts APPLY_OR_JOIN_CLUB_FAIL, and exceptions are only printed.
		if ("guest".equals(StaticString.appData.getUserName())) {
			showTipDialog(getString(R.string.SC_TIP),
					getString(R.string.SC_message1));
		} else {
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						lc = new LogicProxy();
						JSONObject result = lc.requestJoinClub(clubId,
								clubName, desc);

						if (result.getString("result").equals("1")) {
							Message msg = new Message();

							if (joinway == 1) {
								msg.what = APPLY_FOR_CLUB_SUCESS;
							} else if (joinway == 2) {
								Log.e("joinClub", "joinway=2--->result"
										+ result.toString());
								msg.what = JOIN_CLUB_SUCCESS;
							}
							msg.obj = result;
							handler.sendMessage(msg);
						}else{
							handler.sendEmptyMessage(APPLY_OR_JOIN_CLUB_FAIL);
						}

					} catch (ParseException e) {
						e.printStackTrace();
					} catch (WSError e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}).start();
		}

	}

	/**
	 * 处理检查俱乐部成员的返回：有异常则提示原因，否则弹出申请加入对话框
	 */
	private void handleClubApplyJsonResult(JSONObject result) {

		// exception_no 1 shows exception_desc. Otherwise a dialog with a text box asks for an
		// application note, and OK applies with joinway 1, passing the typed text as the
		// description instead of the stored club description.
		try {
			if (result.getInt("exception_no") == 1) {
				Toast.makeText(PostContentActivity.this,
						result.getString("exception_desc"), Toast.LENGTH_LONG)
						.show();

			} else {

				LayoutInflater inflater = LayoutInflater.from(this);
				View view = inflater.inflate(R.layout.editbox_layout, null);
				final EditText text = (EditText) view
						.findViewById(R.id.editText);

				new AlertDialog.Builder(PostContentActivity.this)
						.setTitle(getString(R.string.club_requst_join_tips))
						.setMessage(
								getString(R.string.club_enter_forbid)
										+ "\n\n"
										+ getString(R.string.club_requst_join_message))
						.setView(view)
						.setPositiveButton(getString(R.string.ok),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {

										joinClub(joinClubId, joinClubName, text.getText().toString(), 1);

									}
								})
						.setNegativeButton(getString(R.string.cancel),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
									}
								}).show();
			}

			return;
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
