package com.priritro.app.utils;

import java.util.Locale;

public class TimeUtils {

    /**
     * A length of time in milliseconds as the players show it: "mm:ss", or "H:mm:ss" from an hour
     * up. Negative lengths count as 0.
     */
    public static String formatDuration(int ms) {
        int seconds = Math.max(0, ms) / 1000;
        int hours = seconds / 3600;
        int minutes = seconds / 60 % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds % 60);
    }
}
