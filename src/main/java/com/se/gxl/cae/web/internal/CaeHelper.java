/*
 * Builds the JSON bodies sent back for CAE requests and maps backend HTTP status codes to CAE
 * error codes. Every body holds an "Error" object with "ErrorCode" and, when given, "Message". A
 * locked-account error can also carry a top-level "LockDuration". The response methods reuse the
 * status code already set on the context's response, pass the body to
 * WebServerRouterConfigurator.traceResponse and then end the response, so callers must set the
 * status first and write nothing afterwards. The key names and default version values are also
 * read by the device-information handler.
 */
package com.se.gxl.cae.web.internal;

import com.se.gxl.webserver.api.WebServerRouterConfigurator;

import io.netty.handler.codec.http.HttpResponseStatus;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.RoutingContext;

public class CaeHelper  {

    /**
     * Holds static members only, so it is never instantiated.
     */
    private CaeHelper() { }

    public static final String CAE_ERROR = "Error";
    public static final String CAE_ERROR_CODE = "ErrorCode";
    public static final String CAE_ERROR_MESSAGE = "Message";


    public static final Integer CAE_ERROR_CODE_NONE = 0;
    public static final Integer CAE_ERROR_CODE_SERVER_INTERNAL = 1;
    public static final Integer CAE_ERROR_CODE_INVALID_DATA_FORMAT = 2;
    public static final Integer CAE_ERROR_CODE_INVALID_CREDENTIALS = 4;
    public static final Integer CAE_ERROR_CODE_ACCOUNT_LOCKED = 7;

    public static final String RESPONSE_DAYS_PASSWORD_VALIDITY = "DaysPasswordValidity";
    public static final String RESPONSE_LOCK_DURATION = "LockDuration";
    public static final String CAE_GLOBAL_VERSION = "GlobalVersion";

    public static final String CAE_RBAC_VERSION_DEFAULT_VALUE = "1";
    public static final String CAE_RBAC_VERSION = "RbacVersion";
    public static final String CAE_USERS_VERSION = "UsersVersion";
    public static final String CAE_USERS_VERSION_DEFAULT_VALUE = "1";
    public static final String CAE_RIGHTS_VERSION = "RightsVersion";
    public static final String CAE_RIGHTS_VERSION_DEFAULT_VALUE = "1";
    public static final String CAE_ROLES_VERSION = "RolesVersion";
    public static final String CAE_ROLES_VERSION_DEFAULT_VALUE = "1";

    public static final String CAE_CONFIG_VERSION = "ConfigVersion";
    public static final String CAE_CONFIG_VERSION_DEFAULT_VALUE = "1";

    public static final String CAE_DSS_VERSION = "DssVersion";
    public static final String CAE_DSS_VERSION_DEFAULT_VALUE = "1";
    public static final String CAE_SECURITY_CONFIG_METADATA = "SecurityConfigMetadata";
    public static final String CAE_SECURITY_CONFIG_METADATA_DEFAULT_VALUE = "SecurityConfig 1.1/JSON/encapsulated";
    /**
     * Used as a case label in CaeCommandsInstancesHandler.executeCommand, so it must stay a
     * compile-time constant String.
     */
    public static final String CAE_COMMAND_CODE_APPLY_CONFIG = "301";


    /**
     * Ends the response, so it can run only once per context; a second call on the same context
     * would fail because the response is already ended.
     */
    private static void handleAuthenticationStatusResponse(String prefixLog, int status, String strDataResponse, RoutingContext context){
        WebServerRouterConfigurator.traceResponse(prefixLog, status, strDataResponse, context);
        context.response().end(strDataResponse);
        return;
    }

    /**
     * Always sends error code 0, for example {"Error":{"ErrorCode":0}}, with whatever status the
     * response already has.
     */
    public static void createCaeGenericResponse(String prefixLog, RoutingContext context){
        String strData = new JsonObject().put(CAE_ERROR, new JsonObject().put(CAE_ERROR_CODE, CAE_ERROR_CODE_NONE))
                .encode();
        handleAuthenticationStatusResponse(prefixLog, context.response().getStatusCode(), strData, context);
    }

    /**
     * Same as the five-argument form with no lock time and no message.
     */
    public static void createCaeGenericErrorResponse(String prefixLog, RoutingContext context, Integer errorCode){
        createCaeGenericErrorResponse(prefixLog, null, context, errorCode, null);
    }

    /**
     * Same as the five-argument form with no message.
     */
    public static void createCaeGenericErrorResponse(String prefixLog, Integer remainingLockTime, RoutingContext context, Integer errorCode){
        createCaeGenericErrorResponse(prefixLog, remainingLockTime, context, errorCode, null);
    }

    /**
     * For example, errorCode 7, remainingLockTime 120 and message "x" give
     * {"Error":{"ErrorCode":7,"Message":"x"},"LockDuration":120}. The same call with errorCode 4
     * drops LockDuration.
     */
    public static void createCaeGenericErrorResponse(String prefixLog, Integer remainingLockTime, RoutingContext context, Integer errorCode, String errorMessage){

        JsonObject result = new JsonObject().put(CAE_ERROR, new JsonObject()
                .put(CAE_ERROR_CODE, errorCode));
        // A null or empty message leaves the "Message" key out rather than sending an empty value.
        if(errorMessage != null && !errorMessage.isEmpty())
            result.getJsonObject(CAE_ERROR).put(CAE_ERROR_MESSAGE, errorMessage);

        // Compares with equals because both values are boxed Integers.
        if(CAE_ERROR_CODE_ACCOUNT_LOCKED.equals(errorCode) && remainingLockTime != null) {
            result.put(RESPONSE_LOCK_DURATION, remainingLockTime);
        }
        handleAuthenticationStatusResponse(prefixLog, context.response().getStatusCode(), result.encode(), context);
    }

    /**
     * Maps null to 1, 403 and 400 to 4, 401 to 7, and any other status to 1. For example, 500
     * gives 1 and 401 gives 7.
     */
    public static Integer getCaeErrorCode(Integer edmStatus){
        if(edmStatus == null)
            return CAE_ERROR_CODE_SERVER_INTERNAL;
        if(edmStatus.equals(HttpResponseStatus.FORBIDDEN.code()))
            return CAE_ERROR_CODE_INVALID_CREDENTIALS;
        else if(edmStatus.equals(HttpResponseStatus.BAD_REQUEST.code()))
            return CAE_ERROR_CODE_INVALID_CREDENTIALS;
        else if(edmStatus.equals(HttpResponseStatus.UNAUTHORIZED.code()))
            return CAE_ERROR_CODE_ACCOUNT_LOCKED;
        else
            return CAE_ERROR_CODE_SERVER_INTERNAL;
    }


}
