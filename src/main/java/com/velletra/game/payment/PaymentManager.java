/*
 * Puts one purchase behind a confirm dialog and an SMS payment, and keeps the paid flag and a
 * dialog-shown counter in shared preferences. launchSinglePayment reads the paid flag and, if
 * unpaid and no dialog is up, shows the purchase dialog. Buy opens a progress dialog and hands off
 * to SMSPayer, which later calls onPaidResult. That method stores the paid flag on success, tells
 * the NextStepHandler to unlock or dismiss, shows a result dialog on the UI thread and closes the
 * progress dialog. The static VISIBLE flag is shared by all instances and blocks a second purchase
 * dialog until Cancel or the result dialog's button clears it.
 */
package com.velletra.game.payment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.Html;
import android.util.Log;

import com.cynetec.cop.R;
import com.velletra.game.AbstractGameManager;
import com.velletra.game.PersistManager;

public class PaymentManager implements PaymentListener {
	/**
	 * Preference keys, both stored in the PersistManager preferences file.
	 */
	private static final String HAS_BEEN_SHOWN_COUNTER_NAME = "_HAS_BEEN_SHOWN_NAME_";
	private static final String SINGLE_CONTENT_PAID_NAME = "_SINGLE_CONTENT_PAID_NAME_";
	private static final String TAG = PaymentManager.class.getSimpleName();
	/**
	 * Set before the purchase dialog opens and stays set through the SMS send. Only Cancel or the
	 * result dialog's button clears it.
	 */
	private static boolean VISIBLE = false;

	private SMSPayer smsPayer;
	private NextStepHandler unlockManager;
	private Resources resources;
	private ProgressDialog progressDialog;
	private AbstractGameManager manager;

	/**
	 * The SMS number and message text come from string resources, so manager.activity must already
	 * be set.
	 */
	public PaymentManager(AbstractGameManager manager, NextStepHandler unlockManager){
		this.resources = manager.activity.getResources();
		smsPayer = new SMSPayer(this, resources.getString(R.string.shortcode), resources.getString(R.string.smstext), manager);
		this.manager = manager;
		this.unlockManager = unlockManager;
	}

	/**
	 * Reads 0 until the purchase dialog has been shown once.
	 */
	public int hasBeenShownCounter(){
		return manager.activity.getSharedPreferences(PersistManager.PREFERENCES_FILE_NAME, 0).getInt(HAS_BEEN_SHOWN_COUNTER_NAME, 0);
	}
	
	public boolean isPaid(){
		return manager.activity.getSharedPreferences(PersistManager.PREFERENCES_FILE_NAME, 0).getBoolean(SINGLE_CONTENT_PAID_NAME, false);
	}

	/**
	 *  launch payment process
	 *
	 * @param  state  source identifier passed back to the NextStepHandler
	 * @return        true if payment is done, otherwise - false
	 */
	public boolean launchSinglePayment(int state) {
		// The flag is read before any dialog opens. A call that opens the dialog returns false,
		// and the outcome arrives later through the NextStepHandler.
		boolean isPaid = manager.activity.getSharedPreferences(PersistManager.PREFERENCES_FILE_NAME, 0).getBoolean(SINGLE_CONTENT_PAID_NAME, false);

		if ((isPaid == false) && (VISIBLE == false)) {
			VISIBLE = true;
			showSinglePaymentDialog(state);
		}
		return isPaid;
	}

	/**
	 * Not cancelable, so only Buy or Cancel closes it. Each call adds one to the shown counter,
	 * whether or not the call came from launchSinglePayment.
	 */
	public void showSinglePaymentDialog(final int state) {
		AlertDialog.Builder builder = new AlertDialog.Builder(manager.activity);
		builder.setTitle(resources.getString(R.string.payment_screen_title));
		builder.setMessage(Html.fromHtml(resources.getString(R.string.payment_screen_text)));
		builder.setCancelable(false);
		builder.setPositiveButton(resources.getString(R.string.buy_button_name),new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
				// Kept in a field so that onPaidResult can close it once the SMS result arrives.
				progressDialog = ProgressDialog.show(manager.activity,resources.getString(R.string.progressbar_title),resources.getString(R.string.progressbar_text));
				smsPayer.doPayment(state);
				VISIBLE = true;
			}
		});
		builder.setNegativeButton(resources.getString(R.string.cancel_button_name),new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Cancel reports a dismissal with the same state the caller passed in.
				unlockManager.doDismiss(state);
				dialog.dismiss();
				VISIBLE = false;
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
		
		// Read-increment-write after the dialog is shown: a stored 2 becomes 3, and commit writes
		// it synchronously.
		SharedPreferences prefs = manager.activity.getSharedPreferences(PersistManager.PREFERENCES_FILE_NAME, 0);
		SharedPreferences.Editor editor = prefs.edit();
		int currentHasBeenShownCounter = prefs.getInt(HAS_BEEN_SHOWN_COUNTER_NAME, 0);
		currentHasBeenShownCounter++;
		editor.putInt(HAS_BEEN_SHOWN_COUNTER_NAME, currentHasBeenShownCounter);
		editor.commit();
		Log.i(TAG, "Saved currentHasBeenShownCounter -> "+currentHasBeenShownCounter);
	}

	@Override
	public void onPaidResult(final PaymentResult result, final int state) {
		Log.i(TAG, "onPaidResult invoked");
		String infoText;
		if (result == PaymentResult.PAID) {
			infoText = resources.getString(R.string.payment_status_text_ok);
			SharedPreferences prefs = manager.activity.getSharedPreferences(PersistManager.PREFERENCES_FILE_NAME, 0);
			SharedPreferences.Editor editor = prefs.edit();
			// Written before doUnlock, so isPaid already returns true while the handler runs.
			editor.putBoolean(SINGLE_CONTENT_PAID_NAME, true);
			editor.commit();
			unlockManager.doUnlock(state);
		} else {
			infoText = resources.getString(R.string.payment_status_text_failed);
			unlockManager.doDismiss(state);
		}
		final String s = infoText;
		manager.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(manager.activity);
				builder.setTitle(resources.getString(R.string.progressbar_title));
				builder.setMessage(Html.fromHtml(s));
				builder.setCancelable(false);
				builder.setNeutralButton(resources.getString(R.string.next_button_name),new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						// Clearing the flag here lets launchSinglePayment open the purchase dialog
						// again after a failed attempt.
						VISIBLE = false;
					}
				});
				AlertDialog dialog = builder.create();
				dialog.show();
			}
		}); 
		
		// Null if Buy was never pressed on this instance.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

}
