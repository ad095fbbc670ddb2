/*
 * Shows the shake message and listens to the accelerometer from construction on. Each reading
 * moves the last values into the previous ones, and checkShake then decides whether the device
 * still moves. While it moves, the end of an 800 ms hold is pushed forward; once it is still and
 * past the hold, the listener gets false and the message is hidden. This runs for 10 seconds after
 * construction; after that, or while paused, every reading reports false and hides the message.
 */
package com.ibm.de.ish.scandocumentsdk.scanDocument.utils;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.RelativeLayout;

import com.ibm.de.ish.scandocumentsdk.R;

public class ShakeDetector {
	private SensorManager sensorManager;

	boolean shakeDetected = false;
	long holdUntil = System.currentTimeMillis() + 800;
	private boolean firstReading = true;

	private float lastX;
	private float lastY;
	private float lastZ;
	private float prevX;
	private float prevY;
	private float prevZ;

	private final float threshold = 0.3f;
	ShakeListener listener;
	private boolean wasShaking = false;

	long startTime = System.currentTimeMillis();
	long endTime = startTime + 10 * 1000;
	private boolean paused = false;
	RelativeLayout shakeMessage;

	public ShakeDetector(Activity activity, View view) {

		this.shakeMessage = (RelativeLayout) view
				.findViewById(R.id.shakeMsg);
		shakeMessage.setVisibility(View.VISIBLE);
		registerSensor(activity);

	}

	/**
	 * The first reading is copied into the previous values too, so it never counts as movement.
	 */
	private void updateAxes(float x, float y, float z) {
		if (firstReading) {
			prevX = x;
			prevY = y;
			prevZ = z;
			firstReading = false;
		} else {
			prevX = lastX;
			prevY = lastY;
			prevZ = lastZ;
		}

		lastX = x;
		lastY = y;
		lastZ = z;
	}

	private void registerSensor(Activity activity) {
		sensorManager = (SensorManager) activity
				.getSystemService(Context.SENSOR_SERVICE);
		Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		sensorManager.registerListener(sensorListener, sensor,
				SensorManager.SENSOR_DELAY_NORMAL);
	}

	/**
	 * Movement needs at least two axes to change by more than 0.3 between consecutive readings.
	 */
	private boolean hasMovedBeyondThreshold() {
		float deltaX = Math.abs(prevX - lastX);
		float deltaY = Math.abs(prevY - lastY);
		float deltaZ = Math.abs(prevZ - lastZ);

		return (deltaX > threshold && deltaY > threshold)
				|| (deltaX > threshold && deltaZ > threshold)
				|| (deltaY > threshold && deltaZ > threshold);
	}

	/**
	 * Only false is reported here. A still reading within 800 ms of the last movement only clears
	 * wasShaking: with movement at t=1000 the hold ends at 1800, so a still reading at 1500
	 * reports nothing and one at 1900 reports false. Each later still reading reports false again.
	 */
	private void checkShake() {

		if (!wasShaking && hasMovedBeyondThreshold()) {
			shakeDetected = true;
			wasShaking = true;
			holdUntil = System.currentTimeMillis() + 800;
		} else if (wasShaking && hasMovedBeyondThreshold()) {
			shakeDetected = true;
			holdUntil = System.currentTimeMillis() + 800;
		} else if (!hasMovedBeyondThreshold()) {
			if (System.currentTimeMillis() > holdUntil) {
				listener.onShakeStateChanged(false);
				shakeMessage.setVisibility(View.INVISIBLE);
			}
			wasShaking = false;
		}
	}

	private final SensorEventListener sensorListener = new SensorEventListener() {

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

		@Override
		public void onSensorChanged(SensorEvent event) {
			if (System.currentTimeMillis() < endTime && paused !=true) {
				updateAxes(event.values[0], event.values[1], event.values[2]);
				checkShake();
			} else {
				shakeMessage.setVisibility(View.INVISIBLE);
				listener.onShakeStateChanged(false);
			}
		}
	};

	public interface ShakeListener {
		public void onShakeStateChanged(boolean isShaking);
	}

	/**
	 * Reports true at once; set the listener before sensor events arrive, since they call it
	 * unchecked.
	 */
	public void setListener(ShakeListener listener) {
		this.listener = listener;
		this.listener.onShakeStateChanged(true);
	}

	public boolean unregister() {
		sensorManager.unregisterListener(sensorListener);

		return true;
	}
}
