package org.ZALNENOR.JsonFormat;

/**
 * Builds the status for a configuration change reply; status stays null until one of the four
 * setters is called.
 */
public class ChangeConfigurationResponse {
    private String status;

    public String getStatus() {
        return status;
    }

    public void setAccepted() {
        this.status = "Accepted";
    }

    public void setRejected() {
        this.status = "Rejected";
    }

    public void setRebootRequired() {
        this.status = "RebootRequired";
    }

    public void setNotSupported() {
        this.status = "NotSupported";
    }
}
