/*
 * Receives a payment outcome, PAID or ERROR, with the caller's state.
 */
package com.velletra.game.payment;

public interface PaymentListener {
	public void onPaidResult(PaymentResult result, int state);

	public enum PaymentResult {
		PAID, ERROR;
	}
}
