/*
 * Central game object: it loads the sound ids, seeds the stored ending-lock flags on first run and
 * turns story frames and screen ids into screen instances. getFrameScreen asks storyManager for
 * the frame and picks the screen class from its type, while getScreen builds the menu-style
 * screens from id constants. Screens read its constants and sound fields; FrameScreen, for
 * example, uses TUTORIAL_MAX_FRAME_ID, doorLockedSound and win.
 */
package com.belnoro.cop;

import android.app.Activity;
import android.content.res.Resources;
import android.util.Log;

import com.cynetec.cop.R;
import com.velletra.game.AbstractGameManager;
import com.velletra.game.AbstractScreen;
import com.velletra.game.GameView;
import com.velletra.game.PersistManager;
import com.velletra.story.domain.FrameObject;

import java.util.HashMap;
import java.util.Map;

public class GameManager extends AbstractGameManager {

	/**
	 * Screen ids for getScreen; only SPLASH, MAIN_MENU, END and SOUND_SCREEN are built there, and
	 * other ids give null.
	 */
	public static final int ADS = 6;
	public static final int END = 7;
	public static final int GAME = 5;
	public static final int MAIN_MENU = 3;
	public static final int SELECT_EPISODE = 4;
	public static final int SELECT_LEVEL = 41;
	public static final int SOUND_SCREEN = 2;
	public static final int SPLASH = 1;
	
	public static final int TOMMY_INTERVAL = 30;
	/**
	 * In FrameScreen, frames with an id below this value load the tutorial overlay and hide ads.
	 */
	public static final int TUTORIAL_MAX_FRAME_ID = 6;
	
	public static final boolean DRAW_HOTSPOTS = false;

	public static final boolean ENABLE_MARKET_RATING = false;
	public static final boolean SHOW_FREE_GAMES = false;
	public static final boolean UNLOCK_PREMIUM_VERSION = false;
	public static final boolean FREE = false;
	
	/**
	 * These are soundPool ids filled in by initSounds and passed to playSound.
	 */
	public int doorLockedSound;
	public int win;
	public int end;
	public int[] groans;
	public int[] negatives;
	
	public StoryManager storyManager;
	
	/**
	 * These are round-robin positions into groans and negatives.
	 */
	private int negativeIndex = 0;
	private int groanIndex = 0;
	
	public static boolean FIRST_HOTSPOT = true;
	
	public GameManager(Resources resources, Activity activity, GameView view, float width, float height) {
		super(resources, activity, view, width, height);
		
		storyManager = new StoryManager(this);
		
		//initiate ending params
		Map<String, Object> params = PersistManager.loadParams(activity, PersistManager.ENDING_LOCKS);
		// Only when nothing is stored yet are four endings, "0" to "3", saved as locked (false); a
		// saved map is left untouched.
		if(params == null) {
			params = new HashMap<String, Object>();
			params.put("0", false);
			params.put("1", false);
			params.put("2", false);
			params.put("3", false);
			PersistManager.saveParams(activity, PersistManager.ENDING_LOCKS, params);
		}
	}
	
	@Override
	protected void initSounds() {
		// doorLockedSound holds the level_up clip.
		doorLockedSound = soundPool.load(activity, R.raw.level_up, 1);
		win = soundPool.load(activity, R.raw.win, 1);
		end = soundPool.load(activity, R.raw.end, 1);
		groans = new int[]{soundPool.load(activity, R.raw.groan1, 1), soundPool.load(activity, R.raw.groan2, 1)};	
		negatives = new int[]{soundPool.load(activity, R.raw.no1, 1), soundPool.load(activity, R.raw.no3, 1), soundPool.load(activity, R.raw.no4, 1)};
	}
	
	public int getGroanIndex() {
		// The index advances before it is returned, so the first call gives 1. With two groans the
		// sequence is 1, 0, 1, 0; with three negatives it is 1, 2, 0, 1.
		groanIndex++;
		if(groanIndex == groans.length) groanIndex = 0;
		return groanIndex;
	}
	
	public int getNegativeIndex() {
		negativeIndex++;
		if(negativeIndex == negatives.length) negativeIndex = 0;
		return negativeIndex;
	}

	public AbstractScreen getFrameScreen(Integer startingFrameId) {
		// storyManager.next decides the actual frame from the given id. The log line calls
		// getType, so a null frame fails here.
		FrameObject frame = storyManager.next(startingFrameId);
		Log.i(TAG, "frame->" + frame + "|" + frame.getType());
		
		// TXT, CHOICE and END frames share FrameScreen, the two touch types use the hotspot screen
		// and TOUCH_TYPE_LR uses the left-right screen. Any other type throws
		// IllegalStateException.
		if (		frame.getType() == FrameObject.FrameType.TXT
				||	frame.getType() == FrameObject.FrameType.CHOICE
				||	frame.getType() == FrameObject.FrameType.END) {
			FrameScreen gameScreen = new FrameScreen(this, resources, displayWidth, displayHeight);
			gameScreen.setCurrentFrame(frame);
			return gameScreen;
		} else	if(	frame.getType() == FrameObject.FrameType.TOUCH_TYPE_1
				||	frame.getType() == FrameObject.FrameType.TOUCH_TYPE_2) {
			HotspotTouchFrameScreen gameScreen = new HotspotTouchFrameScreen(this, resources, displayWidth, displayHeight);
			gameScreen.setCurrentFrame(frame);
			return gameScreen;
		} else	if(	frame.getType() == FrameObject.FrameType.TOUCH_TYPE_LR) {
			LeftRightTouchFrameScreen gameScreen = new LeftRightTouchFrameScreen(this, resources, displayWidth, displayHeight);
			gameScreen.setCurrentFrame(frame);
			return gameScreen;
		} else {
			throw new IllegalStateException();
		}
	}
	
	@Override
	public AbstractScreen getScreen(int id) {
		switch(id) {
			case SPLASH:
				return new SplashScreen(this, resources, displayWidth, displayHeight);
				
			case MAIN_MENU:
				return new MenuScreen(this, resources, displayWidth, displayHeight);
				
			case END:
				return new EndScreen(this, resources, displayWidth, displayHeight);
			case SOUND_SCREEN:
				return new SoundScreen(this, resources, displayWidth, displayHeight);
		}
		return null;
	}

	@Override
	public void doUnlock(int sourceIdentifier) {
	}

	@Override
	public void doDismiss(int sourceIdentifier) {
	}
	
}
