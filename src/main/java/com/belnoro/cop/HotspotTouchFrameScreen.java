/*
 * Runs one step of a touch frame in which the player moves a finger over a sequence of on-screen
 * hotspots to fill a points bar. init turns each touch action of the frame into a HotSpot and
 * loads either a still image or a sprite sequence. Touch handlers create and feed a
 * HotSpotRecorder, and update tests it against the hotspot that GameState marks as current.
 * GameState is shared between chained screens of one frame. When points reach a nonzero multiple
 * of POINTS_THRESHOLD the screen shows text, and the next tap either opens a screen for the next
 * touch index or leaves the frame.
 */
package com.belnoro.cop;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.Log;

import com.cynetec.cop.R;
import com.velletra.game.AbstractGameManager;
import com.velletra.game.BaseActivity;
import com.velletra.game.SpriteAnimation;
import com.velletra.story.domain.FrameObject;
import com.velletra.story.domain.ListedTouchType;
import com.velletra.story.domain.TouchAction;
import com.velletra.story.domain.TouchFrame;

import java.util.List;
import java.util.Map;

public class HotspotTouchFrameScreen extends AbstractFrameScreen {

	/**
	 * Milliseconds without a reached hotspot before the rotating rotor hint appears over the
	 * current hotspot.
	 */
	private static final int IDLE_ROTOR_TIME = 3500;
	
	/**
	 * Phase that update enters at a points threshold; in it the text is drawn and the next tap
	 * advances.
	 */
	public static final int PHASE_SHOW_TEXT = 11;
	private TouchAction touch = null;
	private HotSpotRecorder recorder;
	/**
	 * Guards recorder, which touch handlers create, feed and clear while update reads it, so
	 * update's null check and use see the same object.
	 */
	private final Object recorderLock = new Object();
	/**
	 * Stays null until init unless a previous screen of the same frame passes its state in, so
	 * points carry over between chained screens.
	 */
	private GameState gameState = null;
	private Bitmap hud;
	private Bitmap hudValue;
	private float pointOffset;
	private Bitmap hudFrame;
	/**
	 * Indexed like the frame's touch list; GameState.getCurrentHotSpot picks the entry used by the
	 * recorder and the rotor.
	 */
	private HotSpot hotSpots[];
	private int currentTouchIndex = 0;
	private SpriteAnimation animation = null;
	private Bitmap rotor;
	private boolean tutorialHotspot = false;
	private Bitmap tutorialFrame;
	private Bitmap tutorialText;
	private int currentAngle;
	private Paint rotorPaint;
	private int lastAngleTime = 0;
	private boolean showRotor = false;
	private int rotorAlpha = 255;
	private long lastRotorAlphaTime = 0;
	private int updateVibraTime = 0;
	private boolean showTutorial = false;
	private int showTutorialTime = 0;
	/**
	 * Time of the last reached hotspot; it is also reset when the rotor has fully faded, so the
	 * idle wait starts again.
	 */
	private long currentMassageTime = 0;
	private boolean moveTouchProgress = false;
	/**
	 * Starting at construction time keeps groan and negative sounds from playing in the screen's
	 * first 2000 or 1500 ms.
	 */
	private long lastPositivePlay = System.currentTimeMillis();
	private long lastNegativePlay = System.currentTimeMillis();

	public HotspotTouchFrameScreen(AbstractGameManager manager,
			Resources resources, float width, float height) {
		super(manager, resources, width, height);
		Log.i(TAG, "HotspotTouchFrameScreen created !!!!");
	}

	/**
	 * frameType must be set here too, because init, update and draw choose between the still image
	 * and the animation by it.
	 */
	@Override
	public void setCurrentFrame(FrameObject currentFrame) {
		this.currentFrame = currentFrame;
		frameType = currentFrame.getType();
	}

	public void setCurrentTouchIndex(int currentTouchIndex) {
		this.currentTouchIndex = currentTouchIndex;
	}

	public void setGameState(GameState gameState) {
		this.gameState = gameState;
	}

