/*
 * Holds shared string constants for data points: direction and sign markers, slot phase codes, and
 * DO/DI aliases. The private constructor blocks instantiation.
 */
package com.se.gxl.edm.web.internal.datapoints.utils;

public class DataPointsUtils {
    public static final String DIRECT = "Direct";
    public static final String POSITIVE = "+";
    public static final String NEGATIVE = "-";
    public static final String SLOT_PHASE_A = "A";
    public static final String SLOT_PHASE_B = "B";
    public static final String SLOT_PHASE_C = "C";
    /**
     * HttpEdmDataPointsConverter compares slot1Phase against this value to choose how the field is
     * written.
     */
    public static final String SLOT_PHASE_NEUTRAL = "N";
    public static final String DO1 = "DO1";
    public static final String DO2 = "DO2";
    public static final String DI1 = "DI1";
    public static final String DI2 = "DI2";

    private DataPointsUtils() {

    }

}
