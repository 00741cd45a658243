package org.ZALNENOR.CommonItems;

/**
 * The sampled value of a MeterValue. MeterValues payloads are sent as the LCD program wrote them,
 * so no field of it is read or written here.
 */
public class SampleValue {
}
