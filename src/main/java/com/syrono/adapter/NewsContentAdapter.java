/*
 * Renders a news article or forum post as a single list row: a title with any leading bracketed
 * tag removed, source, time, read count, and a body built line by line from the content. Lines
 * that start with an http URL ending in an image extension become images, and all other lines
 * become linkified text. The first render of a position runs loadImg, which collects the image
 * URLs and resolves each one on background threads, either from ImageDownloader's cache or through
 * AsyncImageLoader. Each result goes into the synchronized hashMap, and failures also go into
 * tupianfail. A what=1 message to handler then calls notifyDataSetChanged, so getView rebuilds the
 * body with the stored drawables.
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
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmeria.syrono.R;
import com.syrono.bean.NewsBean;
import com.syrono.chat.common.DateUtil;
import com.syrono.util.AsyncImageLoader;
import com.syrono.util.ImageDownloader;
import com.syrono.util.ImageShow;
import com.syrono.util.StaticString;
import com.syrono.view.MyTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 *显示新闻详情及论坛详情Adapter
 * */
public class NewsContentAdapter extends BaseAdapter implements Runnable {
	private Context context;
	private List<NewsBean> datas;
	private AsyncImageLoader asyncImageLoader;
	/**
	 * Static, so the three-argument constructor sets it for every instance, including ones built
	 * later with the two-argument constructor. When true, the source line shows the board name;
	 * otherwise it shows the news type followed by "新闻".
	 */
	private static boolean syronoFlag = false;
	/**
	 * Replaced by each loadImg call and iterated by the background thread that call starts.
	 */
	private List<String> imageUrls = null;
	/**
	 * Maps a URL to its drawable once the image is resolved, whether it loaded or was replaced by
	 * the failure picture. Download threads write to it, which is why it uses the synchronized
	 * wrapper. A present key is what putData2 treats as ready.
	 */
	private Map<String, Drawable> hashMap = null;
	/**
	 * Marks URLs whose load returned no drawable, so putData2 shows the load-failure image instead
	 * of sizing the stored one.
	 */
	private Map<String, Boolean> tupianfail = null;
	// 只加载一次
	private SparseBooleanArray isImgLoaded = null;
	/**
	 * Target width in pixels for images wider than 350 px after density scaling; the height
	 * follows the aspect ratio.
	 */
	private int width = -1;
	int flag = -1;

	/**
	 * Opened on the "login" preferences file; only its "textSize" float is read here.
	 */
	private SharedPreferences sp = null;

