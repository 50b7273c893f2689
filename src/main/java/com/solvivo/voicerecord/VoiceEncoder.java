/*
 * Records microphone audio into the file named by mFileName as AMR-NB through a MediaRecorder, and
 * keeps a 0 to MAX_VU_SIZE loudness reading up to date. startRecord configures and starts the
 * recorder, then launches a MyVoiceVolume thread that samples the amplitude once a second.
 * stopRecord must end every recording: it clears isRecording and releases the recorder under the
 * instance lock the sampler also takes.
 */
package com.solvivo.voicerecord;

import android.media.MediaRecorder;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;

/**
 * 语音输入
 * 
 */
public class VoiceEncoder {
	private final String TAGS = "VoiceEncoder";
	private MediaRecorder mRecorder;
	private String mFileName;
	private MyVoiceVolume myVoiceVolume;
	private volatile boolean isRecording = true;// 监听音量时需要
	/**
	 * Only the thread stored here keeps sampling; a sampler left over from an earlier startRecord
	 * fails the identity check in run and exits.
	 */
	private volatile Thread volumeThread;
	private int MAX_VU_SIZE = 15;

	/**
	 * 获得当前声音音量的大小（0到MAX_VU_SIZE之间）
	 */
	public int getCurrentVoiceVolumeValue() {
		return voiceVolumeValue;
	}

	private int voiceVolumeValue = 0;
	/**
	 * 监听音量变化
	 * 
	 */
	private class MyVoiceVolume implements Runnable {
		// 如果正在录音，执行
		public void run() {
			// isRecording is true while recording. The loop samples once a second until stopRecord
			// clears it.
			while (isRecording) {
				synchronized (VoiceEncoder.this) {
					if (!isRecording || mRecorder == null || Thread.currentThread() != volumeThread) {
						break;
					}
					// getMaxAmplitude is scaled onto 0..MAX_VU_SIZE, e.g. 16384 * 15 / 32768 = 7;
					// the top value 32767 gives 14.
					voiceVolumeValue = mRecorder.getMaxAmplitude() * MAX_VU_SIZE / 32768;
				}
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public VoiceEncoder(String fileName) {
		mFileName = fileName;
	}

	/**
	 * 
	 * @param fileName
	 *            fileName:所要设定的文件路径
	 */
	public void setFileName(String fileName) {
		mFileName = fileName;
	}

	/**
	 * 重置录音器
	 */
	public void reset() {
		if (mRecorder != null) {
			mRecorder.reset();
		}
	}

	/**
	 * 开始录音
	 * 
	 * @throws Exception
	 *             异常信息
	 */
	public void startRecord() throws Exception {

		if (mRecorder == null) {
			mRecorder = new MediaRecorder();
		} else {
			// An existing recorder is reset and reused rather than replaced.
			mRecorder.reset();
		}
		if (myVoiceVolume == null) {
			myVoiceVolume = new MyVoiceVolume();
		}
		// With an empty or null file name, nothing is configured or started and no exception is
		// raised.
		if (!TextUtils.isEmpty(mFileName)) {
			// 设置声音来源(话筒)
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mRecorder.setOutputFile(mFileName);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			try {
				mRecorder.prepare();
				try {
					mRecorder.start();
				} catch (Exception e) {
					// mRecorder.start()方法中有可能抛出很多种弱类型的异常(
					// 支持不支持、硬件是否有问题等等等等)，所以不便于细化catch每中可能性
					throw new Exception(
							"start record is failed");
				}

				volumeThread = new Thread(myVoiceVolume);
				isRecording = true;// 设置录音标记为正常录音状态
				// 开启一个线程用于判断声音音量的大小
				volumeThread.start();
			} catch (IOException e) {
				Log.e(TAGS, "prepare() failed");
				throw new Exception(
						"prepare record is failed");
			}
		}
	}

	/**
	 * 停止录音并释放资源,所有的录音过程都要调用此方法
	 * 
	 * @throws Exception
	 *             异常信息
	 */
	public void stopRecord() throws Exception {
		synchronized (this) {
			if (mRecorder != null) {
				isRecording = false;// 设置录音过程停止
				try {
					mRecorder.stop();
				} catch (Exception e) {
					// 可能抛出这个异常的可能为尚未录制音频
					throw new Exception("stop record is failed");
				} finally {
					// The recorder is released even when stop throws, and nulling it makes the
					// next startRecord create a new one.
					mRecorder.release();
					mRecorder = null;
				}
			}
		}
	}
}
