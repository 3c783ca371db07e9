/*
 * Exposes the Forum component as a versioned REST API under /forum/api/:version on a Vert.x
 * Router. Each route first passes through shared body-parsing and tracing handlers, then reaches
 * one handler per operation (read, write, find, related objects, service invocation). Each handler
 * turns path, query and body data into a request object, stamps it with the caller's user name and
 * roles, and hands it to the ForumService. The asynchronous result becomes the HTTP reply: on
 * success the result's status is mapped to an HTTP code, and on failure a timeout or
 * internal-error status is sent. The service is either passed in directly or built over ZMQ from a
 * Vertx instance.
 */
package com.se.gxl.forum.web;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.gxl.edm.helpers.EdmConfiguratorHelper;
import com.se.gxl.forum.api.communication.request.BaseRequest;
import com.se.gxl.forum.api.communication.request.Direction;
import com.se.gxl.forum.api.communication.request.FindRequest;
import com.se.gxl.forum.api.communication.request.GetRelatedRequest;
import com.se.gxl.forum.api.communication.request.ReadRequest;
import com.se.gxl.forum.api.communication.request.Relation;
import com.se.gxl.forum.api.communication.request.ServiceRequest;
import com.se.gxl.forum.api.communication.request.Stereotype;
import com.se.gxl.forum.api.communication.request.WriteRequest;
import com.se.gxl.forum.api.communication.response.ForumStatusEnum;
import com.se.gxl.forum.api.communication.response.Response;
import com.se.gxl.forum.api.communication.response.ResponseWithObject;
import com.se.gxl.forum.service.ForumService;
import com.se.gxl.forum.service.consumer.helper.eventbus.impl.ZMQClientFactory;
import com.se.gxl.forum.service.consumer.helper.eventbus.impl.ZmqForumRepository;
import com.se.gxl.forum.web.internal.ForumToHttpHelpers;
import com.se.gxl.webserver.api.WebServerRouterConfigurator;

import io.netty.handler.codec.http.HttpHeaderValues;
import io.vertx.core.Vertx;
import io.vertx.core.eventbus.ReplyException;
import io.vertx.core.eventbus.ReplyFailure;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.auth.User;
import io.vertx.ext.web.Router;
import io.vertx.ext.web.RoutingContext;
import io.vertx.ext.web.handler.BodyHandler;
import io.vertx.ext.web.handler.ResponseContentTypeHandler;

import java.util.List;
import java.util.Optional;
import java.util.regex.Pattern;

/**
 * ForumWebServerConfigurator takes care of configuring web REST API for Forum component.
 *
 */
public class ForumWebServerConfigurator implements WebServerRouterConfigurator {

    public static final String VERSION_PARAM_NAME = "version";
    public static final String OBJECT_ID_PARAM_NAME = "objectId";
    public static final String RELATION_NAME_PARAM_NAME = "relationName";

    /**
     * Matches line breaks so they can be replaced by UNDERSCORE before a request string is logged,
     * which keeps one request on one log line.
     */
    private static final Pattern PATTERN_USER_CONTROLLED_DATA = Pattern.compile("[\n\r]");

    private static final String UNDERSCORE = "_";

    private static final Logger LOGGER = LoggerFactory.getLogger(ForumWebServerConfigurator.class);

