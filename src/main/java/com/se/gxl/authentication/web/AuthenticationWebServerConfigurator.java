/*
 * Sets up the Vert.x routes for the authentication endpoints. It attaches a body handler to the
 * session paths and a catch-all handler that builds the request user from headers. It also adds
 * tracing handlers for the session paths and a GET handler that returns session info as JSON. User
 * objects are cached by user name in a concurrent map shared by all requests, and each request
 * overwrites the cached user's roles. The info handler asks the security forum service whether the
 * default user still has its default password, and maps failures to HTTP statuses.
 */
package com.se.gxl.authentication.web;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.gxl.edm.helpers.EdmConfiguratorHelper;
import com.se.gxl.edm.helpers.EdmToForumHelper;
import com.se.gxl.forum.api.communication.request.RequestReference;
import com.se.gxl.forum.api.communication.response.ForumStatusEnum;
import com.se.gxl.forum.service.ForumService;
import com.se.gxl.forum.service.consumer.helper.eventbus.impl.ZMQClientFactory;
import com.se.gxl.forum.service.consumer.helper.eventbus.impl.ZmqForumRepository;
import com.se.gxl.forum.service.models.ForumOptions;
import com.se.gxl.forum.service.security.SecurityForumService;
import com.se.gxl.webserver.api.WebServerRouterConfigurator;

import io.netty.handler.codec.http.HttpHeaderValues;
import io.vertx.core.Future;
import io.vertx.core.Vertx;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.auth.User;
import io.vertx.ext.web.Router;
import io.vertx.ext.web.RoutingContext;
import io.vertx.ext.web.handler.BodyHandler;
import io.vertx.ext.web.handler.ResponseContentTypeHandler;

import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Web Server authentication configurator class
 *
 */
public class AuthenticationWebServerConfigurator implements WebServerRouterConfigurator {

    public static final String PATH_DELIMITER = "/";
    public static final String SECURITY_USERNAME_PARAM = "user";
    public static final String SECURITY_FEDERATE_IDENTIFIER = "cIAFederatedId";
    public static final String SECURITY_SERVICE_PASS_PARAM = "password";
    public static final String SESSIONS_KEYWORD = "sessions";
    public static final String SESSION_ID = "sessionId";
    public static final String EXPIRES = "Expires";
    public static final String COAP_EPOCH_DATE = "Thu, 01 Jan 1970 00:00:00 GMT";
    public static final String INFO_KEYWORD = "info";
    // path
    public static final String DEVICE_INFORMATIONS = "deviceinformation";
    public static final String EDM_AUTHENTICATION_PATH = "/em-edm/sessions";
    public static final String EDM_AUTHENTICATION_INFO_PATH =  EDM_AUTHENTICATION_PATH + PATH_DELIMITER + INFO_KEYWORD;
    public static final String CAE_AUTHENTICATION_PATH = "/api/deviceservices" + PATH_DELIMITER +
            SESSIONS_KEYWORD;
    public static final String CAE_AUTHENTICATION_DEVICE_INFO_PATH = "/api/deviceservices" + PATH_DELIMITER + DEVICE_INFORMATIONS;
    // body
    public static final String EDM_SCHEME = "scheme";
    public static final String EDM_SCHEME_BASIC = "BASIC";
    public static final String EDM_DEFAULT_USER = "defaultUser";
    public static final String EDM_DEFAULT_PASSWORD = "defaultPassword";
    public static final String CAE_ACCESS_TOKEN_OBJ = "AccessToken";
    public static final String CAE_COOKIE_NAME = "access_token";
    public static final String TOKEN_VALUE_STR_NULL = "null";
    public static final String CAE_TOKEN_TYPE = "token_type";
    public static final String CAE_INFO = "info";
    public static final String CAE_INFO_NAME = "name";
    public static final String CAE_ROLE = "role";
    public static final String FORUM_USERNAME_PARAM = "username";
    public static final String SECURITY_SERVICE_USER_ROLES = "user_roles";
    public static final String FORUM_PROTOCOL = "protocol";
    public static final String FORUM_PEER_ADDRESS = "peerAddress";
    public static final String FORUM_PEER_PORT = "peerPort";
    public static final String FORUM_STATUS = "status";

    // Headers carrying the user name and roles
    private static final String USERNAME_HEADER = "X-Username";
    private static final String ROLES_HEADER = "X-Roles";

