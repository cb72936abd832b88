/*
 * Shows attachment file names as a plain list, putting each string into the attachname text view
 * of the zmit_adapter_attach row layout.
 */
package com.syrono.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.talmeria.syrono.R;

import java.util.List;

/**
 * 发文页面的附件名称列表
 */
public class AttachAdapter extends ArrayAdapter<String> {

	public AttachAdapter(Context context, List<String> attachnames) {
		super(context, R.layout.zmit_adapter_attach, R.id.attachname, attachnames);
	}
}
