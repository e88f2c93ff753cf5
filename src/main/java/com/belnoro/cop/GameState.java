package com.belnoro.cop;

import com.velletra.game.HotSpotListener;

/**
 * Counts hotspot progress, where each hotspot takes POINTS_THRESHOLD points.
 */
public class GameState implements HotSpotListener {

    protected static final String TAG = GameState.class.getSimpleName();

    public static int MAX_POINTS;

    public static int POINTS_THRESHOLD = 100;
    private int currentHotSpot = 0;


    public int points = 0;
    public long lastReachedTime = 0;

    public GameState(int hotspots) {
        this.lastReachedTime = System.currentTimeMillis();
        // MAX_POINTS is static, so the latest instance sets it for all of them. Three hotspots
        // give 300.
        MAX_POINTS = POINTS_THRESHOLD * hotspots;
    }

    public void resetGameState() {
        currentHotSpot = 0;
        points = 0;
    }

    public int getCurrentHotSpot() {
        return currentHotSpot;
    }

    @Override
    public void hotSpotReached() {

        lastReachedTime = System.currentTimeMillis();

        // Once the maximum is reached, further hits only set lastReachedTime to -1.
        if(points == MAX_POINTS) {
            this.lastReachedTime = -1;
        } else {
            points++;
            // Every 100 points the index moves to the next hotspot. At the maximum it stays on the
            // last one, so with 3 hotspots it ends at 2.
            if(points % POINTS_THRESHOLD == 0) {
                currentHotSpot++;
                if (points == MAX_POINTS) {
                    currentHotSpot--;
                }
            }
        }
    }

    /**
     * Calculates whether the given points number is within the point range of the hotspot with the given index.
     * @param points the points reached
     * @param hsIndex the hotspot index
     * @return true if the points belong to the hotspot's range
     */
    public static boolean isHotspotInRange(int points, int hsIndex) {
        // The range is half-open: index 2 covers points 200 to 299.
        return points >= (POINTS_THRESHOLD * hsIndex) && points < (POINTS_THRESHOLD * (hsIndex + 1));
    }


}
