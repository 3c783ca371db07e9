/*
 * Turns a routing failure into an HTTP reply: the failure is logged at debug level, the response
 * is traced, and, unless the response has already ended, it is ended with the context's status
 * code. Only status 413 gets a JSON error body naming the too-big-value status; every other status
 * gets an empty body. A null context is ignored.
 */
package com.se.gxl.forum.web.deployment;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.gxl.forum.api.communication.response.ForumStatusEnum;
import com.se.gxl.forum.api.communication.response.Response;
import com.se.gxl.webserver.api.WebServerRouterConfigurator;

import io.netty.handler.codec.http.HttpResponseStatus;
import io.vertx.core.Handler;
import io.vertx.ext.web.RoutingContext;

/**
 * Represent the default failure handler for http failure.
 */
public class DefaultHttpFailureHandler implements Handler<RoutingContext>
{
    /** Internal logger */
    private static final Logger LOGGER = LoggerFactory.getLogger(DefaultHttpFailureHandler.class);

    @Override
    public void handle(final RoutingContext rc)
    {
        if (rc != null)
        {
            if (rc.failure() != null)
            {
                LOGGER.debug("Error when processing request", rc.failure());
            }
            WebServerRouterConfigurator.traceResponse(" (" + rc + ")", rc.statusCode(), rc);

            // Ending a response twice raises an error in Vert.x, so an already ended response is
            // only logged.
            if (!rc.response().ended())
            {
                endResponse(rc);
            }
            else
            {
                /* The response is already ended, only warn */
                LOGGER.warn("Trying to end a finished response: {0}", rc);
            }
        }
    }

    /**
     * Ends response with the following message.
     * @param rc request context
     */
    private void endResponse(final RoutingContext rc)
    {
        LOGGER.trace("Ending response for request {0} with status {1}", rc, rc.statusCode());

        Response response = null;
        // For example, status 413 yields the pretty-printed JSON error body, while status 500
        // yields an empty body.
        if (rc.statusCode() == HttpResponseStatus.REQUEST_ENTITY_TOO_LARGE.code())
        {
            response = new Response(ForumStatusEnum.STD_ERR_OBJECT_VALUE_TOO_BIG.getStatusName());
        }

        /* Return an empty response body for any other status */
        String responseChunk = "";
        if (response != null)
        {
            responseChunk = response.toJson().encodePrettily();
        }

        // Copying the context's status onto the response makes the client see the failure status
        // rather than the default 200.
        rc.response()
          .setStatusCode(rc.statusCode())
          .end(responseChunk);
    }
}
