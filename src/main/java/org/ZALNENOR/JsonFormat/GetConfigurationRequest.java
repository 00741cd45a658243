package org.ZALNENOR.JsonFormat;

import java.util.List;

public class GetConfigurationRequest {
    private List<String> key;

    public List<String> getKey() {
        return key;
    }
}
