/*
 * Supplies a fixed three-cell grid of message-type choices, each an icon and a label, for the chat
 * input area. Position alone decides what each cell shows: a switch picks the icon's selector
 * background, and the same index reads the label from mTypeName. Views are cached in a Holder
 * tagged on the recycled cell.
 */
package com.syrono.chat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmeria.syrono.R;

/** 聊天-消息类型adapter **/
public class MsgTypeGridViewAdapter extends BaseAdapter {
    /** 存储图片id **/
    private int[] mPic = { R.drawable.chat_add_picture_normal,
            R.drawable.chat_add_camera_normal,
            R.drawable.chat_add_location_normal };

    /** 存储类型名称id **/
    private int[] mTypeName = { R.string.chat_msgtype_pic,
            R.string.chat_msgtype_video, R.string.chat_msgtype_location };

    /** LayoutInflater对象 **/
    private LayoutInflater mInflater;
    private Context mContext;

    /** 构造函数 **/
    public MsgTypeGridViewAdapter(Context context) {
        this.mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = context;
    }

    @Override
    public int getCount() {
        // Only mPic's length is read here, so adding a type means growing mPic, mTypeName and the
        // switch together, or the label lookup goes out of bounds.
        return mPic.length;
    }

    @Override
    public Object getItem(int position) {
        // Cells carry no data object, and every id is 0 too, so callers can tell cells apart only
        // by position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        if (convertView == null) {
            holder = new Holder();
            // Inflated without a parent, so the item root's layout_ attributes are not applied.
            convertView = mInflater.inflate(R.layout.chat_msgtype_item, null);
            /** 消息图片 **/
            holder.msgTypeImage = (ImageView) convertView
                    .findViewById(R.id.msg_type_item);
            /** 消息类型名称 **/
            holder.msgTypeText = (TextView) convertView
                    .findViewById(R.id.msg_type_item_text);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // Positions 0, 1 and 2 map to the picture, camera and location selectors; any other
        // position would leave the recycled background unchanged.
        switch (position) {
        case 0:
            holder.msgTypeImage
                    .setBackgroundResource(R.drawable.chat_pic_selector);
            break;
        case 1:
            holder.msgTypeImage
                    .setBackgroundResource(R.drawable.chat_camera_selector);
            break;
        case 2:
            holder.msgTypeImage
                    .setBackgroundResource(R.drawable.chat_location_selector);
            break;
        }
        holder.msgTypeText.setText(mTypeName[position]);
        return convertView;
    }

    /** 内部类 **/
    private class Holder {
        /** 消息图片 **/
        private ImageView msgTypeImage;
        /** 消息类型名称 **/
        private TextView msgTypeText;
    }
}
