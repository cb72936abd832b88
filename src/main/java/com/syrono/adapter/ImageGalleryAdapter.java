/*
 * Lists the images picked for a post, followed by one extra cell with a plus image. Tapping that
 * cell asks the host PostingActivity to open its picture picker. Each image cell shows the bitmap
 * and a delete button, which removes the image, redraws, and raises the activity's remaining-image
 * count shown in its tip text. The context must be a PostingActivity, because both paths cast it.
 */
package com.syrono.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import com.talmeria.syrono.R;
import com.syrono.bean.ImageBean;
import com.syrono.more.PostingActivity;

import java.util.List;

public class ImageGalleryAdapter extends BaseAdapter {
	private Context context;

	private List<ImageBean> datas;

	public ImageGalleryAdapter(Context context, List<ImageBean> datas) {
		super();
		this.context = context;
		this.datas = datas;
	}

	public void refreshDatas(List<ImageBean> datas) {
		this.datas = datas;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// One more than the data size, for the add cell. With 3 images, positions 0 to 2 are
		// images and position 3 is the plus cell; an empty list still shows the plus cell.
		return datas.size() + 1;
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
		if (position == datas.size()) {
			// The add cell is built fresh every time and has no tag, which is why the image branch
			// treats an untagged convertView as not reusable.
			LinearLayout layout = new LinearLayout(context);
			ImageView iv = new ImageView(context);
			iv.setImageResource(R.drawable.zmit_jiahao);
			// A fixed size of 160 by 240 pixels with a 30 px top margin.
			LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(160,240);
			p.setMargins(0,30, 0, 0);
			iv.setLayoutParams(p);
			iv.setScaleType(ScaleType.FIT_XY);
			layout.addView(iv);
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((PostingActivity)context).initSelectPicPopupWindow();
				}
			});
			return layout;
		} else {
			final ImageBean imageBean = datas.get(position);
			ViewHolder holder;

			if (convertView == null || convertView.getTag() == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.zmit_adapter_img_gallery, null);
				holder.img = (ImageView) convertView.findViewById(R.id.iv_img);
				holder.delete = (ImageView) convertView
						.findViewById(R.id.iv_delete);

				convertView.setTag(holder);
			}
			holder = (ViewHolder) convertView.getTag();
			holder.img.setImageBitmap(imageBean.getImgBitmap());
			holder.delete.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Removes by the position captured at bind time. notifyDataSetChanged then
					// rebinds every row, so later images shift down by one position.
					datas.remove(position);
					notifyDataSetChanged();
					PostingActivity activity = (PostingActivity) context;
					// Each deletion frees one slot, and the tip text is rebuilt from the new
					// count.
					activity.imgNum += 1;
					activity.imgTipTv.setText("您还有"
							+ activity.imgNum + "张图片可以选择！");
				}
			});
			return convertView;
		}

	}

	class ViewHolder {
		ImageView img;

		ImageView delete;
	}
}
