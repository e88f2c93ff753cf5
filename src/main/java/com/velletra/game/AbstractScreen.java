/*
 * Base for game screens. Bitmaps decoded through decodeBitmap, and Disposable objects added to
 * disposables, are released together when the screen is disposed. transX and transY give the
 * offset that centers a background of one size on a display of another.
 */
package com.velletra.game;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.util.LinkedList;
import java.util.List;

public abstract class AbstractScreen extends ScreenObject {
	/**
	 * One shared options object for every decode; inPurgeable lets the system reclaim the decoded
	 * pixel memory.
	 */
	protected static BitmapFactory.Options OPS = new BitmapFactory.Options();
	static {
		OPS.inPurgeable = true;
	}
	protected static String TAG;
	protected AbstractGameManager manager;
	/**
	 * Only Bitmap and Disposable entries are acted on in dispose; other objects are just dropped.
	 */
	protected List<Object> disposables;

	public AbstractScreen(AbstractGameManager manager, Resources resources, float width, float height) {
		super(resources, width, height);
		TAG = getClass().getSimpleName();
		this.manager = manager;
		this.disposables = new LinkedList<Object>();
	}
	
	/**
	 * Disposable entries get dispose called and bitmaps from decodeBitmap are recycled. The list is
	 * nulled afterwards, so decodeBitmap must not be called after this.
	 */
	@Override
	public void dispose() {
		//Rilascia tutti gli oggetti che implementano la possibilità di essere distrutti ...
		for (Object obj: this.disposables) {
			if (obj instanceof Disposable) {
				((Disposable)obj).dispose();
			} else if (obj instanceof Bitmap) {
				((Bitmap)obj).recycle();
			}
		}
		this.disposables.clear();
		this.disposables = null;
	}
	
	protected Bitmap decodeBitmap(Integer resId) {
		Bitmap bmp = BitmapFactory.decodeResource(this.resources, resId, OPS);
		this.disposables.add(bmp);
		return bmp;
	}
	
	/**
	 * The caller owns this bitmap and must recycle it itself.
	 */
	protected Bitmap decodeBitmapNoDisposable(Integer resId) {
		Bitmap bmp = BitmapFactory.decodeResource(this.resources, resId, OPS);
		return bmp;
	}
	
	protected String decodeText(Integer resId) {
		// A null id gives null rather than a lookup failure.
		return resId == null ? null : this.resources.getString(resId);
	}
	
	protected int transX(float displayW, float bgW) {
		// For example, a display of 480 with a background of 320 gives 80. A wider background
		// gives a negative offset, and the int cast truncates toward zero.
		float transX = (displayW - bgW) / 2;
		Log.i(TAG, "transX -> " + transX);
		return (int)transX;
	}
	
	protected int transY(float displayH, float bgH) {
		float transY = ((displayH - bgH) / 2);
		Log.i(TAG, "transY -> " + transY);
		return (int)transY;
	}
}
