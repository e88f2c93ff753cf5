/*
 * Fixed-size FIFO queue of PointF references in which head is the next slot to read and tail the
 * next slot to write, both wrapping to zero at the array's end. One slot always stays empty so
 * that head == tail means empty, leaving room for number - 1 points, e.g. 3 for number 4.
 */
package com.velletra.game;

import android.graphics.PointF;

public class PointFCircularBuffer {
    private int bufferSize;
    public PointF[] data;
    private int head;
    private int tail;

    public PointFCircularBuffer(int number) {
        bufferSize = number;
        data = new PointF[bufferSize];
        head = 0;
        tail = 0;
    }

    /**
     * Returns false and leaves the buffer unchanged when it is full.
     */
    public boolean store(PointF value) {
        boolean result = false;
        
        if (!bufferFull()) {
            data[tail++] = value;
            
            if (tail == data.length) {
                tail = 0;
            }
            
            result = true;
        }

        return result;
    }

    /**
     * Returns null when the buffer is empty.
     */
    public PointF read() {
        PointF result = null;

        if (head != tail) {
            result = data[head++];
            
            if (head == data.length) {
                head = 0;
            }
        }

        return result;
    }

    private boolean bufferFull() {
        return (((tail + 1) == head) || ((tail == data.length-1) && (head == 0)));
    }

    public void clear() {
        data = new PointF[bufferSize];
        head = 0;
        tail = 0;
    }
}
