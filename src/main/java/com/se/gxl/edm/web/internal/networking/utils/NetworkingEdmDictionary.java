package com.se.gxl.edm.web.internal.networking.utils;

/**
 * Networking names used in EDM
 */
public class NetworkingEdmDictionary {

    /** Mode property */
    public static final String EDM_MODE = "mode";

    /** Infrastructure */
    public static final String EDM_INFRASTRUCTURE_EDM = "INFRASTRUCTURE";

    /** Access point */
    public static final String EDM_ACCESS_POINT_EDM = "ACCESS_POINT";

    /** Dual (access point and infrastructure) */
    public static final String EDM_DUAL = "DUAL";

    /** Separated */
    public static final String EDM_SEPARATED = "SEPARATED";

    /** Switched */
    public static final String EDM_SWITCHED = "SWITCHED";

    /**
     * Private constructor to prevent instantiation
     */
    private NetworkingEdmDictionary() {
    }
}
