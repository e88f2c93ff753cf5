/*
 * Draws one of three menus (main, options or about) from a single screen class, chosen by the mode
 * field. init reads that mode and decodes bitmaps and builds buttons only for it. draw always
 * paints the centred background and then the parts of the current mode. Touch handling has two
 * steps: touchDown marks a touched button as pressed, and touchUp clears it and acts on it. The
 * action can be to start the story, exit, toggle and save an audio setting, or switch mode by
 * fetching the MAIN_MENU screen, setting its mode and passing it to manager.view.setNextScreen.
 * Everything except the background is centred in the left two-thirds of the width.
 */
package com.belnoro.cop;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.cynetec.cop.R;
import com.velletra.game.AbstractGameManager;
import com.velletra.game.AbstractScreen;
import com.velletra.game.ImageFont;
import com.velletra.game.PersistManager;
import com.velletra.game.SingleImageButton;
import com.velletra.game.StateImageButton;

import java.util.HashMap;
import java.util.Map;

// -------------------------------------------------------------------------------------------------
public class MenuScreen extends AbstractScreen {

	/**
	 * These values choose the branch taken by init, draw and the touch handlers. Any other value
	 * builds nothing and draws only the background.
	 */
	public static final int MODE_MAIN = 0;
	public static final int MODE_OPTIONS = 1;
	public static final int MODE_ABOUT = 2;
	
	/**
	 * Only the field group built by init for the current mode is non-null. Fields for the other
	 * modes stay null.
	 */
	private Bitmap logoBackground;
	private Bitmap logo;
	private Bitmap bg;

	/**
	 * The order is start, options, about, exit. touchUp maps the array index to the action, so
	 * this order must match the setStates calls in init.
	 */
	private StateImageButton mainButtons[];
	private SingleImageButton freeGames;
	
	/**
	 * Two buttons share one position: index 0 carries the "on" art and index 1 the "off" art. Only
	 * the one chosen by musicIndex is drawn and hit-tested.
	 */
	private StateImageButton music[];
	
	/**
	 * Paired like music, on the second row, with soundIndex choosing the live button.
	 */
	private StateImageButton sound[];

	/**
	 * Paired like music, on the third row, with vibraIndex choosing the live button.
	 */
	private StateImageButton vibra[];

	/**
	 * This is the bottom-right button used by both the options and about modes. It is built in
	 * init only for those two modes.
	 */
	private StateImageButton back;

	/**
	 * Each of these indexes into its button pair: 0 means enabled and 1 means disabled. init
	 * derives them from the manager flags, and touchUp flips an index together with its flag.
	 */
	private int musicIndex = 0;
	private int soundIndex = 0;
	private int vibraIndex = 0;
	/**
	 * init reads this to decide what to build, so setMode must be called before init. If mode
	 * changes afterwards, draw and the touch handlers switch to fields that may still be null.
	 */
	private int mode = MODE_MAIN;
	
	private Bitmap optionsLabel;
	
	private Bitmap aboutLabel;
	private Bitmap aboutFrame;
	private String aboutText[];
	
	// ---------------------------------------------------------------------------------------------
	public MenuScreen(AbstractGameManager manager, Resources resources, float width, float height) {
		super(manager, resources, width, height);
	}
	
	// ---------------------------------------------------------------------------------------------
	public void setMode(int mode) {
		this.mode = mode;
	}
	
