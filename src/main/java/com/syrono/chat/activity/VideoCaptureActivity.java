/*
 * Records one video with MediaRecorder behind a single button and returns it to the caller. The
 * first click builds and starts a recorder and keeps a new unique name. The second click stops it
 * and finishes with RESULT_OK, the name and the whole seconds elapsed. Whether mRecorder is null
 * is the only record of which state the screen is in.
 */
package com.syrono.chat.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.talmeria.syrono.R;
import com.syrono.chat.common.SystemUtil;

/**
 * 录像：点"录制"开始，点"停止"结束，视频存为 getVideoDir()+videoName+".mp4"，
 * 返回 videoName（不带扩展名）和 videoLength（秒）。
 */
public class VideoCaptureActivity extends Activity implements View.OnClickListener {
	private SurfaceView mSurface;
	private Button mRcdBtn;
	private MediaRecorder mRecorder;
	private String mVideoName;
	private long mStartTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.video_record);
		mSurface = (SurfaceView) findViewById(R.id.surface_camera);
		mRcdBtn = (Button) findViewById(R.id.video_rcd_btn);
		mRcdBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// A null recorder means idle, because start() clears it again when setup fails and stop()
		// clears it after releasing.
		if (mRecorder == null) {
			start();
		} else {
			stop();
		}
	}

	private void start() {
		mVideoName = SystemUtil.createFileNameUnique();
		mRecorder = new MediaRecorder();
		// The calls follow MediaRecorder's required order: sources, then output format, then
		// encoders and file, then prepare before start. Moving one of them throws
		// IllegalStateException.
		try {
			mRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
			mRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			mRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
			mRecorder.setOutputFile(SystemUtil.getVideoDir() + mVideoName + ".mp4");
			mRecorder.setPreviewDisplay(mSurface.getHolder().getSurface());
			mRecorder.prepare();
			mRecorder.start();
		} catch (Exception e) {
			mRecorder.release();
			mRecorder = null;
			SystemUtil.ToastMessageShort("无法录像");
			return;
		}
		// Set only after a successful start, so a failed attempt leaves the previous value.
		mStartTime = SystemClock.elapsedRealtime();
		mRcdBtn.setText("停止");
	}

	private void stop() {
		try {
			// stop() throws RuntimeException when nothing usable was recorded, such as after an
			// immediate second click. The exception is only logged, and the result is still
			// returned.
			mRecorder.stop();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		mRecorder.release();
		mRecorder = null;
		Intent data = new Intent();
		data.putExtra("videoName", mVideoName);
		// Whole seconds, truncated: 2999 ms gives 2.
		data.putExtra("videoLength", (int) ((SystemClock.elapsedRealtime() - mStartTime) / 1000));
		setResult(RESULT_OK, data);
		finish();
	}
}
