/*
 * Counts frames drawn and shows the last full second's count in red at (50, 50) on every canvas
 * passed in.
 */
package com.velletra.game;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public class FPSCounter {
	private long startTime = System.nanoTime();
	private int frames = 0;
	private int fps = 0;
	private Paint paint;
	
	public FPSCounter() {
		this.paint = new Paint();
		this.paint.setColor(Color.RED);
		this.paint.setTextSize(20);
		this.paint.setTextAlign(Paint.Align.CENTER);
	}
	
	public void logFPS(Canvas canvas) {
		frames++;
		// 1000000000 ns is one second; fps shows 0 until the first second has passed.
		if ((System.nanoTime() - startTime) >= 1000000000) {
			fps = frames;
			frames = 0;
			startTime = System.nanoTime();
		}
		canvas.drawText(fps + " [fps]", 50, 50, paint);
	}
}