	// ---------------------------------------------------------------------------------------------
	@Override
	public void init() {

		logo = decodeBitmap(R.drawable.logo); // LOGO
		bg = decodeBitmap(R.drawable.background); // BACKGROUND

		int gap;
		int top;
		// The layout column is the left two-thirds of the width. For example, width 480 gives area
		// 320, and a 200-wide start bitmap gets left = 160 - 100 = 60.
		final int area = (int)width * 2 / 3;
		
		// The start button art sets the grid for every mode: all column buttons share this left
		// edge and a row step of bitmap height plus one sixth. For example, height 60 gives gap 10
		// and a step of 70.
		Bitmap gfx = decodeBitmap(R.drawable.btn_start);
		final int left = (area / 2 - gfx.getWidth() / 2);
		// This is only a default, because each mode branch overwrites top with its own header
		// height times 3/2.
		top = logo.getHeight() * 3 / 2;
		gap = gfx.getHeight() / 6;

		// MAIN
		if (this.mode == MODE_MAIN) {
			
			logoBackground = decodeBitmap(R.drawable.bg_logo); // BACKGROUND LOGO
			
			// drawMain places the logo background at a third of its height, so it ends at 4/3 of
			// its height and the buttons start just below. For example, a 120-tall bitmap is drawn
			// from 40 to 160 and the buttons begin at 180.
			top = logoBackground.getHeight() * 3 / 2;
			
			mainButtons = new StateImageButton[4];
			
			Bitmap start[] = new Bitmap[] {
				decodeBitmap(R.drawable.btn_start), 
				decodeBitmap(R.drawable.btn_start_selected) };
			Bitmap options[] = new Bitmap[] {
				decodeBitmap(R.drawable.btn_options), 
				decodeBitmap(R.drawable.btn_options_selected) };
			Bitmap about[] = new Bitmap[] {
				decodeBitmap(R.drawable.btn_about), 
				decodeBitmap(R.drawable.btn_about_selected) };
			Bitmap exit[] = new Bitmap[] {
				decodeBitmap(R.drawable.btn_exit), 
				decodeBitmap(R.drawable.btn_exit_selected) };

			// Rows sit at top + i * step. With top 180 and step 70, the four buttons are at y 180,
			// 250, 320 and 390.
			for (int i = 0; i < mainButtons.length; i++) {

				mainButtons[i] = StateImageButton.create(
					left, top + (i * (gfx.getHeight() + gap)), false);

				disposables.add(mainButtons[i]);
			}
			mainButtons[0].setStates(start, false); 
			mainButtons[1].setStates(options, false); 
			mainButtons[2].setStates(about, false); 
			mainButtons[3].setStates(exit, false); 
		
		// OPTIONS
		} else if (this.mode == MODE_OPTIONS) {
			
			optionsLabel = decodeBitmap(R.drawable.label_options); // LABEL
			top = optionsLabel.getHeight() * 3 / 2;
			
			Bitmap musicon[] = new Bitmap[]{
				decodeBitmap(R.drawable.btn_musicon), decodeBitmap(R.drawable.btn_musicon_selected)};
			Bitmap musicoff[] = new Bitmap[]{
				decodeBitmap(R.drawable.btn_musicoff), decodeBitmap(R.drawable.btn_musicoff_selected)};
			// Both buttons of a pair share row 0, so flipping musicIndex swaps the art in place.
			// Sound uses row 1 and vibration row 2 with the same step.
			music = new StateImageButton[]{
				StateImageButton.create(musicon, left, top + (0 * (gfx.getHeight() + gap)), false), 
				StateImageButton.create(musicoff, left, top + (0 * (gfx.getHeight() + gap)), false)};    				
			
			disposables.add(music[0]);
			disposables.add(music[1]);

			Bitmap soundon[] = new Bitmap[]{decodeBitmap(R.drawable.btn_soundon), decodeBitmap(R.drawable.btn_soundon_selected)};
			Bitmap soundoff[] = new Bitmap[]{decodeBitmap(R.drawable.btn_soundoff), decodeBitmap(R.drawable.btn_soundoff_selected)};
			sound = new StateImageButton[]{
				StateImageButton.create(soundon, left, top + (1 * (gfx.getHeight() + gap)), false), 
				StateImageButton.create(soundoff, left, top + (1 * (gfx.getHeight() + gap)), false)};    				
	
			disposables.add(sound[0]);
			disposables.add(sound[1]);
			
			Bitmap vibraon[] = new Bitmap[]{decodeBitmap(R.drawable.btn_vibraon), decodeBitmap(R.drawable.btn_vibraon_selected)};
			Bitmap vibraoff[] = new Bitmap[]{decodeBitmap(R.drawable.btn_vibraoff), decodeBitmap(R.drawable.btn_vibraoff_selected)};
			vibra = new StateImageButton[]{
				StateImageButton.create(vibraon, left, top + (2 * (gfx.getHeight() + gap)), false), 
				StateImageButton.create(vibraoff, left, top + (2 * (gfx.getHeight() + gap)), false)};    				
	
			disposables.add(vibra[0]);
			disposables.add(vibra[1]);
			
			// The indexes are recomputed from the manager flags each time options are built, so
			// the shown state reflects choices made elsewhere, such as on the sound question
			// screen.
			musicIndex = (manager.musicEnabled) ? 0 : 1;
			soundIndex = (manager.soundEnabled) ? 0 : 1;
			vibraIndex = (manager.vibraEnabled) ? 0 : 1;
			
			Bitmap back[] = new Bitmap[]{decodeBitmap(R.drawable.btn_pause), decodeBitmap(R.drawable.btn_pause_selected)};	
			// The back button sits in the bottom-right corner with a margin of one tenth of its
			// own size. For example, an 80-wide bitmap on a 480 width gives x = 480 - 88 = 392.
			this.back = StateImageButton.create(back, (int)width - back[0].getWidth() * 11 / 10, (int)height - back[0].getHeight() * 11 / 10, false);
			
		// ABOUT
		} else if (this.mode == MODE_ABOUT) {
			
			aboutLabel = decodeBitmap(R.drawable.label_about); // LABEL
			top = aboutLabel.getHeight() * 3 / 2;
			
			Bitmap back[] = new Bitmap[]{decodeBitmap(R.drawable.btn_pause), decodeBitmap(R.drawable.btn_pause_selected)};	
			this.back = StateImageButton.create(back, (int)width - back[0].getWidth() * 11 / 10, (int)height - back[0].getHeight() * 11 / 10, false);
			
			aboutFrame = decodeBitmap(R.drawable.bg_about); // BACKGROUND ABOUT FRAME
			// The about text is split into lines that fit nine-tenths of the frame width.
			// drawAbout then centres those lines inside the frame.
			aboutText = manager.imageFont.wrap(resources.getString(R.string.about_text), aboutFrame.getWidth() * 9 / 10);

		}
		
		manager.setAdOnBottom();
	}

