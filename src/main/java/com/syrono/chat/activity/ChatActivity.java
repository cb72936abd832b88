/*
 * Shows the chat screen with one friend and sends text, voice, picture, video and location
 * messages through the MsgManager singleton. onCreate reads the friend from the intent and makes
 * sure a matching row exists through UserDao. It registers this screen as MsgManager's listener
 * and binds the adapter to the message list MsgManager returns. A send goes through sendMsg when
 * the network is up, and is otherwise stored with saveNotSendMsg. Picture, video and location
 * messages come back through onActivityResult, routed by request code, while MsgManager calls the
 * onRefreshMsg variants to redraw the list and scroll it.
 */
package com.syrono.chat.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.talmeria.syrono.R;
import com.syrono.chat.adapter.ChatListAdapter;
import com.syrono.chat.adapter.ExpressionAdapter;
import com.syrono.chat.adapter.MsgTypeGridViewAdapter;
import com.syrono.chat.cache.ImageCache;
import com.syrono.chat.cache.MsgCache;
import com.syrono.chat.common.AMapUtil;
import com.syrono.chat.common.CopyFileUtils;
import com.syrono.chat.common.DateUtil;
import com.syrono.chat.common.ExpressionHandler;
import com.syrono.chat.common.FileUtil;
import com.syrono.chat.common.ImageUtil;
import com.syrono.chat.common.StringUtil;
import com.syrono.chat.common.SystemUtil;
import com.syrono.chat.db.ChatUserListDao;
import com.syrono.chat.db.UserDao;
import com.syrono.chat.entity.Msg;
import com.syrono.chat.entity.User;
import com.syrono.chat.service.MsgManager;
import com.syrono.chat.service.MsgManager.MsgType;
import com.syrono.chat.service.MsgManager.OnMsgListener;
import com.syrono.chat.widget.MyScrollLayout;
import com.syrono.chat.widget.MyScrollLayout.PageListener;
import com.syrono.chat.widget.RecordVoiceDialog;
import com.syrono.manager.MyApplication;
import com.syrono.view.PullListView;
import com.syrono.view.PullListView.OnRefreshListener;

import java.io.File;
import java.util.LinkedList;

/**
 * 聊天界面
 */