    public static final String FORUM_PASSWORD_EXPIRATION_TIME = "password_expiration_time";
    public static final String FORUM_DEFAULT_LOCK_TIME = "default_lock_time";
    public static final String FORUM_LOCK_DURATION = "lock_duration";

    // one day, in seconds
    public static final Long NB_SECONDS_IN_ONE_DAY = 24 * 3600L;

    public static final String USER_DEFAULT_USERNAME = "SecurityAdmin";
    public static final String USER_DEFAULT_PASSWORD = "AAAAAAAA";
    public static final int PASSWORD_MIN_SIZE = 6;
    public static final int PASSWORD_MAX_SIZE = 50;
    public static final int USERNAME_MAX_SIZE = 32;
    public static final int USERNAME_MIN_SIZE = 6;

    /**
     * Holds one User per distinct user name, created on first sight and shared by all later
     * requests with that name; entries are never removed here.
     */
    private Map<String, User> userMap = new ConcurrentHashMap<>();

    private static final Logger LOGGER = LoggerFactory.getLogger(AuthenticationWebServerConfigurator.class);

    /**
     * Shared options for forum calls made on behalf of the internal caller, with the internal role
     * set; used when reading the default user configuration.
     */
    private static final ForumOptions options = new ForumOptions("Internal", RequestReference.INTERNAL_ROLES);

    /**
     * Bodies larger than this many bytes are rejected by the BodyHandler before any later handler
     * runs.
     */
    public static final int BODY_SIZE_LIMIT = 10000;

    private final SecurityForumService securityForumService;

    /**
     * Builds a ZMQ-backed forum repository and hands it to the ForumService constructor, so both
     * factory methods end in the same initialisation.
     */
    private AuthenticationWebServerConfigurator(Vertx vertx) {
        this(createZMQObject(vertx));
    }

    private AuthenticationWebServerConfigurator(ForumService forumService) {
        this.securityForumService = SecurityForumService.create(forumService);
    }

    /**
     * computeIfAbsent creates the User only once per name, but the roles are then overwritten on
     * every call. A request for "operator" with roles 3 followed by one with roles 1 leaves the
     * single cached User with roles 1, visible to anyone holding it.
     */
    private io.vertx.ext.auth.User getOrCreateUser(String user, int roles) {
        // The User created must have the "roles" and "sub" keys
        this.userMap.computeIfAbsent(user, k -> User.create(new JsonObject().put("roles", roles).put("sub", user)));
        User userObj = this.userMap.get(user);
        userObj.principal().put("roles", roles);
        return userObj;
    }

    private static ZmqForumRepository createZMQObject(Vertx vertx) {
        // The client is named after this class's simple name.
        return ZMQClientFactory.createZMQObject(vertx, AuthenticationWebServerConfigurator.class.getSimpleName(), "vertx.verticle.zmq", true);
    }

    public static WebServerRouterConfigurator create(Vertx vertx) {
        return new AuthenticationWebServerConfigurator(vertx);
    }

    public static WebServerRouterConfigurator create(ForumService forumService) {
        return new AuthenticationWebServerConfigurator(forumService);
    }

    @Override
    public void applyConfiguration(Router router) {
        // create(false) turns off file-upload handling, so bodies are only buffered in memory up
        // to the limit.
        BodyHandler bodyHandler = BodyHandler.create(false).setBodyLimit(BODY_SIZE_LIMIT);
        ResponseContentTypeHandler responseContentTypeHandler = ResponseContentTypeHandler.create();

        // Get User/Roles from headers /* (information needed for all requests)
        router.post(EDM_AUTHENTICATION_PATH + PATH_DELIMITER + "*").handler(bodyHandler);
        router.route(CAE_AUTHENTICATION_PATH + PATH_DELIMITER + "*").handler(bodyHandler);
        // Matches every path, so every request, including the info endpoint, has a user set before
        // the handlers registered after it run.
        router.route(PATH_DELIMITER + "*").handler(this::handleAuthHeaders);

        router.route(EDM_AUTHENTICATION_PATH).handler(this::traceRoutingAuthenticationRequest);
        router.route(EDM_AUTHENTICATION_PATH + PATH_DELIMITER + "*").handler(this::traceRoutingAuthenticationRequest);
        router.route(CAE_AUTHENTICATION_PATH).handler(this::traceRoutingAuthenticationRequest);
        router.route(CAE_AUTHENTICATION_PATH + PATH_DELIMITER + "*").handler(this::traceRoutingAuthenticationRequest);
        // The produces() constraint limits this route to requests that accept JSON. The
        // content-type handler then sets the response Content-Type from that match.
        router.get(EDM_AUTHENTICATION_INFO_PATH)
                .produces(HttpHeaderValues.APPLICATION_JSON.toString())
                .handler(bodyHandler)
                .handler(responseContentTypeHandler)
                .handler(this::handleGetEdmSessionInfo);
    }

