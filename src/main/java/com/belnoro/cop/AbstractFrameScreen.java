/*
 * Base screen for story frames: setCurrentFrame stores the frame, and init then reads it to load
 * the dialog bar, an optional character face, the wrapped frame text, the side buttons and the
 * pause-menu buttons. A black overlay fades out over the frame during PHASE_FADE_IN and back in
 * during PHASE_FADE_OUT, and the end of the fade-out calls the subclass's goNext. Each button
 * works in two steps: a press-down call marks it pressed on a hit, and a later query clears the
 * flag and reports true once.
 */
package com.belnoro.cop;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.cynetec.cop.R;
import com.velletra.game.AbstractGameManager;
import com.velletra.game.AbstractScreen;
import com.velletra.game.BaseActivity;
import com.velletra.game.ImageFont;
import com.velletra.game.PersistManager;
import com.velletra.game.StateImageButton;
import com.velletra.story.domain.FrameObject;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractFrameScreen extends AbstractScreen {
	/**
	 * Multipliers for the dialog bar's bitmap height; only the text factor is used here, so a
	 * 120px bar gives a 60px dialog line.
	 */
	protected static final float DIALOG_REDUCE_FACTOR_FOR_TEXT = 1f / 2f;
	protected static final float DIALOG_REDUCE_FACTOR_FOR_OPTIONS_WITH_TEXT = 1f;
	protected static final float DIALOG_REDUCE_FACTOR_FOR_OPTIONS = 1f*2f/3f;
	/**
	 * A fade step happens only when the accumulated delta is above 1, so any delta of 2 or more
	 * advances one step per call.
	 */
	private static final int FADE_INTERVAL = 1;
	
	/**
	 * updateFading moves only among fade-in, play, fade-out and end; nothing here enters or leaves
	 * PHASE_PAUSE.
	 */
	public static final int PHASE_FADE_IN = 0;
	public static final int PHASE_PLAY = 10;
	public static final int PHASE_FADE_OUT = 20;
	public static final int PHASE_END = 30;
	public static final int PHASE_PAUSE = 1000;
	
	protected int phase;

	protected Paint fadePaint;
	protected int alphaValue;

	protected StoryManager storyManager;
	protected FrameObject.FrameType frameType;
	protected FrameObject currentFrame;

	public AbstractFrameScreen(AbstractGameManager manager, Resources resources, float realWidth, float realHeight) {
		super(manager, resources, realWidth, realHeight);
		storyManager = ((GameManager)manager).storyManager;
		phase = PHASE_FADE_IN;
		
        fadePaint = new Paint();
        fadePaint.setColor(Color.BLACK);
        // Starts almost opaque so the frame appears from black during the opening fade-in.
        alphaValue = 250;
        fadePaint.setAlpha(alphaValue);
	}
	
	protected Bitmap screen;
	protected Bitmap dialogBar;
	protected int dialogHeight;
	protected Bitmap characterFace = null;
	/**
	 * Null when the frame names no next frame.
	 */
	protected Integer nextFrameId = null;
	protected boolean shakeMode = false;
	
	private StateImageButton back, cont, menu;
	private StateImageButton musicOnOff;
	private Bitmap logo;
	
	private Bitmap pauseFrame;

	
	protected String[] text = null;
	
	/**
	 * Must run before init, which reads currentFrame and frameType.
	 */
	public void setCurrentFrame(FrameObject frame) {
		currentFrame = frame;
        frameType = currentFrame.getType();
        
		nextFrameId = frame.getNextFrameId();
		shakeMode = frame.isShakeMode();
	}

	@Override
	public void init() {
		
		dialogBar = decodeBitmap(R.drawable.dialogue_backgroud);
		// A null id means the frame has no face, which a CHOICE frame does not allow.
		Integer charId = storyManager.getCharacerImageId(currentFrame.getCharKey());
		if(charId != null) {
			 characterFace = decodeBitmap(charId);
		 }
		 else {
			 characterFace = null;
			 if(frameType == FrameObject.FrameType.CHOICE) throw new IllegalStateException("NO CHARACTER FOR OPTION");
		 }
		 
		 String origText = decodeText(currentFrame.getTextId());
		 if(origText != null) {
			 // The face takes the left of the bar, so text wraps at 80% of the width instead of
			 // 95%: at width 480, 384px rather than 456px.
			 if(characterFace != null) text = manager.imageFont.wrap(origText, (int)width*8/10);
			 else text = manager.imageFont.wrap(origText, (int)width*95/100);
		 }
		 

		 dialogHeight = (int) (dialogBar.getHeight()*DIALOG_REDUCE_FACTOR_FOR_TEXT);
		 
		 Bitmap[] backGfx = new Bitmap[2];
		 backGfx[0] = decodeBitmap(R.drawable.btn_pause);
		 backGfx[1] = decodeBitmap(R.drawable.btn_pause_selected);
		// Right edge, inset by a tenth of the button width and down by a tenth of its height.
		back = StateImageButton.create(backGfx, (int)width - backGfx[0].getWidth()*11/10, backGfx[0].getHeight()*1/10, false);
		disposables.add(back);
		
		
		Bitmap[] musicOnOffGfx = new Bitmap[2];
		musicOnOffGfx[0] = decodeBitmap(R.drawable.btn_note_on);
		musicOnOffGfx[1] = decodeBitmap(R.drawable.btn_note_off);
		// Sits under the pause button, 1.2 image heights from the top.
		musicOnOff = StateImageButton.create(musicOnOffGfx, (int)width - musicOnOffGfx[0].getWidth()*11/10, musicOnOffGfx[0].getHeight()*12/10, false);
		disposables.add(musicOnOff);
		// The pressed image stands for music off, so it mirrors the inverted flag.
		musicOnOff.setPressed(!manager.musicEnabled);
		
		 
		pauseFrame = decodeBitmap(R.drawable.bg_pausemenu);
		logo = decodeBitmap(R.drawable.logo);

		Bitmap[] continueGfx = new Bitmap[2];
		continueGfx[0] = decodeBitmap(R.drawable.btn_continue);
		continueGfx[1] = decodeBitmap(R.drawable.btn_continue_selected);
		
		// The continue button sits a third of the way down the centered pause frame, the menu
		// button two thirds down.
		cont = StateImageButton.create(continueGfx, (int)width/2 - continueGfx[0].getWidth()/2, (int)height/2 - pauseFrame.getHeight()/2 + pauseFrame.getHeight()/3, false);
		disposables.add(cont);

		Bitmap[] menuGfx = new Bitmap[2];
		menuGfx[0] = decodeBitmap(R.drawable.btn_menu);
		menuGfx[1] = decodeBitmap(R.drawable.btn_menu_selected);
		
		menu = StateImageButton.create(menuGfx, (int)width/2 - menuGfx[0].getWidth()/2, (int)height/2 - pauseFrame.getHeight()/2 + pauseFrame.getHeight()*2/3, false);
		disposables.add(menu);
		

	}
	
	private int fadeTime=0;
	
	/**
	 * Each step moves alpha by 15: fade-in goes 250, 235, … 10, -5, clamped to 0 and then play;
	 * fade-out from 0 reaches 255 after 17 steps, sets end and calls goNext.
	 */
	public void updateFading(int delta) {
		if(phase == PHASE_FADE_OUT || phase == PHASE_FADE_IN) {
			fadeTime += delta;
			if(fadeTime>FADE_INTERVAL) {
				// Leftover time is dropped rather than carried, so one call never takes more than
				// one step.
				fadeTime = 0;
				
				if(phase == PHASE_FADE_OUT) {
					
					alphaValue += 15;

					if(alphaValue>250) {
						phase = PHASE_END;
						goNext();
					}
					
				}
				else if(phase == PHASE_FADE_IN) {
					alphaValue -= 15;
					
					if(alphaValue<=0) {
						phase = PHASE_PLAY;
						alphaValue=0;
					}
					
				}
				// Runs even after goNext, so the overlay keeps the final alpha of 255.
				fadePaint.setAlpha(alphaValue);
			}
		}
	}
	
	protected void drawPause(Canvas canvas) {
		canvas.drawBitmap(pauseFrame, width/2 - pauseFrame.getWidth()/2, height/2 - pauseFrame.getHeight()/2, null);
		
		// The logo's top edge is aligned with the top of the pause frame.
		canvas.drawBitmap(logo, width/2 - logo.getWidth()/2, height/2 - pauseFrame.getHeight()/2, null);
		cont.draw(canvas);
		menu.draw(canvas);
	}
	
	protected void drawSideOptionButtons(Canvas canvas) {
		canvas.drawBitmap(back.bitmap(), back.rect().left, back.rect().top, null);
		canvas.drawBitmap(musicOnOff.bitmap(), musicOnOff.rect().left, musicOnOff.rect().top, null);
	}	
	
	public void drawFading(Canvas canvas) {
		
           // The whole screen is covered; only alphaValue decides how visible the frame below is.
           canvas.drawRect(0, 0, width, height, fadePaint);
	}
	
	protected void drawDialogBar(Canvas canvas, int linesNum) {
		for(int i=0;i<linesNum;i++) {
			// Bars stack upward from the bottom, one dialogHeight each; x uses the width of
			// screen, which a subclass must set before drawing.
			canvas.drawBitmap(dialogBar, width/2 - screen.getWidth()/2, height-dialogHeight*(i+1), null);
		}
	}
	
	protected void drawText(Canvas canvas) {
		if(text != null){
			drawDialogBar(canvas, 1);
			if(characterFace != null) {
				// The face is centered vertically on the single dialog line.
				canvas.drawBitmap(characterFace, 0, height - dialogHeight/2-characterFace.getHeight()/2, null);
				// leave room for the character face on the left
				int xShift = (int)width*2/10;
				// On displays 320px wide or less the text starts at 22% instead of 20%: at width
				// 320, x is 70 rather than 64.
				if(BaseActivity.DISP_WIDTH <= 320) xShift = (int)width*22/100;
				manager.imageFont.write(canvas, text, xShift, (int)height - dialogHeight/2, ImageFont.LEFT | ImageFont.VCENTER, 0, 0);
			}
			else {
				manager.imageFont.write(canvas, text, (int)width/2, (int)height - dialogHeight/2, ImageFont.HCENTER | ImageFont.VCENTER, 0, 0);
			}
			
		}
	}
	
	  /**
	   * Only marks the hit button; continuePressed and menuPressed report it later.
	   */
	  protected void pausePressDown(int x, int y) {
		if(cont.touched(x, y)) {
			cont.setPressed(true);
		}
		else if(menu.touched(x, y)) {
			menu.setPressed(true);
		}
	 }
	  
	  /**
	   * Clears the flag while reading it, so one press yields true only once.
	   */
	  protected boolean continuePressed() {
		  if(cont.isPressed()) {
				cont.setPressed(false);
				return true;
			}
		   else return false;
	  }
	  
	  
	  protected boolean menuPressed() {
		  if(menu.isPressed()) {
				menu.setPressed(false);
				return true;
		  }
		  else return false;
	  }
	  
	  /**
	   * The boolean lets the caller stop handling a touch the button has taken.
	   */
	  protected boolean backPressDown(int x, int y) {
		  if(back.touched(x, y)) {
				back.setPressed(true);
				return true;
			}
		  else return false;
	  }
	  
	  protected boolean backPressed() {
		  if(back.isPressed()) {
				back.setPressed(false);
				return true;
		  }
		  else return false;
	  }
	  
	  /**
	   * Toggles at press-down, not release, then saves the setting and starts or pauses music at
	   * once.
	   */
	  protected boolean musicOnOffPressDown(int x, int y) {
		  if(musicOnOff.touched(x, y)) {
			  manager.musicEnabled = !manager.musicEnabled;
			  musicOnOff.setPressed(!manager.musicEnabled);
			  

				Map<String, Object> params = new HashMap<String, Object>();
				params.put(PersistManager.MUSIC_ENABLED_NAME, manager.musicEnabled);
				PersistManager.saveParams(manager.activity, PersistManager.SETTINGS_PARAMS, params);

	
			  if (manager.musicEnabled) manager.playMusic();
			  else manager.pauseMusic();
			  
			  return true;
		  }
		  else return false;
	  }
	 

	/**
	 * Called once the fade-out completes, after phase is set to PHASE_END.
	 */
	public abstract void goNext();
		
}