    /**
     * Route templates build on this prefix; for example OBJECT_PATH becomes
     * "/forum/api/:version/objects/:objectId" and the relation paths become
     * "/forum/api/:version/objects/:objectId/<direction code>/:relationName".
     */
    private static final String BASE_PATH = "/forum/api/:" + VERSION_PARAM_NAME;
    private static final String BASE_OBJECT_PATH = BASE_PATH + "/objects";
    private static final String OBJECT_PATH = BASE_OBJECT_PATH + "/:" + OBJECT_ID_PARAM_NAME;
    private static final String FIND_PATH = BASE_PATH + "/find";
    private static final String IN_RELATION_PATH = BASE_OBJECT_PATH + "/:" + OBJECT_ID_PARAM_NAME + "/"
            + Direction.IN_RELATION.getRelationDirectionCode() + "/" + ":" + RELATION_NAME_PARAM_NAME;
    private static final String OUT_RELATION_PATH = BASE_OBJECT_PATH + "/:" + OBJECT_ID_PARAM_NAME + "/"
            + Direction.OUT_RELATION.getRelationDirectionCode() + "/" + ":" + RELATION_NAME_PARAM_NAME;
    private static final String IN_OUT_RELATION_PATH = BASE_OBJECT_PATH + "/:" + OBJECT_ID_PARAM_NAME + "/"
            + Direction.IN_OUT_RELATION.getRelationDirectionCode() + "/" + ":" + RELATION_NAME_PARAM_NAME;
    private static final String INVOKE_SERVICE_PATH = BASE_PATH + "/services/:" + OBJECT_ID_PARAM_NAME;

    /**
     * Target of every handler call; it is fixed at construction and shared by all routes
     * registered on the router.
     */
    private final ForumService forumService;

    /**
     * Chains to the service constructor, so the ZmqForumRepository built here is used as the
     * ForumService.
     */
    private ForumWebServerConfigurator(Vertx vertx) {
        this(createZMQObject(vertx));
    }

    private ForumWebServerConfigurator(ForumService forumService) {
        this.forumService = forumService;
    }

    private static ZmqForumRepository createZMQObject(Vertx vertx) {
        // The repository is named after this class's simple name, "ForumWebServerConfigurator",
        // and uses the "vertx.verticle.zmq" key.
        return ZMQClientFactory.createZMQObject(vertx, ForumWebServerConfigurator.class.getSimpleName(),
                "vertx.verticle.zmq", true);
    }


    public static WebServerRouterConfigurator create(Vertx vertx) {
        return new ForumWebServerConfigurator(vertx);
    }


    public static WebServerRouterConfigurator create(ForumService forumService) {
        return new ForumWebServerConfigurator(forumService);
    }


    @Override
    public void applyConfiguration(Router router) {
        // Registered before the operation routes so the request body is already read, capped at
        // 5,000,000 bytes, when handlers call getBodyAsJson. The false argument turns off
        // file-upload handling.
        router.route(BASE_PATH + "/*").handler(BodyHandler.create(false).setBodyLimit(5_000_000));
        router.route(BASE_PATH + "/*").handler(ResponseContentTypeHandler.create()).handler(this::traceEntryForumRequest);
        // The collection path and the single-object path share one handler. With no objectId in
        // the path, the read falls back to an empty id.
        router.get(BASE_OBJECT_PATH).produces(HttpHeaderValues.APPLICATION_JSON.toString()).handler(this::handleForumReadRequest);
        router.get(OBJECT_PATH).produces(HttpHeaderValues.APPLICATION_JSON.toString()).handler(this::handleForumReadRequest);
        // Because of produces and consumes, a route is chosen only when the request's Accept and
        // Content-Type headers fit JSON.
        router.put(OBJECT_PATH).produces(HttpHeaderValues.APPLICATION_JSON.toString()).consumes(HttpHeaderValues.APPLICATION_JSON.toString()).handler(this::handleForumWriteRequest);
        router.post(FIND_PATH).produces(HttpHeaderValues.APPLICATION_JSON.toString()).consumes(HttpHeaderValues.APPLICATION_JSON.toString()).handler(this::handleForumFindRequest);
        router.get(IN_RELATION_PATH).produces(HttpHeaderValues.APPLICATION_JSON.toString()).handler(this::handleInForumGetRelatedRequest);
        router.get(OUT_RELATION_PATH).produces(HttpHeaderValues.APPLICATION_JSON.toString()).handler(this::handleOutForumGetRelatedRequest);
        router.get(IN_OUT_RELATION_PATH).produces(HttpHeaderValues.APPLICATION_JSON.toString()).handler(this::handleInAndOutForumGetRelatedRequest);
        router.post(INVOKE_SERVICE_PATH).produces(HttpHeaderValues.APPLICATION_JSON.toString()).consumes(HttpHeaderValues.APPLICATION_JSON.toString()).handler(this::handleForumInvokeServiceRequest);
    }

