/*
 * Feeds the chat message list. Each row's layout is chosen from the message type and from whether
 * the current user sent it. The row is then filled with the time, the sender's avatar, the send
 * status and the type-specific content. Clicking that content calls open(), which starts the
 * matching viewer, player or map. The adapter reads the caller's LinkedList directly, so rows show
 * whatever the list holds when the view asks.
 */
package com.syrono.chat.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmeria.syrono.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.syrono.chat.activity.AMapActivity;
import com.syrono.chat.activity.ImageSwitcher;
import com.syrono.chat.api.JiaoYouApi;
import com.syrono.chat.cache.ImageCache;
import com.syrono.chat.common.DateUtil;
import com.syrono.chat.common.ImageDownloader;
import com.syrono.chat.common.ImageLoaderUtil;
import com.syrono.chat.common.SystemUtil;
import com.syrono.chat.entity.Msg;
import com.syrono.chat.entity.User;
import com.syrono.chat.service.MsgManager;
import com.syrono.chat.service.MsgManager.MsgType;

import java.io.File;
import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 聊天记录。行布局按消息类型（0文本 1图片 2语音 3视频 4位置，其它按文本）分收到的和发出的。
 */
public class ChatListAdapter extends BaseAdapter {
	/**
	 * FROM holds the layouts for received messages and TO the layouts for sent ones, both indexed
	 * by message type 0 to 4. The order must match the types handled in getView.
	 */
	private static final int[] FROM = { R.layout.chat_item_from_text, R.layout.chat_item_from_picture,
			R.layout.chat_item_from_voice, R.layout.chat_item_from_video, R.layout.chat_item_from_location };
	private static final int[] TO = { R.layout.chat_item_to_text, R.layout.chat_item_to_picture,
			R.layout.chat_item_to_voice, R.layout.chat_item_to_video, R.layout.chat_item_to_location };
	private static final Pattern FACE = Pattern.compile("\\[f(\\d{3})\\]");
	private Context mContext;
	private LinkedList<Msg> mMsgList;
	private User mUser;
	private User mFriend;

	public ChatListAdapter(Context context, LinkedList<Msg> msgList, User user, User friend) {
		mContext = context;
		mMsgList = msgList;
		mUser = user;
		mFriend = friend;
	}

	@Override
	public int getCount() {
		return mMsgList.size();
	}

	@Override
	public Object getItem(int position) {
		return mMsgList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Five types times two directions. The count must cover every value getItemViewType
		// returns, or recycled rows could get the wrong layout.
		return 10;
	}

