/*
 * Screen for writing a board or club article: a new post, a reply or an edit, chosen by the
 * intent's flag extra read in initData. On send, onClick checks the title and text, then either
 * uploads picked images first on a SendAttachFileRunnable thread or goes straight to sendContent,
 * which starts one of six runnables picked by flag and contentFlag. Worker threads write
 * resultCode and resultDesc and post a message to handler, which runs resultAnalyze, or
 * sendContent after uploads, back on the main thread. Images come from the camera or gallery
 * through a popup and onActivityResult, are shrunk when over 1 MiB, and are kept in imgDatas for
 * both the gallery and the upload.
 */
package com.syrono.more;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.talmeria.syrono.R;
import com.syrono.adapter.AttachAdapter;
import com.syrono.adapter.ImageGalleryAdapter;
import com.syrono.bean.ImageBean;
import com.syrono.register.LoginActivity;
import com.syrono.util.LogicProxy;
import com.syrono.util.StaticString;
import com.syrono.util.TipsDialog;
import com.syrono.util.TipsFactory;
import com.syrono.util.WSError;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostingActivity extends Activity implements OnClickListener {
	private int boardId;// 板块Id
	/** 标题、内容、板块名称 */
	private String title, content, boardName, boardNameEn,
			resContent;
	private EditText titleEt, contentEt;// 标题、内容Et
	private TextView titleFlagTv;// 发文字样Tv
	private Button cancelBtn, postBtn, photoBtn, yinyongBtn;// 取消、发送、附件、引用Btn
	private Bundle bundle;// 接收跳转此界面时传来的值
	/**
	 * Article id from the intent; replies pass it as the parent article and edits pass it as the
	 * article to change.
	 */
	private int reId;
	boolean isSelected = true;// 判断是否含有引用内容。
	/**
	 * Set true when editing the first article of a thread, detected in initData by groupId equal
	 * to articleId.
	 */
	boolean isModifyLouzhu = false;
	private Thread replyThread = null;// 回贴线程
	private Thread postThread = null;// 发帖线程
	private Thread modifyThread = null;// 修改线程
	private Thread sendAttachFileThread = null;// 附件发送线程
	private LogicProxy lc = new LogicProxy();// 联网操作类数据
	private TipsFactory tipsFactory = TipsFactory.getInstance();// 自定义对话框
	/**
	 * Written by the worker threads and read by resultAnalyze on the main thread after their
	 * message arrives; resultDesc keeps the network-failure text until a reply carries its own
	 * failure description.
	 */
	private String resultCode, resultDesc = "发表失败，请检查网络";// 发文结果信息
	/**
	 * A value of 1 selects the board runnables in sendContent; any other value selects the club
	 * ones.
	 */
	private int contentFlag = 1;// 发文板块类型（版面 or 俱乐部）
	/**
	 * FLAG_REPLY's value 0 also serves as the handler message code meaning a text send has
	 * finished.
	 */
	private final static int FLAG_REPLY = 0;// “回复文章”标签
	private final static int FLAG_MODIFY = 1;// “修改文章”标签
	private final static int FLAG_POST = 2;// “发普通文章”标签
	/**
	 * FLAG_CLUB_ARTICLE shares value 2 with FLAG_POST and FLAG_NOMAL_ARTICLE shares 1 with
	 * FLAG_MODIFY, so resultAnalyze's tests on them match new posts and edits.
	 */
	private final static int FLAG_CLUB_ARTICLE = 2;// “发俱乐部文章”标签
	private final static int FLAG_NOMAL_ARTICLE = 1;// “发版面文章”标签
	private int flag = -1;// 发文类型标记（回复、修改、发文）
	private PopupWindow selectPicPopupWindow = null;// 选择图片的方式PopupWindow
	/**
	 * Assigned in initSelectPicPopupWindow; doPhoto decodes through it, so an image can be read
	 * only after the popup has been opened once.
	 */
	private ContentResolver cr;
	/**
	 * Shared between takePhoto, which sets the camera's output target, and doPhoto, which queries
	 * it; for gallery picks doPhoto replaces it with the returned Uri.
	 */
	private Uri photoUri;
	private Bitmap photo;
	private String picPath;// 图片路径
	private ListView picnameList;// 图片名称展示列表
	private List<String> attachnames;// 附件图片名称集
	private AttachAdapter attachAdapter;// 附件Adapter
	/**
	 * Request codes for startActivityForResult, compared in doPhoto to tell a gallery pick from a
	 * camera shot.
	 */
	private static final int PIC = 1;
	private static final int PHO = 2;
	private Gallery imgGallery;// 显示图片的画廊
	private ImageGalleryAdapter imageGalleryAdapter;// 图片画廊的适配器
	private List<ImageBean> imgDatas;// 图片数据集
	public TextView imgTipTv;// 提示TV,显示还有多少张图片可以添加
	/**
	 * Only drives the tip text; the five-image limit itself is checked on imgDatas.size().
	 */
	public int imgNum = 5;// 默认可选择的图片总数
	/**
	 * contentCache keeps the quote block built in initData so the quote toggle can restore it
	 * after clearing.
	 */
	private String oldcontent, contentCache;// 储存修改前的原始内容和引用内容
	private static final int SEND_ATTACH_ERROR_FOR_NO_LOGIN = 2;// 登陆超时后，不让发送
	private boolean sentAttachState = true;// 附件发送是否成功
	private InputMethodManager imm = null;//开启或关闭键盘
	// 用于更新界面数据的Handler
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FLAG_REPLY:
				Log.e("post", "handle 0");
				tipsFactory.dismissLoadingDialog();
				resultAnalyze();
				break;
			case 1:
				// arg1 is 1 only when every image was accepted; it is 2 after a partial upload and
				// 0 when the upload thread hit an exception.
				if (msg.arg1 == 1) {
					sendContent();
				} else {
					tipsFactory.dismissLoadingDialog();
					Toast.makeText(PostingActivity.this, "附件发送失败，请重新发送！",
							Toast.LENGTH_LONG).show();
				}
				break;
			case SEND_ATTACH_ERROR_FOR_NO_LOGIN:
				tipsFactory.dismissLoadingDialog();
				Toast.makeText(PostingActivity.this, "连接超时，请重新登陆！",
						Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				intent.setClass(PostingActivity.this, LoginActivity.class);
				intent.putExtra("postcontent", 12345);
				startActivity(intent);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zmit_activity_posting);
		titleFlagTv = (TextView) findViewById(R.id.tv_flag);
		titleEt = (EditText) findViewById(R.id.et_title);
		contentEt = (EditText) findViewById(R.id.et_content);
		cancelBtn = (Button) findViewById(R.id.btn_cancel);
		cancelBtn.setOnClickListener(this);
		postBtn = (Button) findViewById(R.id.btn_post);
		postBtn.setOnClickListener(this);
		yinyongBtn = (Button) findViewById(R.id.btn_yinyong);
		yinyongBtn.setOnClickListener(this);
		photoBtn = (Button) findViewById(R.id.photo);
		photoBtn.setOnClickListener(this);
		// 附件图片名称显示列表
		picnameList = (ListView) findViewById(R.id.lv_attachname_list);
		attachnames = new ArrayList<String>();
		attachAdapter = new AttachAdapter(this, attachnames);
		picnameList.setAdapter(attachAdapter);
		// 图片画廊
		imgGallery = (Gallery) findViewById(R.id.gly_img);
		imgDatas = new ArrayList<ImageBean>();
		imageGalleryAdapter = new ImageGalleryAdapter(this, imgDatas);
		imgGallery.setAdapter(imageGalleryAdapter);
		// 可以添加的图片提示文本
		imgTipTv = (TextView) findViewById(R.id.tv_img_tip);
		imgTipTv.setText("您还有" + imgNum + "张图片可以选择！");
		// Must run after the views are found above, because it writes into titleEt, contentEt and
		// the buttons.
		initData();
		
		//开启键盘
		Timer timer = new Timer();// 实例化Timer类
		// imm is assigned only when this task runs, 300 ms after onCreate. The photo and cancel
		// handlers use it.
		timer.schedule(new TimerTask() {  
		    public void run() {  
		    	imm=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				//显示或者隐藏输入法    
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);   
		    }
		}, 300);// 延迟300ms  
	}

	/**
	 * 初始化数据或控件显示
	 */
	private void initData() {
		// The extras must hold boardId and articleId as numeric strings; Integer.valueOf throws on
		// anything else.
		bundle = getIntent().getExtras();
		boardId = Integer.valueOf(bundle.getString("boardId"));
		reId = Integer.valueOf(bundle.getString("articleId"));
		boardName = bundle.getString("boardName");
		boardNameEn = bundle.getString("boardNameEn");
		contentFlag = bundle.getInt("contentFlag");
		flag = bundle.getInt("flag");
		titleFlagTv.setText("发文");

		// 分析Flag标识显示相应信息
		if (flag == FLAG_POST) {// 发新文
			
		} else {// 回复文章或者更改文章
			title = bundle.getString("title");
			content = getContent(bundle.getString("content"));

			// An edit shows the stored title and text; the title field stays visible only for the
			// thread's first article.
			if (flag == FLAG_MODIFY) {// 更改自己文章
				titleFlagTv.setText("修改");
				titleEt.setText(title);
				if (!(bundle.getString("groupId")).equals(bundle
						.getString("articleId"))) {// 判断是否为楼主
					titleEt.setVisibility(View.GONE);
				} else {
					isModifyLouzhu = true;
				}
				oldcontent = content;
				contentEt.setText(content);
				photoBtn.setVisibility(View.INVISIBLE);
			} else {// 回复其它人发表的文章
				// A true huifulouzhu extra starts the reply without the quote block.
				if (bundle.containsKey("huifulouzhu")) {
					if (bundle.getBoolean("huifulouzhu")) {
						isSelected = false;
					}
				}
				titleFlagTv.setText("回复");
				// For example "Hello" becomes "Re: Hello", while "Re:Hello" is left unchanged.
				if (!title.startsWith("Re:")) {
					title = "Re: " + title;
				}
				titleEt.setText(title);
				titleEt.setFocusable(false);
				titleEt.setEnabled(false);
				titleEt.setVisibility(View.GONE);
				// 发送内容
				content = getSignContent(content, bundle.getString("nameSign"));
				contentCache = content;
				contentEt.setFocusable(true);
				if (!isSelected) {
					content = "";
				}
				contentEt.setText(content);
				yinyongBtn.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			cancelTip();
			break;

		case R.id.btn_post:// 发送文章
			if (!StaticString.isLogin) {// 没有登录
				Intent i = new Intent(this, LoginActivity.class);
				i.putExtra("postcontent", 12345);
				startActivity(i);
			} else {// 已经登录
				// Checks run in order: text, then the reply's own text without the quote, then the
				// title; the first failure shows a toast and stops the send.
				if (getNoSymbolContent(contentEt.getText().toString())
						.equals("")) {
					Toast.makeText(PostingActivity.this, "内容不能为空！",
							Toast.LENGTH_SHORT).show();
					return;
				} else if (flag == 0) {
					// With the quote kept, a reply that contains only the quote block reduces to
					// "" here and is refused.
					if (isSelected && getNoSymbolContent(getNoSignContent(contentEt.getText().toString()))
							.equals("")) {
						Toast.makeText(PostingActivity.this, "内容不能为空！",
								Toast.LENGTH_SHORT).show();
						return;
					}
				}
				if (getNoSymbolContent(titleEt.getText().toString())
						.equals("")) {
					Toast.makeText(PostingActivity.this, "标题不能为空！",
							Toast.LENGTH_SHORT).show();
					return;
				}
				tipsFactory.showLoadingDialog(PostingActivity.this);
				// Edits skip the attachment upload; other sends with images upload them first and
				// send the text only when handler gets arg1 1.
				if (flag != 1) {
					if (imgDatas.size() == 0) {
						tipsFactory.showLoadingDialog(PostingActivity.this);
						sendContent();
					} else {// 发送图片
						// Two picks of the same file path are refused before any upload starts.
						if (checkSamePic()) {
							Toast.makeText(PostingActivity.this, "您的附件有同名图片，请重传！",
									Toast.LENGTH_SHORT).show();
							tipsFactory.dismissLoadingDialog();
						} else {
							tipsFactory.showLoadingDialog(PostingActivity.this);
							sendAttach();
						}
					}
				} else {
					tipsFactory.showLoadingDialog(PostingActivity.this);
					sendContent();
				}
			}
			break;
		case R.id.photo:// 选择图片

	if (imm.isActive()) {//如果开启
         imm.hideSoftInputFromWindow(
	   PostingActivity.this.getCurrentFocus().getWindowToken(),
	   InputMethodManager.HIDE_NOT_ALWAYS);    			
        }
			
			// Shows the image area before opening the picker popup.
			findViewById(R.id.ll_select_img).setVisibility(View.VISIBLE);
			initSelectPicPopupWindow();
			break;
		case R.id.btn_yinyong:// 引用原贴容
			// Flips isSelected and swaps the button background; content follows, while the text
			// already in contentEt is left as it is.
			if (isSelected) {
				isSelected = false;
			} else {
				isSelected = true;
			}
			if (isSelected) {
				yinyongBtn.setBackgroundResource(R.drawable.zmit_post_yinyong_selected);
				content = contentCache;
			} else {
				yinyongBtn.setBackgroundResource(R.drawable.zmit_post_yinyong_default);
				content = "";
			}
			break;
		}
	}

	/**
	 * 检测是否存在同名图片
	 * */
	private boolean checkSamePic() {
		// Compares every pair of image paths; with zero or one image the loops do not run and the
		// result is false. For paths [a, b, a], j=0 and k=2 match and it returns true.
		String[] urlStrings = new String[imgDatas.size()];
		for (int i = 0; i < imgDatas.size(); i++) {

			urlStrings[i] = imgDatas.get(i).getPicPath();

		}

		for (int j = 0; j < urlStrings.length - 1; j++) {

			for (int k = j + 1; k < urlStrings.length; k++) {

				if (urlStrings[j].equals(urlStrings[k])) {

					return true;

				}

			}
		}
		return false;
	}

	/**
	 * 取消或者退出发文页面时的提示
	 */
	private void cancelTip() {
	   
		if (imm.isActive()) {//如果开起 
	         imm.hideSoftInputFromWindow(
		   PostingActivity.this.getCurrentFocus().getWindowToken(),
		   InputMethodManager.HIDE_NOT_ALWAYS);    			
	        }
		
		// Pending images always ask for confirmation; otherwise the screen closes at once only
		// when nothing has been typed or changed for the current mode.
		if (imgDatas.size() != 0) {
			exitTips();
		} else if (flag == FLAG_MODIFY) {
			// Compares against the title and text that initData loaded, so an untouched edit
			// closes without asking.
			if (titleEt.getText().toString().equals(title)) {
				if (contentEt.getText().toString().equals(content)) {
					finish();
				} else {
					exitTips();
				}
			} else {
				exitTips();
			}
		} else if (flag == FLAG_REPLY) {
			if (isSelected) {
				// Reply text is judged without the quote block, so a reply holding only the quote
				// closes without asking.
				if (getNoSymbolContent(getNoSignContent(contentEt.getText().toString()))
						.equals("")) {
					finish();
				} else {
					exitTips();
				}
			} else {
				if (getNoSymbolContent(contentEt.getText().toString())
						.equals("")) {
					finish();
				} else {
					exitTips();
				}
			}
		} else if (flag == FLAG_POST) {// 发送新文
			if (getNoSymbolContent(titleEt.getText().toString()).equals("")
					&& getNoSymbolContent(contentEt.getText().toString())
							.equals("")) {
				finish();
			} else {
				exitTips();
			}
		} else {
			finish();
		}
	}

	/**
	 * 退出发文的提示
	 */
	private void exitTips() {
		// The screen finishes only when the user confirms in the dialog.
		tipsFactory.showTipsDialog(PostingActivity.this, "提示",
				"是否要放弃已经编辑的文章？", new TipsDialog.OnOkClickListener() {
					@Override
					public void onOkClick() {
						finish();
					}
				});
	}

	/**
	 * 发送附件
	 */
	private void sendAttach() {
		// The thread reports back through handler messages 1 or 2.
		sendAttachFileThread = new Thread(new SendAttachFileRunnable());
		sendAttachFileThread.start();
	}

	/**
	 * 发文结果分析
	 */
	private void resultAnalyze() {
		// The result code 1 means success and 100 means the login has expired. Any other value
		// shows the server's failure text.
		// A send that failed before any reply leaves resultCode null; that counts as 0.
		int code = Integer.valueOf(resultCode == null ? "0" : resultCode);
		// On success the caller gets result 1 for a new post, 0 for a reply, and 1 plus the new
		// title, old and new text and a display time for an edit.
		if (code == 1) {// 发文成功
			Toast.makeText(PostingActivity.this, "发表成功！", Toast.LENGTH_SHORT)
					.show();
			if (flag == FLAG_CLUB_ARTICLE) {// 发表新文
				setResult(1);
				finish();
			} else if (flag == FLAG_REPLY) {
				setResult(FLAG_REPLY);
				finish();
			} else if (flag == FLAG_NOMAL_ARTICLE) {// 修改文章
				Intent dataIntent = new Intent();
				dataIntent.putExtra("title", titleEt.getText().toString());
				dataIntent.putExtra("oldcontent", oldcontent);
				dataIntent.putExtra("content", contentEt.getText().toString());
				dataIntent.putExtra("time", "今天");
				setResult(1, dataIntent);
				finish();
			}
		} else if (code == 100) {
			Intent i = new Intent(this, LoginActivity.class);
			i.putExtra("postcontent", 12345);
			startActivity(i);
		} else {
			Toast.makeText(PostingActivity.this, resultDesc, Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * 发表文章内容
	 */
	private void sendContent() {
		// Copies the title and text into fields before starting a thread, because every runnable
		// reads title and content rather than the views.
		title = titleEt.getText().toString();
		switch (flag) {
		case 0:// 回复
			content = contentEt.getText().toString();
			if (contentFlag == 1) {//发送版面文章
				replyThread = new Thread(new NomalReplyRunnable());
			} else {//发表俱乐部文章
				replyThread = new Thread(new ClubReplyRunnbale());
			}
			replyThread.start();
			break;

		case 1:// 更改
			content = contentEt.getText().toString();
			if (contentFlag == 1) {
				modifyThread = new Thread(new NomalModifyRunnable());
			} else {
				modifyThread = new Thread(new ClubModifyRunnable());
			}
			modifyThread.start();
			break;
		case 2:// 发稿
			content = contentEt.getText().toString();
			if (contentFlag == 1) {
				postThread = new Thread(new NomalPostRunnable());
			} else {
				postThread = new Thread(new ClubPostRunnable());
			}
			postThread.start();
			break;
		}
	}

	/**
	 * 处理文章内容，去除引用内容
	 * 
	 * @return
	 */
	private String getContent(String content) {
		// Drops the first four lines and stops at the first line starting with "--". For lines
		// [h0, h1, h2, h3, "body", "--", "sig"] it returns "body\n"; text of four lines or fewer
		// gives "".
		String[] contentStrs = content.split("\n");
		StringBuffer sb = new StringBuffer();
		/* 遍历此数组 */
		for (int i = 4; i < contentStrs.length; i++) {
			if (contentStrs[i].startsWith("--")) {
				break;
			}
			sb.append(contentStrs[i] + "\n");
		}
		return sb.toString();
	}

	/**
	 * 加上签名档 引用内容
	 * 
	 * @param content
	 * @param nameSign
	 * @return
	 */
	private String getSignContent(String content, String nameSign) {
		// Builds a header line naming the author, then up to two lines each prefixed with a
		// full-width colon. For "a\nb\nc" the quoted part is "：a\n：b\n"; a one-line text gives one
		// quoted line.
		String[] contentStrs = content.split("\n");
		StringBuffer sb = new StringBuffer();
		// 只取前两行
		sb.append("\n\n【在  " + nameSign + "的大作中提到：】\n");
		int length = 2;
		if (contentStrs.length < 2) {
			length = contentStrs.length;
		}
		for (int i = 0; i < length; i++) {
			sb.append("：" + contentStrs[i] + "\n");
		}
		return sb.toString();
	}

	/**
	 * 去除回复内容当中的签名档 引用内容
	 * 
	 * @param content
	 * @return
	 */
	private String getNoSignContent(String content) {
		// Keeps only lines that neither start with a colon (full- or half-width) nor end with a
		// closing bracket, and joins them without newlines, so the header and quoted lines from
		// getSignContent are dropped.
		String[] contentStrs = content.split("\n");
		StringBuffer sb = new StringBuffer();
		/* 遍历此数组 */
		for (int i = 0; i < contentStrs.length; i++) {
			if (contentStrs[i].startsWith("：")
					|| contentStrs[i].endsWith("】")
					|| contentStrs[i].startsWith(":")
					|| contentStrs[i].endsWith("]")) {
			} else {
				sb.append(contentStrs[i]);
			}
		}
		return sb.toString();
	}

	/**
	 * 去除字符串中的空格、回车、换行符、制表符
	 * 
	 * @param content
	 * @return
	 */
	private String getNoSymbolContent(String content) {
		// Removes all whitespace, for example " a\tb \n" becomes "ab"; callers use the result only
		// to test for emptiness.
		Pattern p = Pattern.compile("\\s*|\t|\r|\n");
		Matcher m = p.matcher(content);
		return m.replaceAll("");
	}

	/**
	 * 显示选择图片的方式 类似PopupWindow功能
	 */
	public void initSelectPicPopupWindow() {
		// Five is the cap on picked images; at five the popup is not opened.
		if (imgDatas.size() == 5) {
			Toast.makeText(PostingActivity.this, "最多只能选择5张图片！",
					Toast.LENGTH_LONG).show();
		} else {
			cr = this.getContentResolver();
			View v = LayoutInflater.from(PostingActivity.this).inflate(
					R.layout.zmit_popupwindow_pick_pic, null);
			Button cancelBtn = (Button) v.findViewById(R.id.cancel);
			Button photoBtn = (Button) v.findViewById(R.id.photo);
			Button picBtn = (Button) v.findViewById(R.id.pic);
			// The popup fills the screen, is focusable and is centred on the layout's parent view.
			selectPicPopupWindow = new PopupWindow(v, LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT, true);
			selectPicPopupWindow.showAtLocation(
					(View) PostingActivity.this.findViewById(R.id.parent),
					Gravity.CENTER, 0, 0);
			selectPicPopupWindow.update();
			photoBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					takePhoto();
				}
			});
			picBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					pickPhoto();
				}
			});
			cancelBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dismissPopupWindow();
				}
			});
		}
	}

	/**
	 * 取消图片选择PopupWindow的提示
	 */
	private void dismissPopupWindow() {
		if (selectPicPopupWindow != null && selectPicPopupWindow.isShowing()) {
			selectPicPopupWindow.dismiss();
		}
	}

	/**
	 * 通过相机拍照
	 */
	private void takePhoto() {
		// The camera path needs mounted external storage; an empty row is inserted into the media
		// store and the camera writes the shot to that Uri.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			ContentValues values = new ContentValues();
			photoUri = getContentResolver().insert(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);// 保存到uri
			startActivityForResult(intent, PHO);
		} else {
			Toast.makeText(PostingActivity.this, "内存卡不存在",
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 从SD卡中挑选图片
	 */
	private void pickPhoto() {
		Intent intent = new Intent();
		intent.setType("image/*");
		// The gallery returns the chosen image's Uri in the result intent, which doPhoto reads for
		// request code PIC.
		intent.setAction("android.intent.action.PICK");
		startActivityForResult(intent, PIC);
	}

	/**
	 * 选择图片返回界面
	 * */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Cancelled or failed picks are ignored.
		if (resultCode == Activity.RESULT_OK) {
			doPhoto(requestCode, data);
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 图片处理
	 * 
	 * @param requestCode
	 * @param data
	 */
	private void doPhoto(int requestCode, Intent data) {
		
				// For a camera shot the Uri set in takePhoto is used, since it is not read from
				// the result intent.
				if (requestCode == PIC) { // 从相册取图片
					if (data == null) {
						Toast.makeText(PostingActivity.this, "选择图片文件出错", Toast.LENGTH_LONG).show();
						return;
					}
					photoUri = data.getData();

					if (photoUri == null) {
						Toast.makeText(PostingActivity.this, "选择图片文件出错", Toast.LENGTH_LONG).show();
						return;
					}
				}
				// The DATA column gives the file path on disk, needed for the size check and the
				// upload.
				String[] projection = { MediaStore.Images.Media.DATA };
				Cursor cursor = managedQuery(photoUri, projection, null, null, null);
				if (cursor != null) {
					int columnIndex = cursor.getColumnIndexOrThrow(projection[0]);
					Log.e("error", "picPath:" + columnIndex + "size:" + projection.length);
					cursor.moveToFirst();
					picPath = cursor.getString(columnIndex);

					try {
						int osVersion = Integer.parseInt(Build.VERSION.SDK);
						if (osVersion < 14) {
							cursor.close();
						}
					} catch (Exception e1) {
						Log.e("error", "error:" + e1);
					}
				}
				// Only these six extension spellings pass; for example ".Jpg" is rejected with a
				// toast.
				if ((picPath != null) && (picPath.endsWith(".png") || picPath.endsWith(".PNG") || picPath.endsWith(".jpg") || picPath.endsWith(".JPG") || picPath.endsWith(".jpeg") || picPath.endsWith(".JPEG"))) {
					ImageBean imageBean = new ImageBean();
					File f = new File(picPath);
					// 上限为1M
					long picSize = f.length();
					// 1024 * 1024 = 1048576 bytes; a larger file is re-encoded and the bean points
					// to the new copy.
					long maxPicSize = 1024 * 1024;
					if (picSize > maxPicSize) {// 大于此值需要压缩
						imageBean = compressPic(picPath, maxPicSize);
					} else {
						imageBean.setPicPath(picPath);
						try {
							// A small file keeps its own path, and the full-size image is decoded
							// through cr for the gallery preview.
							photo = BitmapFactory.decodeStream(cr.openInputStream(photoUri));
							if (photo != null) {
								imageBean.setImgBitmap(photo);
							}
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
					}
					imgDatas.add(imageBean);
					imageGalleryAdapter.refreshDatas(imgDatas);
					// After the image is added the counter drops, for example from 5 to 4 after
					// the first pick, and the popup closes.
					if (imgDatas.size() > 1) {
						imgGallery.setSelection(imgDatas.size() - 1);
					} else {
						imgGallery.setSelection(imgDatas.size());
					}
					imgNum--;
					imgTipTv.setText("你还有" + imgNum + "张图片可以选择！");
					dismissPopupWindow();
				} else {
					Toast.makeText(PostingActivity.this, "选择图片文件不正确", Toast.LENGTH_LONG)
							.show();
				}
	}

	/**
	 * 压缩过大的图片
	 * 
	 * @param picPath
	 * @param maxPicSize
	 */
	private ImageBean compressPic(String picPath, long maxPicSize) {

		ImageBean imageBean = new ImageBean();
		// The copy goes to a fixed folder on external storage, named from the calling thread's CPU
		// time in milliseconds.
		String newPicPath = Environment.getExternalStorageDirectory()
				+ "/talmeria/except_chat/img/thumbnail" + "/" + "tmp_pic_"
				+ SystemClock.currentThreadTimeMillis() + ".jpeg";
		BitmapFactory.Options options = new BitmapFactory.Options();

		// The first decode reads only the dimensions into outWidth and returns no bitmap.
		options.inJustDecodeBounds = true;
		Bitmap bitmap = BitmapFactory.decodeFile(picPath, options); // 此时返回bm为空
		options.inJustDecodeBounds = false;
		// 计算缩放比

		int sampleSize = (int) (options.outWidth / (float) 700);
		if (sampleSize <= 0)
			sampleSize = 1;
		options.inSampleSize = sampleSize;
		// RGB_565 uses two bytes per pixel and has no alpha channel.
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		bitmap = BitmapFactory.decodeFile(picPath, options);
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// 保存图片
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		int quality = 100;
		// Quality steps down by 10 until the JPEG fits; if quality 100 gives 1.5 MB and 90 gives
		// 0.9 MB, the loop stops at 90.
		while (baos.toByteArray().length > maxPicSize) {
			baos.reset();// 重置baos即清空baos
			quality -= 10;// 每次都减少10
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);// 这里压缩quality%，把压缩后的数据存放到baos中
		}
		File file = new File(newPicPath);
		try {
			FileOutputStream out = new FileOutputStream(file);
			baos.writeTo(out);
			// Closing a ByteArrayOutputStream has no effect, so its bytes stay readable for the
			// preview decode below.
			baos.flush();
			baos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Log.e("压缩后的图片大小", "" + file.length());
		// The preview is decoded from the same compressed bytes that were written to the file.
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
		Bitmap newBitmap = BitmapFactory.decodeStream(isBm, null, null);// 把ByteArrayInputStream数据生成图片
		imageBean.setPicPath(newPicPath);
		imageBean.setImgBitmap(newBitmap);
		return imageBean;
	}

	/**
	 * 压缩图片大小至1M以下
	 * 
	 * @param image
	 * @return
	 */
	private Bitmap compressPic(Bitmap image) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);// 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
		int quality = 100;
		// Same quality loop as above: it starts at 100 and drops by 10 per pass while the JPEG is
		// over 1048576 bytes.
		while (baos.toByteArray().length > 1024 * 1024) { // 循环判断如果压缩后图片是否大于1M,大于继续压缩
			baos.reset();// 重置baos即清空baos
			quality -= 10;// 每次都减少10
			image.compress(Bitmap.CompressFormat.JPEG, quality, baos);// 这里压缩quality%，把压缩后的数据存放到baos中
		}
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		newOpts.inJustDecodeBounds = true;
		Bitmap newBitmap = BitmapFactory.decodeStream(isBm, null, newOpts);
		return newBitmap;
	}

	/**
	 * 发送附件图片
	 * */
	class SendAttachFileRunnable implements Runnable {

		/**
		 * Counts only images the server answered with "1".
		 */
		int sucessAttachNum = 0;
		boolean login_over_time = false;

		public void run() {
			try {
				JSONObject resultJsonObject;
				// Uploads run one at a time in gallery order and stop at the first answer that is
				// not "1".
				for (int i = 0; i < imgDatas.size(); i++) {
					resultJsonObject = lc.sendUserImage("100015", imgDatas.get(i).getPicPath(),
							"attachfile");
					Log.e("pic--->attach", resultJsonObject.toString());
					String result = (resultJsonObject.getString("result"));
					if (result.equals("100")) { // 登陆超时
						login_over_time = true;
						break;
					} else if (result.equals("1")) {
						sucessAttachNum++;
					} else {
						break;
					}
				}
				if (login_over_time) { // 登陆超时
					handler.sendEmptyMessage(SEND_ATTACH_ERROR_FOR_NO_LOGIN);
					return;
				}
				Message msg = new Message();
				msg.what = 1;
				// For example with three images where the second fails, the count is 1, not 3, so
				// arg1 is 2 and the text is not sent.
				if ((sucessAttachNum == imgDatas.size())) {
					msg.arg1 = 1;
				} else {
					msg.arg1 = 2;
				}
				handler.sendMessage(msg);
			} catch (WSError e) {
				e.printStackTrace();
				handler.sendEmptyMessage(1);// arg1 0: 附件发送失败
			} catch (JSONException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(1);
			}
		}
	}

	
	
	/**
	 * 修改俱乐部文章线程
	 */
	class ClubModifyRunnable implements Runnable {
		@Override
		public void run() {
			try {
				// Club edits pass the board id as a string together with the English board name
				// and the article id.
				JSONObject resultJsonObject = lc.UpdateArticlesClubId(
						String.valueOf(boardId), boardNameEn,
						String.valueOf(reId), title, "", content, "");
				resultCode = (resultJsonObject.getString("result"));
				// The edit reply's resContent is stored in its field as well.
				resContent = (resultJsonObject.getString("resContent"));
				if (!resultCode.equals("1")) {
					resultDesc = (resultJsonObject.getString("faildesc"));
				}
			} catch (WSError e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Message 0 is sent even after an exception, so the loading dialog closes and
			// resultAnalyze reports from whatever resultCode and resultDesc hold.
			Message msg = new Message();
			msg.what = FLAG_REPLY;
			handler.sendMessage(msg);
		}
	}

	/**
	 * 修改文章线程
	 */
	class NomalModifyRunnable implements Runnable {
		@Override
		public void run() {
			try {
				JSONObject resultJsonObject = lc.UpdateArticlesBoardId(boardId,
						reId, title, "", content, "");
				resultCode = (resultJsonObject.getString("result"));
				resContent = (resultJsonObject.getString("resContent"));
				if (!resultCode.equals("1")) {
					resultDesc = (resultJsonObject.getString("faildesc"));
				}
			} catch (WSError e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Message msg = new Message();
			msg.what = FLAG_REPLY;
			handler.sendMessage(msg);
		}
	}

	/**
	 * 发表俱乐部文章线程
	 */
	class ClubPostRunnable implements Runnable {
		@Override
		public void run() {
			try {
				JSONObject resultJsonObject = lc.postArticlesClubId(
						String.valueOf(boardId), boardNameEn, "0", title, "",
						content, "");
				resultCode = (resultJsonObject.getString("result"));
				Log.e("post", "clun:"+resultJsonObject.toString());
				// Club post failures carry their text in the first element of the data array
				// rather than at the top level.
				JSONArray datas = new JSONArray(resultJsonObject.getString("data"));
				JSONObject jsonObject = (JSONObject) datas.get(0);
				if (!resultCode.equals("1")) {
					resultDesc = (jsonObject.getString("faildesc"));
				}
			} catch (WSError e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Message msg = new Message();
			msg.what = FLAG_REPLY;
			handler.sendMessage(msg);
		}
	}

	/**
	 * 发表文章线程
	 */
	class NomalPostRunnable implements Runnable {
		@Override
		public void run() {
			try {
				JSONObject resultJsonObject = lc.postArticlesBoardId(boardId,
						FLAG_REPLY, title, "", content, "");
				resultCode = (resultJsonObject.getString("result"));
				if (!resultCode.equals("1")) {
					resultDesc = (resultJsonObject.getString("faildesc"));
				}
			} catch (WSError e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Message msg = new Message();
			msg.what = FLAG_REPLY;
			handler.sendMessage(msg);
			Log.e("post", "end"+resultCode);
		}
	}

	class ClubReplyRunnbale implements Runnable {
		@Override
		public void run() {
			try {
				Log.e("ClubReplyRunnbale", "club--->boardNameEn"+boardNameEn);
				JSONObject resultJsonObject = lc.postArticlesClubId(
						String.valueOf(boardId), boardNameEn,
						String.valueOf(reId), title, "", content, "");
				resultCode = (resultJsonObject.getString("result"));
				if (!resultCode.equals("1")) {
					// Club reply failures carry their text under exception_desc instead of
					// faildesc.
					resultDesc = (resultJsonObject.getString("exception_desc"));
				}
			} catch (WSError e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Message msg = new Message();
			msg.what = FLAG_REPLY;
			handler.sendMessage(msg);
		}
	}

	/**
	 * 回复文章线程
	 */
	class NomalReplyRunnable implements Runnable {
		@Override
		public void run() {
			try {
				JSONObject resultJsonObject = lc.postArticlesBoardId(boardId,
						reId, title, "", content, "");
				// The code is stored before the failure check so resultAnalyze sees it whatever
				// the outcome.
				resultCode = (resultJsonObject.getString("result"));
				if (!resultCode.equals("1")) {
					resultDesc = (resultJsonObject.getString("faildesc"));
				}
			} catch (WSError e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Message msg = new Message();
			msg.what = FLAG_REPLY;
			handler.sendMessage(msg);
		}
	}

}
