/*
 * Backs a list or grid whose row views come entirely from a caller-supplied GetViewListener, while
 * the adapter itself supplies only counts, items and ids from the wrapped list. When built with a
 * column count, getCount reports rows of that many items rather than single items.
 */
package com.syrono.chat.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public class ListViewAdapter<T> extends BaseAdapter{
	
	private GetViewListener getViewListener = null;
	
	public interface GetViewListener{
		public View getView(int position, View convertView, ViewGroup parent);
	}
	
	public void setGetViewListener(GetViewListener getViewListener){
		this.getViewListener = getViewListener;
	}
	
	private List<T> list;
	private int gridColumnCount = 0;
	public ListViewAdapter(List<T> _list){
		this.list = _list;
	}
	
	public ListViewAdapter(List<T>_list,int gridColumnCount){
		this.list = _list;
		this.gridColumnCount = gridColumnCount;
	}

	@Override
	public int getCount() {
		// Rounds up to whole rows: 7 items in 3 columns give 7/3+1 = 3 rows, while 6 items give
		// exactly 2.
		if(gridColumnCount != 0){
			if(list.size()%gridColumnCount == 0)
			return list.size()/gridColumnCount;
			return list.size()/gridColumnCount+1;
		}
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// With no listener set, no view is built and null is returned.
		if(getViewListener != null){
			return getViewListener.getView(position, convertView, parent);
		}
		return null;
	}

}
