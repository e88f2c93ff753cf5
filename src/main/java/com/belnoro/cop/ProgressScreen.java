/*
 * Shows a looping loading animation in which a fill bitmap slides rightward inside a centred frame
 * and then starts over. update advances a pixel offset on a timer. draw clips the fill to the
 * frame's rectangle and then draws the frame on top, while touches and back are ignored.
 */
package com.belnoro.cop;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.cynetec.cop.R;
import com.velletra.game.AbstractGameManager;
import com.velletra.game.AbstractScreen;

// -------------------------------------------------------------------------------------------------
public class ProgressScreen extends AbstractScreen {
	
	private Bitmap bar;
	private Bitmap value;
	
	private int elapsedTime = 0;
	/**
	 * This is the fill's horizontal offset in pixels, ranging from 0 to the fill width minus one.
	 */
	private int x = 0;

	// ---------------------------------------------------------------------------------------------
	public ProgressScreen(AbstractGameManager manager, Resources resources, float width, float height) {
		super(manager, resources, width, height);
	}
	
	// ---------------------------------------------------------------------------------------------
	@Override
	public void init() {
		
		bar = decodeBitmap(R.drawable.loading_frame);
		value = decodeBitmap(R.drawable.loading_center);	
		
	}

	// ---------------------------------------------------------------------------------------------
	@Override
	public void update(int delta) {

		elapsedTime += delta;
		// Once the accumulated delta exceeds 20, the offset moves one pixel and the counter resets
		// to 0, dropping any surplus. This allows at most one step per update call.
		if (elapsedTime > 20) {
			elapsedTime = 0;
			
			x++;
			// Wrapping at the fill width restarts the slide with the fill fully hidden again.
			if (x >= value.getWidth()) {
				x = 0;
			}
		}
	}

	// ---------------------------------------------------------------------------------------------
	@Override
	public void draw(Canvas canvas) {
		canvas.drawColor(Color.BLACK);
		
		canvas.save();
		// The clip matches the frame's rectangle, so any part of the fill outside it is not
		// painted.
		canvas.clipRect(width / 2 - bar.getWidth() / 2, height / 2 - bar.getHeight() / 2,
				width / 2 + bar.getWidth() / 2, height / 2 + bar.getHeight() / 2);
		
		// The fill's left edge sits its own width minus x to the left of the frame. At x 0 it lies
		// entirely outside the clip; with a 100-wide fill and x 30, its rightmost 30 pixels show.
		canvas.drawBitmap(value, width / 2 - bar.getWidth() / 2 - value.getWidth() + x, height / 2 - bar.getHeight() / 2, null);
		
		// Restoring drops the clip before the frame is drawn over the fill.
		canvas.restore();
		canvas.drawBitmap(bar, width / 2 - bar.getWidth() / 2, height / 2 - bar.getHeight() / 2, null);		
	}

	// ---------------------------------------------------------------------------------------------
	@Override
	public void input() {
	}

	// ---------------------------------------------------------------------------------------------
	@Override
	public void onBackPressed() {
	}

	// ---------------------------------------------------------------------------------------------
	@Override
	protected void touchDown(int x, int y) {
	}

	// ---------------------------------------------------------------------------------------------
	@Override
	protected void touchUp(int x, int y) {	
	}

	// ---------------------------------------------------------------------------------------------
	@Override
	protected void touchMove(int x, int y) {
	}
}
