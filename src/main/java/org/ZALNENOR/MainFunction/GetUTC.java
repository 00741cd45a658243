package org.ZALNENOR.MainFunction;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class GetUTC {
    /**
     * The current time in UTC, in the form the central system's dates take, e.g.
     * "2026-01-31T12:00:00.000Z".
     */
    public static String getUTCTimeStr() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        return formatter.format(new Date());
    }
}
