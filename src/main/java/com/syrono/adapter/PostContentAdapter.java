/*
 * Binds a thread's posts to list rows: each row shows the poster, a floor label, the time and an
 * avatar, then splits the post body into lines. Lines whose "http" starts within the first three
 * characters and that contain an image extension are drawn as pictures; all other lines are drawn
 * as styled text. loadImg fetches pictures on background threads into the shared map hashMap, and
 * records failures in tupianfail. Each finished fetch sends message 1 to handler, whose
 * notifyDataSetChanged rebinds the rows so that putData2 finds the picture in the map. The edit
 * and delete buttons record their row in currentPos, so that modifyCurrentPosData and
 * deleteCurrentPosData, called afterwards, act on that entry. The context must be a
 * PostContentActivity, because getView and the listeners cast to it.
 */
package com.syrono.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talmeria.syrono.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.syrono.bean.PostBean;
import com.syrono.chat.common.DateUtil;
import com.syrono.more.PostContentActivity;
import com.syrono.more.PostingActivity;
import com.syrono.register.LoginActivity;
import com.syrono.register.ZmitUserInfo;
import com.syrono.util.AsyncImageLoader;
import com.syrono.util.ImageDownloader;
import com.syrono.util.ImageShow;
import com.syrono.util.StaticString;
import com.syrono.util.TipsDialog;
import com.syrono.util.TipsFactory;
import com.syrono.view.MyTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PostContentAdapter extends BaseAdapter implements Runnable {
	//上下文
	private Context context;
	//帖子的数据
	private List<PostBean> datas;
	private List<String> imageUrls = null;

	/**
	 * Used by getDrawables1 to download pictures that ImageDownloader's cache does not already
	 * hold.
	 */
	private AsyncImageLoader asyncImageLoader;
	/**
	 * Maps an image URL to its drawable. Worker threads write it and getView reads it, hence the
	 * synchronized wrapper. Once an entry is present, the download has finished, whether it
	 * succeeded or failed.
	 */
	private Map<String, Drawable> hashMap = null;
	/**
	 * Holds true for URLs whose download returned no drawable; for those URLs hashMap holds a
	 * failure drawable instead.
	 */
	private Map<String, Boolean> tupianfail = null;
	/**
	 * Marks the positions for which loadImg has already started fetching, so that rebinding a row
	 * does not start the fetch again.
	 */
	private SparseBooleanArray isImgLoaded = null;
	/**
	 * Display width for large pictures: StaticString.width minus 20 pixels.
	 */
	private int width = -1;
    /**
     * getView compares this with position; as long as they differ, it inflates a new row instead
     * of reusing convertView.
     */
    int flag=-1;
    
    /**
     * Chooses which delete call the activity receives (1 or 2), and is passed along in every
     * intent a row starts.
     */
    private int contentFlag = 1;
	
    /**
     * The "login" preferences, read for the isShow switch and the textSize value.
     */
    private SharedPreferences sp = null;

    private TipsFactory tipsFactory = null;

	
	//外部传进来的帖子的类型
	public PostContentAdapter(Context context, List<PostBean> datas,
			int contentFlag) {
		this.context = context;
		this.datas = datas;
		this.contentFlag = contentFlag;
		sp = context.getSharedPreferences("login", Context.MODE_PRIVATE);
		tipsFactory = TipsFactory.getInstance();

		hashMap = Collections.synchronizedMap(new HashMap<String, Drawable>());
		asyncImageLoader = new AsyncImageLoader();
		tupianfail = Collections.synchronizedMap(new HashMap<String, Boolean>());
		isImgLoaded = new SparseBooleanArray(datas.size());
		width = StaticString.width - 20;
		
		
        // Spins a full turn around the view's own centre every 700 ms at constant speed, repeating
        // 1000 times.
        animation = new RotateAnimation(0,360,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(700);
        animation.setFillAfter(false);
        animation.setRepeatCount(1000);
        
		// The no-argument Handler binds to the Looper of the thread that runs this constructor.
		// That is why worker threads can post message 1 and have notifyDataSetChanged run on that
		// thread.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					notifyDataSetChanged();
					break;
				}
			}
			
		};
		
		//使用异步框架加载图片
		imageLoader =ImageLoader.getInstance();
		// Avatars show the default user drawable while loading and on failure, and are kept in the
		// memory cache.
		options = new DisplayImageOptions.Builder()
		.showImageOnFail(R.drawable.user_iamge )//加载图片失败
		.showImageOnLoading(R.drawable.user_iamge)//加载中占位图片
		.cacheInMemory(true)
		.build();
	}

	/**
	 * 更新数据，用来加载更多数据
	 * @param datas
	 */
	public void refreshDatas(List<PostBean> datas){
		// Keeps the caller's list object itself, so later changes to that list appear at the next
		// refresh.
		this.datas  = datas;
		notifyDataSetChanged();
	}
	//当前要处理的帖子的位置
	private int currentPos =0;
	
	/**
	 * 删除当前所在的位置的数据
	 */
	public void deleteCurrentPosData(){
		// remove(int) shifts every later post up by one, so their floor labels are renumbered on
		// the next bind.
		datas.remove(currentPos);
		notifyDataSetChanged();
	}
	
	/**
	 * 修改当前帖子的数据
	 * @param title
	 * @param oldcontent
	 * @param content
	 * @param time
	 */
	public void modifyCurrentPosData(String title,String oldcontent,String content,String time){
		PostBean p = datas.get(currentPos);
		p.setTitle(title);
		String s =p.getContent();
		// Replaces every occurrence of the old text and adds a newline. For example, "a\nold\nb"
		// with old "old" and new "new" becomes "a\nnew\n\nb". If the old text is absent, only the
		// title changes.
		s =s.replace(oldcontent, content+"\n");
		Log.e("------>",oldcontent+"---"+content+"---"+s);
		p.setContent(s);
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so the ids of later rows change after a deletion.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final PostBean postBean = datas.get(position);
		
		ViewHolder holder = null;
		// Since flag starts at -1 and positions are never negative, each bind inflates a fresh
		// row. putData2 only appends children to postContent, and visibility below is set for one
		// branch only, so a reused row would keep its earlier content.
		if (flag != position) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.zmit_adapter_post_content_item, null);
			holder.postContent=(LinearLayout)convertView.findViewById(R.id.ll_post_content);
			//底部layout包含通知体点击文、快速回复按钮、编辑按钮、删除按钮
			holder.bottomLayout=(LinearLayout)convertView.findViewById(R.id.ll_bottom);
			//通知体单选Layout
			holder.tongzhutiLayout=(LinearLayout)convertView.findViewById(R.id.ll_tongzhuti);
			//发帖人
			holder.poster = (TextView) convertView.findViewById(R.id.tv_poster); 
			//回复时间
			holder.time = (TextView) convertView.findViewById(R.id.tv_time); 
			//楼层正序
			holder.floor = (TextView) convertView.findViewById(R.id.tv_floor); 
			//通知体
			holder.tongzhuti = (Button) convertView.findViewById(R.id.btn_tongzhuti);
			//快速回复按钮
			holder.replyImg = (ImageView) convertView.findViewById(R.id.btn_reply);
			//编辑按钮
			holder.modify = (Button) convertView.findViewById(R.id.btn_modify);
			//删除按钮
			holder.delete = (Button) convertView.findViewById(R.id.btn_delete);
			
			holder.headImg=(ImageView) convertView.findViewById(R.id.img_head);
			
			
           
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		
		// 如果当前登录的用户名和发帖人的姓名相一致 则显示编辑和删除按钮
				if(StaticString.user_name.equals(postBean.getPoster())){
					holder.bottomLayout.setVisibility(View.VISIBLE);
					// This cast throws ClassCastException if the adapter was built with any other
					// context.
					if(((PostContentActivity)context).isSingleArticle){
						holder.tongzhutiLayout.setVisibility(View.VISIBLE);
						holder.replyImg.setVisibility(View.INVISIBLE);
						holder.floor.setVisibility(View.INVISIBLE);
					}
					
				}else{
					holder.bottomLayout.setVisibility(View.GONE);
				}
		
		//文章列表中的第一个为楼主
		if (position==0) {
			holder.floor.setText("楼主");
			// Only the first row gets this background; other rows keep the layout's default.
			convertView.setBackgroundResource(R.color.post_content_daohang);
		} else {
			// Position 4, for example, shows 5 followed by the floor suffix.
			holder.floor.setText((position+1)+"楼");
		}
		holder.poster.setText(postBean.getPoster()+"("+postBean.getNickName()+")");
		
		//回复文章时间戳格式化
		 holder.time.setText(DateUtil.ToChatTime2(postBean.getTime()));
		
		  //个人头像显示
		imageLoader.displayImage(postBean.getHeadImg(),holder.headImg,options);
		//如果在点击显示带引文的时候图片已经加载了，就不再重新加载
		if (isImgLoaded == null || !isImgLoaded.get(position)) {
				// loadImg marks the position before any download finishes, so a slow or failed
				// image is not fetched again on later binds. The rebind triggered by handler fills
				// the picture in.
				loadImg(postBean, position);
		}

		String str;
		// When isShow is false, which is the default, getContent strips the header and signature
		// lines before display. loadImg still scans the raw content for images.
		if (sp.getBoolean("isShow", false))
			str = postBean.getContent();
		else
			//不查看带引文时去掉信头等内容
			str = getContent(postBean.getContent());

		//显示文章内容
		putData2(holder, hashMap, str);

		// One bundle per bind, captured by the listeners below. The reply and edit listeners both
		// write into this same object.
		final Bundle bundle = new Bundle();
		bundle.putString("content", postBean.getContent());
		bundle.putString("boardId", ((PostContentActivity)context).boardId);
		bundle.putString("articleId", String.valueOf(postBean.getArticleId()));
		bundle.putString("title", postBean.getTitle());
		bundle.putString("boardName", ((PostContentActivity)context).boardName);
		bundle.putString("boardNameEn", ((PostContentActivity)context).boardNameEn);
		//点击通知体直接跳转到通知体
		final String boardId = ((PostContentActivity)context).boardId;
		final String boardName = ((PostContentActivity)context).boardName;
		final String groupId = ((PostContentActivity)context).groupId;
		final String boardNameEn = ((PostContentActivity)context).boardNameEn;
		holder.tongzhuti.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//以groupId作为文章id进入通知体页面
				Intent i=new Intent(context,PostContentActivity.class);
				Bundle b=new Bundle();
				b.putString("boardId", boardId);
				b.putString("groupId", groupId);
				b.putString("articleId", groupId);
				b.putString("boardName", boardName);
				b.putString("boardNameEn", boardNameEn);
				// contentFlag travels under the key "flag" here, while the posting screen receives
				// it as "contentFlag".
				b.putInt("flag", contentFlag);
				i.putExtras(b);
				context.startActivity(i);
			}
		});
		//绑定快速回复监听
		holder.replyImg.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//如果未登录，跳到登陆页面
				if (!StaticString.isLogin) {
					// A user who is not logged in is sent to the login screen, with a marker extra
					// instead of the reply data.
					Intent i = new Intent(context, LoginActivity.class);
					i.putExtra("postcontent", 12345);
					context.startActivity(i);
				//如果已登录 跳到新建文章页面 并将回复对象一并传过去
				} else {
					Intent i = new Intent(context, PostingActivity.class);
					
					// "flag" 0 marks a reply and 1 marks an edit. Both listeners overwrite this
					// key in the shared bundle and use request code 0.
					bundle.putInt("flag", 0);
					bundle.putInt("contentFlag", contentFlag);
					bundle.putString("nameSign", postBean.getPoster()+"("+postBean.getNickName()+")");
					i.putExtras(bundle);
					((PostContentActivity) context).startActivityForResult(i, 0);
				}
			}
		});
		//绑定编辑监听
		holder.modify.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Recorded so that modifyCurrentPosData updates this post when the edit returns.
				currentPos = position;
				Intent i = new Intent(context, PostingActivity.class);
				bundle.putInt("flag", 1);
				bundle.putInt("contentFlag", contentFlag);
				bundle.putString("groupId", groupId);
				i.putExtras(bundle);
				((PostContentActivity) context).startActivityForResult(i, 0);
				
			}
		});
		//绑定删除监听
		holder.delete.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Nothing is deleted unless the user confirms in the dialog.
				tipsFactory.showTipsDialog(context, "删除文章", "是否确认删除此文章？（删除文章后将无法找回）", new TipsDialog.OnOkClickListener() {
					
					@Override
					public void onOkClick() {
						currentPos = position;
						
						// Unlike the other casts, this one is guarded, so any other context simply
						// skips the delete.
						if (context instanceof PostContentActivity) {
							
							// Any contentFlag other than 1 or 2 falls through without deleting
							// anything.
							switch (contentFlag) {
							//论坛
							case 1:
								((PostContentActivity)context).deletePost(Integer.valueOf(boardId), Integer.valueOf(bundle.getString("articleId")), bundle.getString("title"), bundle.getString("content"));
								break;
								
							// 俱乐部
							case 2:
								((PostContentActivity) context).deleteClubArticle(bundle.getString("articleId"), bundle.getString("title"), bundle.getString("content"));
								break;

							}
						}
					
					}
				});
				
		}
				
			});
		
		return convertView;
	}

	//postcontent显示内容处理
	private void putData1(ViewHolder holder, Map<String, Drawable> bitMap,
			String str) {
		String[] processString = str.split("\n");
		for (int i = 0; i < processString.length; i++) {
			String temp = processString[i];
			int http = temp.indexOf("http");
			int position = Suffix(temp);
			boolean isdownok = false;
			boolean isdownfail = false;
			if (http >= 0 && http < 3 && position >= 3) {
				Log.e("", "tupian url http " + http + " position  " + "temp"
						+ temp);

				String urlString = temp.substring(http, position);
				Log.e("", "tupian url stringurl " + urlString);
				Drawable drawable;
				if (hashMap.get(urlString) != null) {
					drawable = hashMap.get(urlString);
					if (tupianfail.get(urlString) != null
							&& tupianfail.get(urlString)) {
						isdownfail = true;
					} else {
						int imageWinth = drawable.getIntrinsicWidth();
						int imageHeight = drawable.getIntrinsicHeight();
						drawable.setBounds(0, 0, width, width * imageHeight
								/ imageWinth);
					}
					isdownok = true;
				} else {
					drawable = context.getResources().getDrawable(
							R.drawable.wait);
				}

				final ImageView imageView = new ImageView(context);
				imageView.setOnClickListener(new android.view.View.OnClickListener() {
					
					@Override
					public void onClick(View v) {

					}
				});
				if (isdownok) {
					if (isdownfail) {
						holder.postContent.addView(imageView);
					} else {
						float density = context.getResources()
								.getDisplayMetrics().density;

						int imageWinth = (int) (drawable.getIntrinsicWidth() * density);
						int imageHeight = (int) (drawable.getIntrinsicHeight() * density);
						LinearLayout.LayoutParams param;
						Toast.makeText(
								context,
								imageWinth + "," + imageHeight + ","
										+ density, Toast.LENGTH_LONG).show();
						imageView.setScaleType(ScaleType.FIT_XY);
						if (width < imageWinth) {
							param = new LinearLayout.LayoutParams(width,
									width * imageHeight / imageWinth);
						} else {
							param = new LinearLayout.LayoutParams(imageWinth,
									imageHeight);
						}
						
						holder.postContent.addView(imageView, i, param);
					}
				} else {
					imageView.setAnimation(animation);
					holder.postContent.addView(imageView);
				}
				imageView.setImageDrawable(drawable);
			} else {
				MyTextView textview = new MyTextView(context);
				textview.setText(temp);
				textview.setTextColor(Color.BLACK);
				textview.setTextSize(sp.getFloat("textSize", 13));

				Linkify.addLinks(textview, Linkify.EMAIL_ADDRESSES);
				Linkify.addLinks(textview, StaticString.WEB_URL_PATTERN,
						"http://");
				textview.setMovementMethod(LinkMovementMethod.getInstance());
				holder.postContent.addView(textview);
			}

		}
	}
	
	//按行显示帖子内容，图片链接显示为图片，其余显示为文本
	private void putData2(ViewHolder holder, Map<String, Drawable> bitMap,
			String str) {
		//以\n来分割字符串
		String[] processString = str.split("\n");
		// Each line becomes one child view, appended to postContent in order.
		for (int i = 0; i < processString.length; i++) {
			String temp = processString[i];
			int http = -1;
			// Lines starting with a full-width colon are quoted text, so they are never treated as
			// pictures.
			if(!temp.startsWith("："))
			{
				http = temp.indexOf("http");
			}
			int position = Suffix(temp);
			boolean isdownok = false;
			boolean isdownfail = false;
			//判断是否为图片，判断标准为链接中含有http且后面存在jpg等字段则为图片
			if (http >= 0 && http < 3 && position >= 3) {
				Log.e("", "tupian url http " + http + " position  " + "temp"
						+ temp);

				// 判断获得的图片url
				final String urlString = temp.substring(http, position);
				Log.e("", "tupian url stringurl " + urlString);

				final ImageView imageView = new ImageView(context);
				// A tap opens ImageShow with this URL and turns off the transition animation.
				imageView.setOnClickListener(new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// 点击加载的图片，跳转到显示图片Activity
						Intent imageIntent = new Intent();
						imageIntent.setClass(context, ImageShow.class);
						imageIntent.putExtra("imagename", urlString);
						context.startActivity(imageIntent);
						((Activity) context).overridePendingTransition(0, 0);
					}
				});
				Drawable drawable;
				// A drawable is in the map only after its download finished. Otherwise, a 640x360
				// placeholder stands in until handler triggers a rebind.
				if (hashMap.get(urlString) != null) {
					android.widget.LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);
					p.gravity = Gravity.CENTER_HORIZONTAL;
					imageView.setLayoutParams(p);
					drawable = hashMap.get(urlString);
					// This flag is checked below, where the failure picture replaces the stored
					// drawable.
					if (tupianfail.get(urlString) != null
							&& tupianfail.get(urlString)) {
						isdownfail = true;
					}
					isdownok = true;
					imageView.setImageDrawable(drawable);
					holder.postContent.addView(imageView);

				} else {
					drawable = context.getResources().getDrawable(
							R.drawable.post_content_pic_loading);
					imageView.setImageDrawable(drawable);

					// 图片加载中的占位区域
					LinearLayout.LayoutParams p1 = new LinearLayout.LayoutParams(
							640, 360);
					p1.gravity = Gravity.CENTER;
					RelativeLayout relativeLayout = new RelativeLayout(context);

					relativeLayout.setLayoutParams(p1);

					RelativeLayout.LayoutParams p2 = new RelativeLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);
					p2.addRule(RelativeLayout.CENTER_IN_PARENT);
					imageView.setLayoutParams(p2);

					RelativeLayout.LayoutParams p3 = new RelativeLayout.LayoutParams(
							100, 100);
					p3.setMargins(100, 120, 0, 0);

					relativeLayout.addView(imageView);

					holder.postContent.addView(relativeLayout);
				}

				if (isdownok) {
					//若图片下载失败
					if (isdownfail) {
						imageView
								.setImageResource(R.drawable.post_content_pic_loading_fail);
					}
					//图片下载成功
					else {
						// Scales the intrinsic size by screen density. For example, 200x100 at
						// density 2 gives 400x200. That is wider than 350, so with width 700 the
						// view becomes 700 by 700*200/400 = 350.
						float density = context.getResources()
								.getDisplayMetrics().density;// 获取图片适配大小

						int imageWinth = (int) (drawable.getIntrinsicWidth() * density);
						int imageHeight = (int) (drawable.getIntrinsicHeight() * density);
						LinearLayout.LayoutParams param;

						imageView.setScaleType(ScaleType.FIT_XY);
						if (350 < imageWinth) {
							param = new LinearLayout.LayoutParams(width, width
									* imageHeight / imageWinth);
						} else {
							param = new LinearLayout.LayoutParams(imageWinth,
									imageHeight);
						}
						// These params replace the wrap_content params set when the view was
						// added, to size and centre the loaded picture.
						param.gravity = Gravity.CENTER_HORIZONTAL;
						param.setMargins(0, 10, 0, 10);
						imageView.setLayoutParams(param);
					}
				}
				
			//不是图片的正常文本显示
			} else {
				MyTextView textview = new MyTextView(context);
				// The default text size is 16 when the preference is unset, and line spacing is
				// one and a half times normal.
				textview.setTextSize(sp.getFloat("textSize", 16));
				textview.setLineSpacing(0, 1.5f);
				textview.setText(temp);
				// The line introducing a quoted reply is drawn in gray.
				if (temp.startsWith("【 在") || temp.startsWith("【在")) {
					textview.setTextColor(Color.GRAY);
				//被回复的文章名字灰色显示
				} else if (temp.startsWith(":") || temp.startsWith("：")) {
					String previousLine = processString[i];
					if (i > 0)
						previousLine = processString[i - 1];
					if (previousLine.startsWith("【 在") || previousLine.startsWith("【在")
							|| previousLine.startsWith(":") || previousLine.startsWith("："))
						textview.setTextColor(Color.GRAY);
				} else {
					textview.setTextColor(0xff515151);

					Linkify.addLinks(textview, Linkify.EMAIL_ADDRESSES);
					Linkify.addLinks(textview, StaticString.WEB_URL_PATTERN,
							"http://");
					textview.setMovementMethod(LinkMovementMethod.getInstance());
				}
				
				holder.postContent.addView(textview);
			}
		}

	}

	//返回图片后缀结束的位置，没有图片后缀时返回-1
	private int Suffix(String temp) {
		int png = temp.indexOf("png");
		int jpg = temp.indexOf("jpg");
		int jpeg = temp.indexOf("jpeg");
		int bmp = temp.indexOf("bmp");
		int pcx = temp.indexOf("pcx");
		int gif = temp.indexOf("gif");
		int position = -1;
		if (jpeg > 0) {
			position = jpeg + 4;
		} else if (png > 0) {
			position = png + 3;
		} else if (jpg > 0) {
			position = jpg + 3;
		} else if (bmp > 0) {
			position = bmp + 3;
		} else if (pcx > 0) {
			position = pcx + 3;
		} else if (gif > 0) {
			position = gif + 3;
		}
		return position;
	}

	/**
	 * Collects this post's image URLs, then fetches the missing ones off the UI thread.
	 */
	private void loadImg(PostBean postBean, final int position) {
		// Uses the same image test as putData2, but scans the raw content instead of the text
		// getContent returns.
		String[] processString = postBean.getContent().split("\n");
		final List<String> imageUrls = new ArrayList<String>();
		for (int i = 0; i < processString.length; i++) {
			String temp = processString[i];
			Log.e("", "tupianfujian  " + temp);
			int http = -1;
			if(!temp.startsWith("："))
				http = temp.indexOf("http");
			int urlEnd = Suffix(temp);
			if (http >= 0 && http < 3 && urlEnd >= 3) {
				Log.e("", "tupian url temp  " + temp);
				String urlString = temp.substring(http, urlEnd);
				imageUrls.add(urlString);
			}
		}
		// Set before the threads start, so getView will not call this again for the position, even
		// if every download fails.
		isImgLoaded.put(position, true);

		new Thread(new Runnable() {

			@Override
			public void run() {
				// Runs on the outer worker thread. A URL already in hashMap is skipped. A hit in
				// ImageDownloader's cache is stored at once and triggers a rebind. Each miss gets
				// its own thread that calls getDrawables1.
				for (final String urlString : imageUrls) {
					if (hashMap.get(urlString) == null) {
						Bitmap b = ImageDownloader.getBitmapFromCache(urlString);
						if (b != null) {
							Bitmap bitmap = ImageDownloader.getBitmapFromCache(urlString);
							Drawable drawable = new BitmapDrawable(bitmap);
							hashMap.put(urlString, drawable);
							handler.sendEmptyMessage(1);
						} else {
							new Thread(new Runnable() {

								@Override
								public void run() {
									try {
										getDrawables1(urlString);
										Thread.sleep(300);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									Log.e("", "tupian chushihua  thread");
								}
							}).start();
						}
					}
				}
			}
		}).start();

	}

	/**
	 * Fills hashMap for one URL. A null drawable stores the failure drawable and marks tupianfail,
	 * so both outcomes leave an entry and the URL is not fetched again. Either way, message 1
	 * rebinds the list.
	 */
	private void getDrawables1(final String urlString) {

		asyncImageLoader.loadDrawable1(urlString,
				new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable, String imageUrl) {
						if (imageDrawable == null) {
							Drawable dra = context.getResources().getDrawable(
									R.drawable.tupianfail);
							hashMap.put(imageUrl, dra);
							tupianfail.put(imageUrl, true);
						} else {
							hashMap.put(imageUrl, imageDrawable);
						}
						handler.sendEmptyMessage(1);
					}
				});
	}

	/**
	 * Holds one row's view references; getView stores it as the row's tag.
	 */
	class ViewHolder {
		TextView poster;
		TextView time;
		TextView floor;
		LinearLayout postContent;
		private Button reply, tongzhuti;
		private ImageView headImg,replyImg;
		private LinearLayout bottomLayout, tongzhutiLayout;
		private Button modify;
		private Button delete;
	}

	/**
	 * Waits 200 ms and then asks the list to rebind.
	 */
	@Override
	public void run() {
		try {
			Thread.sleep(200);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		notifyDataSetChanged();

	}

	/**
	 * 处理帖子中的内容，去掉发信人、标题、发信站、签名分隔线及※开头的行
	* @param content
	* @return
	 */
	public String getContent(String content) {
		// Only the start of each line is tested, so lines that follow the "--" line are kept. For
		// example, a sender line, "hello", "--" and "sig" become "hello\nsig\n". Every kept line
		// ends with a newline.
		String[] contentStrs = content.split("\n");
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < contentStrs.length; i++) {
			Log.e("getContent", "contentStrs[" + i + "]--->"
					+ contentStrs[i].toString());
			if (contentStrs[i].startsWith("发信人: ")
					|| contentStrs[i].startsWith("标  题:")
					|| contentStrs[i].startsWith("发信站:")) {
				continue;
			} else if(contentStrs[i].startsWith("--")||contentStrs[i].startsWith("※"))
			{
				continue;
			}else {
				sb.append(contentStrs[i] + "\n");
			}

		}
		return sb.toString();
	}


	
	/**
	 * These four fields are declared here but assigned in the constructor, before getView can use
	 * them.
	 */
	private RotateAnimation animation;
	private Handler handler;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private void goPerson(String username) {
		if (username != null && !"".equals(username) && !"无".equals(username)) {
			Intent person = new Intent();
			person.putExtra("userName", username);
			person.putExtra("userIconUrl", "");
			person.putExtra("num_userid", "x");
			person.setClass(context, ZmitUserInfo.class);
			context.startActivity(person);
		}
	}

}
