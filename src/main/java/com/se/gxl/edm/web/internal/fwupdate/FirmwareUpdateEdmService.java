/*
 * Exposes firmware modules to the EDM layer. It checks that the device and module are supported,
 * fetches firmware details from FirmwareManagementService, and copies them into an
 * EdmFirmwareModule together with several fixed fields. Both lookups share the same fetch and
 * build path. Unsupported inputs do not throw; they resolve to a failed Future carrying an
 * EdmException with HTTP 404.
 */
package com.se.gxl.edm.web.internal.fwupdate;

import com.se.gxl.edm.helpers.EdmException;
import com.se.gxl.edm.helpers.EdmOptions;
import com.se.gxl.edm.helpers.EdmToForumHelper;
import com.se.gxl.edm.web.internal.device.DevicesEdmService;
import com.se.gxl.edm.web.internal.fwupdate.model.EdmFirmwareModule;
import com.se.gxl.forum.service.ForumService;
import com.se.gxl.forum.service.fwupdate.FirmwareManagementService;
import com.se.gxl.forum.service.fwupdate.models.FirmwareModuleForum;
import com.se.gxl.forum.service.models.ForumId;

import io.netty.handler.codec.http.HttpResponseStatus;
import io.vertx.core.Future;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class FirmwareUpdateEdmService {

    private final FirmwareManagementService firmwareManagementService; // EDM agnostic Service
    private final DevicesEdmService deviceService;

    public FirmwareUpdateEdmService(ForumService forumRepository, DevicesEdmService deviceService) {
        // Both dependencies are null-checked at construction, so a missing one fails here rather
        // than on the first request.
        this.firmwareManagementService = new FirmwareManagementService(Objects.requireNonNull(forumRepository));
        this.deviceService = Objects.requireNonNull(deviceService);
    }

    public static FirmwareUpdateEdmService create(ForumService forumRepository, DevicesEdmService deviceService) {
        return new FirmwareUpdateEdmService(forumRepository, deviceService);
    }

    public Future<EdmFirmwareModule> getFwModuleById(String deviceId, ForumId moduleId, EdmOptions options) {
        // A module is served only when the device service accepts the id and the module id's
        // string form is exactly "fw_up:250". Any other module id, such as "fw_up:1", gets the 404
        // failure.
        if (deviceService.canHandle(new ForumId(deviceId)) && "fw_up:250".equals(moduleId.toString())) {
            return firmwareManagementService.getFirmwareModuleId(options)
                    .map(firmwareModuleForum -> buildEdmFirmwareModule(moduleId, firmwareModuleForum));
        } else {
            return Future.failedFuture(new EdmException(HttpResponseStatus.NOT_FOUND.code(), "device '" + deviceId + "' or moduleId '" + moduleId + "' not handled "));
        }
    }

    public Future<List<EdmFirmwareModule>> getFwModulesByDeviceId(ForumId deviceId, EdmOptions options) {
        // only the bridge component exposes a firmware module
        if ("bridge_component".equals(deviceId.toString())) {
            // Wraps the single built module in a singleton list and gives it the fixed id
            // "fw_up:250", which matches the only id getFwModuleById accepts.
            return firmwareManagementService.getFirmwareModuleId(options)
                    .map(firmwareModuleForum -> Collections.singletonList(buildEdmFirmwareModule(new ForumId("fw_up:250"), firmwareModuleForum)));
        } else {
            return Future.failedFuture(new EdmException(HttpResponseStatus.NOT_FOUND.code(), "deviceId '" + deviceId + "' not supported"));
        }
    }

    private EdmFirmwareModule buildEdmFirmwareModule(ForumId moduleId, FirmwareModuleForum firmwareModuleForum) {
        // Only name, version and type come from the forum data; every other field is a constant.
        EdmFirmwareModule edmFirmwareModule = new EdmFirmwareModule(moduleId);
        edmFirmwareModule.name = firmwareModuleForum.firmwareName;
        edmFirmwareModule.rank = EdmToForumHelper.EDM_CRYPT_ALGORITHM_RANK;
        edmFirmwareModule.version = firmwareModuleForum.revision;
        edmFirmwareModule.type = buildEdmFirmwareModuleType(firmwareModuleForum.firmwareType);
        // hardcoded
        edmFirmwareModule.standard = EdmToForumHelper.FIRMWARE_MODULE_STANDARD;
        edmFirmwareModule.cryptAlgorithm = "NONE";
        edmFirmwareModule.signature = "RSA4096";
        edmFirmwareModule.maxInstallTime = EdmToForumHelper.EDM_MAX_INSTALL_TIME_CONSTANT;

        return edmFirmwareModule;
    }

    /**
     * Matches forum firmware types exactly and case-sensitively: "Dev" gives DRAFT, "Demo" gives
     * DEMO, and anything else, including "dev", gives OFFICIAL. A null type throws
     * NullPointerException from the string switch.
     */
    private static String buildEdmFirmwareModuleType(String forumFwType) {
        switch (forumFwType) {
            case "Dev":
                return "DRAFT";
            case "Demo":
                return "DEMO";
            default:
                return "OFFICIAL";
        }
    }

}
