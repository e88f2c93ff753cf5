/*
 * Builds the GameManager on the layout's game view and shows a progress screen while the splash
 * screen is queued as the next screen. The back key and lifecycle callbacks are passed on to the
 * manager: resume turns sound on, lifts the keyguard and restarts music on gameplay screens, and
 * pause stops music and sound.
 */
package com.belnoro.cop;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.cynetec.cop.R;
import com.velletra.game.BaseActivity;
import com.velletra.game.GameView;

public class COPActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GameView view = findViewById(R.id.game_view);
		manager = new GameManager(getResources(), this, view, DISP_WIDTH, DISP_HEIGHT);
		// Records whether the accelerometer could be enabled on the view.
		manager.setAccelerometerSupported(enableAccelerometer(view));
		
		ProgressScreen progressScreen = new ProgressScreen(manager, getResources(), DISP_WIDTH, DISP_HEIGHT);
		progressScreen.init();

		view.setProgressScreen(progressScreen);
		// The progress screen is shown while the splash screen is set up as the next screen.
		view.setNextScreen(manager.getScreen(GameManager.SPLASH));
		
	}
	
	@Override 
	public void onBackPressed() {
		// Without a manager and view, the platform's default back handling runs.
		if(manager!=null && manager.view != null) manager.view.onBackPressed();
		else super.onBackPressed();
	}
	
	@Override
	protected void onPostResume() {
	    Log.i(getClass().getSimpleName(), "*** onPostResume");
	    super.onPostResume();
	    
	    // Turned back off in onPause, so sounds play only while the activity is in front.
	    manager.soundEnabled = true;
	    
	    KeyguardManager km = (KeyguardManager)getSystemService(Context.KEYGUARD_SERVICE);
	    // The base's lock, which its onPause re-enables.
	    if (uiLock == null) uiLock = km.newKeyguardLock("keyguard");
	    // Keeps the lock screen from covering the game while it is resumed.
	    uiLock.disableKeyguard();
	    
	    try {
	           // Music restarts only if enabled and the current screen is not the splash, progress
	           // or sound screen.
	           if(manager.view.getCurrentScreen() != null && !(manager.view.getCurrentScreen() instanceof SplashScreen)
	           && !(manager.view.getCurrentScreen() instanceof ProgressScreen) && !(manager.view.getCurrentScreen() instanceof SoundScreen) &&  manager.musicEnabled) {
	              manager.playMusic();
	           }
	       } 
	       catch(Throwable e) {  }
	}
	
	@Override
	protected void onPause() {
		Log.i(getClass().getSimpleName(), "*** onPause");
		
	    super.onPause();
	    // Pauses only when music is on, matching the resume path.
	    if(manager.musicEnabled) manager.pauseMusic();
	    
	    manager.soundEnabled = false;
	}
	

	
	
	@Override
	protected void onStop() {
		Log.i(getClass().getSimpleName(), "*** onStop");
		 super.onStop();

	}
	@Override
	protected void onRestart() {
		Log.i(getClass().getSimpleName(), "*** onRestart");
	    super.onRestart();	    
	}
	
	


}
