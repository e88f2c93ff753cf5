/*
 * Checks engine pieces in isolation under Robolectric: sprite animation timing, a point ring
 * buffer, state buttons, saved parameter maps, ad failure timing, bitmap font layout and shake
 * detection. Each test builds its objects directly and traces exact values, such as frame indices,
 * rectangles and pixel positions, so a change in rounding or ordering inside those classes shows
 * up as a failed assertion.
 */
package com.velletra.game;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.os.Looper;

import com.cynetec.cop.R;
import com.google.ads.AdRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/**
 * The engine's rules that the jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineRulesTest {
	private final Activity activity = Robolectric.buildActivity(Activity.class).get();

	private static Bitmap bitmap(int w, int h) {
		return Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
	}

	/**
	 * Each update passes 100 ms, the same frame time the tests construct with, so one call should
	 * move one frame. Each shown sprite is recorded as its index in sprites, or -1 if none
	 * matches.
	 */
	private static int[] frames(SpriteAnimation animation, Bitmap[] sprites, int updates) {
		int[] shown = new int[updates];
		for (int i = 0; i < updates; i++) {
			animation.update(100);
			shown[i] = Arrays.asList(sprites).indexOf(animation.currentSprite());
		}
		return shown;
	}

	@Test
	public void spriteAnimationTypesPlayOnceWrapBounceAndStopAtTheFirstFrame() {
		Bitmap[] sprites = {bitmap(1, 1), bitmap(1, 1), bitmap(1, 1)};
		SpriteAnimation single = new SpriteAnimation(sprites, SpriteAnimation.Type.SINGLE, 100);
		// Before start() the animation stays on frame 0, even after a full frame time.
		single.update(100);
		assertSame(sprites[0], single.currentSprite());
		single.start();
		// SINGLE stops on its last frame. After frames 1 and 2, the third update holds 2 and the
		// animation reports stopped.
		assertArrayEquals(new int[] {1, 2, 2}, frames(single, sprites, 3));
		assertTrue(single.isStopped());

		SpriteAnimation cyclic = new SpriteAnimation(sprites, SpriteAnimation.Type.CYCLIC, 100);
		cyclic.start();
		assertArrayEquals(new int[] {1, 2, 0, 1}, frames(cyclic, sprites, 4));
		// Starting from frame 1, one 250 ms update moves only one frame, to 2, rather than two and
		// a half frames.
		cyclic.update(250);
		assertSame(sprites[2], cyclic.currentSprite());

		SpriteAnimation back = new SpriteAnimation(sprites, SpriteAnimation.Type.CYCLIC_BACK, 100);
		back.start();
		// CYCLIC_BACK shows each end frame twice when it turns: 1, 2, 2, then 1, 0, 0, then up
		// again.
		assertArrayEquals(new int[] {1, 2, 2, 1, 0, 0, 1}, frames(back, sprites, 7));

		SpriteAnimation stopping = new SpriteAnimation(sprites, SpriteAnimation.Type.CYCLIC_BACK_WITH_STOP, 100);
		stopping.start();
		frames(stopping, sprites, 2);
		// After two updates the animation is on frame 2. stop() does not halt it at once: it runs
		// back down 2, 1, 0 and stops only on the update after reaching frame 0.
		stopping.stop();
		assertTrue(stopping.isAnimating());
		assertArrayEquals(new int[] {2, 1, 0}, frames(stopping, sprites, 3));
		assertTrue(stopping.isAnimating());
		frames(stopping, sprites, 1);
		assertTrue(stopping.isStopped());
	}

	@Test
	public void circularBufferKeepsOneSlotFreeAndReadsInOrder() {
		// A capacity of 4 holds only 3 points, because one slot stays empty to tell full from
		// empty. store returns false when the buffer is full, and read returns null when it is
		// empty.
		PointFCircularBuffer buffer = new PointFCircularBuffer(4);
		assertNull(buffer.read());
		for (int i = 0; i < 3; i++) {
			assertTrue(buffer.store(new PointF(i, i)));
		}
		assertFalse(buffer.store(new PointF(9, 9)));
		assertEquals(0f, buffer.read().x, 0);
		// Once a read frees a slot, a fourth store fits, and the reads come out oldest first.
		assertTrue(buffer.store(new PointF(3, 3)));
		assertEquals(1f, buffer.read().x, 0);
		assertEquals(2f, buffer.read().x, 0);
		assertEquals(3f, buffer.read().x, 0);
		assertNull(buffer.read());
	}

	@Test
	public void stateImageButtonCentresItsStatesAndALockedOneIsNeverTouched() {
		Bitmap normal = bitmap(100, 60), selected = bitmap(90, 50), locked = bitmap(80, 40);
		StateImageButton button = StateImageButton.create(new Bitmap[] {normal, selected}, 10, 20, false);
		assertEquals(new Rect(10, 20, 110, 80), button.rect());
		button.setPressed(true);
		assertSame(selected, button.bitmap());
		// The pressed bitmap, 90 by 50, is centred in the 100 by 60 normal area. (100 - 90) / 2 =
		// 5 on x and (60 - 50) / 2 = 5 on y give (15, 25, 105, 75).
		assertEquals(new Rect(15, 25, 105, 75), button.rect());
		// Touches test the normal area even while the button is pressed. So (12, 22) hits though
		// it lies outside the pressed rect, while x = 110 is past the exclusive right edge.
		assertTrue(button.touched(12, 22));
		assertFalse(button.touched(110, 50));

		StateImageButton lockedButton = StateImageButton.create(new Bitmap[] {normal, selected, locked}, 10, 20, true);
		lockedButton.setPressed(true);
		assertSame(locked, lockedButton.bitmap());
		// A locked button shows its third bitmap whatever its pressed state, centred by 10 on each
		// side, and never reports a touch.
		assertEquals(new Rect(20, 30, 100, 70), lockedButton.rect());
		assertFalse(lockedButton.touched(50, 50));

		StateImageButton later = StateImageButton.create(0, 0, false);
		later.setStates(new Bitmap[] {normal, selected}, false);
		// A button created without bitmaps takes its touch area from setStates. (99, 59) is the
		// last pixel of the 100 by 60 normal bitmap at the origin.
		assertTrue(later.touched(99, 59));
	}

	@Test
	public void persistManagerStartsWithNullThenMergesAndReadsAnUnreadableFileAsNull() throws Exception {
		// No file exists yet, so the first load gives null and the second an empty map. Saves
		// merge new keys into the stored map, so "b" survives the second save.
		assertNull(PersistManager.loadParams(activity, "test"));
		assertEquals(Map.of(), PersistManager.loadParams(activity, "test"));
		PersistManager.saveParams(activity, "test", Map.of("a", 1, "b", 2));
		PersistManager.saveParams(activity, "test", Map.of("a", 3));
		assertEquals(Map.of("a", 3, "b", 2), PersistManager.loadParams(activity, "test"));

		// The file name is APP_ followed by the class name and the params name. Overwriting the
		// file with text that cannot be read as a map makes loadParams return null.
		File file = new File(activity.getFilesDir(), "APP_com.velletra.game.PersistManagertest.dat");
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write("not a map".getBytes());
		}
		assertNull(PersistManager.loadParams(activity, "test"));
	}

	@Test
	public void adManagerStopsOnlyAfterThreeMinutesOfRealFailures() {
		AdManager ads = new AdManager();
		// NO_FILL does not count as a failure, so four minutes later ads can still play.
		ads.onFailedToReceiveAd(null, AdRequest.ErrorCode.NO_FILL);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
		assertTrue(ads.canPlay());

		ads.onFailedToReceiveAd(null, AdRequest.ErrorCode.NETWORK_ERROR);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
		// Exactly three minutes after a real failure, play is still allowed. One millisecond more
		// turns it off, and a received ad turns it back on.
		assertTrue(ads.canPlay());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		assertFalse(ads.canPlay());

		ads.onReceiveAd(null);
		assertTrue(ads.canPlay());

		// failures that go on, each less than three minutes after the last, count from the first
		ads.onFailedToReceiveAd(null, AdRequest.ErrorCode.NETWORK_ERROR);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
		ads.onFailedToReceiveAd(null, AdRequest.ErrorCode.INTERNAL_ERROR);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
		assertFalse(ads.canPlay());
	}

	@Test
	public void imageFontWrapsAtSpacesWithinTheWidth() {
		ImageFont font = new ImageFont(activity, activity.getResources(), R.drawable.font, R.raw.w480x_font_fnt, 1);
		// "ab ab" is 14 + 14 + 7 + 14 + 14 pixels wide
		assertArrayEquals(new String[] {"ab ab", "ab"}, font.wrap("ab ab  ab", 63));
		// At width 63 the pair fits exactly, and the two spaces at the break are dropped from both
		// lines. At 62 it misses by one pixel, so each word gets its own line.
		assertArrayEquals(new String[] {"ab", "ab", "ab"}, font.wrap("ab ab ab", 62));
		// A word wider than the limit is kept whole on its own line rather than split.
		assertArrayEquals(new String[] {"abababab", "ab"}, font.wrap("abababab ab", 20));
	}

	@Test
	public void imageFontPlacesTextByItsAnchorSpacingAndOutline() {
		ImageFont font = new ImageFont(activity, activity.getResources(), R.drawable.font, R.raw.w480x_font_fnt, 1);
		List<PointF> drawn = new ArrayList<PointF>();
		Canvas canvas = new Canvas() {
			@Override
			public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
				drawn.add(new PointF(left, top));
			}
		};
		// "A" is 15 wide and its body starts 4 below the top of its 26 pixel line
		font.write(canvas, new String[] {"A"}, 100, 100, ImageFont.LEFT | ImageFont.TOP, 0, 0);
		font.write(canvas, new String[] {"A"}, 100, 100, ImageFont.HCENTER | ImageFont.VCENTER, 0, 0);
		font.write(canvas, new String[] {"A", "A"}, 100, 100, ImageFont.LEFT | ImageFont.VCENTER, 5, 4);
		font.write(canvas, new String[] {"A A"}, 0, 0, ImageFont.LEFT | ImageFont.TOP, 5, 0);
		// Each A lands at the pen point moved 1 left and 3 down. Centring subtracts 15 / 2 = 7 and
		// 26 / 2 = 13, giving (92, 90). Two lines with spacing 4 span 26 + 4 + 26 = 56, so the
		// first top is at 100 - 28 = 72 and the second 30 lower. In "A A" with spacing 5, the
		// second A sits 15 + 5 + 7 + 5 = 32 to the right.
		assertEquals(Arrays.asList(new PointF(99, 103), new PointF(92, 90), new PointF(99, 75), new PointF(99, 105),
				new PointF(-1, 3), new PointF(31, 3)), drawn);
	}

	@Test
	public void shakeDetectorReportsAJoltOnceAndNotASmallMove() {
		int[] shakes = {0};
		ShakeEventListener listener = new ShakeEventListener();
		listener.setOnShakeListener(() -> shakes[0]++);
		Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// Sensor event timestamps are in nanoseconds, so this value is one second.
		long second = 1000000000L;
		float[][] readings = {{0, 9.8f, 0}, {3, 12f, 4}, {12, 9.8f, 20}, {15, 9.8f, 20}, {12, 9.8f, 20}};
		long[] times = {second, 2 * second, 3 * second, 3 * second + second / 10, 4 * second};
		// The second reading is too small a move to count, and the third is a jolt that counts.
		// The fourth, only a tenth of a second later, is not counted again; the fifth, a full
		// second later, counts.
		int[] expected = {0, 0, 1, 1, 2};
		for (int i = 0; i < readings.length; i++) {
			listener.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(readings[i]).setTimestamp(times[i]).build());
			assertEquals("reading " + i, expected[i], shakes[0]);
		}
	}
}
