/*
 * Detects a shake from the accelerometer and reports it to a single listener. start registers this
 * object for sensor events and stop unregisters it, so each start needs a matching stop to release
 * the sensor.
 */
package com.zenbetec.maixiaopu.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class LoginStateMonitor implements SensorEventListener {

	public interface LoginStateListener {
		public void onShake();
	}

	// 运动检测(通用)
	private static final int SHAKE_THRESHOLD = 22;

	// 运动检测(手机上)
	private SensorManager sensorManager = null;
	private LoginStateListener shakeListener = null;

	public LoginStateMonitor(Context context) {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	public void setShakeListener(LoginStateListener l) {
		shakeListener = l;
	}

	public void start() {
		sensorManager
				.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
						SensorManager.SENSOR_DELAY_NORMAL);
	}

	public void stop() {
		sensorManager.unregisterListener(this);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}

	@Override
	public void onSensorChanged(SensorEvent se) {
		int sensorType = se.sensor.getType();
		float[] values = se.values;

		// Fires when any axis exceeds 22 m/s² in either direction; gravity alone is about 9.8, so
		// a device lying still does not trigger it. Each qualifying event calls onShake, so one
		// shake may be reported several times, and nothing happens while no listener is set.
		if (sensorType == Sensor.TYPE_ACCELEROMETER) {
			if ((Math.abs(values[0]) > SHAKE_THRESHOLD || Math.abs(values[1]) > SHAKE_THRESHOLD || Math
					.abs(values[2]) > SHAKE_THRESHOLD) && shakeListener != null) {
				shakeListener.onShake();
			}
		}

	}

}
