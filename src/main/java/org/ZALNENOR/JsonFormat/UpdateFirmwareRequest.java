package org.ZALNENOR.JsonFormat;

public class UpdateFirmwareRequest {
    private String location;
    private String retrieveDate;

    public String getLocation() {
        return location;
    }

    public String getRetrieveDate() {
        return retrieveDate;
    }
}
