/*
 * Callbacks that unlock or dismiss content, receiving the caller's state value.
 */
package com.velletra.game.payment;

public interface NextStepHandler {
	public void doUnlock(int state);

	public void doDismiss(int state);
}
