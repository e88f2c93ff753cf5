/*
 * Drives the game manager that Device builds through payment, ad placement, render thread
 * restarts, market links, sound, vibration and music. Payment tests record NextStepHandler calls
 * in steps, press dialog buttons through click and send the SMS sent intent by hand, so each step
 * of a purchase can be checked in order. The surface test holds the surface holder's lock from the
 * test thread to freeze a render frame midway.
 */
package com.velletra.game;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Vibrator;
import android.telephony.SmsManager;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import com.belnoro.cop.GameManager;
import com.cynetec.cop.R;
import com.google.ads.AdView;
import com.velletra.game.payment.NextStepHandler;
import com.velletra.game.payment.PaymentManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;

/**
 * The engine's calls that the game does not reach, made on the manager that COPActivity built.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineTest {
	private Device device;
	private AbstractGameManager manager;
	private final List<String> steps = new ArrayList<String>();
	/**
	 * Records each callback as text, so one list comparison checks the whole sequence of unlocks
	 * and dismissals.
	 */
	private final NextStepHandler handler = new NextStepHandler() {
		@Override
		public void doUnlock(int state) {
			steps.add("unlock " + state);
		}

		@Override
		public void doDismiss(int state) {
			steps.add("dismiss " + state);
		}
	};

	@Before
	public void launch() {
		device = new Device();
		manager = device.manager();
	}

	@After
	public void close() {
		device.stop();
	}

	/**
	 * After the click the device runs for Device.FRAME, so that what the click sets off can take
	 * effect before the test checks it.
	 */
	private void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		device.run(Device.FRAME);
	}

	/** Shows the buy dialog for state, buys, and returns the SMS that was sent. */
	private ShadowSmsManager.TextSmsParams buy(PaymentManager payment, int state) {
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		ShadowSmsManager.TextSmsParams before = sms.getLastSentTextMessageParams();
		// Before payment, launchSinglePayment returns false and shows the buy dialog.
		assertFalse(payment.launchSinglePayment(state));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Unlock the full story", shadowOf(dialog).getTitle().toString());
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		// TextSmsParams are compared by identity, so any new send counts, even one with the same
		// text as before.
		assertTrue(device.until(() -> sms.getLastSentTextMessageParams() != before));
		return sms.getLastSentTextMessageParams();
	}

	@Test
	public void smsPaymentSendsTheSmsAndOnlyASentResultPays() throws Exception {
		PaymentManager payment = new PaymentManager(manager, handler);
		ShadowSmsManager.TextSmsParams sms = buy(payment, 7);
		assertEquals("12345", sms.getDestinationAddress());
		assertEquals("COP UNLOCK", sms.getText());
		assertFalse(payment.isPaid());
		assertTrue(steps.isEmpty());

		// Sending the captured sent intent with RESULT_OK reports the SMS as sent. Only then does
		// the payment become paid and doUnlock run with the state given to launchSinglePayment.
		sms.getSentIntent().send(device.activity, Activity.RESULT_OK, null);
		device.run(Device.FRAME);
		assertTrue(payment.isPaid());
		assertEquals(List.of("unlock 7"), steps);
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEUTRAL);
		// Once paid, launchSinglePayment returns true.
		assertTrue(payment.launchSinglePayment(8));
	}

	@Test
	public void smsPaymentCancelAndAFailedSmsDismissUnpaid() throws Exception {
		PaymentManager payment = new PaymentManager(manager, handler);
		ShadowSmsManager.TextSmsParams before = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		payment.launchSinglePayment(5);
		// Cancelling calls doDismiss with the state and leaves the last sent SMS unchanged.
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		device.run(100);
		assertEquals(List.of("dismiss 5"), steps);
		assertSame(before, shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());

		// A failed send result also dismisses with the state and leaves the payment unpaid.
		// hasBeenShownCounter counts both buy dialogs.
		buy(payment, 6).getSentIntent().send(device.activity, SmsManager.RESULT_ERROR_GENERIC_FAILURE, null);
		device.run(Device.FRAME);
		assertEquals(List.of("dismiss 5", "dismiss 6"), steps);
		assertFalse(payment.isPaid());
		assertEquals(2, payment.hasBeenShownCounter());
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEUTRAL);
	}

	@Test
	public void adViewIsShownHiddenAndMoved() {
		AdView ad = new AdView(device.activity);
		// setAdOnTop and setAdOnBottom read and change RelativeLayout.LayoutParams, which the ad
		// gets by being added to a RelativeLayout.
		new RelativeLayout(device.activity).addView(ad, new RelativeLayout.LayoutParams(320, 50));
		manager.setAdView(ad);
		manager.setAdVisibility(false);
		device.run(Device.FRAME);
		assertEquals(View.INVISIBLE, ad.getVisibility());
		manager.setAdVisibility(true);
		device.run(Device.FRAME);
		assertEquals(View.VISIBLE, ad.getVisibility());

		manager.setAdOnTop();
		device.run(Device.FRAME);
		assertEquals(RelativeLayout.TRUE, ((RelativeLayout.LayoutParams) ad.getLayoutParams()).getRules()[RelativeLayout.ALIGN_PARENT_TOP]);
		assertEquals(Gravity.TOP, ad.getGravity() & Gravity.VERTICAL_GRAVITY_MASK);
		manager.setAdOnBottom();
		device.run(Device.FRAME);
		assertEquals(RelativeLayout.TRUE, ((RelativeLayout.LayoutParams) ad.getLayoutParams()).getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);
		// Moving the ad to the bottom must also clear the top rule, and moving it back to the top
		// clears the bottom rule; otherwise the view would stretch between both edges.
		assertEquals(0, ((RelativeLayout.LayoutParams) ad.getLayoutParams()).getRules()[RelativeLayout.ALIGN_PARENT_TOP]);
		assertEquals(Gravity.BOTTOM, ad.getGravity() & Gravity.VERTICAL_GRAVITY_MASK);
		manager.setAdOnTop();
		device.run(Device.FRAME);
		assertEquals(0, ((RelativeLayout.LayoutParams) ad.getLayoutParams()).getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);
	}

	/**
	 * Keeps the threads whose stack contains GameView.run, taken as render threads.
	 * getAllStackTraces returns a fresh map, so removing from it affects nothing else.
	 */
	private static Map<Thread, StackTraceElement[]> renderThreads() {
		Map<Thread, StackTraceElement[]> threads = Thread.getAllStackTraces();
		threads.values().removeIf(stack -> Arrays.stream(stack)
				.noneMatch(call -> call.getClassName().equals(GameView.class.getName()) && call.getMethodName().equals("run")));
		return threads;
	}

	@Test
	public void aSurfaceDestroyedMidFrameEndsItsRenderThreadBeforeANewOneStarts() throws Exception {
		GameView view = manager.view;
		Thread recreate = new Thread(() -> {
			view.surfaceDestroyed(view.surfaceHolder);
			view.surfaceCreated(view.surfaceHolder);
		});
		synchronized (view.surfaceHolder) {
			// the render thread stops in the middle of its frame, where it waits for the holder
			for (int t = 0; t < 500 && renderThreads().entrySet().stream().noneMatch(thread -> thread.getKey().getState() == Thread.State.BLOCKED
					&& thread.getValue()[0].getClassName().equals(GameView.class.getName())); t++) {
				Thread.sleep(10);
			}
			// While the test holds the lock, surfaceDestroyed cannot return. After 200 ms the
			// recreating thread is still alive, which shows it waits for the blocked render thread
			// to end.
			recreate.start();
			recreate.join(200);
			assertTrue(recreate.isAlive());
		}
		recreate.join();
		device.run(100);
		// After the lock is released and a new surface created, exactly one render thread remains:
		// the old one has ended and a new one has started.
		assertEquals(1, renderThreads().size());
	}

	@Test
	public void marketMusicVibrationAndSounds() {
		// goToMarket starts an ACTION_VIEW activity on the given URI.
		manager.goToMarket("market://details?id=com.cynetec.cop");
		Intent market = shadowOf(device.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals(Uri.parse("market://details?id=com.cynetec.cop"), market.getData());

		// The sound id comes from a GameManager field, and the shadow SoundPool reports which
		// resource was played.
		manager.playSound(((GameManager) manager).win);
		assertTrue(shadowOf(manager.soundPool).wasResourcePlayed(R.raw.win));
		manager.vibra(120);
		Vibrator vibrator = (Vibrator) device.activity.getSystemService(Context.VIBRATOR_SERVICE);
		// vibra passes its duration to the Vibrator in milliseconds.
		assertEquals(120, shadowOf(vibrator).getMilliseconds());

		manager.playMusic();
		assertTrue(manager.isPlaying());
		manager.killMusic();
		assertFalse(manager.isPlaying());
		manager.playMusic();
		manager.playSound(((GameManager) manager).win);
		assertFalse(manager.isPlaying());
		assertNull(manager.soundPool);
	}
}
