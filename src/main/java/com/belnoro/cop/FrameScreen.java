/*
 * Shows one story frame over a background image: a text frame, a two-button choice or an ending.
 * It hands control on through the phase field it shares with its base class. init must run first,
 * since it decodes the images, lays out the option buttons and wraps their texts, all of which
 * draw and the touch handlers read. update drives the fade, the shake-icon jitter and an idle
 * timer for the tutorial overlay, and draw picks what to paint from the phase and frame type. In
 * shake mode the text stays hidden until the icon has jittered for three seconds, and leaving then
 * takes a shake, or a tap where no accelerometer exists.
 */
package com.belnoro.cop;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.cynetec.cop.R;
import com.velletra.game.AbstractGameManager;
import com.velletra.game.ImageFont;
import com.velletra.game.PersistManager;
import com.velletra.game.ShakeEventListener;
import com.velletra.game.StateImageButton;
import com.velletra.story.domain.ChoiceFrame;
import com.velletra.story.domain.ChoiceObject;
import com.velletra.story.domain.FrameObject;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Screen for TXT, CHOICE and END frames. PHASE_PLAY accepts input, PHASE_AFTER_SHAKE waits for
 * a shake and PHASE_PAUSE shows the pause overlay. A tap on a TXT frame, or a shake, sets
 * PHASE_FADE_OUT and resets alphaValue.
 */
public class FrameScreen extends AbstractFrameScreen implements ShakeEventListener.OnShakeListener{

	/**
	 * Entered when the three-second shake animation ends. draw shows the text in this phase, and
	 * onShake, or a tap without an accelerometer, leaves it by fading out.
	 */
	public static final int PHASE_AFTER_SHAKE = 15;
	private Bitmap tutorialFrame;
	
	private Bitmap tutorialText;
	
	/**
	 * Built only for CHOICE frames and always holds two buttons, top then bottom; a button's list
	 * position is the index into choiceObjects and optionTexts.
	 */
	private List<StateImageButton> optionButtons;
	/**
	 * Holds one wrapped line array per choice, in choice order. It stays null on other frame
	 * types, which is how isOptionsMode and isOptionsWithTextMode rule them out.
	 */
	private List<String[]> optionTexts = null;
	private List<ChoiceObject> choiceObjects = null;
	
	/**
	 * Taken from the END frame's "endnum" param; touchDown stores the ending under key endIndex -
	 * 1, so endnum 1 unlocks key "0".
	 */
	private Integer endIndex = null;
	
	private boolean showTutorial = false;
	/**
	 * Counts milliseconds spent in PHASE_PLAY; once past 7000, showTutorial is set.
	 */
	private int showTutorialTime = 0;

	private Bitmap shakeIcon;
	private Random rand;
	/**
	 * Horizontal jitter for the shake icon, from -25 to 24; shakeY stays 0, so the jitter is
	 * sideways only.
	 */
	private int shakeX = 0;
	private int shakeY = 0;
	/**
	 * shakeTime is the total milliseconds of jitter so far; shakeIntervalTime is the time since
	 * the offset last changed.
	 */
	private int shakeTime = 0;
	private int shakeIntervalTime = 0;
	private Paint testPaint = new Paint();

	public FrameScreen(AbstractGameManager manager, Resources resources,
			float width, float height) {
		super(manager, resources, width, height);
		testPaint.setColor(Color.RED);
		testPaint.setTextSize(20);
		testPaint.setTextAlign(Paint.Align.CENTER);
	}
	
