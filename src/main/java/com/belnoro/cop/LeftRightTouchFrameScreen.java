/*
 * Runs a touch frame in which the player swipes across one horizontal hotspot that spans the
 * middle half of the screen. A press creates a HotSpotRecorder that reports back to this screen,
 * moves feed it points, and update checks it. When the hotspot is reached, hotSpotReached either
 * chains a new screen for the next touch of the frame or moves on to the next frame. Meanwhile a
 * fading, sliding arrow hints at the swipe.
 */
package com.belnoro.cop;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;

import com.cynetec.cop.R;
import com.velletra.game.AbstractGameManager;
import com.velletra.game.HotSpotListener;
import com.velletra.story.domain.TouchAction;
import com.velletra.story.domain.TouchFrame;

public class LeftRightTouchFrameScreen extends AbstractFrameScreen implements HotSpotListener {

	private HotSpot hotSpot;
	private HotSpotRecorder recorder;
	private TouchAction touch = null;
	private int currentTouchIndex = 0;
	private final Object recorderLock = new Object();
	private Bitmap arrow;
	private boolean showArrow = true;
	private Paint arrowPaint;
	private int arrowAlpha = 255;
	/**
	 * Number of fade cycles the arrow hint runs before it is hidden.
	 */
	private int showArrowNum = 10;
	private int arrowTime = 0;
	/**
	 * Horizontal shift of the arrow inside its clip window.
	 */
	private int moveArrow = 0;
	private Rect clipArrowRect;

	public LeftRightTouchFrameScreen(AbstractGameManager manager,
			Resources resources, float width, float height) {
		super(manager, resources, width, height);
	}

	@Override
	public void goNext() {
	}

	public void setCurrentTouchIndex(int currentTouchIndex) {
		this.currentTouchIndex = currentTouchIndex;
	}

	@Override
	public void init() {
		super.init();
		arrow = decodeBitmap(R.drawable.arrow);
		// The hotspot runs from a quarter to three quarters of the width at mid height; on an
		// 800-pixel screen, from x 200 to x 600.
		final PointF start = new PointF(width / 4, height / 2);
		final PointF stop = new PointF((width  * 3)/ 4, height / 2);
		hotSpot = new HotSpot(start.x, start.y, stop.x, stop.y, 7);
		// Centred window the size of the arrow; the sliding arrow is cut to it.
		clipArrowRect = new Rect((int)width / 2 - arrow.getWidth() / 2,
								 (int)height / 2 - arrow.getHeight() / 2,
								 (int)width / 2 + arrow.getWidth() / 2,
								 (int)height / 2 + arrow.getHeight() / 2);
		touch = ((TouchFrame) currentFrame).getTouches().get(currentTouchIndex);
		Integer imageId = storyManager.getCharacerImageId(touch.getCharKey());
		if (imageId != null) {
			characterFace = decodeBitmap(imageId);
		} 
		String msg = decodeText(touch.getTextId());
		if (msg != null) {
			if (characterFace != null) {
				text = manager.imageFont.wrap(msg, ((int) width) * 8 / 10);
			} else {
				text = manager.imageFont.wrap(msg, ((int) width) * 95 / 100);
			}
		}
		this.screen = decodeBitmap(touch.getImageId());
		arrowPaint = new Paint();
		arrowPaint.setAlpha(arrowAlpha );
		manager.setAdVisibility(true);
		manager.setAdOnTop();
	}

	@Override
	public void update(int timeDelta) {
		updateFading(timeDelta);
		updateArrow(timeDelta);
		synchronized (recorderLock) {
			if (recorder != null) {
				recorder.checkHotSpot(hotSpot);
			}
		}
		
	}

	/**
	 * Each time more than 100 ms pass, the arrow loses 10 alpha and slides 20 pixels right. From
	 * 255, the 26th step gives -5, which resets to 255 and counts one cycle, so the arrow hides
	 * after 10 cycles. Once the shift exceeds the arrow width it jumps to minus that width, so the
	 * arrow re-enters its window from the left.
	 */
	private void updateArrow(int timeDelta) {
		arrowTime += timeDelta;
		if (arrowTime > 100) {
			arrowTime = 0;
			arrowAlpha -= 10;
			if (arrowAlpha <= 0) {
				arrowAlpha = 255;
				showArrowNum--;
				if (showArrowNum == 0) {
					showArrow = false;
				}
			}
			arrowPaint.setAlpha(arrowAlpha);
			moveArrow += 20;
			if (moveArrow > arrow.getWidth()) {
				moveArrow = -arrow.getWidth();
			}
		}
	}

	private void drawArrow(final Canvas canvas) {
		if (showArrow) {
			canvas.save();
			canvas.clipRect(clipArrowRect);
			canvas.drawBitmap(arrow, width / 2 - arrow.getWidth() / 2 + moveArrow, height / 2 - arrow.getHeight() / 2, arrowPaint);
			canvas.restore();
		}
	}
	
	@Override
	public void draw(final Canvas canvas) {
		canvas.drawBitmap(screen, width / 2 - screen.getWidth() / 2,
				height / 2 - screen.getHeight() / 2, null);
		if (phase != PHASE_PAUSE) {
			drawText(canvas);
		}
		drawArrow(canvas);
		if (phase == PHASE_PAUSE) {
			drawPause(canvas);
		}
		drawSideOptionButtons(canvas);
		drawFading(canvas);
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
			synchronized (recorderLock) {
				// The screen is the listener, so a reached hotspot calls hotSpotReached.
				recorder = new HotSpotRecorder(this);
			}
		}
		if (phase == PHASE_PAUSE) {
			backPressDown(eventX, eventY);
			pausePressDown(eventX, eventY);
		}
	}

	@Override
	protected void touchUp(int eventX, int eventY) {
		synchronized (recorderLock) {
			// Clearing the recorder ends hotspot checks until the next press.
			recorder = null;
		}
		if (phase == PHASE_PLAY) {
			if (backPressed()) {
				phase = PHASE_PAUSE;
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
			synchronized (recorderLock) {
				if (recorder != null) {
					recorder.buffer.read();
					recorder.buffer.store(new PointF(eventX, eventY));
				}
			}
		}
	}

	@Override
	public void hotSpotReached() {
		final int touchesNum = ((TouchFrame) currentFrame).getTouches().size();
		if (currentTouchIndex < touchesNum - 1) {
			LeftRightTouchFrameScreen screen = new LeftRightTouchFrameScreen(manager, resources, width, height);
			screen.setCurrentFrame(this.currentFrame);
			screen.setCurrentTouchIndex(++currentTouchIndex);
			this.manager.view.setNextScreen(screen);
			final GameManager localManager = (GameManager) manager;
			manager.playSound(localManager.groans[localManager.getGroanIndex()]);
		} else {
			manager.view.setNextScreen(((GameManager)manager).getFrameScreen(null));
			manager.playSound(((GameManager)manager).doorLockedSound);
		}
	}

}