    /**
     * Trace all forum incoming calls when debug logging is enabled.
     */
    private void traceEntryForumRequest(RoutingContext context) {
    	// When debug logging is off, the request skips the trace helper and goes straight to the
    	// next matching handler.
    	if (LOGGER.isDebugEnabled()) {
    		EdmConfiguratorHelper.traceRequestInRouting("Forum", context);
    	} else {
    		context.next();
    	}
    }

    private void handleForumReadRequest(RoutingContext context) {
        if (LOGGER.isTraceEnabled()) {
            LOGGER.trace("Rest Forum Read endpoint trigger");
        }
        // For GET /objects the objectId path parameter is absent, so it is replaced by "" and the
        // ReadRequest always gets a non-null id.
        String objectId = context.request().getParam(OBJECT_ID_PARAM_NAME);
        if (objectId == null) {
            objectId = "";
        }

        //Compute ReadRequest params
        Optional<Relation> relationInclusionCode = ForumToHttpHelpers.getRelationInclusionCode(context);
        // When the helper yields no relation code, the handler returns here without writing a
        // response of its own.
        if (!relationInclusionCode.isPresent()) {
            LOGGER.error("Forum Read request : No relation inclusion code found");
            return;
        }

        List<String> listOfSty = context.queryParam("sty");
        Stereotype sty = null;
        // A Stereotype is built only when at least one "sty" query value is given. Otherwise the
        // request carries null, so an empty list and a missing parameter are treated the same way.
        if (listOfSty != null && !listOfSty.isEmpty()) {
            sty = new Stereotype.Builder()
                .addStereotypes(listOfSty)
                .build();
        }

        ReadRequest readRequest = new ReadRequest(objectId, sty, relationInclusionCode.get());
        // Credentials must be set before the request is logged or sent, so that both show the
        // caller's identity.
        computeUserCredential(readRequest, context);

        if (LOGGER.isTraceEnabled()) {
            LOGGER.trace("Forum Read request : {0}", readRequest.toJson().toString());
        }
        forumService.readObject(readRequest,
                ar -> {
                    if (ar.succeeded()) {
                        // The HTTP status comes from the service result's own status rather than a
                        // fixed 200, so service-side errors still reach the client with a matching
                        // code.
                        context.response().setStatusCode(ForumStatusEnum.findHttpCodeFromStatus(ar.result().getStatus()))
                            .end(ar.result().toJson().encodePrettily());
                    } else {
                        LOGGER.error("Forum Read request: Something happens on read request", ar.cause());
                        failResponse(ar.cause(), context);
                    }
        });
    }