    private void traceRoutingAuthenticationRequest(RoutingContext context){
        EdmConfiguratorHelper.traceRequestInRouting("Authentication", context);
    }

    private static void traceAuthenticationStatusResponse(int status, RoutingContext context){
        WebServerRouterConfigurator.traceResponse("Authentication", status, null, context);
    }

    private static void traceAuthenticationStatusResponse(int status, String strDataResponse, RoutingContext context){
        WebServerRouterConfigurator.traceResponse("Authentication", status, strDataResponse, context);
    }

    /**
     * Handler setting the context user from the user name and roles headers.
     *
     * @param context The current Web server context
     */
    protected void handleAuthHeaders(RoutingContext context) {

        // Both headers are optional; their absence changes which user is attached.
        String username = context.request().getHeader(USERNAME_HEADER);
        // Stays 0 when the roles header is missing or not a valid integer.
        int roles = 0;
        String roleHeader = context.request().getHeader(ROLES_HEADER);
        if (roleHeader != null) {
            try {
                // For example, "7" yields 7, while "abc" throws NumberFormatException, which is
                // logged and leaves roles at 0.
                roles = Integer.parseInt(context.request().getHeader(ROLES_HEADER));
            } catch (Exception e) {
                LOGGER.error("EDM Authentication : Error while parsing roles from header: " + context.request().getHeader(ROLES_HEADER));
            }
        }
        // Without a user name header, the roles header is ignored, and the shared "Internal" user
        // with the internal role set is attached instead.
        if (username != null){
            io.vertx.ext.auth.User user = getOrCreateUser(username, roles);
            context.setUser(user);
        } else {
            io.vertx.ext.auth.User user = getOrCreateUser("Internal", RequestReference.INTERNAL_ROLES);
            context.setUser(user);
        }
        // Passes the request on to the next matching route; without this call the chain would stop
        // here.
        context.next();
    }

    private void handleGetEdmSessionInfo(RoutingContext context) {
        LOGGER.debug("EDM Get Session info trigger");
        // Fields present in every successful response; the default password is added below only
        // when the forum reports it is still in use.
        JsonObject response = new JsonObject()
                .put("_timeToLive", EdmToForumHelper.EDM_TIME_TO_LIVE_CONSTANT_LOW)
                .put(EDM_SCHEME, EDM_SCHEME_BASIC)
                .put(EDM_DEFAULT_USER, USER_DEFAULT_USERNAME);
        securityForumService.readDefaultUserConfiguration(options)
                .compose(responseWithObject -> {
                    // Boolean.TRUE.equals treats a missing or null "value" attribute as false, so
                    // no password is added in that case.
                    if (Boolean.TRUE.equals(responseWithObject.getAttributes().getBoolean("value"))) {
                        LOGGER.debug("EDM Get Session info : User with default password detected");
                        // The constant's bytes, taken in the platform default charset, are
                        // Base64-encoded before being placed in the JSON.
                        response.put(EDM_DEFAULT_PASSWORD, Base64.getEncoder().encodeToString(USER_DEFAULT_PASSWORD.getBytes()));
                    }
                    // Traces the status code currently on the response, which is 200 unless an
                    // earlier handler changed it.
                    traceAuthenticationStatusResponse(context.response().getStatusCode(), response.encode(), context);
                    context.response().end(response.encode());
                    // Completing the composed future lets the chain end normally, so onFailure
                    // fires only when the forum read itself fails or this lambda throws.
                    return Future.succeededFuture();
                })
                .onFailure(error -> {
                    LOGGER.error("EDM Get Session info : Access to Forum data has failed: ", error.getMessage());
                    // The error message is looked up as a ForumStatusEnum name and turned into
                    // that entry's HTTP code. A message matching no name falls back to the
                    // internal-error HTTP code.
                    int status = ForumStatusEnum.findStatusByName(error.getMessage()).map(ForumStatusEnum::getHttpCode).orElse(ForumStatusEnum.STD_ERR_INTERNAL_ERROR.getHttpCode());
                    traceAuthenticationStatusResponse(status, context);
                    context.response().setStatusCode(status).end();
                });


    }

}