	// ---------------------------------------------------------------------------------------------
	@Override
	public void update(int delta) {

	}

	// ---------------------------------------------------------------------------------------------
	@Override
	public void draw(Canvas canvas) {
		
		// The background is painted first on every frame so that the mode-specific parts land on
		// top of it. It is centred on the whole screen, not on the column.
		drawCommon(canvas);
		
		if (mode == MODE_MAIN) {
			drawMain(canvas);	
		}
		
		if (mode == MODE_OPTIONS) {
			drawOptions(canvas);
		}
		
		if (mode == MODE_ABOUT) {
			drawAbout(canvas);
		}
	}

	// ---------------------------------------------------------------------------------------------
	private void drawCommon(Canvas canvas) {
		canvas.drawBitmap(bg, width / 2 - bg.getWidth() / 2, height / 2 - bg.getHeight() / 2, null);	
	}

	// ---------------------------------------------------------------------------------------------
	private void drawMain(Canvas canvas) {
		
		final int area = (int)width * 2 / 3;
		
		// The header's top is a third of its own height below the screen edge, which keeps a
		// matching space above it. The button rows that init placed at 3/2 of that height start
		// below it.
		canvas.drawBitmap(logoBackground, area / 2 - logoBackground.getWidth() / 2, (logoBackground.getHeight() / 3), null);
		// The logo shares the background's top and is centred over it horizontally in the column.
		canvas.drawBitmap(logo, area / 2 - logo.getWidth() / 2, (logoBackground.getHeight() / 3), null);

		for (int i = 0; i < mainButtons.length; i++) {
			mainButtons[i].draw(canvas);
		}
		
		if (freeGames != null) {
			freeGames.draw(canvas);
		}
	}
	
