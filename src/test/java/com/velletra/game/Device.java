package com.velletra.game;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.belnoro.cop.COPActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/**
 * The device's part, for the launcher and the tests: starts COPActivity as Android does on a
 * phone with an accelerometer, lets the clock and the main thread run while the game's own
 * threads play, and gives input only through the view, the activity and the sensor.
 */
public class Device {
	/** One frame of the clock, in milliseconds. */
	public static final int FRAME = 20;
	private static final int MOVES = 8;

	public final ActivityController<COPActivity> controller;
	public final COPActivity activity;
	/** What the game's threads threw. */
	public final List<Throwable> errors = new CopyOnWriteArrayList<Throwable>();
	private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
	private long shakeTime = 0;

	public Device() {
		this(true);
	}

	public Device(boolean withAccelerometer) {
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> errors.add(e));
		controller = Robolectric.buildActivity(COPActivity.class);
		activity = controller.get();
		if (withAccelerometer) {
			shadowOf(sensors()).addSensor(accelerometer);
		} else {
			// the application's SensorManager keeps the sensors that an earlier Device added
			for (Sensor sensor : new ArrayList<Sensor>(sensors().getSensorList(Sensor.TYPE_ACCELEROMETER))) {
				shadowOf(sensors()).removeSensor(sensor);
			}
		}
		controller.setup();
	}

	private SensorManager sensors() {
		return (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
	}

	public AbstractGameManager manager() {
		return activity.manager;
	}

	public ScreenObject screen() {
		return activity.manager.view.getCurrentScreen();
	}

	/** Lets the game run for ms milliseconds of the clock, a frame at a time. */
	public void run(long ms) {
		for (long t = 0; t < ms; t += FRAME) {
			try {
				Thread.sleep(FRAME);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FRAME));
		}
	}

	/** Moves the clock ms milliseconds at once, as after a long frame, then runs a few frames. */
	public void jump(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		run(3 * FRAME);
	}

	/** Runs the game until condition holds, for 20 s at most; returns whether it held. */
	public boolean until(BooleanSupplier condition) {
		for (int t = 0; t < 20000; t += FRAME) {
			if (condition.getAsBoolean()) {
				return true;
			}
			run(FRAME);
		}
		return condition.getAsBoolean();
	}

	/** Runs the game until a ready screen of that class is shown. */
	public <T extends ScreenObject> T until(Class<T> screenClass) {
		return until(screenClass, null);
	}

	/** Runs the game until a ready screen of that class, other than old, is shown. */
	public <T extends ScreenObject> T until(Class<T> screenClass, ScreenObject old) {
		ScreenObject[] shown = new ScreenObject[1];
		if (!until(() -> {
			shown[0] = screen();
			return screenClass.isInstance(shown[0]) && shown[0] != old && shown[0].isReady();
		})) {
			throw new AssertionError("no new " + screenClass.getSimpleName() + " but " + shown[0] + " " + errors);
		}
		return screenClass.cast(shown[0]);
	}

	public void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		activity.manager.view.dispatchTouchEvent(event);
		event.recycle();
	}

	public void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		run(FRAME);
	}

	/** Strokes back and forth between the two ends, with moves a frame apart. */
	public void drag(float x1, float y1, float x2, float y2, int strokes) {
		for (int s = 0; s < strokes; s++) {
			float fromX = s % 2 == 0 ? x1 : x2, fromY = s % 2 == 0 ? y1 : y2;
			float toX = s % 2 == 0 ? x2 : x1, toY = s % 2 == 0 ? y2 : y1;
			touch(MotionEvent.ACTION_DOWN, fromX, fromY);
			for (int i = 1; i <= MOVES; i++) {
				touch(MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / MOVES, fromY + (toY - fromY) * i / MOVES);
				run(FRAME);
			}
			touch(MotionEvent.ACTION_UP, toX, toY);
		}
	}

	public void back() {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		run(FRAME);
	}

	/** A jolt of the phone: the accelerometer reads well above gravity. */
	public void shake() {
		shakeTime += 1000000000L;
		shadowOf(sensors()).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(accelerometer).setValues(new float[] {12f, 9.8f, 20f}).setTimestamp(shakeTime).build());
		run(FRAME);
	}

	/** The screen as last shown. */
	public Bitmap shot() {
		return ((ShadowGameSurface) Shadow.extract(activity.manager.view)).screen();
	}

	/** Closes the activity as a device does, which ends the render thread. */
	public void stop() {
		controller.pause().stop().destroy();
		run(100);
	}
}
