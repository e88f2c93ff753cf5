/*
 * Steps through an array of bitmaps on a timer driven by update calls, which accumulate elapsed
 * time and move one frame per interval. start and stop drive a three-state machine. Type picks how
 * the frame index behaves at the ends: stop on the last frame, wrap to the first, or bounce back
 * and forth, with the last variant finishing its backward pass before stopping. draw and
 * currentSprite show the frame at the current index.
 */
package com.velletra.game;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public class SpriteAnimation implements Disposable {

    public static enum Type {
        SINGLE,
        CYCLIC,
        CYCLIC_BACK,
        CYCLIC_BACK_WITH_STOP
    }
    
    public static enum State {
        STARTED,
        PENDING_TO_STOP,
        STOPPED
    }
    
    protected static enum Dir {
        FWD,
        RWD
    }

    private Dir dir;
    private State state;
    private long interval;
    private Bitmap[] sprites;
    private int index = 0;
    private Type type;
    private long lastUpdateTime = 0;

    public SpriteAnimation(Bitmap[] sprites, Type type, long interval) {
        this.sprites = sprites;
        this.type = type;
        this.interval = interval;
        this.dir = Dir.FWD;
        this.state = State.STOPPED;
    }


    /**
     * Time past the interval is dropped, not carried: with interval 100 and elapsed 16 per call,
     * the seventh call reaches 112, steps one frame and resets to 0. At most one frame advances
     * per call.
     */
    public void update(int elapsed) {
        if (state == State.STARTED || state == State.PENDING_TO_STOP) {
            lastUpdateTime += elapsed;
            if (lastUpdateTime >= interval) {
                lastUpdateTime = 0;
                switch (dir) {
                    case FWD:
                        index++;
                        break;
                    case RWD:
                        index--;
                        break;
                }

                if (type == Type.SINGLE) {
                    if (index == sprites.length) {
                        index = sprites.length - 1;
                        state = State.STOPPED;
                    }
                } else if (type == Type.CYCLIC) {
                    if (index == sprites.length) {
                        index = 0;
                    }
                } else if (type == Type.CYCLIC_BACK) {
                    if (index == sprites.length) {
                        dir = Dir.RWD;
                        index = sprites.length - 1;
                    }

                    if (index < 0) {
                        index = 0;
                        dir = Dir.FWD;
                    }
                } else if (type == Type.CYCLIC_BACK_WITH_STOP) {
                    if (index == sprites.length) {
                        dir = Dir.RWD;
                        index = sprites.length - 1;
                    }

                    if (index < 0) {
                        index = 0;
                        // A pending stop only takes effect here, once the backward pass has
                        // returned to frame 0.
                        if (state == State.PENDING_TO_STOP) {
                            state = State.STOPPED;
                        } else {
                            dir = Dir.FWD;
                        }
                    }
                }
            }
        }
    }

    public void start() {
        if (state == State.STOPPED) {
            state = State.STARTED;
            index = 0;
        } else if (state == State.PENDING_TO_STOP) {
            state = State.STARTED;
        }
    }

    public boolean isAnimating() {
        return state == State.STARTED || state == State.PENDING_TO_STOP;
    }

    public void stop() {
        if (state != State.STOPPED) {
            // This type stops lazily: update keeps animating until the index comes back to 0, and
            // isAnimating stays true meanwhile.
            if (type == Type.CYCLIC_BACK_WITH_STOP) {
                state = State.PENDING_TO_STOP;
            } else {
                state = State.STOPPED;
                index = 0;
            }
        }
    }

    public boolean isStopped() {
        return state == State.STOPPED;
    }

    public Bitmap currentSprite() {
        return sprites[index];
    }

    public Bitmap spriteAt(int i) {
        return sprites[i];
    }


    public void draw(float left, float top, Canvas canvas) {
        canvas.drawBitmap(sprites[index], left, top, null);
    }

    @Override
    public void dispose() {
        sprites = null;
    }
}
