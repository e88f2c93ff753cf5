/*
 * Objects that AbstractScreen.dispose releases when a screen is discarded.
 */
package com.velletra.game;

public interface Disposable {
	public void dispose();
}
