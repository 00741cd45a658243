package org.ZALNENOR.JsonFormat;

public class ChangeConfigurationRequest {
    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