	@Override
	public void init() {

		super.init();
		
		//determine the screen to draw
		Integer screenRefId = currentFrame.getImageId();
		// A frame without its own image falls back to the current scene image.
		if(screenRefId == null) {
			screenRefId = storyManager.getSceneImageId();
		}
		
		//decode the frame image
		screen = decodeBitmap(screenRefId);
		
		//add display specific data to it
		if (frameType == FrameObject.FrameType.CHOICE) {
			int optionsHeight;
			// With text, the dialog bar and the option band get separate reduced heights; without
			// text, the options fill the whole reduced dialog.
			if(text != null) {
				dialogHeight = (int) (DIALOG_REDUCE_FACTOR_FOR_OPTIONS_WITH_TEXT * dialogBar.getHeight());
				optionsHeight = (int) (DIALOG_REDUCE_FACTOR_FOR_OPTIONS * dialogBar.getHeight());
			} else {
				dialogHeight = (int) (DIALOG_REDUCE_FACTOR_FOR_OPTIONS * dialogBar.getHeight());
				optionsHeight = dialogHeight;
			}
						
			optionButtons = new LinkedList<StateImageButton>();
			Bitmap[] optionGfx = new Bitmap[]{
				this.decodeBitmapNoDisposable(R.drawable.text_bg), 
				this.decodeBitmapNoDisposable(R.drawable.text_bg_selected)
			};
			
			// Buttons start at 20% of the width, and their y values sit 3/4 and 1/4 of the option
			// band above the bottom, less half the graphic height. With height 800, optionsHeight
			// 200 and a 60-pixel graphic, y1 = 800 - 150 - 30 = 620 and y2 = 800 - 50 - 30 = 720.
			int x = (int) width * 2 / 10;
			int y1 = (int) height - (optionsHeight * 3 / 4) - (optionGfx[0].getHeight()/2);
			int y2 = (int) height - (optionsHeight * 1 / 4) - (optionGfx[0].getHeight()/2);
			StateImageButton button1 = StateImageButton.create(optionGfx, x, y1, false);
			StateImageButton button2 = StateImageButton.create(optionGfx, x, y2, false);
			
			optionButtons.add(button1);
			optionButtons.add(button2);
			
			disposables.add(button1);
			disposables.add(button2);
			
			optionTexts = new LinkedList<String[]>();

			choiceObjects = ((ChoiceFrame)currentFrame).getChoiceObjects();
			for(ChoiceObject choiceObject : choiceObjects) {
				String rawOptionText = decodeText(choiceObject.getTextId());
				// Each option is wrapped to 80% of the screen width, so the text fits to the right
				// of the buttons' 20% left edge.
				optionTexts.add(manager.imageFont.wrap(rawOptionText, (int)width * 8 / 10));
			}
		}
		
		if (frameType == FrameObject.FrameType.END) {
			// A missing or non-numeric endnum makes Integer.valueOf throw here.
			endIndex = Integer.valueOf(currentFrame.getParams().get("endnum"));
			manager.playSound(((GameManager) manager).win);
		}
		
		if (shakeMode) {
			shakeIcon = decodeBitmap(R.drawable.shake_icon);
			rand = new Random();
		}

		// Tutorial images load only for frames below TUTORIAL_MAX_FRAME_ID and for endings;
		// drawTutorial is reached only when tutorialFrame is non-null.
		if (currentFrame.getId() < GameManager.TUTORIAL_MAX_FRAME_ID
				|| frameType == FrameObject.FrameType.END) {
			this.tutorialFrame = decodeBitmap(R.drawable.bg_instruction);
			this.tutorialText = decodeBitmap(R.drawable.txt_story_instruction);
		}

		// Ads are hidden on these same early frames and shown on top elsewhere.
		if (currentFrame.getId() < GameManager.TUTORIAL_MAX_FRAME_ID) {
			manager.setAdVisibility(false);
		} else {
			manager.setAdVisibility(true);
			manager.setAdOnTop();
		}
	}
	
	@Override
	public void update(int dt) {
		updateFading(dt);
		// updateShake itself moves the phase to PHASE_AFTER_SHAKE, so the jitter stops on its own.
		if(shakeMode && this.phase == PHASE_PLAY) {
			updateShake(dt);
		}
		if(this.phase == PHASE_PLAY) {
			this.showTutorialTime += dt;
			// show the tutorial after 7 seconds without interaction
			if(this.showTutorialTime > 7000) {
				this.showTutorial = true;
			}
		}
	}

	
	private void updateShake(int dt) {
		shakeIntervalTime += dt;
		shakeTime += dt;
		// For the first 3000 ms a new offset is chosen once more than 60 ms have passed since the
		// last one. After that the offsets reset and the phase changes, so draw swaps the icon for
		// the text.
		if (shakeTime < 3000) {
			if (shakeIntervalTime > 60) {
				shakeIntervalTime = 0;
				shakeX = rand.nextInt(50) - 25;
				shakeY = 0;
			}
		} else {
			shakeY = 0;
			shakeX = 0;
			this.phase = PHASE_AFTER_SHAKE;
		}
	}

	@Override
	public void goNext() {
		// getFrameScreen looks up the frame for nextFrameId and picks the screen class from its
		// type.
		manager.view.setNextScreen(((GameManager) manager).getFrameScreen(nextFrameId));
	}
	