	@Override
	public void init() {
		super.init();
		final int touchesNum = ((TouchFrame) currentFrame).getTouches().size();

		// Only the touch at currentTouchIndex supplies the character, text and image; the other
		// touches only contribute hotspots.
		touch = ((TouchFrame) currentFrame).getTouches().get(currentTouchIndex);

		hotSpots = new HotSpot[touchesNum];
		int i = 0;

		List<TouchAction> touchActions = ((TouchFrame) currentFrame).getTouches();

		Map<Integer, HotSpot> allHotspots = ((GameManager)manager).storyManager.hotspots;
		// Each hotspot is looked up by its touch action's config id, so hotSpots[i] belongs to
		// touch i.
		for (TouchAction touchAction : touchActions) {
			HotSpot hs = allHotspots.get(touchAction.getHotspotConfigId());
			Log.i(TAG, "!!!!!!!!!!!!!!!!!!!!!!!!!!!!! touchAction.getHotspotConfigId() -> " + touchAction.getHotspotConfigId());
			Log.i(TAG, "!!!!!!!!!!!!!!!!!!!!!!!!!!!!! " + hs + "  <- Id" + touchAction.getHotspotConfigId());
			hotSpots[i++] = hs;
		}

		// Only the first screen of a frame creates the state; chained screens get it through
		// setGameState before init.
		if (gameState == null) {
			gameState = new GameState(touchesNum);
		}

		hud = decodeBitmap(R.drawable.hud);
		hudValue = decodeBitmap(R.drawable.hud_value);
		hudFrame = decodeBitmap(R.drawable.hud_frame);
		rotor = decodeBitmap(R.drawable.rotor);
		rotorPaint = new Paint();
		
		Integer imageId = storyManager.getCharacerImageId(touch.getCharKey());
		if (imageId != null) {
			characterFace = decodeBitmap(imageId);
		}
		
		String msg = decodeText(touch.getTextId());
		if (msg != null) {
			// Text wraps to 80% of the width when a face is shown and to 95% otherwise; on a
			// 480-pixel screen that is 384 or 456 pixels.
			if (characterFace != null) {
				text = manager.imageFont.wrap(msg, ((int) width) * 8 / 10);
			} else {
				text = manager.imageFont.wrap(msg, ((int) width) * 95 / 100);
			}
		}
		if (frameType == FrameObject.FrameType.TOUCH_TYPE_1) {
			screen = decodeBitmap(touch.getImageId());
		} else if (frameType == FrameObject.FrameType.TOUCH_TYPE_2) {
			List<Integer> sprites = ((ListedTouchType) touch)
					.getImageSequence();
			Bitmap[] bitmaps = new Bitmap[sprites.size()];
			i = 0;
			for (Integer imgId : sprites) {
				bitmaps[i++] = decodeBitmap(imgId);
			}
			// update starts this animation when a hotspot is reached and touchUp stops it; screen
			// holds the first image.
			animation = new SpriteAnimation(bitmaps, SpriteAnimation.Type.CYCLIC_BACK_WITH_STOP, 150);
			screen = bitmaps[0];
		}
		// Clearing the global flag means the instruction overlay is set up only on the first
		// screen that sees it set.
		if (GameManager.FIRST_HOTSPOT) {
			GameManager.FIRST_HOTSPOT = false;
			tutorialHotspot = true;
			tutorialFrame = decodeBitmap(R.drawable.bg_instruction);
			tutorialText = decodeBitmap(R.drawable.txt_hotspot_instruction);
		}
		manager.setAdVisibility(false);
	}

	@Override
	public void goNext() {
		manager.view.setNextScreen(((GameManager) manager).getFrameScreen(null));
	}

	/**
	 * Scales points to the HUD width: a 200-pixel HUD with 5 of 20 points gives 50 pixels. The
	 * float cast keeps the division from truncating.
	 */
	private void updatePoints() {
		pointOffset = (float) hud.getWidth() * gameState.points / GameState.MAX_POINTS;
	}

	@Override
	public void update(int timeDelta) {
		updateFading(timeDelta);
		if (phase == PHASE_PLAY) {
			if (frameType == FrameObject.FrameType.TOUCH_TYPE_2) {
				animation.update(timeDelta);
			}
			// Counts milliseconds since the last vibration, so a reached hotspot vibrates the
			// device at most once per 200 ms.
			updateVibraTime += timeDelta;
			if (moveTouchProgress) {
				if (((gameState.points < GameState.MAX_POINTS) && (BaseActivity.DISP_WIDTH <= 320))) {
				}
			}
			synchronized (recorderLock) {
				if (recorder != null) {
					boolean reached = recorder.checkHotSpot(hotSpots[gameState.getCurrentHotSpot()]);
					if (reached) {
						currentMassageTime = System.currentTimeMillis();
						if (frameType == FrameObject.FrameType.TOUCH_TYPE_2) {
							if (reached) {
								animation.start();
							} else {
								animation.stop();
							}
						}
						if (updateVibraTime > 200) {
							updateVibraTime = 0;
							manager.vibra(210);
						}
					}
				}
			}
			updateTutorial(timeDelta);
			updatePoints();
			updateRotor(timeDelta);
			// With a threshold of 10, for example, points of 10 or 20 switch to the text phase;
			// touchDown then moves points off that multiple.
			if (gameState.points > 0
					&& (gameState.points % GameState.POINTS_THRESHOLD) == 0) {
				phase = PHASE_SHOW_TEXT;
			}
		}
	}

