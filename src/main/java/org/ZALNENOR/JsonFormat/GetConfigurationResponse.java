package org.ZALNENOR.JsonFormat;

import java.util.List;

import org.ZALNENOR.CommonItems.KeyValue;

public class GetConfigurationResponse {
    private List<KeyValue> configurationKey;

    public List<KeyValue> getConfigurationKey() {
        return configurationKey;
    }

    public void setConfigurationKey(List<KeyValue> configurationKey) {
        this.configurationKey = configurationKey;
    }
}
