/*
 * Single callback, taking no arguments and returning nothing: hotSpotReached.
 */
package com.velletra.game;

public interface HotSpotListener {
	public void hotSpotReached();
}