	@Override
	public void input() {
	}
	
	@Override
	public void draw(Canvas canvas) {
		// The background is centred, so an image larger than the screen is cropped evenly on both
		// sides.
		canvas.drawBitmap(screen, width / 2f - screen.getWidth() / 2, height / 2f - screen.getHeight() / 2, null);
		// Shake mode draws only the icon or the text; option buttons and the tutorial overlay are
		// not drawn in this branch.
		if(shakeMode) {
			if(this.phase == PHASE_PLAY) {
				drawShake(canvas);
			} else if(this.phase == PHASE_AFTER_SHAKE && this.phase != PHASE_PAUSE) {
				drawText(canvas);
			}
			
		} else {
			if(this.phase != PHASE_PAUSE) {
				if (this.isTextMode()) {
					drawText(canvas);
				} else if (this.isOptionsMode()) {
					drawOptions(canvas);
				} else if (this.isOptionsWithTextMode()) {
					drawOptionsWithText(canvas);
				}
				
				if(showTutorial && tutorialFrame != null) {
					drawTutorial(canvas);
				}
			}
		} 
		
		// Pause comes after the frame content so it lies on top, and the fade is drawn last so it
		// covers everything.
		if (this.phase == PHASE_PAUSE) {
			drawPause(canvas);
		}
		
		//the side options buttons
		drawSideOptionButtons(canvas);
		
		drawFading(canvas);
	}
	
	private void drawTutorial(Canvas canvas) {
		canvas.drawBitmap(tutorialFrame, width / 2f - tutorialFrame.getWidth() / 2, height / 2f - tutorialFrame.getHeight() / 2, null);
		canvas.drawBitmap(tutorialText, width / 2f - tutorialText.getWidth() / 2, height / 2f - tutorialText.getHeight() / 2, null);
	}
	
	private void drawOptions(Canvas canvas) {
		this.drawDialogBar(canvas, 1);
		canvas.drawBitmap(characterFace, 0, this.height - this.dialogHeight/2 - characterFace.getHeight()/2, null);
		
		for(StateImageButton opt : optionButtons) {
			opt.draw(canvas);
		}
		
		int index=0;
		for(String[] optTxt : optionTexts) {
			int top = optionButtons.get(index).rect().top;
			int bottom = optionButtons.get(index).rect().bottom;
			// top - bottom is negative, so top - offset moves the text down by a fifth of the
			// button height. With top 620 and bottom 680 the offset is -12 and the text starts at
			// 632.
			int offset = (top - bottom)/5;
			// x at 21% places the text just inside the button's left edge at 20%.
			manager.imageFont.write(canvas, optTxt, (int) width * 21 / 100,  top - offset, ImageFont.LEFT | ImageFont.TOP, 0, 0);
			index++;
		}
		
	}
	
	private void drawOptionsWithText(Canvas canvas) {
		this.drawDialogBar(canvas, 1);
		
		int top = optionButtons.get(0).rect().top;
		if(characterFace != null) {
			// The face sits directly above the first button.
			canvas.drawBitmap(characterFace, 0, top - characterFace.getHeight(), null);
			// With a face the text is left-aligned at 20% of the width, beside it; otherwise it is
			// centred. Both are placed a fifth of the dialog height below the dialog's top.
			manager.imageFont.write(canvas, this.text, (int) width * 2 / 10, (int) height - this.dialogHeight + this.dialogHeight/5, ImageFont.LEFT | ImageFont.VCENTER, 0, 0);
		} else {
			manager.imageFont.write(canvas, this.text, (int) width / 2, (int) height - this.dialogHeight + this.dialogHeight/5, ImageFont.HCENTER | ImageFont.VCENTER, 0, 0);
		}
		
		for(StateImageButton opt : optionButtons) {
			opt.draw(canvas);
		}
		
		int index=0;
		for(String[] optTxt : optionTexts) {
			int top2 = optionButtons.get(index).rect().top;
			int bottom2 = optionButtons.get(index).rect().bottom;
			int offset2 = (top2 - bottom2)/5;
			manager.imageFont.write(canvas, optTxt, (int) width * 21 / 100,  top2 - offset2, ImageFont.LEFT | ImageFont.TOP, 0, 0);
			index++;
		}
		
	}
	
