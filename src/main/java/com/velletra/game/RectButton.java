/*
 * Pairs an android.graphics.Rect hit area with a pressed flag that StateImageButton reads when
 * choosing which image to show.
 */
package com.velletra.game;

import android.graphics.Rect;

public class RectButton {

    protected Rect r;
    protected boolean pressed;

    public RectButton(int left, int top, int right, int bottom) {
        r = new Rect(left, top, right, bottom);
        pressed = false;
    }

    /**
     * Leaves r null; rect() and touched() need a subclass to set r or override them.
     */
    public RectButton() {
        pressed = false;
    }

    public boolean isPressed() {
        return pressed;
    }

    public void setPressed(boolean pressed) {
        this.pressed = pressed;
    }

    public Rect rect() {
        return r;
    }

    public boolean touched(int touchX, int touchY) {
        return r.contains(touchX, touchY);
    }
}