	public NewsContentAdapter(Context context, List<NewsBean> datas) {
		this.context = context;
		this.datas = datas;
		sp = context.getSharedPreferences("login", Context.MODE_PRIVATE);
		hashMap = Collections.synchronizedMap(new HashMap<String, Drawable>());
		asyncImageLoader = new AsyncImageLoader();
		tupianfail = Collections.synchronizedMap(new HashMap<String, Boolean>());
		// only load a image per item
		isImgLoaded = new SparseBooleanArray(datas.size());
		width = 700;
		// The icon spins around its own centre; each turn takes 700 ms,
		// repeated up to 1000 times.
		animation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(700);
		animation.setFillAfter(false);
		animation.setRepeatCount(1000);

		// The handler is bound to the looper of the thread that constructs the adapter. Download
		// threads post what=1 after storing a drawable, and the redraw then runs on the handler's
		// thread instead of theirs.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {

				case 1:
					Log.e("", "tupian chushihua  notify");
					notifyDataSetChanged();
					break;

				}
			}
		};

	}

	/**
	 * Sets the shared forum/news mode after the normal setup.
	 */
	public NewsContentAdapter(Context context, List<NewsBean> datas,
			boolean syronoFlag) {
		this(context, datas);
		NewsContentAdapter.syronoFlag = syronoFlag;
	}

	/**
	 * Clearing isImgLoaded makes the next render of each position scan the new content and fetch
	 * its images. hashMap is kept, so URLs already resolved are not fetched again.
	 */
	public void setDatas(List<NewsBean> datas) {
		this.datas = datas;
		isImgLoaded.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Returns at most one row: the first bean when the list is non-empty, so getView only ever
		// sees position 0.
		return datas.size() > 0 ? 1 : 0;
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final NewsBean newsBean = datas.get(position);
		ViewHolder holder;

		// flag stays -1 in this class, so for position 0 this branch always runs. A fresh layout
		// is inflated on every call, and putData2 fills an empty body instead of appending to a
		// recycled one.
		if (flag != position) {

			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.zmit_adapter_news_content, null);
			holder.title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.source = (TextView) convertView.findViewById(R.id.tv_source);
			holder.time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.readnum = (TextView) convertView
					.findViewById(R.id.tv_readnum);
			holder.newsContent = (LinearLayout) convertView
					.findViewById(R.id.ll_news_content);
			holder.iveyes = (ImageView) convertView.findViewById(R.id.iv_eye);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.source.setText("");

		String title = newsBean.getTitle();
		// Drops everything up to the last ']'. For "[公告]Hello", endIndex is 3 and the title
		// becomes "Hello"; with no ']', endIndex is -1 and the whole title is kept.
		int endIndex = title.lastIndexOf("]");
		title = newsBean.getTitle()
				.substring(endIndex + 1, title.length());
		// Both modes show the eye icon and the same title, time and read count; they differ only
		// in the source text.
		if (syronoFlag) {
			holder.iveyes.setVisibility(View.VISIBLE);
			holder.source.setText(newsBean.getBoardName());
			holder.title.setText(title);
			holder.time.setText(DateUtil.ToChatTime3(newsBean.getTime()));
			holder.readnum.setText(newsBean.getReadNum());
		} else {
			holder.iveyes.setVisibility(View.VISIBLE);

			holder.source.setText(newsBean.getNewsType() + "新闻");
			holder.title.setText(title);
			holder.time.setText(DateUtil.ToChatTime3(newsBean.getTime()));
			holder.readnum.setText(newsBean.getReadNum());
		}

		// Downloads start only on the first render of a position for the current datas; repeat
		// renders rely on hashMap and the handler refresh.
		if (isImgLoaded == null || !isImgLoaded.get(position))
			loadImg(newsBean, position);
		// Runs on every render. A line whose image is not yet in hashMap gets a placeholder, which
		// is replaced when a later handler-triggered render finds the drawable.
		putData2(holder, hashMap, newsBean.getContent());
		return convertView;
	}

	private void loadImg(final NewsBean newsBean, final int position) {
		String work = newsBean.getContent();
		String[] processString = work.split("\n");
		imageUrls = new ArrayList<String>();
		for (int i = 0; i < processString.length; i++) {
			String temp = processString[i];
			Log.e("", "tupianfujian  " + temp);
			int http = temp.indexOf("http");
			int urlEnd = Suffix(temp);
			if (http >= 0 && http < 3 && urlEnd >= 3) {
				Log.e("", "tupian url temp  " + temp);
				String urlString = temp.substring(http, urlEnd);
				imageUrls.add(urlString);
			}
		}
		// Set before the threads start, so renders triggered while downloads are running do not
		// launch them again.
		isImgLoaded.put(position, true);
		new Thread(new Runnable() {

			@Override
			public void run() {
				for (final String urlString : imageUrls) {
					// Already resolved, including failures, so nothing is fetched.
					if (hashMap.get(urlString) != null) {

					} else {
						// A hit in ImageDownloader's cache is wrapped and stored on this thread,
						// and a redraw is requested at once.
						Bitmap bitmap = ImageDownloader
								.getBitmapFromCache(urlString);
						if (bitmap != null) {
							Drawable drawable = new BitmapDrawable(
									ImageDownloader.getBitmapFromCache(urlString));
							hashMap.put(urlString, drawable);
							handler.sendEmptyMessage(1);
						} else {

							// A cache miss gets its own thread per URL; the result arrives through
							// getDrawables1's callback.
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
	 * Returns the index just past the first extension found, trying jpeg, png, jpg, bmp, pcx and
	 * gif in that order, or -1 when none appears after index 0. The order decides mixed lines:
	 * "a.png?b.jpg" ends after png. jpeg is tried before jpg, so "x.jpeg" keeps its full
	 * extension.
	 */
	private int Suffix(String temp) {
		int jpeg = temp.indexOf("jpeg");
		int png = temp.indexOf("png");
		int jpg = temp.indexOf("jpg");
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

		} else {
			position = -1;
		}

		return position;
	}

	private Handler handler;

	/**
	 * Shared by every loading icon that putData2 attaches it to.
	 */
	private RotateAnimation animation;

	/**
	 * In either branch the URL ends up in hashMap, so later loadImg calls do not retry a failed
	 * image while this adapter lives. The what=1 message then triggers a redraw that picks the
	 * result up.
	 */
	private void getDrawables1(String urlString) {
		asyncImageLoader.loadDrawable1(urlString,
				new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable,
							String imageUrl) {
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

	private void putData1(final ViewHolder holder,
			Map<String, Drawable> drawables, String content) {
		String[] processString = content.split("\n");
		for (int i = 0; i < processString.length; i++) {
			String temp = processString[i];
			int http = temp.indexOf("http");
			int position = Suffix(temp);

			if (http >= 0 && http < 3 && position >= 3) {
				boolean isdownfail = false;
				Log.e("",
						"tupian url http " + http + " position  " + "temp"
								+ temp);
				String urlString = temp.substring(http, position);
				Log.e("", "tupian url stringurl " + urlString);
				Drawable drawable;
				boolean isdownok;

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
					isdownok = false;
				}
				ImageView imageView = new ImageView(context);
				imageView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
					}

				});
				if (isdownok) {
					if (isdownfail) {
						holder.newsContent.addView(imageView);
					} else {
						int imageWinth = drawable.getIntrinsicWidth();
						int imageHeight = drawable.getIntrinsicHeight();
						LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
								width, width * imageHeight / imageWinth);
						holder.newsContent.addView(imageView, i, layout);
					}
				} else {
					imageView.setAnimation(animation);
					holder.newsContent.addView(imageView);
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

				holder.newsContent.addView(textview);
			}
		}
	}

	/**
	 * Rebuilds the body. Each image line becomes a tappable ImageView that opens ImageShow with
	 * the URL as "imagename", and each other line becomes a linkified text view. The context must
	 * be an Activity, because the click handler casts it to call overridePendingTransition.
	 */
	private void putData2(final ViewHolder holder,
			Map<String, Drawable> drawables, String content) {
		String[] processString = content.split("\n");
		for (int i = 0; i < processString.length; i++) {
			String temp = processString[i];
			int http = temp.indexOf("http");
			int position = Suffix(temp);

			if (http >= 0 && http < 3 && position >= 3) {
				boolean isdownfail = false;
				boolean isdownok = false;
				Log.e("",
						"tupian url http " + http + " position  " + "temp"
								+ temp);
				final String urlString = temp.substring(http, position);
				Log.e("", "tupian url stringurl " + urlString);
				Drawable drawable;

				ImageView imageView = new ImageView(context);
				imageView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent imageIntent = new Intent(context,
								ImageShow.class);
						imageIntent.putExtra("imagename", urlString);
						context.startActivity(imageIntent);
						((Activity) context).overridePendingTransition(0, 0);

					}

				});
				// Ready: the image is first centred at its natural size, then resized or swapped
				// for the failure picture below.
				if (hashMap.get(urlString) != null) { // 图片
					LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					p.gravity = Gravity.CENTER_HORIZONTAL;
					imageView.setLayoutParams(p);

					drawable = hashMap.get(urlString);
					if (tupianfail.get(urlString) != null
							&& tupianfail.get(urlString)) {
						isdownfail = true;

					}

					isdownok = true;
					imageView.setImageDrawable(drawable);

					holder.newsContent.addView(imageView);

				} else { // 等待图片

					// Not ready: the loading picture sits centred in a 640x360 frame. The spinning
					// wait icon, 100x100 px, is placed 100 px from the left and 120 px from the
					// top.
					drawable = context.getResources().getDrawable(
							R.drawable.zmit_img_loading);
					imageView.setImageDrawable(drawable);

					// 旋转动画

					ImageView loading = new ImageView(context);
					loading.setImageResource(R.drawable.wait);
					LinearLayout.LayoutParams p1 = new LinearLayout.LayoutParams(640, 360);
					p1.gravity = Gravity.CENTER;
					RelativeLayout relativeLayout = new RelativeLayout(context);
					relativeLayout.setLayoutParams(p1);

					RelativeLayout.LayoutParams p2 = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					p2.addRule(RelativeLayout.CENTER_IN_PARENT);
					imageView.setLayoutParams(p2);

					RelativeLayout.LayoutParams p3 = new RelativeLayout.LayoutParams(
							100, 100);
					p3.setMargins(
							100, // left
							120, // top
							0, 0);
					loading.setLayoutParams(p3);
					loading.setAnimation(animation);

					relativeLayout.addView(imageView);
					relativeLayout.addView(loading);

					holder.newsContent.addView(relativeLayout);
				}
				if (isdownok) {
					if (isdownfail) { // 显示加载失败图片
						imageView.setImageResource(R.drawable.zmit_img_load_fail);
					} else { // 显示加载出来的图片
						// 根据屏幕密度伸缩图片（dp转px）
						float density = context.getResources()
								.getDisplayMetrics().density;
						// Intrinsic size is multiplied by density. At density 2, a 200x100 image
						// becomes 400x200; since 400 > 350, it is shown at width 700 and height
						// 700*200/400 = 350. A 150x80 image becomes 300x160 and keeps that size.
						// The division only runs when the width exceeds 350, so it never divides
						// by zero.
						int imageWinth = (int) (drawable.getIntrinsicWidth() * density);
						int imageHeight = (int) (drawable.getIntrinsicHeight() * density);
						imageView.setScaleType(ImageView.ScaleType.FIT_XY);

						LinearLayout.LayoutParams layout;
						if (350 < imageWinth) { // 宽度大于350的图片按固定宽度等比例缩放
							layout = new LinearLayout.LayoutParams(width,
									width * imageHeight / imageWinth);
						} else { // 其余保持原大小
							layout = new LinearLayout.LayoutParams(imageWinth,
									imageHeight);
						}
						layout.gravity = Gravity.CENTER_HORIZONTAL;
						layout.setMargins(0, 10, 0, 10); // 设置图片外边距
						imageView.setLayoutParams(layout);
					}

				}

			} else {
				MyTextView textview = new MyTextView(context);
				textview.setText(temp);
				textview.setTextColor(Color.BLACK);
				// Size comes from the "textSize" preference, 16 when unset, with 1.5 line spacing.
				textview.setTextSize(sp.getFloat("textSize", 16));
				textview.setLineSpacing(0, 1.5f);
				Linkify.addLinks(textview, Linkify.EMAIL_ADDRESSES);
				Linkify.addLinks(textview, StaticString.WEB_URL_PATTERN,
						"http://");

				// Needed so the link spans added above respond to taps.
				textview.setMovementMethod(LinkMovementMethod.getInstance());

				holder.newsContent.addView(textview);
			}
		}
	}

	@Override
	public void run() {
		try {
			Thread.sleep(200);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		notifyDataSetChanged();
	}

	// 去掉前4行
	private String getContent(String content) {
		String[] contentStrs = content.split("\n");
		StringBuffer sb = new StringBuffer();
		for (int i = 4; i < contentStrs.length; i++) {
			if (!contentStrs[i].startsWith("--")
					&& !contentStrs[i].startsWith("※"))
				sb.append(contentStrs[i] + "\n");
		}
		return sb.toString();
	}

	/**
	 * Views of the single row; newsContent receives the generated body views.
	 */
	class ViewHolder {
		ImageView iveyes;
		TextView title;
		TextView source;
		TextView time;
		TextView readnum;
		LinearLayout newsContent;
	}

}
