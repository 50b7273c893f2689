/*
 * Camera preview that can also record. Creating the surface opens the camera and starts the
 * preview. startRecord hands the camera to MediaRecorder, and stopRecord takes it back and
 * releases it, so reStartRecrod is needed to see the preview again. setFileName must come before
 * startRecord, and recording stops on its own after MAX_RECORD_TIME.
 */
package com.solvivo.video;

import android.content.Context;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * 录像用的预览画面：显示摄像头预览，startRecord 把画面和声音录到 setFileName 给的文件，最长 getMaxRecrodTime 毫秒
 */
public class SolvivoSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

	/** 最长录制时间（毫秒） */
	private static final int MAX_RECORD_TIME = 10000;

	private Camera mCamera;
	private MediaRecorder mRecorder;
	private String mFileName;

	public SolvivoSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
	}

	public int getMaxRecrodTime() {
		return MAX_RECORD_TIME;
	}

	public void setFileName(String fileName) {
		mFileName = fileName;
	}

	private void openCamera() throws Exception {
		if (mCamera == null) {
			mCamera = Camera.open();
			// Rotates the preview 90 degrees; setOrientationHint later matches it.
			mCamera.setDisplayOrientation(90);
		}
		// The preview is attached on every call, even when the camera is already open, so a reopen
		// restarts the preview.
		mCamera.setPreviewDisplay(getHolder());
		mCamera.startPreview();
	}

	private void releaseCamera() {
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	/**
	 * 开始录制到 setFileName 给的文件
	 */
	public void startRecord() throws Exception {
		if (mCamera == null)
			openCamera();
		// The camera must be unlocked before MediaRecorder can use it.
		mCamera.unlock();
		mRecorder = new MediaRecorder();
		try {
			mRecorder.setCamera(mCamera);
			// MediaRecorder requires this order: sources, then output format, then encoders and
			// settings, then prepare and start.
			mRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
			mRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			mRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			mRecorder.setVideoSize(320, 240);
			mRecorder.setOrientationHint(90);
			// The recorder stops itself after 10000 ms.
			mRecorder.setMaxDuration(MAX_RECORD_TIME);
			mRecorder.setOutputFile(mFileName);
			mRecorder.setPreviewDisplay(getHolder().getSurface());
			mRecorder.prepare();
			mRecorder.start();
		} catch (Exception e) {
			mRecorder.release();
			mRecorder = null;
			mCamera.lock();
			throw e;
		}
	}

	/**
	 * 停止录制并交还摄像头
	 */
	public void stopRecord() throws Exception {
		if (mRecorder != null) {
			try {
				// stop can throw when nothing was recorded; finally still releases the recorder
				// and relocks the camera.
				mRecorder.stop();
			} finally {
				mRecorder.release();
				mRecorder = null;
				if (mCamera != null)
					mCamera.lock();
			}
		}
		// The camera is released even when no recording ran.
		releaseCamera();
	}

	/**
	 * 重拍：重新打开预览
	 */
	public void reStartRecrod() throws Exception {
		openCamera();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			openCamera();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// When the surface goes away, the recorder is released without stopping, and the camera is
		// released.
		if (mRecorder != null) {
			mRecorder.release();
			mRecorder = null;
		}
		releaseCamera();
	}
}
