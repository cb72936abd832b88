/*
 * Lists comments and replies, one row per NewsBean, showing the author, time, content, and an
 * avatar loaded through the Universal Image Loader singleton. Tapping the avatar or the name opens
 * ZmitUserInfo for that author, unless the name is null, empty or "无".
 */
package com.syrono.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmeria.syrono.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.syrono.bean.NewsBean;
import com.syrono.register.ZmitUserInfo;

import java.util.List;

/*
 *新闻/晒友圈 评论和回复Adapter
 * */
public class NewsReplyAdapter extends BaseAdapter {
	private Context context;
	private List<NewsBean> datas;
	private ImageLoader loader;

	public NewsReplyAdapter(Context context, List<NewsBean> datas) {
		this.context = context;
		this.datas = datas;
		loader = ImageLoader.getInstance();
	}

	/**
	 * Swaps in the caller's list reference and redraws; getCount and getView read that list
	 * directly.
	 */
	public void refreshDatas(List<NewsBean> datas) {
		this.datas = datas;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final NewsBean newsBean = datas.get(position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.zmit_adapter_news_reply, null);
			holder.name = (TextView) convertView.findViewById(R.id.tv_username);
			holder.time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.content = (TextView) convertView.findViewById(R.id.tv_content);
			holder.img = (ImageView) convertView.findViewById(R.id.iv_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.name.setText(newsBean.getAuthor());
		holder.time.setText(newsBean.getTime());
		holder.content.setText(getContent(newsBean.getContent()));
		// getImg must not be null; an empty value shows the club_default drawable instead.
		if(newsBean.getImg().length() > 0){
			loader.displayImage(newsBean.getImg(),holder.img);
		}else{
			holder.img.setImageResource(R.drawable.club_default);
		}
		// Listeners are set on every bind, so a recycled row opens the author of the bean it now
		// shows.
		holder.img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goPerson(newsBean.getAuthor());
			}
		});
		holder.name.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goPerson(newsBean.getAuthor());
			}
		});

		return convertView;
	}

	/**
	 * Drops lines ending in "的留言:" and ends each kept line with a newline, so "张三的留言:\n你好" becomes
	 * "你好\n".
	 */
	private String getContent(String content) {
		String[] contentStrs = content.split("\n");
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < contentStrs.length; i++) {
			if(!contentStrs[i].endsWith("的留言:"))
			sb.append(contentStrs[i] + "\n");
		}

		return sb.toString();
	}

	/*
	 * 跳到他人资料
	 */
	private void goPerson(String username) {
		if (username != null && !"".equals(username) && !"无".equals(username)) {
			Intent person = new Intent();
			person.putExtra("userName", username);
			person.putExtra("userIconUrl", "");
			// Only the name varies here; the icon URL is always empty and the id is the fixed "x".
			person.putExtra("num_userid", "x");
			person.setClass(context,ZmitUserInfo.class);
			context.startActivity(person);
		}
	}

	class ViewHolder {
		TextView time;
		TextView name;
		TextView content;
		ImageView img;
	}
}
