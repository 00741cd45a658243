package org.ZALNENOR.CommonItems;

/**
 * One configuration key of GetConfiguration.conf; a key built without a value leaves it null.
 */
public class KeyValue {
    private String key;
    private boolean readonly;
    private String value;

    public KeyValue(String key, boolean readonly, String value) {
        this.key = key;
        this.readonly = readonly;
        this.value = value;
    }

    public KeyValue(String key, boolean readonly) {
        this.key = key;
        this.readonly = readonly;
    }

    public String getKey() {
        return key;
    }

    public boolean isReadonly() {
        return readonly;
    }

    public String getValue() {
        return value;
    }
}
