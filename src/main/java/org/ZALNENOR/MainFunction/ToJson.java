/*
 * Declares the public class ToJson, which has no fields or methods.
 */
package org.ZALNENOR.MainFunction;

public class ToJson {
}
