package com.taldelor.util;

/**
 * When the game state last moved on: update() at each new round, reset() when a game starts or
 * ends.
 */
public class AppStateUtil {
    private static long lastUpdateTime;

    public static void reset() {
        lastUpdateTime = 0;
    }

    public static void update() {
        lastUpdateTime = System.currentTimeMillis();
    }
}
