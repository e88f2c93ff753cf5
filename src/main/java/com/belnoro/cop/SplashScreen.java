/*
 * Shows two logos in turn on a black background, timed by the summed update deltas, and then moves
 * to the SOUND_SCREEN. A touch skips straight there instead. nextScreenSet ensures the switch is
 * requested once, whether the timer or a touch comes first.
 */
package com.belnoro.cop;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.cynetec.cop.R;
import com.velletra.game.AbstractScreen;

// -------------------------------------------------------------------------------------------------
public class SplashScreen extends AbstractScreen {

	private Bitmap vendorLogo;
	private Bitmap gameLogo;
	
	private boolean showVendorLogo = true;
	private boolean showGameLogo = false;
    /**
     * This is the sum of every delta passed to update, in the same units as delta.
     */
    private long elapsedSplashTime = 0;
    private boolean goToMenu = false;
    private boolean nextScreenSet = false;

	// ---------------------------------------------------------------------------------------------
	public SplashScreen(GameManager manager, Resources resources, float width, float height) {
		super(manager, resources, width, height);
	}

	// ---------------------------------------------------------------------------------------------
	@Override
	public void init() {
		vendorLogo = decodeBitmap(R.drawable.chilli_logo);
		gameLogo = decodeBitmap(R.drawable.logo);
	}

	// ---------------------------------------------------------------------------------------------
	@Override
	public void update(int delta) {
	
		elapsedSplashTime += delta;
		
        // The timeline runs: vendor logo up to 1000, no logo from 1000 to 1200, game logo from
        // 1200 to 3000, then the switch. For example, at 1100 both flags are false and draw paints
        // nothing.
        if (elapsedSplashTime > 1000) {
        	showVendorLogo = false;
        }
        
        if (elapsedSplashTime > 1200) {
        	showGameLogo = true;
        }
    
        // goToMenu stays true from this point on, so the nextScreenSet check is what prevents a
        // new switch request on every later update.
        if (elapsedSplashTime > 3000) {
        	showGameLogo = false;
        	goToMenu = true;
        }
        
        if (goToMenu && !nextScreenSet) {
        	nextScreenSet = true;
    		// The sound question follows the splash.
    		manager.view.setNextScreen(manager.getScreen(GameManager.SOUND_SCREEN));
        }
	}

	// ---------------------------------------------------------------------------------------------
	@Override
	public void draw(Canvas canvas) {
		
		// Each visible logo first clears the screen to black and is then centred. When neither
		// flag is set, draw does not clear at all.
		if (showVendorLogo) {
			canvas.drawColor(Color.BLACK);
			canvas.drawBitmap(vendorLogo, width / 2 - vendorLogo.getWidth() / 2, height / 2 - vendorLogo.getHeight() / 2, null);
		}
		
		if (showGameLogo) {
			canvas.drawColor(Color.BLACK);
			canvas.drawBitmap(gameLogo, width / 2 - gameLogo.getWidth() / 2, height / 2 - gameLogo.getHeight() / 2, null);
		}
	}

	// ---------------------------------------------------------------------------------------------
	@Override
	public void onBackPressed() {
		
	}
	
	// ---------------------------------------------------------------------------------------------
	@Override
	public void input() {
		
	}

	// ---------------------------------------------------------------------------------------------
	@Override
	protected void touchDown(int x, int y) {
		
		// A touch before the timer fires jumps ahead immediately. Any touch after the switch has
		// been requested is ignored.
		if (!nextScreenSet) {
	    	nextScreenSet = true;
			manager.view.setNextScreen(manager.getScreen(GameManager.SOUND_SCREEN));
		}
	}

	// ---------------------------------------------------------------------------------------------
	@Override
	protected void touchUp(int x, int y) {	
	}

	// ---------------------------------------------------------------------------------------------
	@Override
	protected void touchMove(int x, int y) {
	}
}
