package com.taldelor.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Dates and times shown by the app.
 */
public class DateUtils {

    public static String getNowString(DateFormat format) {
        return format.format(new Date());
    }

    /** Now, in epoch milliseconds. */
    public static long currentTime() {
        return System.currentTimeMillis();
    }

    /** An epoch-millisecond time as "yyyy-MM-dd HH:mm". */
    public static String formatTime(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(time));
    }

    /**
     * The time left until end as count two-digit parts of days, hours, minutes and seconds, e.g.
     * 4 parts "01", "02", "03", "04"; with fewer parts the first one holds the larger units. A past
     * end gives zeros.
     */
    public static List<String> getCountDownParts(Date end, int count) {
        long left = Math.max(0, end.getTime() - currentTime());
        long[] units = {TimeConstants.DAY, TimeConstants.HOUR, TimeConstants.MINUTE, TimeConstants.SECOND};
        List<String> parts = new ArrayList<>();
        for (int i = units.length - count; i < units.length; i++) {
            parts.add(String.format(Locale.US, "%02d", left / units[i]));
            left %= units[i];
        }
        return parts;
    }
}
