/*
 * Holds shared request constants: path segment words, query parameter keys and their defaults,
 * user names, numeric role values and role name strings.
 */
package com.se.gxl.forum.api.communication.request;

public class RequestReference {

    public final static String REQUEST_SEPARATOR = "/";
    public final static String VERSION_KEY = "api";
    public final static String SERVICE_KEY = "services";
    public final static String OBJECTS_KEY = "objects";
    public final static String FIND_KEY = "find";
    public final static String STEREOTYPE_QUERY_KEY = "sty";
    public final static String RELATION_INCLUSION_QUERY_KEY = "rel";
    public final static String REFERENCE_QUERY_KEY = "ref";
    public final static String LIMIT_QUERY_KEY = "limit";
    public final static String DEFAULT_ID = "";
    public final static int DEFAULT_LIMIT = 25;
    public final static boolean DEFAULT_REFERENCE_PARAMETER = true;

    public static final String INTERNAL_USERNAME = "Internal";
    /**
     * Role values are distinct powers of two (1, 4, 8 up to 128), so each takes its own bit; for
     * example VIEWER_ROLES | OPERATOR_ROLES gives 12 with no overlap, and the value 2 is not
     * assigned here.
     */
    public static final Integer INTERNAL_ROLES = 1;
    
    public static final String VIEWER_USERNAME = "Viewer";
    public static final Integer VIEWER_ROLES = 4;

    public static final Integer OPERATOR_ROLES = 8;
    public static final Integer ENGINEER_ROLES = 16;
    public static final Integer INSTALLER_ROLES = 32;
    public static final Integer SECURITY_ADMINISTRATOR_ROLES = 64;
    public static final Integer SECURITY_AUDITOR_ROLES = 128;

    /**
     * Role names as strings; CUSTOM has no numeric counterpart among the values above.
     */
    public static final String CAE_ROLE_CUSTOM = "CUSTOM";
    public static final String CAE_ROLE_SECADM = "SECADM";
    public static final String CAE_ROLE_SECAUD = "SECAUD";
    public static final String CAE_ROLE_OPERATOR = "OPERATOR";
    public static final String CAE_ROLE_ENGINEER = "ENGINEER";
    public static final String CAE_ROLE_INSTALLER = "INSTALLER";
    public static final String CAE_ROLE_VIEWER = "VIEWER";
    




    /**
     * The private constructor keeps this constants holder from being instantiated outside the
     * class.
     */
    private RequestReference(){}
}
