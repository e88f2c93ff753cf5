/*
 * Checks three rules apart from the screens: how StoryManager steps through frame ids, how
 * GameState turns points into the current hotspot, and how HotSpotRecorder and HotSpot decide a
 * stroke. HotSpot reads the static BaseActivity.DISP_WIDTH when built, so each test sets it first.
 */
package com.belnoro.cop;

import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.RectF;

import com.velletra.game.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules of the story walk and of the hotspot mini-game.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	@Test
	public void storyManagerStepsJumpsSkipsMissingFramesAndGivesUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).get();
		// Built straight from an empty Activity's resources, without COPActivity; the story starts
		// at frame 1, so a plain step gives 2.
		StoryManager story = new GameManager(activity.getResources(), activity, null, 800, 480).storyManager;
		assertEquals(Integer.valueOf(2), story.next(null).getId());
		// A jump with an id moves straight to that frame.
		assertEquals(Integer.valueOf(9), story.next(9).getId());
		story.next(6);
		// The step after frame 6 lands on 8, which also becomes the current frame.
		assertEquals(Integer.valueOf(8), story.next(null).getId());
		assertEquals(Integer.valueOf(8), story.currentFrameId);
		// Asking for frame 11 throws instead of skipping ahead.
		assertThrows(IllegalStateException.class, () -> story.next(11));
	}

	@Test
	public void gameStateMovesToTheNextHotspotEveryHundredPointsAndStopsAtTheMaximum() {
		// Two hotspots of 100 points each: the 100th point moves to hotspot 1, and points stop at
		// 200.
		GameState state = new GameState(2);
		for (int i = 0; i < 99; i++) {
			state.hotSpotReached();
		}
		assertEquals(0, state.getCurrentHotSpot());
		state.hotSpotReached();
		assertEquals(1, state.getCurrentHotSpot());
		for (int i = 0; i < 100; i++) {
			state.hotSpotReached();
		}
		assertEquals(200, state.points);
		assertEquals(1, state.getCurrentHotSpot());
		assertNotEquals(-1, state.lastReachedTime);
		// A call at the maximum adds nothing and sets lastReachedTime to -1.
		state.hotSpotReached();
		assertEquals(200, state.points);
		assertEquals(-1, state.lastReachedTime);

		// Hotspot 1 covers points 100 to 199.
		assertTrue(GameState.isHotspotInRange(100, 1));
		assertTrue(GameState.isHotspotInRange(199, 1));
		assertFalse(GameState.isHotspotInRange(200, 1));
		assertFalse(GameState.isHotspotInRange(99, 1));
	}

	@Test
	public void recorderNeedsBothEndsInEitherOrderAndFiresOnce() {
		BaseActivity.DISP_WIDTH = 800;
		HotSpot spot = new HotSpot(100, 100, 300, 100);
		int[] reached = {0};
		HotSpotRecorder recorder = new HotSpotRecorder(() -> reached[0]++);
		// The far end comes first and the stroke counts once the start end is added, so the order
		// of the ends does not matter; the midway point alone scores nothing.
		recorder.addPoint(300, 100);
		assertFalse(recorder.checkHotSpot(spot));
		recorder.addPoint(200, 100);
		assertFalse(recorder.checkHotSpot(spot));
		recorder.addPoint(110, 90);
		assertTrue(recorder.checkHotSpot(spot));
		assertEquals(1, reached[0]);
		// After firing, the same points do not fire again, even with the start added once more.
		assertFalse(recorder.checkHotSpot(spot));
		recorder.addPoint(100, 100);
		assertFalse(recorder.checkHotSpot(spot));
		assertEquals(1, reached[0]);
	}

	@Test
	public void hotspotAreasGrowWithTheDisplayAndReachHalfWayToTheOtherEnd() {
		BaseActivity.DISP_WIDTH = 320;
		// The area around an end reaches 25 px each way at width 320 and 45 at 800; a fifth
		// argument of 7 widens it to 76.
		assertEquals(new RectF(75, 75, 125, 125), new HotSpot(100, 100, 300, 100).startSpot);
		BaseActivity.DISP_WIDTH = 800;
		assertEquals(new RectF(55, 55, 145, 145), new HotSpot(100, 100, 300, 100).startSpot);
		assertEquals(new RectF(124, 24, 276, 176), new HotSpot(200, 100, 600, 100, 7).startSpot);

		HotSpot spot = new HotSpot(0, 0, 100, 0);
		// The big rects reach 20 px past each end and meet at the midpoint, x 50.
		assertEquals(new RectF(-20, -20, 50, 50), spot.startBigRect);
		assertEquals(new RectF(50, -20, 120, 50), spot.stopBigRect);
	}
}