	private void drawShake(Canvas canvas) {
		// Without an accelerometer nothing is drawn during the jitter, and after it a tap advances
		// instead.
		if(manager.isAccelerometerSupported()) {
			canvas.drawBitmap(shakeIcon, width / 2f - shakeIcon.getWidth() / 2 + shakeX, height / 2f - shakeIcon.getHeight() / 2 + shakeY, null);
		}
	}

	private boolean isTextMode() {
		return (frameType == FrameObject.FrameType.TXT && text != null);
	}
	
	private boolean isOptionsMode() {
		return (frameType == FrameObject.FrameType.CHOICE && text == null && optionTexts != null);
	}

	private boolean isOptionsWithTextMode() {
		return (frameType == FrameObject.FrameType.CHOICE && text != null && optionTexts != null);
	}
	
	@Override
	public void onBackPressed() {
		this.phase = PHASE_PAUSE;
	}
	
	@Override
	protected void touchDown(int x, int y) {
		if(this.phase == PHASE_AFTER_SHAKE) {
			// A tap stands in for the shake only without an accelerometer. The phase then becomes
			// PHASE_FADE_OUT, so the play and pause branches below do not also run.
			if( ! manager.isAccelerometerSupported()) {
				alphaValue = 0;
				this.phase=PHASE_FADE_OUT;
				manager.playSound(((GameManager)manager).doorLockedSound);
			}
		}
		if (this.phase == PHASE_PLAY) {
			// The side music and back buttons take the touch before the frame does.
			if(musicOnOffPressDown(x, y)) return;
			if(backPressDown(x, y)) return;
			
			if (frameType == FrameObject.FrameType.TXT) {
				alphaValue = 0;
				this.phase=PHASE_FADE_OUT; 
			} else if(frameType == FrameObject.FrameType.CHOICE) {
				// This only marks the button pressed; the choice is committed when the touch is
				// released.
				for (StateImageButton but : optionButtons) {
					if (but.touched(x, y)) {
						but.setPressed(true);
					}
				}
			} else if(frameType == FrameObject.FrameType.END) {
				// The ending is marked unlocked in the stored ending locks, which GameManager
				// seeds with keys "0" to "3", before moving to the END screen.
				Map<String, Object> endingLocks = PersistManager.loadParams(manager.activity, PersistManager.ENDING_LOCKS);
				endingLocks.put(String.valueOf(endIndex.intValue()-1), true);
				PersistManager.saveParams(manager.activity, PersistManager.ENDING_LOCKS, endingLocks);
				manager.view.setNextScreen(manager.getScreen(GameManager.END));
				return;
			}
			
		}
		// In pause, touch-down only marks the overlay buttons; touchUp reads them through
		// continuePressed, backPressed and menuPressed.
		if (this.phase == PHASE_PAUSE) {
			backPressDown(x, y);
			pausePressDown(x, y);
		}
	}

	@Override
	protected void touchUp(int x, int y) {
		if (this.phase == PHASE_PLAY) {
			// Releasing the back button during play opens the pause overlay.
			if(backPressed()) {
				this.phase = PHASE_PAUSE;
				return;
			} else if (frameType == FrameObject.FrameType.CHOICE) {
				int index = 0;
				for (StateImageButton but : optionButtons) {
					// The choice is taken on release from the button pressed in touchDown, matched
					// by list position. With a single choice the second button does nothing.
					if (but.isPressed()) {
						but.setPressed(false);
						if (index < choiceObjects.size()) {
							Integer next = choiceObjects.get(index).getNextFrameId();
							manager.view.setNextScreen(((GameManager) manager).getFrameScreen(next));
						}
					}
					index++;
				}
			}
		}
		
		if (this.phase == PHASE_PAUSE) {
			// Continue or back resumes play, and menu leaves for the main menu.
			if(continuePressed() || backPressed()) {
				this.phase = PHASE_PLAY;
				return;
			} else if(menuPressed()) {
				manager.view.setNextScreen(manager.getScreen(GameManager.MAIN_MENU));
				return;
			}
		}
	}

	@Override
	protected void touchMove(int x, int y) {}
	
	@Override
	public void onShake() {
		// A shake counts only in shake mode and only after the jitter animation has finished.
		if (shakeMode && this.phase == PHASE_AFTER_SHAKE) {
			alphaValue = 0;
			this.phase=PHASE_FADE_OUT;
			manager.playSound(((GameManager)manager).doorLockedSound);
		}
	}
}
