package com.se.iotbridge.historization.jni;

/**
 * Interface for {@link com.se.iotbridge.historization.jni.HeaderConverter}
 */
public interface HeaderConverterWrapper {
    /**
     * Method to access the jni header.
     *
     * @param className Java interface name.
     * @param headerFileLocation destination path for file.
     * @return result of converting the java interface into a JNI header.
     */
    String convert(String className, String headerFileLocation);
}
