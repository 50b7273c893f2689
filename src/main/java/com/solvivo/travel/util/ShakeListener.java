/*
 * Watches the accelerometer and calls an OnShakeListener when the change in acceleration between
 * samples, scaled by the time between them, reaches SPEED_THRESHOLD. start registers with the
 * SensorManager and stop unregisters; isOnShakeState tracks which of the two was called last.
 * Samples closer together than UPDATE_INTERVAL milliseconds are skipped.
 */
package com.solvivo.travel.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 摇一摇监听：加速度传感器的变化超过阈值时通知
 */
public class ShakeListener implements SensorEventListener {
	private static final int SPEED_THRESHOLD = 3000;// 速度阈值
	private static final int UPDATE_INTERVAL = 70;// 两次检测的时间间隔
	private SensorManager sensorManager;
	private OnShakeListener onShakeListener;
	private Context mContext;
	private float lastX, lastY, lastZ;
	private long lastUpdateTime;
	/** 是否正在监听 */
	public boolean isOnShakeState = false;

	public interface OnShakeListener {
		public void onShake();
	}

	public ShakeListener(Context c) {
		mContext = c;
	}

	public void start() {
		sensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
		if (sensorManager != null) {
			Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			if (sensor != null) {
				sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
			}
		}
		// Set to true even when no accelerometer was found.
		isOnShakeState = true;
	}

	public void stop() {
		if (sensorManager != null) {
			sensorManager.unregisterListener(this);
		}
		isOnShakeState = false;
	}

	public void setOnShakeListener(OnShakeListener listener) {
		onShakeListener = listener;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		long currentUpdateTime = System.currentTimeMillis();
		long timeInterval = currentUpdateTime - lastUpdateTime;
		// Skipped samples do not update lastX/Y/Z, so each delta spans at least UPDATE_INTERVAL
		// ms. The first event measures its interval from time zero, so its speed comes out near
		// zero.
		if (timeInterval < UPDATE_INTERVAL) {
			return;
		}
		lastUpdateTime = currentUpdateTime;
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		float deltaX = x - lastX;
		float deltaY = y - lastY;
		float deltaZ = z - lastZ;
		lastX = x;
		lastY = y;
		lastZ = z;
		// The size of the change is divided by the elapsed ms and multiplied by 10000. A change of
		// 3 over 100 ms gives 300, below the threshold; 21 over 70 ms gives 3000 and fires.
		double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ) / timeInterval * 10000;
		if (speed >= SPEED_THRESHOLD && onShakeListener != null) {
			onShakeListener.onShake();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
