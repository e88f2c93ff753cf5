/*
 * Sends one SMS with the configured text to the configured number on a background thread, and
 * reports the platform's sent status to a PaymentListener. doPayment queues run on the executor.
 * run registers a broadcast receiver for the sent action, then sends the message with a
 * PendingIntent that broadcasts that action once the send completes. RESULT_OK becomes PAID and
 * any other result code becomes ERROR, reported together with currentSource.
 */
package com.velletra.game.payment;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.SmsManager;

import com.velletra.game.AbstractGameManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SMSPayer implements Runnable{
	private static final String SENT_INTENT_NAME = "_SENT_INTENT_NAME_";

	private String number;
	private String code;
	private ExecutorService service;
	private PaymentListener listener;
	private int currentSource;
	private AbstractGameManager manager;

	public SMSPayer(PaymentListener listener, String number,String code, AbstractGameManager manager){
		this.number = number;
		this.code = code;
		this.listener = listener;
		// A single worker thread runs payment attempts one after another, in the order they were
		// queued.
		service = Executors.newSingleThreadExecutor();
		this.manager = manager;
	}
	
	public void doPayment(int source)  {
		service.execute(this);
		currentSource = source;
	}
	
	public void run() {
		// The same action and request code 0 are used on every attempt, so each send shares one
		// broadcast action.
		PendingIntent sentPI = PendingIntent.getBroadcast(manager.activity, 0, new Intent(SENT_INTENT_NAME), 0);
		manager.activity.registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				// one receiver per payment attempt; drop it so later attempts are not reported twice
				manager.activity.unregisterReceiver(this);
				// getResultCode holds the status the SMS layer set on the sent broadcast.
				switch (getResultCode()) {
				case Activity.RESULT_OK:
					listener.onPaidResult(PaymentListener.PaymentResult.PAID, currentSource);
					break;
				default:
					listener.onPaidResult(PaymentListener.PaymentResult.ERROR, currentSource);
					break;
				}
			}
		}, new IntentFilter(SENT_INTENT_NAME));

		SmsManager smsManager = SmsManager.getDefault();
		    smsManager.sendTextMessage(number, null, code, sentPI, null);
	}
	
}
