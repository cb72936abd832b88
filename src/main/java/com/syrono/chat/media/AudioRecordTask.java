/*
 * Records mono 16-bit PCM at 8000 Hz from the microphone on whichever thread runs this task, and
 * writes it as a WAV file (with a .pcm suffix) in the temp directory. run() first writes a 44-byte
 * header whose size fields are zero, then appends each buffer it reads. Once stop() clears the
 * flag, run() patches the RIFF and data sizes from the running byte count and then releases the
 * recorder and the file.
 */
package com.syrono.chat.media;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.syrono.chat.common.SystemUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 专门用于普通WAV录音
 */
public class AudioRecordTask implements Runnable {

	AudioRecord mAudioRecord;
	
	/**
	 * Volatile so that a stop() call from another thread is seen by the recording loop; it starts
	 * true so the loop runs at once.
	 */
	private volatile boolean mIsRecording = true;
	
	/**
	 * Counts the PCM bytes written to the file; modifyFileHeader reads it to fill both size
	 * fields.
	 */
	private int mPcmCount = 0;
	
	private String mFileName;
	
	public AudioRecordTask(String name){
		mFileName = name;
	}
	
	/**
	 * The recording thread stops and releases the recorder itself once it sees the flag.
	 */
	public void stop(){
		mIsRecording = false;
	}
	
	@Override
	public void run() {
		RandomAccessFile rwFile = null;
		try {
			rwFile = new RandomAccessFile(
					SystemUtil.getTempDir() +mFileName+".pcm", "rw");
			int bufferSize = AudioRecord.getMinBufferSize(8000,
					AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT);
			// Each read fills half of the minimum buffer size reported for these recorder
			// settings.
			byte[] buffer = new byte[bufferSize / 2];
			mAudioRecord= new AudioRecord(MediaRecorder.AudioSource.MIC, 8000,
					AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT,
					bufferSize);
			mAudioRecord.startRecording();
			// setLength(0) inside the header write truncates any earlier file with the same name,
			// so the audio always starts at offset 44.
			addFileHeader(rwFile);
			while (true) {
				mAudioRecord.read(buffer, 0, buffer.length);
				// The flag is checked after read, so the chunk read last is dropped and never
				// counted.
				if(!mIsRecording){
					modifyFileHeader(rwFile);
					break;
				}
				rwFile.write(buffer);
				mPcmCount+=buffer.length;
			}
		}catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// release() stops the recorder first when it is still recording.
			if (null != mAudioRecord) {
				mAudioRecord.release();
			}
			try {
				if (null != rwFile) {
					rwFile.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
	}

	/**
	 * 加入文件头
	 */
	private void addFileHeader(RandomAccessFile rwFile) {
		try {
			rwFile.setLength(0);
			rwFile.writeBytes("RIFF");
			// Placeholder for the RIFF size, patched at offset 4 when recording stops; zero is the
			// same in either byte order.
			rwFile.writeInt(0);
			rwFile.writeBytes("WAVE");
			rwFile.writeBytes("fmt ");
			// RandomAccessFile writes big-endian, so reverseBytes turns every WAV field
			// little-endian: chunk 16, PCM format 1, 1 channel, 8000 Hz, byte rate 16000
			// (8000×1×2), block align 2, 16 bits.
			rwFile.writeInt(Integer.reverseBytes(16));
			rwFile.writeShort(Short.reverseBytes((short) 1));
			rwFile.writeShort(Short.reverseBytes((short) 1));
			rwFile.writeInt(Integer.reverseBytes(8000));
			rwFile.writeInt(Integer.reverseBytes(16000));
			rwFile.writeShort(Short.reverseBytes((short) 2));
			rwFile.writeShort(Short.reverseBytes((short) 16));
			rwFile.writeBytes("data");
			rwFile.writeInt(0);
		} catch (Exception e) {
		}
	}
	
	/** 
	 * 修改wav文件头信息
	 */
	private void modifyFileHeader(RandomAccessFile rwFile) {
		try {
			rwFile.seek(4);
			// RIFF size is the 36 header bytes after this field plus the data, e.g. 16000 data
			// bytes give 16036; offset 40 is the data size just after "data".
			rwFile.writeInt(Integer.reverseBytes(36 + mPcmCount));
			rwFile.seek(40);
			rwFile.writeInt(Integer.reverseBytes(mPcmCount));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
