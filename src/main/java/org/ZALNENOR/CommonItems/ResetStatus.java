/*
 * Holds the two reset status strings as static fields.
 */
package org.ZALNENOR.CommonItems;

public class ResetStatus {
    public static String Accepted = "Accepted";
    public static String Rejected = "Rejected";
}
