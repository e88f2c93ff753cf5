/*
 * Hosts the game. onCreate stores the display size in statics and inflates the layout. Back
 * presses go to the manager's view. Resume enables sounds and disables the keyguard; pause
 * re-enables the keyguard, pauses music and mutes sounds. The resume and pause hooks dereference
 * manager, so a subclass must assign it before the activity resumes. Accelerometer shake events
 * are registered on request.
 */
package com.velletra.game;

import android.app.Activity;
import android.app.KeyguardManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

import com.cynetec.cop.R;

import java.util.List;

public class BaseActivity extends Activity {
	private ShakeEventListener mSensorListener;
	private SensorManager mSensorManager;
	
	protected AbstractGameManager manager;
	
	/**
	 * One lock for the activity: resume disables the keyguard with it and pause re-enables it.
	 */
	protected KeyguardManager.KeyguardLock uiLock;
	
	/**
	 * Static so AbstractGameManager.initFonts can read them without an activity reference.
	 */
	public static float DISP_WIDTH;
	public static float DISP_HEIGHT;
	
	protected static String TAG;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TAG = getClass().getSimpleName();
		
		// A window feature must be requested before setContentView below.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Display display = ((WindowManager) this.getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		DISP_WIDTH = display.getWidth();
		DISP_HEIGHT = display.getHeight();
		
		this.setContentView(R.layout.main);
	}
	
	@Override
	public void onBackPressed() {
		// With no manager or no view, the default back behavior runs.
		if (this.manager != null) {
			if (this.manager.view != null) {
				this.manager.view.onBackPressed();
			} else {
				super.onBackPressed();
			}
		} else {
			super.onBackPressed();
		}
	}
	
	@Override
	protected void onPostResume() {
		super.onPostResume();
		
		this.manager.soundEnabled = true;
		
		//Disabilita il lock
		KeyguardManager keyGuard = (KeyguardManager)getSystemService(KEYGUARD_SERVICE);
		// The lock is created once and reused on every resume.
		if (uiLock == null) uiLock = keyGuard.newKeyguardLock("keyguard");
		uiLock.disableKeyguard();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		if (uiLock != null) uiLock.reenableKeyguard();
		
		//Fermo la musica
		if (this.manager.musicEnabled) {
			this.manager.pauseMusic();
		}
		
		// Mutes playSound while paused; onPostResume sets it back.
		this.manager.soundEnabled = false;
	}
	
	public boolean enableAccelerometer(ShakeEventListener.OnShakeListener listener) {
		// When no accelerometer is listed, nothing is registered and false is returned.
		boolean supported = this.isAccelerometerSupported();
		if (supported) {
			this.mSensorListener = new ShakeEventListener();
			this.mSensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
			this.mSensorManager.registerListener(this.mSensorListener, this.mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
			//Impostiamo il listener
			this.mSensorListener.setOnShakeListener(listener);
		}
		return supported;
	}
	
	private boolean isAccelerometerSupported() {
		SensorManager mgr = (SensorManager)getSystemService(SENSOR_SERVICE);
		List<Sensor> list = mgr.getSensorList(Sensor.TYPE_ACCELEROMETER);
		// Supported when at least one accelerometer sensor is listed.
		return list.size() > 0;
	}
	
	public void unregisterSensorListener() {
		if (this.isAccelerometerSupported()) {
			this.mSensorManager.unregisterListener(this.mSensorListener);
		}
	}
}
