package com.pritario.app.external;

import android.content.Context;

/* "5 minutes ago" style text for a time against a reference "now", both epoch seconds */
public class TimeAgo {

    private static final long MINUTE = 60, HOUR = 60 * MINUTE, DAY = 24 * HOUR, MONTH = 30 * DAY, YEAR = 365 * DAY;
    Context context;

    public TimeAgo(Context context) {
        this.context = context;
    }

    /* time 0 (not yet known, e.g. a message just sent) or a time not before now reads "just now" */
    public String getTimeAgo(long time, long now) {
        long diff = now - time;
        if (time <= 0 || diff < MINUTE) {
            return "just now";
        } else if (diff < HOUR) {
            return count(diff / MINUTE, "minute");
        } else if (diff < DAY) {
            return count(diff / HOUR, "hour");
        } else if (diff < 2 * DAY) {
            return "yesterday";
        } else if (diff < MONTH) {
            return count(diff / DAY, "day");
        } else if (diff < YEAR) {
            return count(diff / MONTH, "month");
        }
        return count(diff / YEAR, "year");
    }

    private String count(long n, String unit) {
        return n == 1 ? "1 " + unit + " ago" : n + " " + unit + "s ago";
    }
}
