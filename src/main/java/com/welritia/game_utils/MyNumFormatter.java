package com.welritia.game_utils;

/**
 * Short form of a count for the small star counters: below 1000 as is, then one decimal digit
 * (cut, not rounded) and a unit, e.g. 1234 gives "1.2K", 1500000 gives "1.5M" and 2000 gives "2K".
 */
public class MyNumFormatter {

    public static String getFormatted(long value) {
        if (value < 1000) {
            return String.valueOf(value);
        }
        int unit = -1;
        long tenths = 0;
        while (value >= 1000) {
            tenths = value % 1000 / 100;
            value /= 1000;
            unit++;
        }
        return value + (tenths > 0 ? "." + tenths : "") + "KMBTPE".charAt(unit);
    }
}
