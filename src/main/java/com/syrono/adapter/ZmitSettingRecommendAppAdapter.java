/*
 * Lists recommended apps with a logo, name, description and a download button that opens the app's
 * link with an ACTION_VIEW intent. Logos load asynchronously through the shared Universal Image
 * Loader instance, cached in memory, with a default logo shown while loading or on failure. Rows
 * are recycled through a ViewHolder stored in the view tag, and refresh swaps the backing list and
 * redraws.
 */
package com.syrono.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.talmeria.syrono.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.syrono.bean.RecommendedApp;
import com.syrono.view.RoundAngleImageView;

import java.util.List;

public class ZmitSettingRecommendAppAdapter extends BaseAdapter {
	private DisplayImageOptions options;
	private Context context;
	private LayoutInflater mInflater;
	private List<RecommendedApp> data;
	/**
	 * The item bound by the latest getView call; it is overwritten on every call, so it only
	 * reflects the most recent row.
	 */
	private RecommendedApp app;
	private ImageLoader imageLoader;

	public ZmitSettingRecommendAppAdapter(Context context,
			List<RecommendedApp> data) {
		super();
		this.context = context;
		this.data = data;
		this.mInflater = LayoutInflater.from(context);
		this.imageLoader = ImageLoader.getInstance();
		this.options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.showImageOnLoading(R.drawable.recommend_app_default_logo)
				.showImageOnFail(R.drawable.recommend_app_default_logo).build();
	}

	public int getCount() {
		// Evaluates to data.size(); an empty list gives 0.
		return data.size()>0?data.size():0;
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, final ViewGroup parent) {
		
		// The else branch runs only if getView is reached while data is empty; it blanks the row's
		// texts and shows the default logo.
		if(data.size()>0){
			app = data.get(position);
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.zmit_setting_recommend_app_item, null);
				holder = new ViewHolder();
				holder.appLogo = (RoundAngleImageView) convertView
						.findViewById(R.id.app_img);
				holder.appDownload = (Button) convertView
						.findViewById(R.id.app_download);
				holder.appName = (TextView) convertView
						.findViewById(R.id.app_name);
				holder.appIntroduction = (TextView) convertView
						.findViewById(R.id.app_introduction);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// An empty pic string skips the loader and sets the default logo directly, so a
			// recycled row does not keep another app's image.
			if(app.getPic().length()>0){
				imageLoader.displayImage(app.getPic(), holder.appLogo, options); 
			}else{
				holder.appLogo.setImageResource(R.drawable.recommend_app_default_logo);
			}
			holder.appName.setText(app.getTitle());
			holder.appIntroduction.setText(app.getDescription());
			// A new listener is set on each bind, replacing the one on a recycled button; it
			// captures position and reads data at click time, so after refresh it opens the link
			// at that index in the new list.
			holder.appDownload.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					String url = data.get(position).getUrl();
					if(!data.get(position).getUrl().regionMatches(true, 0, "http://", 0, 7) &&
							!data.get(position).getUrl().regionMatches(true, 0, "https://", 0, 8)){
						url = "http://"+data.get(position).getUrl();
					}
					Uri uri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					// Starts the activity from the parent's context, so no Activity reference is
					// held by the adapter for this.
					parent.getContext().startActivity(intent);
				}
			});
		}else{
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.zmit_setting_recommend_app_item, null);
				holder = new ViewHolder();
				holder.appLogo = (RoundAngleImageView) convertView
						.findViewById(R.id.app_img);
				
				holder.appDownload = (Button) convertView
						.findViewById(R.id.app_download);
				holder.appName = (TextView) convertView
						.findViewById(R.id.app_name);
				holder.appIntroduction = (TextView) convertView
						.findViewById(R.id.app_introduction);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Clears the texts and logo that a recycled row may still show.
			holder.appName.setText("");
			holder.appIntroduction.setText("");
			holder.appLogo.setImageResource(R.drawable.recommend_app_default_logo);
		}
		return convertView;
	}
	public void refresh(List<RecommendedApp> data) {
		this.data = data;
		notifyDataSetChanged();
	}
	
	static class ViewHolder {
		RoundAngleImageView appLogo;
		TextView appName;
		TextView appIntroduction;
		Button appDownload;
	}
}
