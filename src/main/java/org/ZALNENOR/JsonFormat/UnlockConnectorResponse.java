package org.ZALNENOR.JsonFormat;

public class UnlockConnectorResponse {
    private String status;

    public void setStatus(String status) {
        this.status = status;
    }
}
