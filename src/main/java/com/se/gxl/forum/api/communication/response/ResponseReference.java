/*
 * Holds the JSON key names shared by the response classes: Response reads and writes "status", and
 * ResponseWithListOfObject reads and writes "values". The private constructor prevents
 * instantiation.
 */
package com.se.gxl.forum.api.communication.response;

public class ResponseReference {

    public static final String STATUS_KEY = "status";
    public static final String VALUE_KEY = "value";
    public static final String VALUES_KEY = "values";
    public static final String PARAMETERS_SERVICE_KEY = "parameters";
    public static final String SERVICE_RETURN_KEY = "return";
    public static final String SERVICE_EXCEPTION_KEY = "exception";

    public static final String TOPIC_KEY = "topic";
    public static final String IN_RELATION_KEY = "_in_rel";
    public static final String OUT_RELATION_KEY = "_out_rel";

    public static final String ID_KEY = "_id";


    private ResponseReference() {
    }
}