	/**
	 * Shows the rotor once no hotspot has been reached for IDLE_ROTOR_TIME. Each step past 50 ms
	 * turns it 5 degrees, and the angle wraps to 0 at 360. Each step past 80 ms takes 8 from the
	 * alpha: from 255, the 32nd step gives -1, which is clamped to 0. Reaching 0 resets
	 * currentMassageTime, which hides the rotor and restores full alpha.
	 */
	private void updateRotor(int timeDelta) {
		final long time = System.currentTimeMillis();
		showRotor = (time - currentMassageTime) > IDLE_ROTOR_TIME;
		if (showRotor) {
			lastAngleTime += timeDelta;
			lastRotorAlphaTime += timeDelta;
			if (lastAngleTime > 50) {
				lastAngleTime = 0;
				currentAngle += 5;
				if (currentAngle % 360 == 0) {
					currentAngle = 0;
				}
			}
			if (lastRotorAlphaTime > 80) {
				lastRotorAlphaTime = 0;
				rotorAlpha -= 8;
				if (rotorAlpha <= 0) {
					rotorAlpha = 0;
					currentMassageTime = System.currentTimeMillis();
				}
				rotorPaint.setAlpha(rotorAlpha);
			}
		} else {
			rotorAlpha = 255;
		}
	}

	/**
	 * After more than 1000 ms of play the instruction shows; an in-range move in touchMove clears
	 * tutorialHotspot, which hides it.
	 */
	private void updateTutorial(int timeDelta) {
		if (tutorialHotspot && phase == PHASE_PLAY) {
			showTutorialTime += timeDelta;
			if (showTutorialTime > 1000) {
				showTutorial = true;
			}
		}
	}

	private void drawTutorial(Canvas canvas) {
		if (tutorialHotspot && showTutorial) {
			canvas.drawBitmap(tutorialFrame, width / 2
							- tutorialFrame.getWidth() / 2, height / 2
							- tutorialFrame.getHeight() / 2, null);
			canvas.drawBitmap(tutorialText, width / 2
							- tutorialText.getWidth() / 2, height / 2
							- tutorialText.getHeight() / 2, null);
		}
	}

	private void drawRotor(final Canvas canvas) {
		if (showRotor) {
			// The rotation is about the hotspot centre, and save/restore keeps it off whatever is
			// drawn later.
			canvas.save();
			HotSpot hs = hotSpots[gameState.getCurrentHotSpot()];
			canvas.rotate(currentAngle, hs.centerPoint.x, hs.centerPoint.y);
			canvas.drawBitmap(rotor, hs.centerPoint.x - rotor.getWidth() / 2, hs.centerPoint.y - rotor.getHeight() / 2, rotorPaint);
			canvas.restore();
		}
	}

	private void drawAnimation(final Canvas canvas) {
		animation.draw((int) width / 2 - animation.currentSprite().getWidth() / 2,
				(int) height / 2 - animation.currentSprite().getHeight() / 2,
						canvas);
	}

	@Override
	public void draw(final Canvas canvas) {
		if (frameType == FrameObject.FrameType.TOUCH_TYPE_1) {
			canvas.drawBitmap(screen, width / 2 - screen.getWidth() / 2,
					height / 2 - screen.getHeight() / 2, null);
		} else {
			drawAnimation(canvas);
		}
		drawHud(canvas);
		if (phase == PHASE_PLAY) {
			drawRotor(canvas);
			drawHotSpots(canvas);
			drawTutorial(canvas);
		}
		if (phase == PHASE_SHOW_TEXT && phase != PHASE_PAUSE) {
			drawText(canvas);
		}
		if (phase == PHASE_PAUSE) {
			drawPause(canvas);
		}
		drawSideOptionButtons(canvas);
		drawFading(canvas);
	}

	/**
	 * hudValue is shifted left by its full width plus pointOffset and clipped to its own bounds,
	 * so only pointOffset pixels show from the left edge.
	 */
	private void drawHud(final Canvas canvas) {
		canvas.drawBitmap(hud, 0, 0, null);
		canvas.save();
		canvas.clipRect(0, 0, hudValue.getWidth(), hudValue.getHeight());
		canvas.drawBitmap(hudValue, -hudValue.getWidth() + pointOffset, 0, null);
		canvas.restore();
		canvas.drawBitmap(hudFrame, 0, 0, null);
	}

