/*
 * Button whose hit rectangle has exactly the size of a bitmap drawn at its top-left corner.
 */
package com.velletra.game;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public class SingleImageButton extends RectButton implements Disposable {

    private Bitmap bitmap;

    public SingleImageButton(int anchorLeft, int anchorTop, Bitmap bitmap) {
        // Right and bottom are the anchor plus the bitmap size, e.g. anchor (10, 20) with a 64x32
        // bitmap gives Rect(10, 20, 74, 52).
        super(anchorLeft, anchorTop, bitmap.getWidth() + anchorLeft, bitmap.getHeight() + anchorTop);
        this.bitmap = bitmap;
    }

    /**
     * The bitmap stays null until setBitmap is called, and draw needs it.
     */
    public SingleImageButton(int left, int top, int right, int bottom) {
        super(left, top, right, bottom);
    }

    public Bitmap bitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public void dispose() {
        this.bitmap = null;
        this.r = null;
    }

    public void draw(Canvas canvas) {
        canvas.drawBitmap(bitmap, r.left, r.top, null);
    }
}
