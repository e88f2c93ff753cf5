package com.velletra.game;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Device stand-in for the display. Robolectric's SurfaceView gives no Canvas and never creates its
 * surface: here the holder draws on a screen-sized Bitmap and, as a device does, reports the
 * surface created and changed when the view is attached to its window and destroyed when it is
 * detached. A frame shows once unlockCanvasAndPost hands it back; screen() copies it.
 */
@Implements(SurfaceView.class)
public class ShadowGameSurface extends ShadowSurfaceView {
	@RealObject
	private SurfaceView realView;
	private final Holder holder = new Holder();

	@Implementation
	@Override
	protected SurfaceHolder getHolder() {
		return holder;
	}

	@Implementation
	@Override
	protected void onAttachedToWindow() {
		DisplayMetrics metrics = realView.getResources().getDisplayMetrics();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
			callback.surfaceChanged(holder, PixelFormat.RGBA_8888, metrics.widthPixels, metrics.heightPixels);
		}
	}

	@Implementation
	protected void onDetachedFromWindow() {
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceDestroyed(holder);
		}
		reflector(SurfaceViewReflector.class, realView).onDetachedFromWindow();
	}

	/** The last frame shown, or null before the first one. */
	public Bitmap screen() {
		synchronized (holder) {
			return holder.front == null ? null : holder.front.copy(Bitmap.Config.ARGB_8888, false);
		}
	}

	private class Holder extends FakeSurfaceHolder {
		private Bitmap back;
		private Bitmap front;

		@Override
		public Canvas lockCanvas() {
			if (back == null) {
				DisplayMetrics metrics = realView.getResources().getDisplayMetrics();
				back = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
			}
			return new Canvas(back);
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
			synchronized (this) {
				Bitmap shown = front;
				front = back;
				back = shown;
			}
		}
	}

	@ForType(SurfaceView.class)
	interface SurfaceViewReflector {
		@Direct
		void onDetachedFromWindow();
	}
}