	// ---------------------------------------------------------------------------------------------
	private void drawOptions(Canvas canvas) {
		final int area = (int)width * 2 / 3;
		// The options label uses the same one-third offset as the main header. The toggle rows
		// begin at 3/2 of its height.
		canvas.drawBitmap(optionsLabel, area / 2 - optionsLabel.getWidth() / 2, (optionsLabel.getHeight() / 3), null);

		// Only the button at the current index is drawn. The other button of each pair stays
		// hidden at the same position.
		music[musicIndex].draw(canvas);
		sound[soundIndex].draw(canvas);
		vibra[vibraIndex].draw(canvas);
		back.draw(canvas);
	}

	// ---------------------------------------------------------------------------------------------
	private void drawAbout(Canvas canvas) {
		final int area = (int)width * 2 / 3;
		canvas.drawBitmap(aboutLabel, area / 2 - aboutLabel.getWidth() / 2, (aboutLabel.getHeight() / 3), null);
		
		// The frame starts at 4/3 of the label height, exactly where the label drawn at one third
		// ends.
		canvas.drawBitmap(aboutFrame, area / 2 - aboutFrame.getWidth() / 2, aboutLabel.getHeight() * 4 / 3, null);
		// The text is anchored at the column centre and at the frame's vertical middle with
		// HCENTER|VCENTER, so the wrapped lines are centred inside the frame.
		manager.imageFont.write(canvas, aboutText, (area/2), aboutLabel.getHeight() * 4 / 3 + aboutFrame.getHeight() / 2, ImageFont.HCENTER | ImageFont.VCENTER, 0, 0);

		back.draw(canvas);

	}
	
	// ---------------------------------------------------------------------------------------------
	@Override
	public void input() {
	
	}

	// ---------------------------------------------------------------------------------------------
	@Override
	public void onBackPressed() {
		
		// On the main menu, back ends the process with System.exit(0). In options or about, it
		// returns to the main menu.
		if (mode == MODE_MAIN) {
	        System.exit(0);
		} else {
			// Only the mode built in init can be drawn, so the main menu comes as a new screen.
			MenuScreen next = (MenuScreen)manager.getScreen(GameManager.MAIN_MENU);
			next.setMode(MenuScreen.MODE_MAIN);
			manager.view.setNextScreen(next);
		}
	}
	
	// ---------------------------------------------------------------------------------------------
	@Override
	protected void touchDown(int x, int y) {

		if (mode == MODE_MAIN) {
			// The first button containing the point is marked pressed. The break stops any later
			// button from also being marked.
			for (StateImageButton s : mainButtons) {
				if (s.touched(x, y)) {
					s.setPressed(true);
					break;
				}
			}
		}
		
		if (mode == MODE_OPTIONS) {
			// Only the visible button of each pair is tested, in the order music, sound, vibra,
			// back. The else-if chain marks at most one of them.
			if (music[musicIndex].touched(x, y)) {
				music[musicIndex].setPressed(true);
			} else if (sound[soundIndex].touched(x, y)) {
				sound[soundIndex].setPressed(true);
			} else if (vibra[vibraIndex].touched(x, y)) {
				vibra[vibraIndex].setPressed(true);
			} else if (back.touched(x, y)) {
				back.setPressed(true);
			}
		}

		if (mode == MODE_ABOUT) {
			if (back.touched(x, y)) {
				back.setPressed(true);
			}
		}
	}

