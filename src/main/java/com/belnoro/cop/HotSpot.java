/*
 * Models a drag target between a start point and a stop point. It builds a square hit area around
 * each end, the midpoint, and two larger rectangles stretched toward the other end. draw paints
 * these in solid colours, and HotSpotRecorder tests touch points against startSpot and stopSpot.
 */
package com.belnoro.cop;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import com.velletra.game.BaseActivity;

public class HotSpot {

	/**
	 * This is static, so each constructor call resets it for all later hotspots; rectangles
	 * already built keep their own size.
	 */
	private static int POINT_SPOT_SIZE = 25;
	private static float SMALLER_DIST_MULTIPLIER = 0.4f;
	public float x1;
	public float y1;
	public float x2;
	public float y2;
	public RectF startSpot;
	public RectF stopSpot;
	public PointF centerPoint;
	public RectF startBigRect;
	public RectF stopBigRect;
	
	public boolean firstEntered = false;
	
	
	private Paint spotPaint = new Paint();
	private Paint bigRectPaint;
	private Paint spotOnPaint;
	
	public HotSpot(float x1, float y1, float x2, float y2) {
		this(x1, y1, x2, y2, 0);
	}

	public HotSpot(float x1, float y1, float x2, float y2, float enlargeFactor) {
		this.x1 = x1;
		this.x2 = x2;
		this.y1 = y1;
		this.y2 = y2;
		this.spotPaint.setColor(Color.RED);
		
		this.bigRectPaint = new Paint();
		this.bigRectPaint.setColor(Color.YELLOW);
		
		this.spotOnPaint = new Paint();
		this.spotOnPaint.setColor(Color.GREEN);
		
		//make the points bigger based on screen size and enlarge factor
		if(BaseActivity.DISP_WIDTH <= 320) {
			POINT_SPOT_SIZE = (int) (25 * enlargeFactor/10) + 25;
		} else if(BaseActivity.DISP_WIDTH > 320 && BaseActivity.DISP_WIDTH <= 480) {
			POINT_SPOT_SIZE = (int) (30 * enlargeFactor/10) + 30;
		} else {
			POINT_SPOT_SIZE = (int) (45 * enlargeFactor/10) + 45;
		}
		
		startSpot = new RectF(x1-POINT_SPOT_SIZE, y1-POINT_SPOT_SIZE, x1+POINT_SPOT_SIZE, y1+POINT_SPOT_SIZE);
		stopSpot = new RectF(x2-POINT_SPOT_SIZE, y2-POINT_SPOT_SIZE, x2+POINT_SPOT_SIZE, y2+POINT_SPOT_SIZE);
		
		centerPoint = new PointF(Math.min(x1, x2) + Math.abs(x2-x1)/2, Math.min(y1, y2) + Math.abs(y2-y1)/2);
		
		// dxy_g is half the start-to-stop distance and dxy_l is 40% of that. For (0,0) to (60,80)
		// the distance is 100, so g = 50 and l = 20, and startBigRect becomes (-20,-20,50,50): it
		// reaches g toward the stop and l away from it.
		float dxy_g = (float) Math.sqrt(Math.pow(x2-x1, 2) + Math.pow(y2-y1, 2))/2;
		float dxy_l = dxy_g * SMALLER_DIST_MULTIPLIER;
		
		startBigRect = new RectF( x1 <= x2 ? x1-dxy_l : x1-dxy_g, y1 <= y2 ? y1-dxy_l : y1-dxy_g, x1<=x2 ? x1+dxy_g : x1+dxy_l, y1 <= y2?y1+dxy_g:y1+dxy_l );
		// The mirror of startBigRect: for the same example stopBigRect is (10,30,80,100).
		stopBigRect = new RectF( x2 > x1 ? x2-dxy_g : x2-dxy_l, y2 > y1 ? y2-dxy_g : y2-dxy_l, x2>x1 ? x2+dxy_l : x2+dxy_g, y2 > y1?y2+dxy_l:y2+dxy_g );
	}

	@Override
	public String toString() {
		return "HS [x1=" + x1 + "|y1=" + y1 + "] [x2=" + x2 + "|y2="  + y2 + "]";
	}
	
	public void draw(Canvas canvas, boolean on) {
		
		//enlarge box
		canvas.drawRect(startBigRect, this.bigRectPaint);
		canvas.drawRect(stopBigRect, this.bigRectPaint);
		
		// The end squares are green when on and red otherwise; the midpoint gets a 6-pixel red
		// square.
		canvas.drawRect(startSpot, on ? spotOnPaint : spotPaint);
		canvas.drawPoint(this.centerPoint.x, this.centerPoint.y, spotPaint);
		canvas.drawRect(this.centerPoint.x-3, this.centerPoint.y-3, this.centerPoint.x+3, this.centerPoint.y+3, spotPaint);
		canvas.drawRect(stopSpot, on ? spotOnPaint : spotPaint);
	}
}