	private void drawHotSpots(final Canvas canvas) {
	}

	@Override
	public void input() {
	}

	@Override
	public void onBackPressed() {
		phase = PHASE_PAUSE;
	}

	@Override
	protected void touchDown(int eventX, int eventY) {
		if (phase == PHASE_PLAY) {
			if (musicOnOffPressDown(eventX, eventY)) {
				return;
			}
			if (backPressDown(eventX, eventY)) {
				return;
			}
	    	// Each press starts a fresh recorder on the shared state, and touchUp discards it.
	    	synchronized(recorderLock){
	            this.recorder = new HotSpotRecorder(gameState);
	        }
		}
		if (phase == PHASE_SHOW_TEXT) {
			if (currentTouchIndex == hotSpots.length - 1) {
				goNext();
			} else {
				HotspotTouchFrameScreen screen = new HotspotTouchFrameScreen(manager, resources, width, height);
				// This moves points off the threshold multiple, so the next screen's update does
				// not go straight back to the text phase.
				gameState.points++;
				screen.setGameState(gameState);
				screen.setCurrentTouchIndex(++currentTouchIndex);
				screen.setCurrentFrame(this.currentFrame);
				this.manager.view.setNextScreen(screen);
			}
			manager.playSound(((GameManager)manager).doorLockedSound);
		}
		if (phase == PHASE_PAUSE) {
			backPressDown(eventX, eventY);
			pausePressDown(eventX, eventY);
		}
	}

	@Override
	protected void touchUp(int eventX, int eventY) {
		synchronized(recorderLock){
        	recorder = null;
        }
    	
		moveTouchProgress = false;
		if (phase == PHASE_PLAY) {
			if (backPressed()) {
				phase = PHASE_PAUSE;
				// Returning keeps the pause block below from seeing the same back press and
				// resuming at once.
				return;
			}
			if (frameType == FrameObject.FrameType.TOUCH_TYPE_2) {
				animation.stop();
			}
		}
		
		if (phase == PHASE_PAUSE) {
			if (continuePressed() || backPressed()) {
				phase = PHASE_PLAY;
			} else if (menuPressed()) {
				manager.view.setNextScreen(manager.getScreen(GameManager.MAIN_MENU));
			}
		}
	}

	@Override
	protected void touchMove(int eventX, int eventY) {
		if (phase == PHASE_PLAY) {
			synchronized(recorderLock){
	            if(recorder != null){
	            	recorder.buffer.read();
	            	recorder.buffer.store(new PointF(eventX, eventY));
	            }
	        }
			// An in-range move also ends the tutorial overlay.
			moveTouchProgress = checkMassage(eventX, eventY); 
			if (moveTouchProgress && tutorialHotspot) {
				tutorialHotspot = false;
			}
		}
	}

	/**
	 * Returns true only when the point lies in the start or stop rectangle of a hotspot that
	 * GameState accepts for the current points. The first containing hotspot in array order is
	 * used. Groans play at most every 2000 ms and negative sounds at most every 1500 ms. At
	 * MAX_POINTS every move returns false.
	 */
	public boolean checkMassage(float x, float y) {
		if (gameState.points == GameState.MAX_POINTS) {
			return false;
		}
		HotSpot spot = null;
		int idx = 0;
		for (int i = 0; i < hotSpots.length; i++) {
			HotSpot hotSpot = hotSpots[i];
			if (hotSpot.startBigRect.contains(x, y)
					|| hotSpot.stopBigRect.contains(x, y)) {
				spot = hotSpot;
				idx = i;
				break;
			}
		}
		
		if (spot != null) {
			final GameManager localManager = (GameManager) manager;
			if (GameState.isHotspotInRange(gameState.points, idx)) {
				final long time = System.currentTimeMillis();
				if (time - lastPositivePlay > 2000) {
					manager.playSound(localManager.groans[localManager.getGroanIndex()]);
					lastPositivePlay = System.currentTimeMillis();
				}
				return true;
			} else {
				final long time = System.currentTimeMillis();
				if (time - lastNegativePlay > 1500) {
					manager.playSound(localManager.negatives[localManager.getNegativeIndex()]);
					lastNegativePlay = System.currentTimeMillis();
				}
			}
		}

		return false;
	}

}
