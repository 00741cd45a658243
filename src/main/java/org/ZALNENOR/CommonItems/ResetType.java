/*
 * Holds the two reset kind strings, Hard and Soft.
 */
package org.ZALNENOR.CommonItems;

public class ResetType {
    public static String Hard = "Hard";
    public static String Soft = "Soft";
}