public class ChatActivity extends BaseActivity implements OnClickListener,
		OnItemClickListener, OnMsgListener, OnRefreshListener {
	/**
	 * Bottom popup made by initPopuWindow for the picture choices; the picture branches of
	 * onActivityResult dismiss it after a send, so it is set by the grid's position 0 path first.
	 */
	private AlertDialog dialog;
	/**
	 * Window of that popup, used to look up the popup's three buttons.
	 */
	private Window window;
	private String tag="chat";
	private PullListView mChatListView;// 聊天记录
	private LinkedList<Msg> mMsgList;
	private ChatListAdapter mChatListAdapter;
	private User mUser;// 当前登录用户信息
	private User mFriend;// 好友信息
	private EditText et_msg;
	private Button send;// 发送button
	private RelativeLayout back;// 后退button
	private TextView tv_username;// 好友的username
	private Button btn_speak;
	private ImageView voice;
	private ImageView keyboard;// 输入字符按钮
	private ImageView face;// 表情按钮
	private ImageView add_other;// 添加其他的消息类型
	private ViewFlipper chat_footer_flipper;// 更多的消息类型切换
	private ExpressionHandler exprHandler = null; // 表情操作类
	private MyScrollLayout slExpression = null;// 表情布局,包括表情页面
	private LinearLayout llExpressionBottom = null;// 表情页数小圆点
	private RelativeLayout rlExpression = null;
	private GridView msg_type_chooser;
	/**
	 * True while the expression panel is closed. Both panels share chat_footer_flipper, so opening
	 * one panel sets the other panel's flag back to true.
	 */
	private boolean isFaceClose = true;
	/**
	 * True while the message type grid is closed; it is kept in step with isFaceClose as described
	 * above.
	 */
	private boolean isAddClose = true;
	private RecordVoiceDialog mRcdVoiceDialog;
	
	/**
	 * The four request codes 1 to 4 are distinct so that onActivityResult can tell which started
	 * activity returned.
	 */
	private static final int REQUEST_CODE_VIDEO = 4;
	private static final int PHOTO_REQUEST_TAKEPHOTO = 1;// 拍照
	private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
	private static final int INPUTVIEWSHOW = 0;// 表情面板打开动作
	private static final int INPUTVIEWHIDE = 1;// 表情面板关闭动作
	public static final int REQUESTCODE_TAKE_LOCATION = 3;// 位置信息
	/**
	 * Base file name chosen when the picture popup opens. The camera writes imageName_o.jpeg, the
	 * compressed copy is imageName.jpeg, and the thumbnail is cached under imageName.
	 */
	private String imageName;
	
	/**
	 * Used only by onRefresh to post the delayed history load; it is created with the activity, so
	 * the runnable runs on the UI thread.
	 */
	private Handler handler = new Handler() { };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.chat);
		// Must run before anything below touches the views, such as setAdapter on mChatListView.
		initView();// 初始化view
		// Lets MsgManager's refresh callbacks reach this screen.
		MsgManager.getInstance().setOnMsgListener(this);
		//通过Intent获得好友信息
		mFriend = (User) getIntent().getSerializableExtra("friend");
		mUser = MyApplication.getInstance().getLoginUser();
		//设置未读消息数为0
		mFriend.setUnreadCount("0");
		MsgManager.getInstance().setFriend(mFriend);
		//判断好友表在不在，不在就插入一条数据
		User user = UserDao.getUser(mFriend.getUser_id());
		if (user == null) {
			UserDao.insert(mFriend);
			user = UserDao.getUser(mFriend.getUser_id());
			mFriend = user;
		} else {
			mFriend = user;
		}
		MsgCache.mMsgCache.clear();
		//通过消息管理器获取存放的消息集合
		mMsgList = MsgManager.getInstance().getMoreMsgCache();
		mChatListAdapter = new ChatListAdapter(this, mMsgList, mUser, mFriend);
		mChatListView.setAdapter(mChatListAdapter);
		// Selecting the index equal to the size moves the list to its end, so the newest message
		// is in view.
		mChatListView.setSelection(mMsgList.size()); //挪到集合最后一条位置，listview上拉刷新，有历史记录显示的时候有用
		tv_username.setText(mFriend.getLogin_id());
		//将当前朋友消息列表的未读消息数清为0
		ChatUserListDao.updateUnreadCount(mFriend.getUser_id());
		
	}
	/**
	 * 初始化view
	 */
	
	private void initView() {
		send = (Button) findViewById(R.id.send);
		btn_speak = (Button) findViewById(R.id.btn_speak);
		mChatListView = (PullListView) findViewById(R.id.chat_lv);
		mChatListView.setOnRefreshListener(this);
		back = (RelativeLayout) this.findViewById(R.id.back);
		tv_username = (TextView) this.findViewById(R.id.tv_username);
		et_msg = (EditText) this.findViewById(R.id.et_msg);
		llExpressionBottom = (LinearLayout) findViewById(R.id.llExpressionBottom);
		rlExpression = (RelativeLayout) findViewById(R.id.rlExpression);
		slExpression = (MyScrollLayout) findViewById(R.id.slExpression);
		msg_type_chooser = (GridView) findViewById(R.id.msg_type_chooser);
		chat_footer_flipper = (ViewFlipper) findViewById(R.id.chat_footer_flipper);
		face = (ImageView) findViewById(R.id.face);
		keyboard = (ImageView) findViewById(R.id.keyboard);
		add_other = (ImageView) findViewById(R.id.add_other);
		voice = (ImageView)findViewById(R.id.voice);
		back.setOnClickListener(this);
		keyboard.setOnClickListener(this);
		voice.setOnClickListener(this);
		face.setOnClickListener(this);
		add_other.setOnClickListener(this);
		send.setOnClickListener(this);
		et_msg.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The send button and the add_other button take turns: empty text shows add_other,
				// and typing one character shows send instead.
				if (et_msg.getText().length() == 0) {

					add_other.setVisibility(View.VISIBLE);
					send.setVisibility(View.GONE);
				} else {

					add_other.setVisibility(View.GONE);
					send.setVisibility(View.VISIBLE);
				}
			}

		});
		// Touching the input closes whichever footer panel is open, resets both flags and scrolls
		// to the last message. Returning false lets the EditText still handle the touch for focus
		// and the cursor.
		et_msg.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
	    		chat_footer_flipper.setVisibility(View.GONE);
	    		isAddClose = true;
	    		isFaceClose = true;
	    		onRefreshMsg(mMsgList.size() - 1);
				return false;
			}
		});
		exprHandler = new ExpressionHandler(this, slExpression,
				llExpressionBottom, new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						// Index of the face across all pages: page size times current screen plus
						// the grid position. With a page size of 20, screen 1 and position 3, this
						// gives face 23.
						String faceName = ExpressionAdapter.getFaceName(ExpressionAdapter.getPageSize()
								* slExpression.getCurScreen() + position); //各屏表情从第一个开始，依次张添加
						int faceImage = ExpressionAdapter.getFaceImage(ExpressionAdapter.getPageSize()
								* slExpression.getCurScreen() + position);

						Drawable face = ExpressionAdapter.getDrawable(faceImage);
						// Only on screens wider than 700 and taller than 1000 pixels is the face
						// shrunk to 60 percent, for example 50x50 to 30x30. Otherwise its bounds
						// are not set here.
						if(MyApplication.getInstance().getScreenWidth() > 700 && MyApplication.getInstance().getScreenHeight() > 1000) {
							 face.setBounds(0,0,(int)(face.getIntrinsicWidth() * 0.6),(int)(face.getIntrinsicHeight() * 0.6));
						}   
						ImageSpan is = new ImageSpan(face);

						// The span covers the whole face name, so the text holds the name while
						// the image is drawn in its place at the cursor end.
						SpannableString ss = new SpannableString(faceName);
						ss.setSpan(is, 0, faceName.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
						et_msg.getText().insert(et_msg.getSelectionEnd(),ss);
					}
				});
		exprHandler.addGridView();
		// Syncs the page indicator with the starting screen; the PageListener keeps it synced
		// while swiping.
		exprHandler.setCurPage(slExpression.getCurScreen());
		slExpression.setPageListener(new PageListener() {// 设置滑动中的监听器,当表情滑动前页的时候调用
							public void page(int page) {
								exprHandler.setCurPage(page);
							}
				});
		
		msg_type_chooser.setAdapter(new MsgTypeGridViewAdapter(this));
		msg_type_chooser.setOnItemClickListener(this);
		
		// Recordings are written into SystemUtil.getAudioDir, and the returned audio name is what
		// gets sent.
		mRcdVoiceDialog = new RecordVoiceDialog(
				this,
				R.style.voiceDialogStyle,
				true,
				SystemUtil.getAudioDir());
		mRcdVoiceDialog.setRecordVoiceListener(btn_speak, new RecordVoiceDialog.OnRecordVoiceListener() {	
					public void onSuccess(int rcdTime, String audioName) {
						//30s
						if( rcdTime >= 30 * 1000 ){
							SystemUtil.ToastMessageLong(R.string.chat_rcd_maxtime);
						}
						// Offline recordings are stored unsent with their length and file name;
						// otherwise they are sent right away.
						if( !SystemUtil.isNetWorkOk(ChatActivity.this) ){
							SystemUtil.ToastMessageLong(R.string.network_bad);
							MsgManager.getInstance().saveNotSendMsg(MsgType.MSG_TYPE_VOICE,mUser.getUser_id(),mFriend.getUser_id(),null,rcdTime,audioName);
						} else{
							MsgManager.getInstance().sendMsg(ChatActivity.this,MsgType.MSG_TYPE_VOICE,mUser.getUser_id(),mFriend.getUser_id(),null,rcdTime,audioName);
						}
					}
					@Override
					public void onRecordProgress(int rcdTime) {
						mRcdVoiceDialog.getRecdView().setText(DateUtil.formatAudioLength(rcdTime));
					}
					@Override
					public void onFailed() {
						mRcdVoiceDialog.getRecdView().setText("00:00");
					}
					/**
					 * 录音开始之前的判断条件
					 */
					@Override
					public boolean mayStart() {
						// Recording starts only when the network check passes; that check shows
						// its own toast when it fails.
						return isNetokAndMqttok();
					}
				});
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.send:// 发送按钮事件
			if (isNetokAndMqttok()) {
				// The checks run in order: empty text, more than 9 newlines counted by
				// StringUtil.countStr, then more than 140 by StringUtil.getCount. Each failure
				// shows a toast, breaks without sending and keeps the typed text.
				String msg = et_msg.getText().toString(); // 消息内容
				if(StringUtil.isEmpty(msg)){
					SystemUtil.ToastMessageLong(R.string.no_empty);
					break;
				}else if(StringUtil.countStr(et_msg.getText().toString(), "\n", 0) > 9){
					Toast.makeText(getApplicationContext(), "您输入的文字行数超过10行，请重新输入！", Toast.LENGTH_LONG).show();
					break;
				}else if(StringUtil.getCount(msg) > 140){
					Toast.makeText(getApplicationContext(), "您输入的字数过长，字数最多为140，请重新输入！", Toast.LENGTH_LONG).show();
					break;
				}
				// 通过消息管理器发送消息
				if( !SystemUtil.isNetWorkOk(this) ){
					if ( !SystemUtil.isNetWorkOk(this) ) {
						SystemUtil.ToastMessageLong(R.string.network_bad);
					}
					MsgManager.getInstance().saveNotSendMsg(MsgType.MSG_TYPE_TEXT,mUser.getUser_id(),mFriend.getUser_id(),msg,0,null);
				} else{
					MsgManager.getInstance().sendMsg(ChatActivity.this,MsgType.MSG_TYPE_TEXT,mUser.getUser_id(),mFriend.getUser_id(),msg,0,null);
					et_msg.setText(null);
				}
			}
			break;
		case R.id.back:// 后退
			finish();
			break;
		case R.id.voice://语音图标
				// Voice mode hides the voice and face icons and any open footer panel, then shows
				// the keyboard icon and the hold-to-talk button; the keyboard case below swaps
				// them back.
				voice.setVisibility(View.GONE);
				face.setVisibility(View.GONE);
				chat_footer_flipper.setVisibility(View.GONE);
				keyboard.setVisibility(View.VISIBLE);
				btn_speak.setVisibility(View.VISIBLE);
			break;
		case R.id.keyboard:
				voice.setVisibility(View.VISIBLE);
				keyboard.setVisibility(View.GONE);
				btn_speak.setVisibility(View.GONE);
				face.setVisibility(View.VISIBLE);
			break;
		case R.id.face:// 表情显示与隐藏
			// Opening the expression panel sizes the flipper to 200 dp, hides the type grid and
			// the soft keyboard, and marks the add panel closed so add_other's next press opens it
			// instead of closing it.
			if (isFaceClose) {
				isFaceClose = false;
				isAddClose = true;
				chat_footer_flipper.setVisibility(View.VISIBLE);
				rlExpression.setVisibility(View.VISIBLE);
				resetViewFlipperHeight(200);
				msg_type_chooser.setVisibility(View.GONE);
				hideSoftInputView();
			} else {
				chat_footer_flipper.setVisibility(View.GONE);
				isFaceClose = true;
			}

			break;
		case R.id.add_other:
			// Mirrors the face case: the type grid opens at 90 dp with the expression layout
			// hidden, and a second press closes the shared flipper.
			if (isAddClose) {
				hideSoftInputView();
				chat_footer_flipper.setVisibility(View.VISIBLE);
				msg_type_chooser.setVisibility(View.VISIBLE);
				resetViewFlipperHeight(90);
				rlExpression.setVisibility(View.GONE);
				isAddClose = false;
				isFaceClose = true;
			} else {
				chat_footer_flipper.setVisibility(View.GONE);
				isAddClose = true;
			}
			break;
		}
	}
	/**
	 * 重新设置表情面板的高度
	 * @param height
	 */
	private void resetViewFlipperHeight(int height) {
		// The flipper's parent must give it LinearLayout params, or the cast throws; dip2px turns
		// the dp height into pixels.
		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) chat_footer_flipper.getLayoutParams();
		linearParams.height = SystemUtil.dip2px(height);
		chat_footer_flipper.setLayoutParams(linearParams);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// While the expression panel is open, back only closes it and returns without calling
			// super, so the activity stays. In every other case, back goes to the default
			// handling.
			if (!isFaceClose) {
					chat_footer_flipper.setVisibility(View.GONE);
				isFaceClose = true;
				return false;
			}
			break;
		default:

		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		// Grid positions 0, 1 and 2 open the picture popup, video capture and the map picker.
		switch (position) {
		case 0:
			// A fresh name on each opening gives each photo its own files.
			imageName = SystemUtil.getPhotoFileName();
			initPopuWindow(R.layout.pic_popupwindow);
			LinearLayout pic_cancel = (LinearLayout) window.findViewById(R.id.pic_cancel);
			pic_cancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			LinearLayout pic_photograph = (LinearLayout) window.findViewById(R.id.pic_photograph);
			pic_photograph.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if( !SystemUtil.isExternalStorageWork() ){
						SystemUtil.ToastMessageLong(R.string.no_sdcard);
					} else {
						//拍照前先把图片不压缩保存到本地一份
						File tempFile = new File(SystemUtil.getImgDir(),imageName+"_o"+".jpeg");
						Intent cameraintent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						cameraintent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(tempFile));
						startActivityForResult(cameraintent,PHOTO_REQUEST_TAKEPHOTO);
					}
				}
			});
			LinearLayout pic_photoalbum = (LinearLayout) window.findViewById(R.id.pic_photoalbum);
			pic_photoalbum.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if( !SystemUtil.isExternalStorageWork() ){
						SystemUtil.ToastMessageLong(R.string.no_sdcard);
					} else {
						Intent albumIntent = new Intent(Intent.ACTION_PICK, null);
						albumIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*");
						startActivityForResult(albumIntent,PHOTO_REQUEST_GALLERY);
					}
				}
			});
			break;
		case 1:
			// Video needs external storage and stops without it. Being offline only warns, because
			// an offline video is saved unsent when capture returns.
			if( !SystemUtil.isExternalStorageWork() ){
				SystemUtil.ToastMessageLong(R.string.check_sdcard);
				break;
			}
			if( !SystemUtil.isNetWorkOk(this)  ){
				SystemUtil.ToastMessageLong(R.string.network_bad);
			}
			Intent intent = new Intent(this,VideoCaptureActivity.class);
			startActivityForResult(intent, REQUEST_CODE_VIDEO);
			break;
		case 2:
			// Location needs the network and stops here when it is down.
			if( !SystemUtil.isNetWorkOk(this)  ){
				SystemUtil.ToastMessageLong(R.string.network_bad);
				break;
			}
			selectLocationFromMap();
			break;
		}
	}
	
	/**
	 * 选择当前位置
	 */
	private void selectLocationFromMap() {
		// Uses the app's stored coordinates. isInChina picks AMapActivity or MapV3Activity, and
		// both get the same extras and request code, so onActivityResult handles them the same
		// way.
		double la = MyApplication.getInstance().getLatitude();
		double lo = MyApplication.getInstance().getLongitude();
		String s = la + "+" + lo;
		if (AMapUtil.isInChina(la + "", lo + "")) {
			Intent intent = new Intent(ChatActivity.this, AMapActivity.class);//高德地图
			intent.putExtra("latitude", la);
			intent.putExtra("longitude", lo);
			intent.putExtra("location", MyApplication.getInstance().getLocation());
			startActivityForResult(intent, REQUESTCODE_TAKE_LOCATION);
		}else {
			Intent intent = new Intent(ChatActivity.this, MapV3Activity.class);
			intent.putExtra("latitude", la);
			intent.putExtra("longitude", lo);
			intent.putExtra("location", MyApplication.getInstance().getLocation());
			startActivityForResult(intent, REQUESTCODE_TAKE_LOCATION);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results are handled, so cancelled pickers and captures change nothing.
		if( resultCode == RESULT_OK ) {
			if (requestCode == PHOTO_REQUEST_TAKEPHOTO) {// 拍照
				//压缩存储不压缩的文件到本地，生成imagename.jpge
				CopyFileUtils.compressCopyFile(SystemUtil.getImgDir() + imageName+"_o" + ".jpeg", SystemUtil.getImgDir() + imageName + ".jpeg");
				//生成缩略图后存入缓存
				int[] scals = FileUtil.getScalValue(SystemUtil.getImgDir()+imageName+".jpeg");
				Bitmap bitmap = FileUtil.getBitmapFromFile(SystemUtil.getImgDir()+imageName+".jpeg", scals[0], scals[1]);
				if( bitmap != null ){
					ImageCache.getInstance().cacheBitmap(SystemUtil.getImgThumbnailDir(),imageName,bitmap);
				}
				if( !SystemUtil.isNetWorkOk(this) ){
					MsgManager.getInstance().saveNotSendMsg(MsgType.MSG_TYPE_PICTURE,mUser.getUser_id(),mFriend.getUser_id(),null,2,imageName);//拍照完成，消息入库
				} else{
					MsgManager.getInstance().sendMsg(ChatActivity.this,MsgType.MSG_TYPE_PICTURE,mUser.getUser_id(),mFriend.getUser_id(),null,0,imageName);
					// The popup is dismissed only after an online send; after an offline save it
					// stays open.
					dialog.dismiss();
				}
			} else if(requestCode == PHOTO_REQUEST_GALLERY) { //相册选择
				//data为res里面图片的路径，可以建立输入流
				try{
					String imgPath = "";
					// The path comes from the MediaStore DATA column of the picked URI. When the
					// cursor is null or the path is empty, it falls back to the URI's own path.
					Uri uri = data.getData();
					String[] proj = { MediaStore.Images.Media.DATA };
					Cursor cursor = managedQuery(uri, proj, null, null, null);
					if (cursor != null) {
						Log.e("","oplain.base.cursor");
						int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						cursor.moveToFirst();
						imgPath = cursor.getString(column_index);
					}
					if (imgPath == null || imgPath.equals("")) {
						Log.e("","oplain.base.cursor2");
						imgPath = uri.getPath();
					}
					int []scalses = FileUtil.getScalValue(imgPath);
					Bitmap bitmap = FileUtil.getBitmapFromFile(imgPath, scalses[0], scalses[1]);
					// A picture that fails to decode is dropped silently. Otherwise the compressed
					// copy and the thumbnail are made, and a failed copy stores the message
					// unsent.
					if(bitmap != null){
						boolean issuccess = CopyFileUtils.compressCopyFile(imgPath, SystemUtil.getImgDir()+imageName+".jpeg");
						ImageCache.getInstance().cacheBitmap(SystemUtil.getImgThumbnailDir(),imageName,bitmap);//将图片略缩图放到缓存里
						if(issuccess){
							if( !SystemUtil.isNetWorkOk(this) ){
								MsgManager.getInstance().saveNotSendMsg(MsgType.MSG_TYPE_PICTURE,mUser.getUser_id(),mFriend.getUser_id(),null,1,imageName);
							} else{
								MsgManager.getInstance().sendMsg(ChatActivity.this,MsgType.MSG_TYPE_PICTURE,mUser.getUser_id(),mFriend.getUser_id(),null,1,imageName);
								dialog.dismiss();
							}
						}else{
							MsgManager.getInstance().saveNotSendMsg(MsgType.MSG_TYPE_PICTURE,mUser.getUser_id(),mFriend.getUser_id(),null,1,imageName);
						}
					}
				}catch (Exception e){
					// Any failure, for example null data, stores the picture message unsent.
					MsgManager.getInstance().saveNotSendMsg(MsgType.MSG_TYPE_PICTURE,mUser.getUser_id(),mFriend.getUser_id(),null,1,imageName);
				}
			} else if (requestCode == REQUESTCODE_TAKE_LOCATION) {// 发送位置消息
				// Missing coordinates default to 0.0. They are joined with "+", so 31.2 and 121.5
				// give "31.2+121.5", and the address travels as the text content. This branch
				// sends without a network check.
				double la = data.getDoubleExtra("latitude", 0.0);
				double lo = data.getDoubleExtra("longitude", 0.0);
				String address = data.getStringExtra("address");
				String latitude_longitude = la + "+" + lo;
				MsgManager.getInstance().sendMsg(ChatActivity.this,MsgType.MSG_TYPE_LOCATION,mUser.getUser_id(),mFriend.getUser_id(),address,0,latitude_longitude);
			} else if (requestCode == REQUEST_CODE_VIDEO) {// 视频
				// Nothing is sent when the capture returned no video name. Otherwise a thumbnail
				// of the mp4 in the video directory is cached and the video is sent or saved with
				// its length.
				String videoName = data.getStringExtra("videoName");
				int videoLength = data.getIntExtra("videoLength",0);
				if( videoName != null ){
					Bitmap bitmap = ImageUtil.getVideoThumbnail(SystemUtil.getVideoDir()+videoName+".mp4");
					if( bitmap != null ){
						ImageCache.getInstance().cacheBitmap(SystemUtil.getVideoThumbDir(),videoName,bitmap);
					}
					if( !SystemUtil.isNetWorkOk(ChatActivity.this) ){
						MsgManager.getInstance().saveNotSendMsg(MsgType.MSG_TYPE_VIDEO,mUser.getUser_id(),mFriend.getUser_id(),null,videoLength,videoName);
					} else{
						System.out.println("================"+videoName);
						MsgManager.getInstance().sendMsg(getApplicationContext(),MsgType.MSG_TYPE_VIDEO,mUser.getUser_id(),mFriend.getUser_id(),null,videoLength,videoName);
					}
				}
	        }
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return super.onKeyUp(keyCode, event);
	}

	// 隐藏输入窗口
	public void hideSoftInputView() {
		((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * 初始化更多其他消息类型popwindow
	 */
	private void initPopuWindow(int layoutId) {
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		View mView = LayoutInflater.from(ChatActivity.this).inflate(layoutId,null);
		// Each call makes a new dialog and overwrites the dialog and window fields. It is shown
		// before its window content is replaced, is anchored to the bottom and closes on an
		// outside touch.
		dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		window = dialog.getWindow();
		window.setContentView(mView);
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(android.R.style.Animation_Dialog);
		dialog.setCanceledOnTouchOutside(true);
	}

	@Override
	public void onRefreshMsg() {
		// Scrolls to the last index, so 10 messages select position 9.
		mChatListAdapter.notifyDataSetChanged();
		onRefreshMsg(mMsgList.size() - 1);
	}

	@Override
	public void onRefreshMsg(int pos) {
		mChatListAdapter.notifyDataSetChanged();
		mChatListView.setSelection(pos);
	}

	@Override
	public void onRefreshType(Msg msg, String errorType) {
	}
	
	@Override
	public void onRefreshMsg(Msg msg) {
		// Looks up the message's position in the shared list by equals and scrolls to it.
		int position = mMsgList.indexOf(msg);
		System.out.println("----onRefreshMsg:" + position);
		onRefreshMsg(position);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		System.out.println("----ChatActivity.onResume()");
		// Each return to the screen clears the friend's unread count again, marks the chat as on
		// top, and broadcasts MSG_NOTICE with the friend's user id.
		mFriend.setUnreadCount("0");
		ChatUserListDao.updateUnreadCount(mFriend.getUser_id());
		MyApplication.getInstance().setChatTopStatus(true);
		if (mChatListAdapter != null) {
			mChatListAdapter.notifyDataSetChanged();
		}
		Intent intentNotice = new Intent("com.talmeria.jiaoyou8.MSG_NOTICE");
		intentNotice.putExtra("userid", mFriend.getUser_id());
		MyApplication.getInstance().sendBroadcast(intentNotice);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Clears the on-top flag whenever the chat is covered; onDestroy does the same when it
		// ends.
		MyApplication.getInstance().setChatTopStatus(false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyApplication.getInstance().setChatTopStatus(false);
	}
	
	/**
	 * 判断网络是否可用
	 */
	private boolean isNetokAndMqttok(){
		// Checks only network connectivity, showing a short toast and returning false when it is
		// down.
		if( !SystemUtil.isNetWorkOk(ChatActivity.this) ){
			SystemUtil.ToastMessageShort(R.string.net_bad);
			return false;
		}
		return true;
	}
	@Override
	public void onRefresh() {
		// After 1000 ms, the size of the full cache is compared with the adapter count. With
		// nothing more, a toast ends the refresh. Otherwise more messages are fetched and the list
		// selects the new count minus the old, so the old first item stays in view: 20 shown
		// becoming 35 selects 15.
		handler.postDelayed(new Runnable() {
	         @Override
	         public void run() {
	            int total = MsgManager.getInstance().getAllMsgCache().size();
	            int currents = mChatListAdapter.getCount();
	            if(total <= currents){
	            	Toast.makeText(ChatActivity.this, "没有聊天记录了!", Toast.LENGTH_SHORT).show();
	            	mChatListView.onRefreshComplete();
	            }else{
	            	mMsgList = MsgManager.getInstance().getMoreMsgCache();
		            System.out.println("---size:"+mMsgList.size());
		            mChatListAdapter.notifyDataSetChanged();
		            mChatListView.onRefreshComplete();
	            	mChatListView.setSelection(mChatListAdapter.getCount()-currents); 
	            }
	          }
		 }, 1000);
	}
}
