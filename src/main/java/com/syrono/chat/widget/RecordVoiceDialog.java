/*
 * Drives one recording per press of the button: start sets up a MediaRecorder, shows the dialog
 * and reports progress each second; stop ends it, discards clips under a second and tells the
 * listener which. A non-null mRecorder marks a recording in progress, and both paths clear it.
 */
package com.syrono.chat.widget;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talmeria.syrono.R;
import com.syrono.chat.common.SystemUtil;

import java.io.File;

/**
 * 按住按钮录音（AMR，存为 audioDir+名字+".amr"），松开结束；录音时显示本对话框和时长。
 */
public class RecordVoiceDialog extends Dialog {
	private String mAudioDir;
	private String mAudioName;
	private TextView mRecdView;
	private MediaRecorder mRecorder;
	private long mStartTime;
	private OnRecordVoiceListener mListener;
	private Handler mHandler = new Handler();

	public interface OnRecordVoiceListener {
		/** rcdTime：录音时长（毫秒） */
		void onSuccess(int rcdTime, String audioName);

		void onRecordProgress(int rcdTime);

		void onFailed();

		boolean mayStart();
	}

	public RecordVoiceDialog(Context context, int theme, boolean cancelable, String audioDir) {
		super(context, theme);
		setCancelable(cancelable);
		mAudioDir = audioDir;
		setContentView(R.layout.chat_rcd_dialog);
		mRecdView = (TextView) findViewById(R.id.rcd_tips);
	}

	public TextView getRecdView() {
		return mRecdView;
	}

	public void setRecordVoiceListener(Button button, OnRecordVoiceListener listener) {
		mListener = listener;
		button.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// mayStart lets the listener refuse a recording; the later UP then finds
					// mRecorder null and does nothing.
					if (mListener.mayStart()) {
						start();
					}
				} else if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_CANCEL) {
					stop();
				}
				return true;
			}
		});
	}

	private Runnable mProgress = new Runnable() {
		@Override
		public void run() {
			mListener.onRecordProgress((int) (SystemClock.elapsedRealtime() - mStartTime));
			// Reposts itself every second until stop removes it; the first run is immediate and
			// reports about 0 ms.
			mHandler.postDelayed(this, 1000);
		}
	};

	private void start() {
		mAudioName = SystemUtil.createFileNameUnique();
		mRecorder = new MediaRecorder();
		try {
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			// The directory is concatenated as is, so audioDir must end with a path separator.
			mRecorder.setOutputFile(mAudioDir + mAudioName + ".amr");
			mRecorder.prepare();
			mRecorder.start();
		} catch (Exception e) {
			// The recorder is released and cleared so that stop ignores the coming UP.
			mRecorder.release();
			mRecorder = null;
			mListener.onFailed();
			return;
		}
		mStartTime = SystemClock.elapsedRealtime();
		show();
		mHandler.post(mProgress);
	}

	/** 不足1秒的录音作废 */
	private void stop() {
		if (mRecorder == null) {
			return;
		}
		// Progress is removed first so no report reaches the listener after the result.
		mHandler.removeCallbacks(mProgress);
		dismiss();
		int rcdTime = (int) (SystemClock.elapsedRealtime() - mStartTime);
		try {
			mRecorder.stop();
		} catch (RuntimeException e) {
			// MediaRecorder.stop throws when no valid audio was captured; a zero time sends the
			// clip to the discard branch.
			rcdTime = 0;
		}
		mRecorder.release();
		mRecorder = null;
		// For example, 800 ms deletes the file and calls onFailed, while 2500 ms calls
		// onSuccess(2500, mAudioName).
		if (rcdTime < 1000) {
			new File(mAudioDir + mAudioName + ".amr").delete();
			mListener.onFailed();
		} else {
			mListener.onSuccess(rcdTime, mAudioName);
		}
	}
}
