package com.se.gxl.edm.web.internal.devicecommands.models.devicespecific;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.gxl.edm.helpers.EdmException;
import com.se.gxl.edm.helpers.EdmOptions;
import com.se.gxl.edm.web.internal.devicecommands.CommandsHelper;
import com.se.gxl.edm.web.internal.devicecommands.models._base.CommandHistoricList;
import com.se.gxl.edm.web.internal.devicecommands.models._base.DeviceCommandsData;
import com.se.gxl.edm.web.internal.devicecommands.models.fwupdate.FirmwareUpdateData;
import com.se.gxl.edm.web.internal.devicecommands.models.system.DeviceRebootCommandHistoric;
import com.se.gxl.forum.api.communication.request.RequestReference;
import com.se.gxl.forum.api.communication.request.ServiceRequest;
import com.se.gxl.forum.api.communication.response.ForumStatusEnum;
import com.se.gxl.forum.service.ForumService;

import io.netty.handler.codec.http.HttpResponseStatus;
import io.vertx.core.AsyncResult;
import io.vertx.core.Future;
import io.vertx.core.Handler;
import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;

/**
 * Class used to handle commands on a device.
 */
public class DeviceSpecificCommandsInstanceHandler {
    
    // Constants -------------------------------------------------------------
    
    private static final Logger LOG = LoggerFactory.getLogger(DeviceSpecificCommandsInstanceHandler.class);
    
    // Attributes ------------------------------------------------------------
    
    private ForumService consumerHelper;
    
    // Constructor -----------------------------------------------------------
    
    private DeviceSpecificCommandsInstanceHandler(ForumService consumerHelper) {
        this.consumerHelper = consumerHelper;
    }
    
    // Static methods --------------------------------------------------------
    
    /**
     * Get an instance of the handler for device specific commands on the device actions.
     * 
     * @param consumerHelper Helper used to communicate with the Forum database.
     * 
     * @return Handler for device specific commands on the device
     */
    public static DeviceSpecificCommandsInstanceHandler getDeviceSpecificCommandsInstanceHandler(ForumService consumerHelper) {
        // A new handler is built on every call; the only state it holds is the Forum service it
        // was given.
        return new DeviceSpecificCommandsInstanceHandler(consumerHelper);
    }
    
    // Public services -------------------------------------------------------
    
    /**
     * Execute the device specific command if the user is allowed.
     * 
     * @param deviceCommandsData Existing commands data of the device
     * @param commandName Name of the device specific command to execute
     * @param commandParameters Optional parameters of the command
     * @param historicListData Historic of the device commands
     * @param reqOptions Options of the request which contain the user profile
     * @param resultHandler Result of the command action. Returns the created command historic ID.
     */
    public void executeDeviceSpecificCommand(DeviceCommandsData deviceCommandsData, String commandName, JsonArray commandParameters, CommandHistoricList historicListData, EdmOptions reqOptions, Handler<AsyncResult<String>> resultHandler) {
        // Check for viewer role
        if (RequestReference.VIEWER_ROLES.equals(reqOptions.getRole())) {
            // Viewers are refused with 403 before the command name is looked at, so even an
            // unknown command gives FORBIDDEN to them.
            resultHandler.handle(Future.failedFuture(new EdmException(HttpResponseStatus.FORBIDDEN.code())));
            return;
        }
        
        // Execute the requested command
        if ("DEVICE_REBOOT".equals(commandName)) {
            // The name check here must match isDeviceSpecificCommandByCommandName, which also
            // accepts only "DEVICE_REBOOT".
            handleDeviceReboot(deviceCommandsData, historicListData, reqOptions, resultHandler);
        } else {
            // An unknown command name ends with 404.
            resultHandler.handle(Future.failedFuture(new EdmException(HttpResponseStatus.NOT_FOUND.code())));
        }
    }
    
    // Other methods ---------------------------------------------------------
    
    /**
     * Reboot the device: create the command historic, and call the Forum service.
     * 
     * @param deviceCommandsData Existing commands data of the device
     * @param historicListData Historic of the device commands
     * @param reqOptions Options of the request which contain the user profile
     * @param resultHandler Command historic ID result
     */
    private void handleDeviceReboot(DeviceCommandsData deviceCommandsData, CommandHistoricList historicListData, EdmOptions reqOptions, Handler<AsyncResult<String>> resultHandler) {
        DeviceRebootCommandHistoric newExecutedCommand = new DeviceRebootCommandHistoric();
        if (historicListData != null) {
            // The historic entry is added before the Forum call, so a rejection or a later Forum
            // error is recorded on an entry that is already listed.
            historicListData.addCommandInHistoric(newExecutedCommand);
        }
        // The reboot call is asynchronous: the ID below is returned before Forum answers, so
        // success here only means the command was accepted.
        rebootDeviceForumService(deviceCommandsData, reqOptions, newExecutedCommand);
        // Also reached when the reboot was rejected for firmware update mode; the caller then
        // finds the error on the historic entry, not in this result.
        resultHandler.handle(Future.succeededFuture(newExecutedCommand.getId()));
    }
    
    /**
     * Call the reboot device Forum service.
     * 
     * @param deviceCommandsData Existing commands data of the device
     * @param reqOptions Options of the request which contain the user profile
     * @param newExecutedCommand Executed device reboot command historic
     */
    private void rebootDeviceForumService(DeviceCommandsData deviceCommandsData, EdmOptions reqOptions, DeviceRebootCommandHistoric newExecutedCommand) {
        // Check that the device is not in firmware update mode
        if (deviceCommandsData != null) {
            // With no command data or no firmware data the mode check is skipped and the reboot
            // proceeds.
            FirmwareUpdateData fwCmdData = deviceCommandsData.getFirmwareUpdateData();
            if ((fwCmdData != null) && (FirmwareUpdateData.MODE_FWUPDATE.equals(fwCmdData.getMode()))) {
                LOG.warn("A device reboot command has been requested in firmware update mode: Command rejected");
                // A reboot during firmware update is refused by marking the historic entry as
                // failed; Forum is never called.
                CommandsHelper.updateExecutedCommandErrorWithMessage(newExecutedCommand, "Device in firmware update mode");
                return;
            }
        }
        
        // Execute reboot Forum service
        ServiceRequest request = new ServiceRequest("iot.reboot.RebootService", new JsonObject(), reqOptions.getUsername(), reqOptions.getRole());
        // The callback runs later and only updates the historic entry; the result handler has
        // already been called.
        consumerHelper.invokeService(request, ar -> {
            // Error case
            if ( (!ar.succeeded()) || (ForumStatusEnum.isErrorCode(ar.result().getStatus())) ) {
                LOG.error("Call to Forum device reboot service has returned an error");
                CommandsHelper.updateExecutedCommandError(newExecutedCommand, ar);
            // Success case
            } else {
                // On success the entry only stops running; no other state changes.
                newExecutedCommand.setRunning(false);
            }
        });
    }
}
