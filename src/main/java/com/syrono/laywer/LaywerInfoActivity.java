/*
 * Shows a lawyer's column: a header with the portrait, name and description from the "bean" User
 * extra, above a pull-to-refresh list of that user's board articles. onCreate shows a loading
 * dialog and calls refreshData(1), which either posts NO_NETWORK or starts a worker thread running
 * getSyronoNewsDataRunnable; the worker fetches a page through LogicProxy and posts the parsed
 * ArticleBean list to the main-thread handler. The handler passes results to loadData, which
 * merges them into data, creates or refreshes the adapter and sets the footer. startPos and
 * noMoreData are shared by pull-down refresh, load-more and the worker, and startPos steps by
 * SHOW_NUM per page and is wound back when a page fails.
 */
package com.syrono.laywer;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talmeria.syrono.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.syrono.adapter.ZmitSyronoLawArticleAdapter;
import com.syrono.bean.ArticleBean;
import com.syrono.chat.entity.User;
import com.syrono.more.NewsContentActivity;
import com.syrono.util.LogicProxy;
import com.syrono.util.MBaseActivity;
import com.syrono.util.StaticString;
import com.syrono.util.TipsFactory;
import com.syrono.util.WSError;
import com.syrono.view.PullListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述:律师界面点击肖像的专栏
 */
public class LaywerInfoActivity extends MBaseActivity implements View.OnClickListener, PullListView.OnRefreshListener, PullListView.OnScrollEndListener {
    private PullListView mListView;
    private LinearLayout backLinear;
    private LogicProxy lc = new LogicProxy();
    private JSONArray jsonArrayGroup = null;
    private WSError mWSError = null;
    /**
     * Rows shown by the list and the same list handed to the adapter. loadData clears it when
     * startPos is 1 and appends to it otherwise.
     */
    private List<ArticleBean> data = new ArrayList<ArticleBean>();
    private TipsFactory tipsFactory = TipsFactory.getInstance();

