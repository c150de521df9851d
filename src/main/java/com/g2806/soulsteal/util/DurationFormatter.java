package com.g2806.soulsteal.util;

import java.util.ArrayList;
import java.util.List;

public final class DurationFormatter {
    private DurationFormatter() {
    }

    /**
     * Hours, minutes and seconds, largest first, leaving out units that are zero: 3725 gives
     * "1h 2m 5s" and 7200 gives "2h". Zero or less gives "0s".
     */
    public static String formatSeconds(long seconds) {
        if (seconds <= 0L) {
            return "0s";
        }
        List<String> parts = new ArrayList<>();
        if (seconds >= 3600L) {
            parts.add(seconds / 3600L + "h");
        }
        // Minutes come from what is left after whole hours, so 3605 gives "1h 5s" and 90 gives "1m
        // 30s".
        if (seconds % 3600L >= 60L) {
            parts.add(seconds % 3600L / 60L + "m");
        }
        if (seconds % 60L > 0L) {
            parts.add(seconds % 60L + "s");
        }
        return String.join(" ", parts);
    }
}
