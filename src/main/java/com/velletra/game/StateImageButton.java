/*
 * Button with a normal, a selected and an optional locked image, each drawn centred over the area
 * of the normal image. The four-argument constructor and setStates both build one Rect per image
 * from the anchor and the image sizes. bitmap() and rect() pick the same index, locked first, then
 * pressed, then normal, so draw always pairs an image with its own rectangle. Touches are tested
 * against the normal rectangle and ignored while locked.
 */
package com.velletra.game;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

public class StateImageButton extends RectButton implements Disposable {

    /**
     * Indices into both bitmaps and rects.
     */
    private final static int NORMAL = 0;
    private final static int SELECTED = 1;
    private final static int LOCKED = 2;

    /**
     * Top-left corner of the normal image, kept so setStates can rebuild rects.
     */
    private int anchorLeft;
    private int anchorTop;

    private Bitmap[] bitmaps;
    private Rect[] rects;

    private boolean locked;

    /**
     * Leaves bitmaps and rects null, so setStates must run before bitmap, rect, touched or draw.
     */
    private StateImageButton(int anchorLeft, int anchorTop, boolean locked) {
        this.anchorLeft = anchorLeft;
        this.anchorTop = anchorTop;
        this.locked = locked;
    }

    private StateImageButton(int anchorLeft, int anchorTop, boolean locked, Bitmap[] bitmaps) {
        this.locked = locked;
        this.anchorLeft = anchorLeft;
        this.anchorTop = anchorTop;
        this.bitmaps = bitmaps;

        int diffX;
        int diffY;

        // The locked image gets a rectangle only when locked is true here; bitmaps needs at least
        // three entries in that case and two otherwise.
        if (locked) {
            rects = new Rect[3];

            rects[NORMAL] = new Rect(anchorLeft, anchorTop, bitmaps[NORMAL].getWidth() + anchorLeft, bitmaps[NORMAL].getHeight() + anchorTop);

            // The offsets centre the other image over the normal one, with integer division
            // truncating: normal 100x60 at (10, 20) and selected 90x50 give offsets 5, 5 and
            // Rect(15, 25, 105, 75).
            diffX = (bitmaps[NORMAL].getWidth() - bitmaps[SELECTED].getWidth()) / 2;
            diffY = (bitmaps[NORMAL].getHeight() - bitmaps[SELECTED].getHeight()) / 2;

            rects[SELECTED] = new Rect(anchorLeft + diffX, anchorTop + diffY, anchorLeft + diffX + bitmaps[SELECTED].getWidth(), anchorTop + diffY + bitmaps[SELECTED].getHeight());

            diffX = (bitmaps[NORMAL].getWidth() - bitmaps[LOCKED].getWidth()) / 2;
            diffY = (bitmaps[NORMAL].getHeight() - bitmaps[LOCKED].getHeight()) / 2;

            rects[LOCKED] = new Rect(anchorLeft + diffX, anchorTop + diffY, anchorLeft + diffX + bitmaps[LOCKED].getWidth(), anchorTop + diffY + bitmaps[LOCKED].getHeight());
        } else {
            rects = new Rect[2];

            rects[NORMAL] = new Rect(anchorLeft, anchorTop, bitmaps[NORMAL].getWidth() + anchorLeft, bitmaps[NORMAL].getHeight() + anchorTop);

            diffX = (bitmaps[NORMAL].getWidth() - bitmaps[SELECTED].getWidth()) / 2;
            diffY = (bitmaps[NORMAL].getHeight() - bitmaps[SELECTED].getHeight()) / 2;

            rects[SELECTED] = new Rect(anchorLeft + diffX, anchorTop + diffY, anchorLeft + diffX + bitmaps[SELECTED].getWidth(), anchorTop + diffY + bitmaps[SELECTED].getHeight());
        }
    }
    
    /**
     * Replaces the images and rebuilds rects with the same rules as the constructor, reusing the
     * stored anchor.
     */
    public void setStates(Bitmap[] bitmaps, boolean locked) {
        this.bitmaps = bitmaps;
        this.locked = locked;

        int diffX;
        int diffY;
        

        if (locked) {
            rects = new Rect[3];

            rects[NORMAL] = new Rect(anchorLeft, anchorTop, anchorLeft + this.bitmaps[NORMAL].getWidth(), anchorTop + this.bitmaps[NORMAL].getHeight());

            diffX = (this.bitmaps[NORMAL].getWidth() - this.bitmaps[SELECTED].getWidth()) / 2;
            diffY = (this.bitmaps[NORMAL].getHeight() - this.bitmaps[SELECTED].getHeight()) / 2;

            rects[SELECTED] = new Rect(anchorLeft + diffX, anchorTop + diffY, anchorLeft + diffX + this.bitmaps[SELECTED].getWidth(), anchorTop + diffY + this.bitmaps[SELECTED].getHeight());

            diffX = (this.bitmaps[NORMAL].getWidth() - this.bitmaps[LOCKED].getWidth()) / 2;
            diffY = (this.bitmaps[NORMAL].getHeight() - this.bitmaps[LOCKED].getHeight()) / 2;

            rects[LOCKED] = new Rect(anchorLeft + diffX, anchorTop + diffY, anchorLeft + diffX + this.bitmaps[LOCKED].getWidth(), anchorTop + diffY + this.bitmaps[LOCKED].getHeight());
        } else {
            rects = new Rect[2];

            rects[NORMAL] = new Rect(anchorLeft, anchorTop, anchorLeft + this.bitmaps[NORMAL].getWidth(), anchorTop + this.bitmaps[NORMAL].getHeight());

            diffX = (this.bitmaps[NORMAL].getWidth() - this.bitmaps[SELECTED].getWidth()) / 2;
            diffY = (this.bitmaps[NORMAL].getHeight() - this.bitmaps[SELECTED].getHeight()) / 2;

            rects[SELECTED] = new Rect(anchorLeft + diffX, anchorTop + diffY, anchorLeft + diffX + this.bitmaps[SELECTED].getWidth(), anchorTop + diffY + this.bitmaps[SELECTED].getHeight());
        }
    }

    public Bitmap bitmap() {
        return locked ? bitmaps[LOCKED] : (pressed ? bitmaps[SELECTED] : bitmaps[NORMAL]);
    }

    public Rect rect() {
        return locked ? rects[LOCKED] : (pressed ? rects[SELECTED] : rects[NORMAL]);
    }

    public boolean isLocked() {
        return locked;
    }

    /**
     * Only flips the flag; setLocked(true) needs rects built with locked true, because bitmap()
     * and rect() then read index 2.
     */
    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    @Override
    public void dispose() {
        this.bitmaps = null;
        this.r = null;
        this.rects = null;
    }

    public static StateImageButton create(Bitmap[] bitmaps, int anchorLeft, int anchorTop, boolean locked) {
        return new StateImageButton(anchorLeft, anchorTop, locked, bitmaps);
    }

    public static StateImageButton create(int anchorLeft, int anchorTop, boolean locked) {
        return new StateImageButton(anchorLeft, anchorTop, locked);
    }

    /**
     * Uses the normal rectangle whatever the pressed state, so the hit area does not change when
     * the selected image shows.
     */
    public boolean touched(int touchX, int touchY) {
        return rects[NORMAL].contains(touchX, touchY) && !locked;
    }

    /**
     * rect() returns the rectangle for the same state as bitmap(), so each image lands at its
     * centred position.
     */
    public void draw(Canvas canvas) {
        canvas.drawBitmap(bitmap(), rect().left, rect().top, null);
    }
}
