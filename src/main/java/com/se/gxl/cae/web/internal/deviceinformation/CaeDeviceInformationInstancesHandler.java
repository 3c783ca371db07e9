/*
 * Answers device-information requests with fixed version data built only from CaeHelper constants.
 * getDeviceInformation ignores filterValue and always completes the handler with a success, in the
 * caller's thread. The handler receives the JSON object built there.
 */
package com.se.gxl.cae.web.internal.deviceinformation;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.gxl.cae.web.internal.CaeHelper;
import com.se.gxl.forum.service.ForumService;

import io.vertx.core.AsyncResult;
import io.vertx.core.Future;
import io.vertx.core.Handler;
import io.vertx.core.json.JsonObject;

public class CaeDeviceInformationInstancesHandler {

    private static final Logger LOG = LoggerFactory.getLogger(CaeDeviceInformationInstancesHandler.class);

    private final ForumService consumerHelper;

    private CaeDeviceInformationInstancesHandler(ForumService consumerHelper) {
        this.consumerHelper = consumerHelper;
    }

    /**
     * Factory for the handler; each call returns a new instance.
     */
    public static CaeDeviceInformationInstancesHandler getDeviceInformationInstancesHandler(ForumService consumerHelper) {
        return new CaeDeviceInformationInstancesHandler(consumerHelper);
    }

    /**
     * API to get device information
     *
     * @param filterValue    filter value
     * @param handler        operation handler
     */
    public void getDeviceInformation(String filterValue, Handler<AsyncResult<JsonObject>> handler) {

        // With the current constants the result is
        // {"GlobalVersion":"1","RbacVersion":{"UsersVersion":"1","RightsVersion":"1","RolesVersion":"1"},"ConfigVersion":"1","DssVersion":"1","SecurityConfigMetadata":"SecurityConfig
        // 1.1/JSON/encapsulated"}.
        JsonObject response = new JsonObject()
                .put(CaeHelper.CAE_GLOBAL_VERSION, CaeHelper.CAE_CONFIG_VERSION_DEFAULT_VALUE)
                .put(CaeHelper.CAE_RBAC_VERSION, new JsonObject()
                        .put(CaeHelper.CAE_USERS_VERSION, CaeHelper.CAE_USERS_VERSION_DEFAULT_VALUE)
                        .put(CaeHelper.CAE_RIGHTS_VERSION, CaeHelper.CAE_RIGHTS_VERSION_DEFAULT_VALUE)
                        .put(CaeHelper.CAE_ROLES_VERSION, CaeHelper.CAE_ROLES_VERSION_DEFAULT_VALUE)
                )
                .put(CaeHelper.CAE_CONFIG_VERSION, CaeHelper.CAE_CONFIG_VERSION_DEFAULT_VALUE)
                .put(CaeHelper.CAE_DSS_VERSION, CaeHelper.CAE_DSS_VERSION_DEFAULT_VALUE)
                .put(CaeHelper.CAE_SECURITY_CONFIG_METADATA, CaeHelper.CAE_SECURITY_CONFIG_METADATA_DEFAULT_VALUE);

        LOG.debug("CAE Get Device Services Device Information - Process successfully executed");
        // The handler is called before this method returns, and this path has no failure case.
        handler.handle(Future.succeededFuture(response));
    }

}
