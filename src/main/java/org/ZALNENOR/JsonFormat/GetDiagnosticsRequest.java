package org.ZALNENOR.JsonFormat;

public class GetDiagnosticsRequest {
    private String location;

    public String getLocation() {
        return location;
    }
}
