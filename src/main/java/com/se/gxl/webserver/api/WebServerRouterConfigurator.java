/*
 * Lets components add their routes to a shared Vert.x Router through applyConfiguration, and
 * supplies static helpers that end HTTP responses and log them. Before a response body is logged,
 * the access_token, login and password values in it are replaced with a mask. The default
 * isUserAuthorized method works as a route handler: it either passes the request on to the next
 * handler or fails it with 403.
 */
package com.se.gxl.webserver.api;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.iotbridge.security.jni.SecurityManagerWrapper;

import io.netty.handler.codec.http.HttpResponseStatus;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.auth.User;
import io.vertx.ext.web.Router;
import io.vertx.ext.web.RoutingContext;

import java.util.StringJoiner;
import java.util.regex.Pattern;

public interface WebServerRouterConfigurator {
    Logger LOGGER = LoggerFactory.getLogger(WebServerRouterConfigurator.class);

    String LOGS_PREFIX_EDM = "EDM";
    String TOKEN_MASK = "********";
    /**
     * The lookbehind and lookahead keep the key and the quotes, so only the value is matched, and
     * the lazy .*? stops at the first following quote; for example "access_token":"abc" becomes
     * "access_token":"********".
     */
    String TOKEN_PAYLOAD_REGEX = "(?<=access_token\":\").*?(?=\")";
    String USER_LOGIN_REGEX = "(?<=[Ll]ogin\":\").*?(?=\")";
    String PASSWORD_PAYLOAD_REGEX = "(?<=[Pp]assword\":\").*?(?=\")";
    String ACTION_READ ="Read";

   Pattern tokenPayloadPattern = Pattern.compile(TOKEN_PAYLOAD_REGEX);
   Pattern userLoginPattern = Pattern.compile(USER_LOGIN_REGEX);
   Pattern passwordPayloadPattern = Pattern.compile(PASSWORD_PAYLOAD_REGEX);


    void applyConfiguration(Router router);

    static void sendJsonObjectResponse(JsonObject responseObject, RoutingContext context) {
        // The logged status is whatever was set on the response before this call, or 200 if
        // nothing was set.
        int status = context.response().getStatusCode();
        String strDataResponse = responseObject.encode();
        traceResponse(LOGS_PREFIX_EDM, status, strDataResponse, context);
        context.response().end(strDataResponse);
    }

    static void traceResponse(String requestPrefix, int status, RoutingContext context) {
      traceResponse(requestPrefix, status, null, context);
    }

    static void traceResponse(String requestPrefix, int status, String strDataResponse, RoutingContext context) {
        // Masking and formatting run only when info logging is enabled, while the line itself is
        // written at debug level.
        if(LOGGER.isInfoEnabled()) {
            StringJoiner sj;
            String dataResponseLog="";
            if (strDataResponse != null && !strDataResponse.isEmpty()) {
                sj = new StringJoiner(" ");
                // The masks are applied one after another, each on the previous result: token
                // first, then login, then password.
                String tokenHidden = tokenPayloadPattern.matcher(strDataResponse).replaceAll(TOKEN_MASK);
                String loginHidden = userLoginPattern.matcher(tokenHidden).replaceAll(TOKEN_MASK);
                String sanitizedLog = passwordPayloadPattern.matcher(loginHidden).replaceAll(TOKEN_MASK);
                sj.add(sanitizedLog);
                dataResponseLog = " body:" + sj;
            }
            LOGGER.debug("{0} Request response for {1} {2}: status={3}{4}",
                    requestPrefix,
                    context.request().method().name(),
                    context.request().uri(),
                    status,
                    dataResponseLog);
        }
    }

    static void handleStatusResponse(int status, RoutingContext context) {
        traceResponse(LOGS_PREFIX_EDM, status, context);
        context.response().setStatusCode(status).end();
    }

    /**
     * If there is no authenticated user, or the security manager denies Read for the principal's
     * "sub" and "roles", the context fails with 403; otherwise the next handler runs.
     */
    default void isUserAuthorized(RoutingContext context){
        boolean isAuthorized = true;
        User user = context.user();
        String username;
        Integer roles;
        if (user == null) {
            isAuthorized = false;
        } else {
            roles = user.principal().getInteger("roles");
            username = user.principal().getString("sub");
            if (! SecurityManagerWrapper.isPermitted(username, roles, ACTION_READ)) {
               isAuthorized = false;
            }
        }
        if(!isAuthorized){
            context.fail(HttpResponseStatus.FORBIDDEN.code());
        }else {
            context.next();
        }
    }
}
