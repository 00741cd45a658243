package org.ZALNENOR.JsonFormat;

public class BootNotificationRequest {
    private String chargePointVendor;
    private String chargePointModel;
    private String chargePointSerialNumber;
    private String firmwareVersion;
    private String iccid;

    public String getChargePointSerialNumber() {
        return chargePointSerialNumber;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }
}
