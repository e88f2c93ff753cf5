/*
 * Plays the game end to end through Device, which launches COPActivity and feeds it taps, drags,
 * back keys, shakes and lifecycle calls while the clock runs a frame at a time. Each test starts
 * from a fresh Device in launch and ends in close, which stops the activity and fails if any game
 * thread threw. Helpers chain the usual path: menu passes the splash and the sound question, story
 * starts the first frame, and playTo answers each frame by its kind until the wanted frame shows.
 * Checks read screen pixels, the saved settings and endings files, and the manager's state.
 */
package com.belnoro.cop;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Vibrator;
import android.view.MotionEvent;

import com.cynetec.cop.R;
import com.velletra.game.Device;
import com.velletra.game.PersistManager;
import com.velletra.story.ExitTrap;
import com.velletra.story.domain.ChoiceFrame;
import com.velletra.story.domain.ChoiceObject;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The game's jobs, played from COPActivity with input through the view, the keys, the sensor and
 * the activity's lifecycle, as a player plays them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameTest {
	/**
	 * Only pixels of exactly this colour are counted by glyphs, so pixels of any other colour,
	 * such as a glyph's dark outline, are left out.
	 */
	private static final int GLYPH = Color.rgb(255, 255, 240);
	// where each touch frame is stroked, per touch
	private static final float[][] FRAME_4 = {{240, 200, 258, 225}, {540, 280, 558, 305}};
	private static final float[][] FRAME_5 = {{390, 240, 408, 265}};

	/**
	 * Replaced by tests that restart the game or need a phone without accelerometer, so helpers
	 * read this field afresh on each call.
	 */
	private Device device;

	@Before
	public void launch() {
		// each test is a new process, where the first hotspot still shows its tutorial
		GameManager.FIRST_HOTSPOT = true;
		// Building the Device sets up COPActivity and routes uncaught exceptions from any thread
		// into device.errors.
		device = new Device();
	}

	@After
	public void close() {
		// Stopping first ends the render thread before the check below; the failure message lists
		// whatever the game's threads threw.
		device.stop();
		assertTrue(device.errors.toString(), device.errors.isEmpty());
	}

	private GameManager manager() {
		return (GameManager) device.manager();
	}

	private Map<String, Object> saved(String file) {
		return PersistManager.loadParams(device.activity, file);
	}

	private int pixel(int x, int y) {
		return device.shot().getPixel(x, y);
	}

	/** How many pixels of the shown screen inside the rectangle are drawn by the font. */
	private int glyphs(int left, int top, int right, int bottom) {
		Bitmap shot = device.shot();
		int count = 0;
		for (int y = top; y < bottom; y++) {
			for (int x = left; x < right; x++) {
				count += shot.getPixel(x, y) == GLYPH ? 1 : 0;
			}
		}
		return count;
	}

	private MenuScreen menu() {
		device.until(SplashScreen.class);
		// Tapping the splash skips it, and (260, 300) answers yes to the sound question, which
		// turns music on as the main menu test checks.
		device.tap(400, 240);
		device.until(SoundScreen.class);
		device.tap(260, 300);
		return device.until(MenuScreen.class);
	}

	private <T extends AbstractFrameScreen> T playing(T screen) {
		// until gives up after 20 s of clock and returns false, so a frame that never reaches
		// PHASE_PLAY fails here instead of hanging.
		assertTrue(device.until(() -> screen.phase == AbstractFrameScreen.PHASE_PLAY));
		return screen;
	}

	private FrameScreen story() {
		menu();
		// (266, 175) is the first main menu item, which starts the story at the saved frame.
		device.tap(266, 175);
		return playing(device.until(FrameScreen.class));
	}

	private void stroke(HotspotTouchFrameScreen screen, float[] ends) {
		// Strokes one at a time, up to 200, because the number needed to reach the text phase is
		// left to the game; each stroke is eight moves a frame apart, so the cap is 32 s of clock.
		for (int i = 0; i < 200 && screen.phase != HotspotTouchFrameScreen.PHASE_SHOW_TEXT; i++) {
			device.drag(ends[0], ends[1], ends[2], ends[3], 1);
		}
		assertEquals(HotspotTouchFrameScreen.PHASE_SHOW_TEXT, screen.phase);
	}

	/** Plays the story as a player does until the frame with that id shows. */
	private AbstractFrameScreen playTo(int frameId) {
		AbstractFrameScreen screen = story();
		// Index of the touch now shown in FRAME_4 or FRAME_5; it grows when the same frame id
		// comes back on a new screen and drops to 0 on a new frame.
		int touch = 0;
		while (screen.currentFrame.getId() != frameId) {
			int id = screen.currentFrame.getId();
			if (id == 3) {
				// A shake frame ignores shakes until its icon shows, so the clock moves 3 s first.
				device.jump(3000);
				device.shake();
			} else if (id == 4 || id == 5) {
				stroke((HotspotTouchFrameScreen) screen, (id == 4 ? FRAME_4 : FRAME_5)[touch]);
				// After a scoring stroke the frame shows its text, and a tap goes on.
				device.tap(400, 200);
			} else if (id == 6) {
				// A 500 px swipe from left to right answers a left-right frame.
				device.drag(150, 240, 650, 240, 1);
			} else {
				device.tap(400, 200);
			}
			// Waits for a ready frame screen other than the current one, then for it to play.
			AbstractFrameScreen next = playing(device.until(AbstractFrameScreen.class, screen));
			touch = next.currentFrame.getId() == id ? touch + 1 : 0;
			screen = next;
		}
		return screen;
	}

	@Test
	public void launchLoadsSettingsLocksFontSoundsAndStory() {
		// Before any input, a fresh launch has saved all three settings on and all four endings
		// locked.
		assertEquals(Map.of("musicEnabled", true, "soundEnabled", true, "vibraEnabled", true), saved("settings"));
		assertEquals(Map.of("0", false, "1", false, "2", false, "3", false), saved("ending_locks"));
		assertNotNull(manager().imageFont);
		assertTrue(manager().win > 0 && manager().groans.length == 2 && manager().negatives.length == 3);
		assertEquals(Integer.valueOf(1), manager().storyManager.currentFrameId);
		assertEquals(3, manager().storyManager.hotspots.size());
		// True because Device() adds an accelerometer to the sensor manager.
		assertTrue(manager().isAccelerometerSupported());
	}

	@Test
	public void splashShowsVendorThenGameLogoThenTheSoundQuestion() {
		device.until(SplashScreen.class);
		// The two logo colours show in turn at the same spot; a second later the second is still
		// up, and the sound question then follows with no tap.
		assertTrue(device.until(() -> pixel(270, 240) == Color.parseColor("#cc4411")));
		assertTrue(device.until(() -> pixel(270, 240) == Color.parseColor("#aa2233")));
		device.jump(1000);
		assertEquals(Color.parseColor("#aa2233"), pixel(270, 240));
		device.until(SoundScreen.class);
	}

	@Test
	public void soundQuestionNoTurnsAllOffSavesItAndAskedAgainAfterRestart() {
		device.until(SplashScreen.class);
		device.tap(400, 240);
		device.until(SoundScreen.class);
		// (540, 300) answers no to the sound question.
		device.tap(540, 300);
		device.until(MenuScreen.class);
		assertFalse(manager().musicEnabled || manager().soundEnabled || manager().vibraEnabled);
		assertFalse(manager().isPlaying());
		assertEquals(Map.of("musicEnabled", false, "soundEnabled", false, "vibraEnabled", false), saved("settings"));

		device.stop();
		// After the restart, music and vibration come back off from the saved file, yet the sound
		// question is asked again.
		device = new Device();
		assertFalse(manager().musicEnabled || manager().vibraEnabled);
		device.until(SplashScreen.class);
		device.tap(400, 240);
		device.until(SoundScreen.class);
	}

	@Test
	public void mainMenuStartsTheStoryAtTheCurrentFrameAndExits() {
		menu();
		assertTrue(manager().isPlaying());
		device.tap(266, 175);
		FrameScreen first = playing(device.until(FrameScreen.class));
		assertEquals(Integer.valueOf(1), first.currentFrame.getId());
		device.tap(400, 200);
		playing(device.until(FrameScreen.class, first));
		// Back pauses the frame and (400, 315) in the pause leaves for the menu; starting again
		// resumes at frame 2, not frame 1.
		device.back();
		device.tap(400, 315);
		device.until(MenuScreen.class);
		device.tap(266, 175);
		assertEquals(Integer.valueOf(2), device.until(FrameScreen.class).currentFrame.getId());

		device.back();
		device.tap(400, 315);
		device.until(MenuScreen.class);
		// The exit item acts on release, so only the ACTION_UP runs inside ExitTrap, which returns
		// the status passed to System.exit.
		device.touch(MotionEvent.ACTION_DOWN, 266, 349);
		assertEquals(Integer.valueOf(0), ExitTrap.exitStatus(() -> device.touch(MotionEvent.ACTION_UP, 266, 349)));
		// Back on the main menu exits with status 0 as well.
		assertEquals(Integer.valueOf(0), ExitTrap.exitStatus(() -> device.back()));
	}

	@Test
	public void optionsToggleAndSaveEachSettingAndGoBack() {
		MenuScreen main = menu();
		// (266, 233) opens options, whose rows at y 115, 173 and 231 toggle music, sound and
		// vibration.
		device.tap(266, 233);
		MenuScreen options = device.until(MenuScreen.class, main);
		device.tap(266, 115);
		assertFalse(manager().musicEnabled);
		assertFalse(manager().isPlaying());
		device.tap(266, 173);
		device.tap(266, 231);
		assertEquals(Map.of("musicEnabled", false, "soundEnabled", false, "vibraEnabled", false), saved("settings"));
		Vibrator vibrator = (Vibrator) device.activity.getSystemService(Context.VIBRATOR_SERVICE);
		assertFalse(shadowOf(vibrator).isVibrating());

		// Turning vibration back on buzzes for 300 ms.
		device.tap(266, 231);
		assertTrue(manager().vibraEnabled);
		assertEquals(300, shadowOf(vibrator).getMilliseconds());
		device.tap(266, 115);
		assertTrue(manager().isPlaying());
		// The corner button at (762, 442) leaves options for another menu, from which the story
		// starts.
		device.tap(762, 442);
		device.until(MenuScreen.class, options);
		device.tap(266, 175);
		device.until(FrameScreen.class);
	}

	@Test
	public void aboutWritesTheWrappedTextInsideItsFrame() {
		MenuScreen main = menu();
		device.tap(266, 291);
		MenuScreen about = device.until(MenuScreen.class, main);
		device.run(100);
		// The about frame's rectangle holds over 500 font pixels, and the same count over the
		// whole 800x480 screen shows that none fall outside it.
		int inside = glyphs(26, 80, 506, 400);
		assertTrue(inside > 500);
		assertEquals(inside, glyphs(0, 0, 800, 480));
		device.back();
		device.until(MenuScreen.class, about);
		device.tap(266, 175);
		device.until(FrameScreen.class);
	}

	@Test
	public void textFrameShowsPictureFaceAndTextAndATapGoesOn() {
		FrameScreen first = story();
		device.run(100);
		// Picture at the top, the face at the lower left and the text in the band to its right.
		assertEquals(Color.parseColor("#445566"), pixel(400, 100));
		assertEquals(Color.parseColor("#cc6688"), pixel(35, 420));
		assertTrue(glyphs(160, 405, 800, 480) > 100);

		device.tap(400, 200);
		FrameScreen second = playing(device.until(FrameScreen.class, first));
		assertEquals(Integer.valueOf(2), second.currentFrame.getId());
		device.jump(7100);
		assertEquals(Color.parseColor("#553377"), pixel(400, 240));
	}

	@Test
	public void shakeFrameWaitsForItsIconThenAShakeGoesOn() {
		AbstractFrameScreen shake = playTo(3);
		device.run(100);
		// The icon shows at (400, 200) and is still there after a shake sent before the 3 s wait,
		// which did not move on.
		assertEquals(Color.parseColor("#ddaa00"), pixel(400, 200));
		device.shake();
		device.run(100);
		assertEquals(Color.parseColor("#ddaa00"), pixel(400, 200));

		// Device.shake reads {12, 9.8, 20}: a magnitude near 25.3, about 15.5 above gravity, past
		// ShakeEventListener's 8; each shake is 1 s of event time after the last, past its 500 ms
		// pause.
		device.jump(3000);
		device.shake();
		assertEquals(Integer.valueOf(4), device.until(HotspotTouchFrameScreen.class).currentFrame.getId());
	}

	@Test
	public void shakeFrameGoesOnWithATapWhereThereIsNoAccelerometer() {
		device.stop();
		// Without accelerometer, the Device removes the sensors earlier Devices added, and the
		// shake frame goes on with a tap.
		device = new Device(false);
		playTo(3);
		device.jump(3000);
		device.tap(400, 200);
		assertEquals(Integer.valueOf(4), device.until(HotspotTouchFrameScreen.class).currentFrame.getId());
	}

	@Test
	public void choiceFrameJumpsToTheChosenFrame() {
		AbstractFrameScreen choice = playTo(8);
		device.run(100);
		// with a single choice the second button does nothing
		List<ChoiceObject> choices = ((ChoiceFrame) choice.currentFrame).getChoiceObjects();
		// Taken from the list the frame hands out and added back after one tap, so the second
		// button at y 455 is tried with one choice and then with two.
		ChoiceObject second = choices.remove(1);
		device.tap(300, 455);
		device.run(300);
		assertSame(choice, device.screen());
		choices.add(second);
		device.tap(300, 455);
		AbstractFrameScreen end = device.until(FrameScreen.class, choice);
		// The second choice leads to frame 10; the first, at y 405, leads to frame 9.
		assertEquals(Integer.valueOf(10), end.currentFrame.getId());
	}

	@Test
	public void hotspotStrokesScoreWithSoundsAndVibrationThenTextAndNextTouch() {
		HotspotTouchFrameScreen first = (HotspotTouchFrameScreen) playTo(4);
		device.run(1100);
		assertEquals(Color.parseColor("#553377"), pixel(400, 240));
		// The first right stroke shows the text, leaves the top left green at x 140 but not at
		// 160, plays groan2 and vibrates for 210 ms.
		stroke(first, FRAME_4[0]);
		device.run(100);
		assertTrue(glyphs(160, 405, 800, 480) > 100);
		assertEquals(Color.parseColor("#33cc33"), pixel(140, 15));
		assertNotEquals(Color.parseColor("#33cc33"), pixel(160, 15));
		assertTrue(shadowOf(manager().soundPool).wasResourcePlayed(R.raw.groan2));
		Vibrator vibrator = (Vibrator) device.activity.getSystemService(Context.VIBRATOR_SERVICE);
		assertEquals(210, shadowOf(vibrator).getMilliseconds());

		device.tap(400, 200);
		HotspotTouchFrameScreen second = playing(device.until(HotspotTouchFrameScreen.class, first));
		// After 3.6 s the pixel at (549, 292) must be red, with red above 200 and blue below 100.
		device.jump(3600);
		int rotor = pixel(549, 292);
		assertTrue(Integer.toHexString(rotor), Color.red(rotor) > 200 && Color.blue(rotor) < 100);
		// Two strokes between the first touch's ends, which are wrong for the second touch, play
		// the negative sound no3.
		device.drag(FRAME_4[0][0], FRAME_4[0][1], FRAME_4[0][2], FRAME_4[0][3], 2);
		assertTrue(shadowOf(manager().soundPool).wasResourcePlayed(R.raw.no3));
		stroke(second, FRAME_4[1]);
		device.tap(400, 200);
		HotspotTouchFrameScreen sprite = device.until(HotspotTouchFrameScreen.class, second);
		assertEquals(Integer.valueOf(5), sprite.currentFrame.getId());
	}

	@Test
	public void leftRightSwipesGoToTheNextTouchThenTheNextFrame() {
		AbstractFrameScreen first = playTo(6);
		device.drag(150, 240, 650, 240, 1);
		AbstractFrameScreen second = playing(device.until(LeftRightTouchFrameScreen.class, first));
		device.run(100);
		assertEquals(Color.parseColor("#384870"), pixel(200, 120));
		// A 200 px swipe is too short, so the same screen stays.
		device.drag(150, 240, 350, 240, 1);
		assertSame(second, device.screen());
		// The full swipe on the second touch ends the frame, and frame 8 follows.
		device.drag(150, 240, 650, 240, 1);
		assertEquals(Integer.valueOf(8), device.until(FrameScreen.class).currentFrame.getId());
	}

	@Test
	public void sideButtonsPauseAndToggleMusicAndTheBackKeyPauses() {
		FrameScreen frame = story();
		// Side buttons sit at x 762: y 38 pauses and shows the blue button at (400, 215) that
		// resumes, and y 108 toggles music and saves it.
		device.tap(762, 38);
		device.run(100);
		assertEquals(Color.parseColor("#2255aa"), pixel(400, 215));
		device.tap(400, 215);
		assertEquals(AbstractFrameScreen.PHASE_PLAY, frame.phase);

		device.tap(762, 108);
		assertFalse(manager().musicEnabled);
		assertFalse(manager().isPlaying());
		assertEquals(false, saved("settings").get("musicEnabled"));

		// The back key pauses as well, and (400, 315) in the pause leaves for the menu.
		device.back();
		assertEquals(AbstractFrameScreen.PHASE_PAUSE, frame.phase);
		device.tap(400, 315);
		device.until(MenuScreen.class);
	}

	@Test
	public void endFrameTapSavesTheEndingAndOpensTheEndScreen() {
		AbstractFrameScreen choice = playTo(8);
		// The first choice leads to end frame 9; tapping it saves ending 0 as unlocked.
		device.tap(300, 405);
		AbstractFrameScreen end = playing(device.until(FrameScreen.class, choice));
		assertEquals(Integer.valueOf(9), end.currentFrame.getId());
		device.tap(400, 200);
		device.until(EndScreen.class);
		assertEquals(Map.of("0", true, "1", false, "2", false, "3", false), saved("ending_locks"));
	}

	@Test
	public void endScreenShowsUnlockedEndingsAndGoesBackToTheStart() {
		AbstractFrameScreen choice = playTo(8);
		device.tap(300, 455);
		playing(device.until(FrameScreen.class, choice));
		device.tap(400, 200);
		device.until(EndScreen.class);
		device.run(100);
		assertEquals(Color.parseColor("#666666"), pixel(50, 170));
		assertEquals(Color.parseColor("#666666"), pixel(15, 268));
		assertEquals(Color.parseColor("#3333aa"), pixel(250, 170));
		assertEquals(Color.parseColor("#33dd33"), pixel(215, 268));

		device.back();
		// After the end screen the story starts over at frame 1.
		device.until(MenuScreen.class);
		device.tap(266, 175);
		assertEquals(Integer.valueOf(1), device.until(FrameScreen.class).currentFrame.getId());
	}

	@Test
	public void pauseStopsMusicAndSoundsAndResumeGoesOnButNotOnTheSoundQuestion() {
		device.until(SplashScreen.class);
		device.tap(400, 240);
		device.until(SoundScreen.class);
		// Pausing and resuming while the sound question is up does not start music, as it has not
		// been answered yet.
		device.controller.pause();
		device.controller.resume();
		assertFalse(manager().isPlaying());

		device.tap(260, 300);
		device.until(MenuScreen.class);
		KeyguardManager keyguard = (KeyguardManager) device.activity.getSystemService(Context.KEYGUARD_SERVICE);
		// While the game runs the keyguard lock is disabled; pause enables it and turns music and
		// sound off, and resume undoes both.
		assertFalse(shadowOf(keyguard.newKeyguardLock("test")).isEnabled());
		device.controller.pause();
		assertFalse(manager().isPlaying());
		assertFalse(manager().soundEnabled);
		assertTrue(shadowOf(keyguard.newKeyguardLock("test")).isEnabled());
		device.controller.resume();
		assertTrue(manager().isPlaying());
		assertTrue(manager().soundEnabled);
		assertFalse(shadowOf(keyguard.newKeyguardLock("test")).isEnabled());
	}
}
