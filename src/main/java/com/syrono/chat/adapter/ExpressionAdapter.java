/*
 * Supplies one page of 20 face icons for a grid, plus helpers that map a face index to its text
 * name and its drawable. Position i on page p stands for index p*20+i. For example, page 1
 * position 3 is index 23, shown as drawable f023 and named "[f023]".
 */
package com.syrono.chat.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.syrono.manager.MyApplication;

/**
 * 表情面板一页的表情。第i个表情的图片为 R.drawable.f+三位序号（f000起），
 * 名字为"[f000]"这样的文字，发送的消息中即是这个名字。
 */
public class ExpressionAdapter extends BaseAdapter {
	private static final int PAGE_SIZE = 20;
	private Context mContext;
	private int mPage;

	public ExpressionAdapter(Context context, int page) {
		mContext = context;
		mPage = page;
	}

	public static int getPageSize() {
		return PAGE_SIZE;
	}

	public static String getFaceName(int index) {
		// Indices of 1000 or more give four digits, which ChatListAdapter's three-digit pattern
		// does not match.
		return String.format("[f%03d]", index);
	}

	/** 表情图片的资源id，没有该表情时为0 */
	public static int getFaceImage(int index) {
		MyApplication app = MyApplication.getInstance();
		// The drawable is found by name at run time, so a face is added just by adding its
		// drawable. getIdentifier returns 0 when the name is missing.
		return app.getResources().getIdentifier(String.format("f%03d", index), "drawable", app.getPackageName());
	}

	/** 按图片原大小设好边界的表情 */
	public static Drawable getDrawable(int resId) {
		Drawable d = MyApplication.getInstance().getResources().getDrawable(resId);
		// ImageSpan draws a drawable inside its bounds, so without these bounds the face would not
		// appear.
		d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		return d;
	}

	@Override
	public int getCount() {
		return PAGE_SIZE;
	}

	@Override
	public Object getItem(int position) {
		return getFaceName(mPage * PAGE_SIZE + position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView iv = convertView == null ? new ImageView(mContext) : (ImageView) convertView;
		// An index with no drawable passes 0, which leaves the cell empty.
		iv.setImageResource(getFaceImage(mPage * PAGE_SIZE + position));
		return iv;
	}
}
