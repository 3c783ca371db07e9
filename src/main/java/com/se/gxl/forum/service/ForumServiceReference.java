/*
 * String constants for the forum service: two address fragments and four request-type names, with
 * no behavior.
 */
package com.se.gxl.forum.service;

/**
 * Constants used by the forum service.
 */
public class ForumServiceReference {
    public static final String FORUM_PROVIDER_SUFFIX = "provider.";
    public static final String FIND_AGGREGATOR_ADDRESS = "find.aggregator";

    public static final String READ_REQUEST = "readRequest";
    public static final String WRITE_REQUEST = "writeRequest";
    public static final String FIND_REQUEST = "findRequest";
    public static final String SERVICE_REQUEST = "serviceRequest";

    /**
     * A private constructor blocks instantiation; the constants are used statically.
     */
    private ForumServiceReference() {
    }
}
