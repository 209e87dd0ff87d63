/*
 * Each constant is the previous unit times its count, e.g. HOUR = 60 × 60,000; TimeUnitDef is kept
 * only in source.
 */
package com.taldelor.util;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Lengths of time units in milliseconds.
 */
public class TimeConstants {
    public static final int MILLISECOND = 1;
    public static final int SECOND = 1000;
    public static final int MINUTE = 60000;
    public static final int HOUR = 3600000;
    public static final int DAY = 86400000;

    @Retention(RetentionPolicy.SOURCE)
    public @interface TimeUnitDef {
    }
}
