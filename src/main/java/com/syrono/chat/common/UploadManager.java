/*
 * Manages a single upload progress dialog through one lazily created shared instance.
 * showUploadDialog must be called before setProgressInfo or dismissUploadDialog, since those use
 * the dialog and views it creates. Each new show call replaces those stored references.
 */
package com.syrono.chat.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talmeria.syrono.R;
import com.syrono.chat.api.JiaoYouApi;

public class UploadManager {
	
	private static UploadManager uploadManager = null;

	private Dialog uploadDialog = null;
	
	private ProgressBar pbUploadProgress = null;
	
	private TextView tvUploadProgressText = null;
	
	
	public static UploadManager getInstance() {
		
		// Created on the first request and reused on every call after that.
		if(uploadManager == null) {
			uploadManager = new UploadManager();
		}
		return uploadManager;
	}
	
	public void showUploadDialog(final Context context) {
		 AlertDialog.Builder builder = new AlertDialog.Builder(context);
		 builder.setTitle("正在上传照片");
		 View v = LayoutInflater.from(context).inflate(R.layout.upload_progress, null);
		 pbUploadProgress = (ProgressBar) v.findViewById(R.id.pbUploadProgress);
		 tvUploadProgressText = (TextView) v.findViewById(R.id.tvUploadProgressText);
		 builder.setView(v);
		 builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Asks JiaoYouApi to cancel requests tied to the same context before the dialog
				// closes.
				JiaoYouApi.cancelRequest(context);//取消上传
				dialog.dismiss();
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
		 uploadDialog = builder.create();
		 uploadDialog.setCanceledOnTouchOutside(false);
		 // Back presses and outside touches do nothing, so the dialog closes only through the
		 // cancel button or dismissUploadDialog.
		 uploadDialog.setCancelable(false);
		 uploadDialog.show();
	}
	
	public void setProgressInfo(long progress, long totalSize) {
		int percent;
		// Progress is capped at 99% of the total using long integer math. With a total of 1000
		// bytes, a reported 1000 becomes 990, so the bar shows 99. The text also shows the capped
		// figure.
		if (progress > totalSize * 99/100) {
			progress = totalSize*99/100;
		}
		// A zero total would divide by zero, so the percentage is set to 0 instead.
		if (totalSize == 0) {
			percent = 0;
		}else {
			percent = (int) (progress*1.0f/totalSize*100);
		}
		pbUploadProgress.setProgress(percent);
		// Byte counts are divided by 1048576 to show mebibytes with two decimals, so 5242880 bytes
		// reads as "5.00M".
		tvUploadProgressText.setText(String.format("%.2fM", progress/1048576f) + "/" + String.format("%.2fM", totalSize/1048576f));
	}
	
	public void dismissUploadDialog() {
		uploadDialog.dismiss();
	}
}