	// ---------------------------------------------------------------------------------------------
	@Override
	protected void touchUp(int x, int y) {
		
		if (mode == MODE_MAIN) {
			// i tracks the loop position, which must follow the mainButtons order: 0 start, 1
			// options, 2 about, 3 exit.
			int i = 0;
			for (StateImageButton s : mainButtons) {
				// The release point is not checked. A button marked in touchDown fires on release
				// wherever the finger lifts.
				if (s.isPressed()) {
					s.setPressed(false);
					
					if (i == 0) { // START
						// Start opens the frame screen for storyManager.currentFrameId, so play
						// resumes at whatever frame the story last reached.
						manager.view.setNextScreen(((GameManager)manager).getFrameScreen(((GameManager)manager).storyManager.currentFrameId));
						
					} else if (i == 1) { // OPTIONS
						// The MAIN_MENU screen is cast to MenuScreen, so that id must build a
						// MenuScreen.
						MenuScreen next = (MenuScreen)manager.getScreen(GameManager.MAIN_MENU);
						next.setMode(MenuScreen.MODE_OPTIONS);
						manager.view.setNextScreen(next);
						
					} else if (i == 2) { // ABOUT
						MenuScreen next = (MenuScreen)manager.getScreen(GameManager.MAIN_MENU);
						next.setMode(MenuScreen.MODE_ABOUT);
						manager.view.setNextScreen(next);
						
					} else if (i == 3) { // EXIT
						System.exit(0);
						
					}
					break;
				}
				i++;
			}
		}
		
		if (mode == MODE_OPTIONS) {
			// These flags remember which toggle was released, so its flip and save happen after
			// the pressed state has been cleared.
			boolean isMusic = false;
			boolean isSound = false;
			boolean isVibra = false;
			
			if (music[musicIndex].isPressed()) {
				music[musicIndex].setPressed(false);
				
				isMusic = true;

			} else if (sound[soundIndex].isPressed()) {
				sound[soundIndex].setPressed(false);
				
				isSound = true;

			} else if (vibra[vibraIndex].isPressed()) {
				vibra[vibraIndex].setPressed(false);
				
				isVibra = true;

			} else if (back.isPressed()) {
				back.setPressed(false);
				
				MenuScreen next = (MenuScreen)manager.getScreen(GameManager.MAIN_MENU);
				next.setMode(MenuScreen.MODE_MAIN);
				manager.view.setNextScreen(next);

			}
			
			// For example, with musicIndex 0 (on), musicEnabled becomes false and the index
			// becomes 1, so the next draw shows the off art.
			if (isMusic) {
				if (musicIndex == 0) {
					manager.musicEnabled = false;
					musicIndex = 1;
					
				} else if (musicIndex == 1) {
					manager.musicEnabled = true;
					musicIndex = 0;

				}
				// Only the changed key is saved under SETTINGS_PARAMS. Playback then starts or
				// pauses at once to match the new flag.
				Map<String, Object> params = new HashMap<String, Object>();
				params.put(PersistManager.MUSIC_ENABLED_NAME, manager.musicEnabled);
				PersistManager.saveParams(manager.activity, PersistManager.SETTINGS_PARAMS, params);
				
				if (manager.musicEnabled) {
					manager.playMusic();
				} else {
					manager.pauseMusic();
				}				
			}
			
			if (isSound) {
				if (soundIndex == 0) {
					manager.soundEnabled = false;
					soundIndex = 1;
					
				} else if (soundIndex == 1) {
					manager.soundEnabled = true;
					soundIndex = 0;

				}
				// As with music, only the sound key is written.
				Map<String, Object> params = new HashMap<String, Object>();
				params.put(PersistManager.SOUND_ENABLED_NAME, manager.soundEnabled);
				PersistManager.saveParams(manager.activity, PersistManager.SETTINGS_PARAMS, params);				
			}
			
			if (isVibra) {
				if (vibraIndex == 0) {
					manager.vibraEnabled = false;
					vibraIndex = 1;
					
				} else if (vibraIndex == 1) {
					manager.vibraEnabled = true;
					vibraIndex = 0;
					
					// Turning vibration on triggers manager.vibra(300L) right away. Turning it off
					// does not.
					manager.vibra(300L);
				}
				Map<String, Object> params = new HashMap<String, Object>();
				params.put(PersistManager.VIBRA_ENABLED_NAME, manager.vibraEnabled);
				PersistManager.saveParams(manager.activity, PersistManager.SETTINGS_PARAMS, params);				
			}

		}
		
		// In about mode, releasing back takes the same return path as the back button in options.
		if (mode == MODE_ABOUT) {
			if (back.isPressed()) {
				back.setPressed(false);
				
				MenuScreen next = (MenuScreen)manager.getScreen(GameManager.MAIN_MENU);
				next.setMode(MenuScreen.MODE_MAIN);
				manager.view.setNextScreen(next);

			}
		}
	}

	// ---------------------------------------------------------------------------------------------
	@Override
	protected void touchMove(int x, int y) {

	}
}
