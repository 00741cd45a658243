package org.ZALNENOR.JsonFormat;

/**
 * interval is in seconds, as the central system sends it.
 */
public class BootNotificationResponse {
    private String status;
    private int interval;

    public String getStatus() {
        return status;
    }

    public int getInterval() {
        return interval;
    }
}