	@Override
	public int getItemViewType(int position) {
		Msg msg = mMsgList.get(position);
		// Types above 4 fall back to 0 (text). Sent messages are shifted by 5, so an own voice
		// message (2) gives 7, which getView maps to TO[2].
		int type = msg.getMsgType() > 4 ? 0 : msg.getMsgType();
		return msg.getIsOwner() ? type + 5 : type;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Msg msg = mMsgList.get(position);
		int type = getItemViewType(position);
		if (convertView == null) {
			// A recycled convertView is reused as it is. This is correct only because
			// getItemViewType keeps rows built from different layouts apart.
			convertView = LayoutInflater.from(mContext).inflate(type < 5 ? FROM[type] : TO[type - 5], parent, false);
		}
		TextView time = (TextView) convertView.findViewById(R.id.chat_time);
		// The time header is visible only when isOutTime() returns 1. The text is set every time,
		// so a recycled row never shows an old time.
		time.setVisibility(msg.isOutTime() == 1 ? View.VISIBLE : View.GONE);
		time.setText(DateUtil.ToChatTime(msg.getPostTime()));
		User user = msg.getIsOwner() ? mUser : mFriend;
		ImageLoader.getInstance().displayImage(JiaoYouApi.getUserHead(user.getHead_pic_small_url()),
				(ImageView) convertView.findViewById(R.id.chat_head),
				ImageLoaderUtil.getListOptions("M".equals(user.getGender()) ? R.drawable.boy_photo : R.drawable.gril_photo));
		// Only the sent-message layouts are touched here, so those layouts must contain
		// video_upload_progress and chat_notsend_logo.
		if (msg.getIsOwner()) {
			// 发送中显示进度，未发出显示标记
			convertView.findViewById(R.id.video_upload_progress).setVisibility(
					msg.getSendStatus() == MsgManager.MsgStatus.MSG_STATUS_SENDING ? View.VISIBLE : View.GONE);
			convertView.findViewById(R.id.chat_notsend_logo).setVisibility(
					msg.getSendStatus() == MsgManager.MsgStatus.MSG_STATUS_NOT_SEND ? View.VISIBLE : View.GONE);
		}
		View content;
		// Type 4 (location) has no case and takes the default. The location layouts must therefore
		// also contain chat_text, where the message content is shown with faces.
		switch (type % 5) {
		case 1:
			content = convertView.findViewById(R.id.chat_picture);
			((ImageView) content).setImageBitmap(ImageCache.getInstance().getBitmap(SystemUtil.getImgThumbnailDir(), msg.getKey()));
			break;
		case 2:
			content = convertView.findViewById(R.id.chat_voice_time);
			((TextView) content).setText(msg.getMediaLength() / 1000 + "''");
			break;
		case 3:
			content = convertView.findViewById(R.id.video_thumb);
			((ImageView) content).setImageBitmap(ImageCache.getInstance().getBitmap(SystemUtil.getVideoThumbDir(), msg.getKey()));
			((TextView) convertView.findViewById(R.id.video_length)).setText(DateUtil.formatVideoLength(msg.getMediaLength()));
			break;
		default:
			content = convertView.findViewById(R.id.chat_text);
			((TextView) content).setText(getFaceText(msg.getContent()));
			break;
		}
		// The listener is set again on every call because rows are recycled. Keeping the old one
		// would open the message the row showed earlier.
		content.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				open(msg);
			}
		});
		return convertView;
	}

	/** 把文字中的表情名换成表情图片 */
	private CharSequence getFaceText(String text) {
		// Null text becomes an empty string. For "hi[f012]" the pattern matches "[f012]" and index
		// 12 is looked up. If a drawable exists, an ImageSpan covers those six characters; unknown
		// indices stay as plain text.
		SpannableString ss = new SpannableString(text == null ? "" : text);
		Matcher m = FACE.matcher(ss);
		while (m.find()) {
			int res = ExpressionAdapter.getFaceImage(Integer.parseInt(m.group(1)));
			if (res != 0) {
				Drawable face = ExpressionAdapter.getDrawable(res);
				ss.setSpan(new ImageSpan(face), m.start(), m.end(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return ss;
	}

	/** 点击消息：图片看大图，语音播放，视频用播放器打开，位置在地图上显示 */
	private void open(Msg msg) {
		switch (msg.getMsgType()) {
		case MsgType.MSG_TYPE_PICTURE:
			Intent pic = new Intent(mContext, ImageSwitcher.class);
			// Own pictures open from the local big-picture path, received ones from their URL. The
			// key and the big-picture path are passed along as one-element arrays.
			pic.putExtra("urls", new String[] { msg.getIsOwner() ? msg.getPicBigPath() : msg.getUrl() });
			pic.putExtra("keys", new String[] { msg.getKey() });
			pic.putExtra("bigpics", new String[] { msg.getPicBigPath() });
			pic.putExtra("imgsource", ImageDownloader.IMG_SOURCE_CHAT_RAW);
			mContext.startActivity(pic);
			break;
		case MsgType.MSG_TYPE_VOICE:
			// Each click creates a new player, which is released when playback completes.
			MediaPlayer player = new MediaPlayer();
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
			try {
				player.setDataSource(msg.getAudioPath());
				player.prepare();
				player.start();
			} catch (Exception e) {
				SystemUtil.ToastMessageShort(R.string.media_play_error);
			}
			break;
		case MsgType.MSG_TYPE_VIDEO:
			File video = new File(msg.getVideoPath());
			Intent play = new Intent(Intent.ACTION_VIEW);
			// The local file is used when it exists; otherwise the remote URL is handed to the
			// viewer.
			play.setDataAndType(video.exists() ? Uri.fromFile(video) : Uri.parse(msg.getUrl()), "video/mp4");
			mContext.startActivity(play);
			break;
		case MsgType.MSG_TYPE_LOCATION:
			// The key holds "latitude+longitude", so "39.9+116.4" gives 39.9 and 116.4. A key
			// without '+' makes substring throw.
			String key = msg.getKey();
			Intent map = new Intent(mContext, AMapActivity.class);
			map.putExtra("latitude", Double.parseDouble(key.substring(0, key.indexOf("+"))));
			map.putExtra("longitude", Double.parseDouble(key.substring(key.indexOf("+") + 1)));
			map.putExtra("location", msg.getContent());
			mContext.startActivity(map);
			break;
		}
	}
}
