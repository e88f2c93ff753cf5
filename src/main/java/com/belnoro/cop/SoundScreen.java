/*
 * Asks whether to play with sound, showing a prompt over a background with yes and no buttons. Yes
 * turns music, sound and vibration on together, and no turns all three off. The choice is saved,
 * music is started or paused, and control passes to the MAIN_MENU screen. A button is marked in
 * touchDown and acted on in touchUp, and back does nothing here, so the question cannot be skipped
 * with it.
 */
package com.belnoro.cop;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.cynetec.cop.R;
import com.velletra.game.AbstractGameManager;
import com.velletra.game.AbstractScreen;
import com.velletra.game.PersistManager;
import com.velletra.game.StateImageButton;

import java.util.HashMap;
import java.util.Map;

// -------------------------------------------------------------------------------------------------
public class SoundScreen extends AbstractScreen {

	private Bitmap bg;
	private Bitmap soundFrame;
	
	private StateImageButton no;
	private StateImageButton yes;

	// ---------------------------------------------------------------------------------------------
	public SoundScreen(AbstractGameManager manager, Resources resources, float width, float height) {
		super(manager, resources, width, height);
	}

	// ---------------------------------------------------------------------------------------------
	@Override
	public void init() {
		soundFrame = decodeBitmap(R.drawable.txt_sound); // SOUND
		bg = decodeBitmap(R.drawable.bg_instruction); // BACKGROUND
		
		Bitmap yesbtn[] = new Bitmap[] { decodeBitmap(R.drawable.btn_yes), decodeBitmap(R.drawable.btn_yes_selected) };
		// The buttons' vertical centre is a quarter of the prompt height below screen centre. Yes
		// starts two-fifths of the prompt width left of centre; for example, a 400-wide prompt on
		// a 480 width puts yes at x 80.
		int x = (int)width / 2 - (soundFrame.getWidth() * 2 / 5);
		int y = (int)height / 2 + (soundFrame.getHeight() / 4) - (yesbtn[0].getHeight() / 2);
		yes = StateImageButton.create(yesbtn, x, y, false);
		
		Bitmap nobtn[] = new Bitmap[] { decodeBitmap(R.drawable.btn_no), decodeBitmap(R.drawable.btn_no_selected) };
		// No's x is the centre plus two-fifths of the prompt width minus the yes bitmap width. For
		// example, 240 + 160 - 90 gives 310 for 90-wide art.
		x = (int)width / 2 + (soundFrame.getWidth() * 2 / 5) - (yesbtn[0].getWidth());
		y = (int)height / 2 + (soundFrame.getHeight() / 4) - (yesbtn[0].getHeight() / 2);
		no = StateImageButton.create(nobtn, x, y, false);
	}

	// ---------------------------------------------------------------------------------------------
	@Override
	public void update(int delta) {
	}	

	// ---------------------------------------------------------------------------------------------
	@Override
	public void draw(Canvas canvas) {

		// The background and prompt are both centred on screen. The buttons are drawn after them
		// so they appear over the prompt.
		canvas.drawBitmap(bg, width / 2 - bg.getWidth() / 2, height / 2 - bg.getHeight() / 2, null);		
		canvas.drawBitmap(soundFrame, width / 2 - soundFrame.getWidth() / 2, height / 2 - soundFrame.getHeight() / 2, null);
		
		yes.draw(canvas);
		no.draw(canvas);
	}
	
	// ---------------------------------------------------------------------------------------------
	@Override
	public void input() {
	}

	// ---------------------------------------------------------------------------------------------
	@Override
	public void onBackPressed() {
	}
	
	// ---------------------------------------------------------------------------------------------
	@Override
	protected void touchDown(int x, int y) {
		
		// The hit test uses each button's rectangle. Yes is checked first, so it wins where both
		// rectangles contain the point.
		if (yes.rect().contains(x, y)) {
			yes.setPressed(true);	
		} else if (no.rect().contains(x, y)) {
			no.setPressed(true);
		}
	}

	// ---------------------------------------------------------------------------------------------
	@Override
	protected void touchUp(int x, int y) {
		
		// isSound becomes true only if one of the buttons had been pressed. A release with no
		// prior press saves nothing and keeps this screen.
		boolean isSound = false;
		
		// The release point is not checked; whichever button was marked in touchDown decides the
		// answer.
		if (yes.isPressed()) {
			yes.setPressed(false);
			manager.musicEnabled = true;
			manager.soundEnabled = true;
			manager.vibraEnabled = true;
			isSound = true;
			
		} else if (no.isPressed()) {
			no.setPressed(false);
			manager.musicEnabled = false;
			manager.soundEnabled = false;
			manager.vibraEnabled = false;
			isSound = true;
			
		}
		
		if (isSound) {
			// All three flags are saved together under SETTINGS_PARAMS, because the answer sets
			// all of them.
			Map<String, Object> params = new HashMap<String, Object>();
			params.put(PersistManager.MUSIC_ENABLED_NAME, manager.musicEnabled);
			params.put(PersistManager.SOUND_ENABLED_NAME, manager.soundEnabled);
			params.put(PersistManager.VIBRA_ENABLED_NAME, manager.vibraEnabled);
			PersistManager.saveParams(manager.activity, PersistManager.SETTINGS_PARAMS, params);	
			
			// Music playback follows the new flag immediately.
			if (manager.musicEnabled) {
				manager.playMusic();
			} else {
				manager.pauseMusic();
			}
			
			// This reaches the MAIN_MENU screen without setting its mode first.
			manager.view.setNextScreen(manager.getScreen(GameManager.MAIN_MENU));		
		}

	}
	
	// ---------------------------------------------------------------------------------------------
	@Override
	protected void touchMove(int x, int y) {
		
	}
}
