/*
 * Sets the shared static TAG to the concrete subclass's name on construction.
 */
package com.velletra.game;

public class BaseObject {
	protected static String TAG;
	
	public BaseObject() {
		TAG = getClass().getSimpleName();
	}
}
