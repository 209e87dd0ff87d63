// Stand-in for com.youth.banner 1.4.x (not served): only the members this app calls.
package com.youth.banner;

public class BannerConfig {
    /** Banner style: one dot per image. */
    public static final int CIRCLE_INDICATOR = 1;
    /** Indicator gravity: centred at the bottom. */
    public static final int CENTER = 6;
}