    private ArticleBean syronoNewsBean;
    /**
     * Values for Message.what, posted by the worker, by refreshData and, for TO_CONTENT, by
     * whoever holds the handler (it is passed to the adapter).
     */
    private static final int LOAD_SYRONO_NEWS_SUCCESS = 1;
    private static final int LOAD_SYRONO_NEWS_FAIL = 2;
    private static final int NO_NETWORK = 3;
    private static final int TO_CONTENT = 4;
    /**
     * Passed unchanged as the sort argument of requestArticleListByBoard.
     */
    private static final int SORT_TYPE = 1;
    /**
     * Page size sent to the server, the step for startPos, and the threshold below which loadData
     * marks the list as finished.
     */
    private static final int SHOW_NUM = 50;
    private String resultCode;
    /**
     * Set by loadData when data holds fewer than SHOW_NUM rows, or by the worker on an empty or
     * non-"1" page. Only onRefresh clears it.
     */
    private boolean noMoreData = false;
    /**
     * 1-based offset of the page to request: 1, then 51, 101 and so on.
     */
    private int startPos = 1;
    private User bean;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private RelativeLayout mLawyer_info_real;
    private View headView;
    private ZmitSyronoLawArticleAdapter adapter;
    private ImageView mLawyer_info_icon;
    private TextView mLawyer_info_name;
    private TextView mLawyer_info_describe;
    private Thread getDataThread;
    /**
     * Created while the activity is constructed, so it binds to the main thread's Looper and the
     * worker's results are handled on the UI thread.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            ArrayList<ArticleBean> newsSuccessArrayList;
            switch (msg.what) {
                case TO_CONTENT:
                    tipsFactory.dismissLoadingDialog();
                    toContent(msg);
                    break;
                case NO_NETWORK: // 没有网络:
                    // 已经取消下拉刷新效果
                    tipsFactory.dismissLoadingDialog();
                    loadData(new ArrayList<ArticleBean>());
                    // The page was not loaded, so the next load-more asks for it again.
                    if (startPos > 1) {
                        startPos -= SHOW_NUM;
                    }
                    break;
                case LOAD_SYRONO_NEWS_FAIL:
                    tipsFactory.dismissLoadingDialog();
                    ArrayList<ArticleBean> newsFailArrayList = (ArrayList<ArticleBean>) msg.obj;
                    loadData(newsFailArrayList);
                    // Same rollback as NO_NETWORK. loadData has already run with the old startPos,
                    // so a failed first page (startPos 1) clears the list instead.
                    if (startPos > 1) {
                        startPos -= SHOW_NUM;
                    }
                    break;
                case LOAD_SYRONO_NEWS_SUCCESS:
                    // Success keeps startPos, so the next load-more asks for the following page.
                    newsSuccessArrayList = (ArrayList<ArticleBean>) msg.obj;
                    loadData(newsSuccessArrayList);
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * msg.obj must be an Integer index into data, not a list-view position that counts the header
     * row. The article's ids are passed on, with "syrono" true and "flag" "lawyer".
     */
    private void toContent(Message msg) {
        int position = (Integer) msg.obj;
        ArticleBean articleB = data.get(position);
        Intent showContent = new Intent();
        showContent.putExtra("boardId", articleB.getBoardId());
        showContent.putExtra("groupId", articleB.getGroupId());
        showContent.putExtra("articleId", articleB.getArticleId());
        showContent.putExtra("syrono", true);
        showContent.putExtra("flag", "lawyer");
        showContent.setClass(LaywerInfoActivity.this, NewsContentActivity.class);
        StaticString.myStartActivity(showContent, LaywerInfoActivity.this, false);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_laywer_info);
        this.setNeedBackGesture(true);
        // The activity needs this extra: initView and the image load below dereference bean with
        // no null check.
        bean = (User) getIntent().getSerializableExtra("bean");
        // Must run before displayImage, because it looks up mLawyer_info_icon.
        initView();
        imageLoader = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .showImageOnLoading(R.drawable.zmit_img_loading)
                .showImageOnFail(R.drawable.zmit_img_load_fail).build();
        imageLoader.displayImage(bean.getLawIconUrl(), mLawyer_info_icon, options);
        // The dialog is dismissed later by the handler or by loadData, whichever result arrives.
        tipsFactory.showLoadingDialog(this);
        refreshData(startPos);

    }

    private void initView() {
        // Inflated without a parent and attached to the list only when loadData first creates the
        // adapter.
        headView = LayoutInflater.from(this).inflate(R.layout.zhuanlan_head, null);
        backLinear = (LinearLayout) findViewById(R.id.back_linear);
        TextView title = (TextView) findViewById(R.id.syrono_white_title);
        title.setTextColor(Color.rgb(173, 36, 66));
        title.setText(bean.getBoardCnName());
        mLawyer_info_real = (RelativeLayout) headView.findViewById(R.id.lawyer_info_real);
        mLawyer_info_icon = (ImageView) headView.findViewById(R.id.lawyer_info_icon);
        mLawyer_info_name = (TextView) headView.findViewById(R.id.lawyer_info_name);
        mLawyer_info_describe = (TextView) headView.findViewById(R.id.lawyer_info_describe);
        mLawyer_info_name.setText(bean.getLawName());
        mLawyer_info_describe.setText(bean.getDescription());
        mListView = (PullListView) findViewById(R.id.listView);
        mListView.setOnRefreshListener(this);
        mListView.setOnScrollEndListener(this);
        mListView.setFadingEdgeLength(0);
        mListView.setDividerHeight(0);
        backLinear.setOnClickListener(this);
        // Tapping the header opens LawyerIntroduceActivity with the same User.
        mLawyer_info_real.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_linear:
                finish();
                break;
            case R.id.lawyer_info_real:
                Intent intent = new Intent(this, LawyerIntroduceActivity.class);
                intent.putExtra("lawBean", bean);
                startActivity(intent);
                break;
            default:
                break;
        }

    }

    /**
     * The parameter shadows the field. Without a network, NO_NETWORK sends an empty list through
     * loadData and rolls startPos back.
     */
    private void refreshData(int startPos) {
        if (!StaticString.isNetworkConnected(this)) {
            Toast toast = Toast.makeText(LaywerInfoActivity.this, "网络不给力，请稍后重试", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            handler.sendEmptyMessage(NO_NETWORK);
        } else {
            // Each call starts its own thread. A thread still running from an earlier call is not
            // stopped, and each one posts its own result.
            getDataThread = new Thread(new getSyronoNewsDataRunnable(String.valueOf(startPos)));
            getDataThread.start();
        }

    }

    /**
     * Stops both the pull-down and the load-more animations before merging, so they end on failure
     * too.
     */
    private void loadData(ArrayList<ArticleBean> beans) {
        mListView.onRefreshComplete();
        mListView.onUpRefreshComplete();
        if (this.startPos == 1) {
            data.clear();
        }
        for (int i = 0; i < beans.size(); i++) {
            this.data.add(beans.get(i));
        }
        // The first call attaches the header and builds the adapter over data. Later calls only
        // refresh it.
        if (adapter == null) {
            mListView.addHeaderView(headView);
            adapter = new ZmitSyronoLawArticleAdapter(LaywerInfoActivity.this, data, handler);
            mListView.setAdapter(adapter);
        } else {
            adapter.refresh(data);
        }
        // This compares the total row count, not the page size. A first page of 30 rows gives 30 <
        // 50 and shows the end footer. After two full pages (100 rows) it never triggers.
        if (this.data.size() < SHOW_NUM) {
            noMoreData = true;
        }
        if (noMoreData) {
            mListView.addEndFoot();
        } else {
            mListView.footerLoadfinished();
            mListView.addFoot();
        }
        // An empty list always shows the end footer, even when noMoreData was cleared.
        if (data.size() <= 0) {
            mListView.addEndFoot();
        }

        tipsFactory.dismissLoadingDialog();
    }


    /**
     * Pull-down removes the end footer and restarts from offset 1, so the next loadData replaces
     * the list.
     */
    @Override
    public void onRefresh() {
        if (noMoreData) {
            mListView.removeEndFoot();
            noMoreData = false;
        }
        startPos = 1;
        refreshData(startPos);

    }

    @Override
    public void onScrollEnd() {
        // isBottomLoading gates the automatic load-more when the list reaches its end.
        if (mListView.isBottomLoading) {
            startPos += SHOW_NUM;
            refreshData(startPos);
        }
        // Replaced on every scroll end. Tapping the footer marks it as loading and fetches the
        // next page, so it works as a manual retry after a failure.
        mListView.footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListView.footerIsLoading();
                startPos += SHOW_NUM;
                refreshData(startPos);
            }
        });

    }

    /**
     * optInt yields 0 and optString yields an empty string for missing keys, so a missing id
     * becomes the string "0".
     */
    private ArticleBean jsonToArticleBean(ArticleBean articleB,
                                          JSONObject jsonObject) {
        articleB.setBoardId("" + jsonObject.optInt("boardID"));
        articleB.setGroupId("" + jsonObject.optInt("groupID"));
        articleB.setWriter(jsonObject.optString("author"));
        articleB.setReadingNum("" + jsonObject.optInt("readnum"));
        articleB.setPostTime(jsonObject.optString("postTime"));
        articleB.setTitle(jsonObject.optString("title"));
        articleB.setBoardIconUrl(jsonObject.optString("headimgURL"));
        articleB.setArticleId("" + jsonObject.optInt("articleID"));
        articleB.setBoardName(jsonObject.optString("BoardsName"));
        articleB.setBoardNameEn(jsonObject.optString("BoardsEngName"));
        return articleB;
    }

    /**
     * Runs off the UI thread and reports only through handler messages. startPos is the page
     * offset as a string.
     */
    class getSyronoNewsDataRunnable implements Runnable {
        String startPos;

        public getSyronoNewsDataRunnable(String startPos) {
            this.startPos = startPos;
        }

        public void run() {
            try {
                ArticleBean articleBean;
                List<ArticleBean> articleBeans = new ArrayList<ArticleBean>();
                // Blocking network call. The board id comes from the User bean and is parsed as an
                // int.
                JSONObject result = lc.requestArticleListByBoard(
                        Integer.parseInt(bean.getBoardID()),
                        Integer.parseInt(startPos), SHOW_NUM, SORT_TYPE);
                Log.e("getLawArticle", "getLawArticle result--->" + result.toString());
                // Only a result of "1" is treated as success. Any other value sends an empty list
                // tagged LOAD_SYRONO_NEWS_FAIL.
                resultCode = result.getString("result");
                if (resultCode.equals("1")) {
                    // The "data" field holds the JSON array as a string, so it is parsed a second
                    // time.
                    JSONArray jsonArray = new JSONArray(result.getString("data"));
                    for (int i = 0; i < jsonArray.length(); i++) {
                        articleBean = new ArticleBean();
                        JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                        // The first empty object ends parsing, and later entries in the array are
                        // dropped.
                        if (jsonObject.length() <= 0) {
                            break;
                        }
                        articleBean = jsonToArticleBean(articleBean, jsonObject);
                        articleBeans.add(articleBean);
                    }
                    // Written from the worker thread. loadData reads the flag after the message is
                    // handled.
                    if (articleBeans.size() == 0) {
                        noMoreData = true;
                    }
                    Message msg = new Message();
                    msg.what = LOAD_SYRONO_NEWS_SUCCESS;
                    msg.obj = articleBeans;
                    handler.sendMessage(msg);
                } else {
                    List<ArticleBean> dataList = new ArrayList<ArticleBean>();
                    // The list is new, so this is always true and every non-"1" result marks the
                    // list as finished.
                    if (dataList.size() == 0) {
                        noMoreData = true;
                    }
                    Message msg = new Message();
                    msg.what = LOAD_SYRONO_NEWS_FAIL;
                    msg.obj = dataList;
                    handler.sendMessage(msg);
                }
            } catch (WSError e) {
                e.printStackTrace();
                handler.obtainMessage(LOAD_SYRONO_NEWS_FAIL, new ArrayList<ArticleBean>()).sendToTarget();
            } catch (JSONException e) {
                e.printStackTrace();
                handler.obtainMessage(LOAD_SYRONO_NEWS_FAIL, new ArrayList<ArticleBean>()).sendToTarget();
            }
        }
    }
}
