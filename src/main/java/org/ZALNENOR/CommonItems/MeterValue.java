/*
 * Holds one meter reading, a time string plus a sampled value, as a Gson-mapped data object.
 */
package org.ZALNENOR.CommonItems;

public class MeterValue {
    private String dateTime;
    private SampleValue sampledValue;

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public SampleValue getSampledValue() {
        return sampledValue;
    }

    public void setSampledValue(SampleValue sampledValue) {
        this.sampledValue = sampledValue;
    }
}
