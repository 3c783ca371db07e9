/*
 * A read-only view of one value: whether it exists, whether it is valid, its type, and its
 * numeric, string, boolean and raw forms.
 */
package com.se.iotbridge.eventing.legacy.device;

public interface Value {
    boolean exists();
    boolean isValid();
    boolean isNumericValue();
    boolean isBooleanValue();
    double getNumericValue();
    String getStringValue();
    boolean getBooleanValue();
    Object getValue();
}