    private void handleForumWriteRequest(RoutingContext context) {
        LOGGER.trace("Rest Forum Write endpoint trigger");
        // The try block covers only the synchronous steps, such as getBodyAsJson failing on a body
        // that is not valid JSON. Failures reported later by the service arrive in the callback
        // and go through failResponse.
        try {
            String objectId = context.request().getParam(OBJECT_ID_PARAM_NAME);
            JsonObject writeBody = context.getBodyAsJson();

            WriteRequest writeRequest = new WriteRequest(objectId, writeBody);
            computeUserCredential(writeRequest, context);

            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Write request : {0}",
                    LOGGER.obfuscatePassword(writeRequest.toJson().toString()));
            }
            forumService.writeObject(writeRequest,
                    ar -> {
                        if (ar.succeeded()) {
                            context.response().setStatusCode(ForumStatusEnum.findHttpCodeFromStatus(ar.result().getStatus()))
                                .end(ar.result().toJson().encodePrettily());
                        } else {
                            LOGGER.error("Something happens on write request", ar.cause());
                            failResponse(ar.cause(), context);
                        }
                    });
        } catch (Exception ex) {
            // Any exception thrown while the request is being built is answered with the
            // internal-error status and a plain Response carrying its status name.
            context.response().setStatusCode(ForumStatusEnum.STD_ERR_INTERNAL_ERROR.getHttpCode())
            .end(new Response(ForumStatusEnum.STD_ERR_INTERNAL_ERROR.getStatusName()).toJson().encodePrettily());
        }
    }

    private void handleForumFindRequest(RoutingContext context) {
        LOGGER.trace("Rest Forum Find endpoint trigger");

        // The checks run in order (reference, limit, body, relation code), and the first missing
        // value ends the handler. Only a missing body gets an explicit reply here, the
        // invalid-selector status.
        Optional<Boolean> reference = ForumToHttpHelpers.getReferenceParam(context);
        if (!reference.isPresent()) {
            return;
        }
        Optional<Integer> limit = ForumToHttpHelpers.getLimitParam(context);
        if (!limit.isPresent()) {
            LOGGER.error("Forum Find request : No limit present");
            return;
        }
        JsonObject findSelector = context.getBodyAsJson();
        // A POST with no body leaves getBodyAsJson null, so the find would have no selector to
        // match against.
        if (findSelector == null) {
            context.response().setStatusCode(ForumStatusEnum.STD_ERR_INVALID_SELECTOR_PARAM.getHttpCode())
               .end(new Response(ForumStatusEnum.STD_ERR_INVALID_SELECTOR_PARAM.getStatusName()).toJson().encodePrettily());
            return;
        }
        Optional<Relation> relationInclusionCode = ForumToHttpHelpers.getRelationInclusionCode(context);
        if (!relationInclusionCode.isPresent()) {
            LOGGER.error("Forum Find request : No relation inclusion code found");
            return;
        }

        List<String> listOfSty = context.queryParam("sty");
        Stereotype sty = null;
        if (listOfSty != null && !listOfSty.isEmpty()) {
            sty = new Stereotype.Builder()
                .addStereotypes(listOfSty)
                .build();
        }

        // Unlike reads, a find carries the JSON body as its selector, plus the reference flag and
        // the result limit taken from the query.
        FindRequest findRequest = new FindRequest(findSelector, reference.get(), sty,
                relationInclusionCode.get(), limit.get());
        computeUserCredential(findRequest, context);

        LOGGER.debug("Find request : {0}", findRequest.toJson().toString());

        forumService.findObject(findRequest,
                ar -> {
                    if (ar.succeeded()) {
                        context.response().setStatusCode(ForumStatusEnum.findHttpCodeFromStatus(ar.result().getStatus()))
                                .end(ar.result().toJson().encodePrettily());
                    } else {
                        LOGGER.error("Something happens on find request", ar.cause());
                        failResponse(ar.cause(), context);
                    }
                });
    }

    /**
     * This handler and the two below serve their own route templates and differ only in the
     * Direction passed on, which GetRelatedRequest receives as-is.
     */
    private void handleInForumGetRelatedRequest(RoutingContext context) {
        handleForumGetRelatedRequest(context, Direction.IN_RELATION);
    }

    private void handleOutForumGetRelatedRequest(RoutingContext context) {
        handleForumGetRelatedRequest(context, Direction.OUT_RELATION);
    }

    private void handleInAndOutForumGetRelatedRequest(RoutingContext context) {
        handleForumGetRelatedRequest(context, Direction.IN_OUT_RELATION);
    }

    private void handleForumGetRelatedRequest(RoutingContext context, Direction direction) {
        LOGGER.trace("Rest Forum Get Related endpoint trigger");
        // Both path parameters are always present here, because every route leading to this method
        // declares :objectId and :relationName.
        String objectId = context.request().getParam(OBJECT_ID_PARAM_NAME);
        String relationName = context.request().getParam(RELATION_NAME_PARAM_NAME);

        // This method does not log when the reference or relation helpers yield nothing; it
        // returns without a reply of its own.
        Optional<Boolean> reference = ForumToHttpHelpers.getReferenceParam(context);
        if (!reference.isPresent()) {
            return;
        }

        Optional<Relation> relationInclusionCode = ForumToHttpHelpers.getRelationInclusionCode(context);
        if (!relationInclusionCode.isPresent()) {
            return;
        }

        List<String> listOfSty = context.queryParam("sty");
        Stereotype sty = null;
        if (listOfSty != null && !listOfSty.isEmpty()) {
            sty = new Stereotype.Builder()
                .addStereotypes(listOfSty)
                .build();
        }

        GetRelatedRequest getRelatedRequest = new GetRelatedRequest(objectId, reference.get(), relationName, sty, direction,
                relationInclusionCode.get());
        computeUserCredential(getRelatedRequest, context);

        LOGGER.info("Get Related request : {0}",  getRelatedRequest.toJson().toString());
        forumService.getRelatedObjects(getRelatedRequest,
                ar -> {
                    if (ar.succeeded()) {
                        context.response().setStatusCode(ForumStatusEnum.findHttpCodeFromStatus(ar.result().getStatus()))
                                .end(ar.result().toJson().encodePrettily());
                    } else {
                        LOGGER.error("Something happens on get Related request", ar.cause());
                        failResponse(ar.cause(), context);
                    }
                });
    }

    private void handleForumInvokeServiceRequest(RoutingContext context) {
        LOGGER.trace("Rest Forum Invoke Service endpoint trigger");

        String objectId = context.request().getParam(OBJECT_ID_PARAM_NAME);
        // Without a body the service gets an empty JSON object. With a body, only its "parameters"
        // member is forwarded, and if that member is missing getJsonObject yields null instead of
        // the empty default.
        JsonObject invokeServiceBody = new JsonObject();
        if (context.getBodyAsJson() != null) {
            invokeServiceBody = context.getBodyAsJson().getJsonObject("parameters");
        }

        ServiceRequest serviceRequest = new ServiceRequest(objectId, invokeServiceBody);
        computeUserCredential(serviceRequest, context);

        if (LOGGER.isDebugEnabled()) {
            // Line breaks in the request text are replaced by UNDERSCORE before logging, so data
            // supplied by the client cannot start a fake log line.
            LOGGER.debug("Invoke Service request : {0}", LOGGER.obfuscatePassword(
                    PATTERN_USER_CONTROLLED_DATA.matcher(serviceRequest.toString())
                    .replaceAll(UNDERSCORE)));
        }
        forumService.invokeService(serviceRequest,
                ar -> {
                    if (ar.succeeded()) {
                        context.response().setStatusCode(ForumStatusEnum.findHttpCodeFromStatus(ar.result().getStatus()))
                                .end(ar.result().toJson().encodePrettily());
                    } else {
                        LOGGER.error("Something happens on invoke service request", ar);
                        failResponse(ar.cause(), context);
                    }
                });
    }

    /**
     * Copies identity from the authenticated user's principal: "sub" becomes the user name and the
     * integer "roles" becomes the roles. With no authenticated user, both are still set
     * explicitly, to null.
     */
    private void computeUserCredential(BaseRequest request, RoutingContext context) {
        String username = null;
        Integer roles = null;

        User user = context.user();
        if (user != null) {
            username = user.principal().getString("sub");
            roles = user.principal().getInteger("roles");
        }
        request.setRoles(roles);
        request.setUser(username);
    }

    private void failResponse(Throwable cause, RoutingContext context) {
        ForumStatusEnum status;
        // Only an event-bus ReplyException whose failure type is TIMEOUT maps to the timeout
        // status. Every other cause, including other ReplyException types, becomes the
        // internal-error status.
        if (cause instanceof ReplyException && ((ReplyException) cause).failureType().equals(ReplyFailure.TIMEOUT))
            {status = ForumStatusEnum.STD_ERR_TIMEOUT;}
        else
            {status = ForumStatusEnum.STD_ERR_INTERNAL_ERROR;}
        // The error body has the same ResponseWithObject shape as a service reply, with the status
        // name and a null object, so clients can parse successes and failures alike.
        context.response().setStatusCode(status.getHttpCode())
                .end(new ResponseWithObject(status.getStatusName(), null).toJson().encodePrettily());

    }
}
