/*
 * Reads one fixed forum object, id fw_up:250, through the inherited ForumService and maps the read
 * response to a FirmwareModuleForum. getFirmwareModuleId sends the read request and returns a
 * future, and buildFirmwareModule turns a successful response into the model; any failure is
 * wrapped by buildReadException before it reaches the caller.
 */
package com.se.gxl.forum.service.fwupdate;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.gxl.forum.api.communication.request.ReadRequest;
import com.se.gxl.forum.api.communication.request.Relation;
import com.se.gxl.forum.api.communication.response.ResponseWithObject;
import com.se.gxl.forum.service.ForumService;
import com.se.gxl.forum.service.GenericForumService;
import com.se.gxl.forum.service.fwupdate.models.FirmwareModuleForum;
import com.se.gxl.forum.service.models.ForumOptions;
import com.se.gxl.forum.service.networking.EtpForumService;

import io.vertx.core.Future;
import io.vertx.core.Promise;

public class FirmwareManagementService extends GenericForumService {
    private static final Logger LOG = LoggerFactory.getLogger(EtpForumService.class);

    public FirmwareManagementService(ForumService forumRepository) {
        super(forumRepository);
    }

    /**
     * The options argument is passed unchanged into the read request, and the object id is fixed,
     * so every call reads the same object.
     */
    public Future<FirmwareModuleForum> getFirmwareModuleId(ForumOptions options) {
        Promise<FirmwareModuleForum> firmwareModuleForumPromise = Promise.promise();
        if (LOG.isTraceEnabled()) {
            LOG.trace("getFirmwareModuleId - starts. (id: {0})", "fw_up:250");
        }
        ReadRequest readRequest = new ReadRequest("fw_up:250", null, Relation.NONE_RELATION, options);
        // If buildFirmwareModule throws, for example because an element value is not a String, the
        // mapped future fails and the onFailure branch reports it like a read failure.
        forumRepository.readObject(readRequest)
                .map(this::buildFirmwareModule)
                .onSuccess(firmwareModuleForumPromise::complete)
                .onFailure(error -> firmwareModuleForumPromise.fail(buildReadException("fw_up:250", FirmwareModuleForum.class, error)));
        return firmwareModuleForumPromise.future();
    }

    private FirmwareModuleForum buildFirmwareModule(ResponseWithObject readResponse) {
        // Only firmwareName, revision and firmwareType are filled from the response; variant,
        // deployment, executionStage and lastSecurityRevision stay null.
        FirmwareModuleForum firmwareModule = new FirmwareModuleForum();
        firmwareModule.firmwareName = (String) readResponse.getElementValue("firmware_name");
        firmwareModule.revision = (String) readResponse.getElementValue("revision");
        firmwareModule.firmwareType = (String) readResponse.getElementValue("firmware_type");
        if (LOG.isDebugEnabled()) {
            LOG.debug("getFirmwareModuleId - built {0}", firmwareModule.toString());
        }
        return firmwareModule;
    }
}
