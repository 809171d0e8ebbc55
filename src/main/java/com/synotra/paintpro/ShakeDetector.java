/*
 * Turns accelerometer readings into shake events. The constructor registers the detector with the
 * sensor service at UI rate. onSensorChanged drops readings under 2.5 g and calls the listener
 * only when a strong reading comes more than half a second after the previous strong one.
 */
package com.synotra.paintpro;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Listens to the accelerometer from its construction and calls onShake() once for each shake.
 * Without an accelerometer it does nothing.
 */
public class ShakeDetector implements SensorEventListener {

	public interface OnShakeListener {
		void onShake();
	}

	/** At rest or tilted the device reads 1 g; a shake reads well above it. */
	private static final float SHAKE_THRESHOLD_GRAVITY = 2.5f;
	/** Strong readings closer together than this (in ns) belong to the same shake. */
	private static final long SHAKE_GAP_NS = 500 * 1000 * 1000L;

	private OnShakeListener mListener;
	/**
	 * Starts more than one gap before zero, so the first strong reading always counts as a new
	 * shake, even at timestamp 0.
	 */
	private long mLastStrongTimestamp = -SHAKE_GAP_NS - 1;

	public ShakeDetector(Context context) {
		SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (accelerometer != null)
			sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
	}

	public void setOnShakeListener(OnShakeListener listener) {
		mListener = listener;
	}

	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		// Length of the acceleration vector in units of g; for example, (0, 0, 9.81) gives about
		// 1.0.
		double gForce = Math.sqrt(x * x + y * y + z * z) / SensorManager.GRAVITY_EARTH;
		if (gForce < SHAKE_THRESHOLD_GRAVITY)
			return;

		// Every strong reading moves the stamp, so a continuing shake stays one event until a
		// pause of more than 500 ms. Strong readings at 0, 300 and 700 ms make one call, and a
		// further one at 1300 ms makes a second.
		boolean newShake = event.timestamp - mLastStrongTimestamp > SHAKE_GAP_NS;
		mLastStrongTimestamp = event.timestamp;
		if (newShake && mListener != null)
			mListener.onShake();
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
