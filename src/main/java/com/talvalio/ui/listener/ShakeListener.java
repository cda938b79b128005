package com.talvalio.ui.listener;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.talvalio.MainApplication;

import java.lang.ref.WeakReference;

/**
 * Shake Listener
 * <p>
 * Listens to the accelerometer and reports a shake to the {@link OnShakeListener}
 * while the weakly referenced target is still alive. Call {@link #start()} to begin
 * listening and {@link #stop()} when shaking is no longer needed.
 */
public class ShakeListener<T> implements SensorEventListener {

	private static final int UPTATE_INTERVAL_TIME = 70;
	private static final int SPEED_SHRESHOLD = 3000;

	private SensorManager sensorManager;
	private Sensor sensor;

	private WeakReference<T> mWeakReference = null;

	private OnShakeListener<T> onShakeListener;
	private long lastUpdateTime;
	private float lastX;
	private float lastY;
	private float lastZ;

	public ShakeListener(T captureActivity, OnShakeListener<T> listener) {
		mWeakReference = new WeakReference<T>(captureActivity);
		this.onShakeListener = listener;
	}

	public void start() {
		if (mWeakReference.get() != null) {
			sensorManager = (SensorManager) MainApplication.getContext().getSystemService(Context.SENSOR_SERVICE);
			if (sensorManager != null) {
				// get a acceleration sensor
				sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			}

			// register listener
			if (sensorManager != null && sensor != null) {
				sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
			} else {
				onShakeListener.onShake(mWeakReference.get(), false);
			}
	    }
	}

	public void stop() {
		sensorManager.unregisterListener(this);
	}

	public void setOnShakeListener(OnShakeListener listener) {
		onShakeListener = listener;
	}

	/* (non-Javadoc)
	 * @see SensorEventListener#onSensorChanged(SensorEvent)
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {
		long currentUpdateTime = System.currentTimeMillis();
		long timeInterval = currentUpdateTime - lastUpdateTime;
		if (timeInterval < UPTATE_INTERVAL_TIME) {
			return;
		}
		lastUpdateTime = currentUpdateTime;

		// get the values in X/Y/Z coordinates
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];

		float deltaX = x - lastX;
		float deltaY = y - lastY;
		float deltaZ = z - lastZ;

		lastX = x;
		lastY = y;
		lastZ = z;

		double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ) / timeInterval * 10000;

		// when speed >= THRESHOLD, treat it as a shake
		if (speed >= SPEED_SHRESHOLD && mWeakReference.get() != null) {
			onShakeListener.onShake(mWeakReference.get(), true);
		}
	}

	/* (non-Javadoc)
	 * @see SensorEventListener#onAccuracyChanged(Sensor, int)
	 */
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * Shake motion callback interface
	 */
	public interface OnShakeListener<T> {
		/**
		 * When shake
		 */
		void onShake(T object, boolean isSuccess);
	}

}
