package com.se.iotbridge.historization.jni;

/**
 * HeaderConverter class is used to create JNI header needed for the JNI library.
 */
public class HeaderConverter implements HeaderConverterWrapper {
    /**
     * Name of the native library loaded by this class.
     */
    private static final String NATIVE_LIBRARY_NAME = "gxl.historization.jni.library";
    /**
     * The field is never assigned in this class, so it is always null here.
     */
    private static HeaderConverter headerConverter = null;

    /**
     * Converts the given java interface into a JNI header.
     *
     * @param className Java interface name.
     * @param headerFileLocation destination path for file.
     * @return result of the native conversion.
     */
    @Override
    public native String convert(String className, String headerFileLocation);

    static {
        // Runs once at class initialization, and an UnsatisfiedLinkError is thrown if the library
        // cannot be found on the library path.
        System.loadLibrary(NATIVE_LIBRARY_NAME);
    }
}
