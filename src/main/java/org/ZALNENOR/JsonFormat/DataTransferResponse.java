package org.ZALNENOR.JsonFormat;

public class DataTransferResponse {
    private String status;

    public void setStatus(String status) {
        this.status = status;
    }
}
