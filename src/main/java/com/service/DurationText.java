/*
 * Converts a status flag and a remaining-seconds string into localized display text. A status of
 * "0" gives the closed title and a seconds value of "-1" gives the unknown title. Any other value
 * is split into whole hours and minutes, and leftover seconds are dropped.
 */
package com.service;

import android.content.Context;

import com.sydalia.cn.nubia.m3z.R;

public final class DurationText extends BaseModel {

    public String status;
    public String remainingSeconds;

    /**
     * The defaults describe a closed state with unknown remaining time.
     */
    public DurationText() {
        status = "0";
        remainingSeconds = "-1";
    }

    public static String formatDuration(Context context, DurationText durationText) {
        String status = durationText.status;
        String timeStr = "";
        // Status is checked before seconds, so a closed status wins even when seconds are known.
        if (status.equals("0")) {
            return context.getString(R.string.title_closed);
        }
        if (durationText.remainingSeconds.equals("-1")) {
            return context.getString(R.string.title_unknown);
        } else {
            // Long.valueOf throws NumberFormatException on non-numeric text. Example: 3725 gives
            // hours 1 and minutes 2, while 125 gives hours 0, so only "2" plus the minute label is
            // built.
            long lSeconds = Long.valueOf(durationText.remainingSeconds);
            String hours = new StringBuilder(String.valueOf((int) lSeconds / 60 / 60)).toString();
            String hourString = context.getString(R.string.value_hour);
            String minutes = new StringBuilder(String.valueOf((int) (lSeconds % 3600 / 60))).toString();
            String minString = context.getString(R.string.value_minute);
            StringBuilder stringBuilder = new StringBuilder();
            if (Integer.parseInt(hours) > 0) {
                stringBuilder.append(hours + hourString);
            }
            stringBuilder.append(minutes + minString);
            timeStr = stringBuilder.toString();
        }

        return timeStr;
    }
}
