/*
 * Dispatches CAE device commands by code and reports each outcome through an async handler. Only
 * CaeHelper.CAE_COMMAND_CODE_APPLY_CONFIG ("301") is recognised, and it completes at once with a
 * null result. Any other code fails the handler with an EdmException carrying 400.
 */
package com.se.gxl.cae.web.internal.commands;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.gxl.cae.web.internal.CaeHelper;
import com.se.gxl.edm.helpers.EdmException;
import com.se.gxl.forum.service.ForumService;

import io.netty.handler.codec.http.HttpResponseStatus;
import io.vertx.core.AsyncResult;
import io.vertx.core.Future;
import io.vertx.core.Handler;

public class CaeCommandsInstancesHandler {

    private static final Logger LOG = LoggerFactory.getLogger(CaeCommandsInstancesHandler.class);

    private final ForumService consumerHelper;

    private CaeCommandsInstancesHandler(ForumService consumerHelper) {
        this.consumerHelper = consumerHelper;
    }

    /**
     * Factory for the handler; each call returns a new instance.
     */
    public static CaeCommandsInstancesHandler getDeviceCommandsInstancesHandler(ForumService consumerHelper) {
        return new CaeCommandsInstancesHandler(consumerHelper);
    }

    public void executeCommand(String commandCode, Handler<AsyncResult<Object>> handler) {

        // Switching on a null String throws NullPointerException, so a null code never reaches the
        // handler.
        switch (commandCode) {
            case CaeHelper.CAE_COMMAND_CODE_APPLY_CONFIG:
                executeApplyConfigCommand(handler);
                break;
            default:
                LOG.error("CAE Execute Device Services command - Unknown command code");
                handler.handle(Future.failedFuture(new EdmException(HttpResponseStatus.BAD_REQUEST.code())));
        }
    }

    /**
     * Execute apply config command to device
     * @param handler operation handler
     */
    public void executeApplyConfigCommand(Handler<AsyncResult<Object>> handler) {

        LOG.debug("CAE Execute Apply config command trigger");

        LOG.debug("CAE Execute Apply config command - Command successfully executed");

        // Completes synchronously with a null result; nothing is sent to the device in this
        // method.
        handler.handle(Future.succeededFuture());
    }
}
