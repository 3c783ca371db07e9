package com.se.iotbridge.historization.jni;

/**
 * Class for Java representation of the C++ enum class.
 */
public enum StatusCode {
    /**
     * The Java names must match the C++ names, because getName resolves a status by name with case
     * ignored.
     */
    IOTB_OK,
    IOTB_ENODATA,
    IOTB_EINVAL,
    IOTB_EALREADY,
    IOTB_EBADF,
    IOTB_ENOMEM,
    IOTB_GENERIC_ERROR;

    /**
     * Gets the StatusCode matching the given name, ignoring case.
     * @param name StatusCode Java name.
     * @return Java enum value.
     */
    public static StatusCode getName(String name) {
        // This is a linear scan with case ignored, so "iotb_ok" also resolves to IOTB_OK.
        for (StatusCode v :  values()) {
            if (v.name().equalsIgnoreCase(name)) {
                return v;
            }
        }
        // A null or unknown name reaches this point and throws, and null is never returned.
        throw new IllegalArgumentException("No enum constant for name: " + name);
    }
}
