/*
 * Tracks whether recent touch points have passed through both end areas of a HotSpot. Callers feed
 * points into a 100-point circular buffer with addPoint, then call checkHotSpot. The start and
 * stop flags persist across calls until both are set, in either order; the listener is then
 * notified and the flags reset.
 */
package com.belnoro.cop;

import android.graphics.PointF;

import com.velletra.game.HotSpotListener;
import com.velletra.game.PointFCircularBuffer;

public class HotSpotRecorder {
	
	private boolean startReached = false;
	private boolean stopReached = false;
	
	private static final int BUFFER_SIZE = 100;
	private HotSpotListener hotSpotListener;
	
	public PointFCircularBuffer buffer;
	
	public HotSpotRecorder(HotSpotListener hotSpotListener) {
		this.hotSpotListener = hotSpotListener;
		this.buffer = new PointFCircularBuffer(BUFFER_SIZE);
	}
	
	public void addPoint(float x, float y) {
		buffer.store(new PointF(x,y));
	}
	
	public boolean checkHotSpot(HotSpot hotSpot) {
		
		boolean isNewHotSpotReached = false;
		
		for(PointF p : buffer.data) {
			if(p != null) {

				// Once an end is reached its flag is not re-tested, and the buffer is cleared at
				// that moment.
				if(! startReached) {
					startReached = hotSpot.startSpot.contains(p.x, p.y);
					
					if(startReached) {
						buffer.clear();
					}
				}
				
				if(! stopReached) {
					stopReached = hotSpot.stopSpot.contains(p.x, p.y);
					
					if(stopReached) {
						buffer.clear();
					}
				}
			}
		}
		
		// This returns true only on the call that completes the pair, which may come many calls
		// after the first end was reached.
		if(startReached && stopReached) {
			if(hotSpotListener != null) {
				hotSpotListener.hotSpotReached();
			}
			
			startReached = false;
			stopReached = false;
			
			isNewHotSpotReached = true;
		}
		
		return isNewHotSpotReached;
	}
}
