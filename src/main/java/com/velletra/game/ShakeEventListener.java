package com.velletra.game;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Accelerometer listener that reports a shake: a jolt of more than SHAKE_FORCE m/s^2 above
 * gravity. The jolts of one shake come in quick succession, so after a shake the next
 * SHAKE_PAUSE ms are not reported again.
 */
public class ShakeEventListener implements SensorEventListener {
	private static final float SHAKE_FORCE = 8f;
	private static final long SHAKE_PAUSE = 500;
	
	public interface OnShakeListener {
		public void onShake();
	}
	
	private OnShakeListener mShakeListener;
	//Istante dell'ultimo shake in nanosecondi (tempo dell'evento)
	private long lastShake = -SHAKE_PAUSE * 1000000L;
	
	public void setOnShakeListener(OnShakeListener listener) {
		this.mShakeListener = listener;
	}
	
	@Override
	public void onSensorChanged(SensorEvent se) {
		float x = se.values[0];
		float y = se.values[1];
		float z = se.values[2];
		// The resting phone reads gravity alone, so only what exceeds it counts as a jolt.
		float force = (float)Math.sqrt(x * x + y * y + z * z) - SensorManager.GRAVITY_EARTH;
		if (force > SHAKE_FORCE && se.timestamp - lastShake >= SHAKE_PAUSE * 1000000L) {
			lastShake = se.timestamp;
			if (mShakeListener != null) {
				mShakeListener.onShake();
			}
		}
	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
