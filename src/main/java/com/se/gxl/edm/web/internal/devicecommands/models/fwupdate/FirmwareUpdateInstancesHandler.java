package com.se.gxl.edm.web.internal.devicecommands.models.fwupdate;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.gxl.edm.helpers.EdmException;
import com.se.gxl.edm.helpers.EdmOptions;
import com.se.gxl.edm.helpers.EdmToForumHelper;
import com.se.gxl.edm.web.internal.devicecommands.CommandsHelper;
import com.se.gxl.edm.web.internal.devicecommands.models._base.CommandHistoricList;
import com.se.gxl.forum.api.communication.request.ReadRequest;
import com.se.gxl.forum.api.communication.request.Relation;
import com.se.gxl.forum.api.communication.request.RequestReference;
import com.se.gxl.forum.api.communication.request.ServiceRequest;
import com.se.gxl.forum.service.ForumService;
import com.se.gxl.forum.service.helper.ForumServiceHelpers;

import io.netty.handler.codec.http.HttpResponseStatus;
import io.vertx.core.AsyncResult;
import io.vertx.core.Future;
import io.vertx.core.Handler;
import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;

/**
 * Class handling firmware update actions on a device.
 */
public class FirmwareUpdateInstancesHandler {
    
    // Constants -------------------------------------------------------------
    
    private static final Logger LOG = LoggerFactory.getLogger(FirmwareUpdateInstancesHandler.class);
    
    // Attributes ------------------------------------------------------------
    
    private ForumService consumerHelper;
    
    // Constructor -----------------------------------------------------------
    
    private FirmwareUpdateInstancesHandler(ForumService consumerHelper) {
        this.consumerHelper = consumerHelper;
    }
    
    // Static methods --------------------------------------------------------
    
    /**
     * Get an instance of the handler for applying firmware update commands on the device.
     * 
     * @param consumerHelper Helper used to communicate with the Forum database.
     * 
     * @return Handler for applying firmware update commands on the device.
     */
    public static FirmwareUpdateInstancesHandler getFirmwareUpdateInstancesHandler(ForumService consumerHelper) {
        return new FirmwareUpdateInstancesHandler(consumerHelper);
    }
    
    // Public services -------------------------------------------------------
    
    /**
     * Execute the firmware update command if the user is allowed.
     * 
     * @param fwData Firmware data of the device
     * @param commandName Name of the firmware update command to execute
     * @param commandParameters Optional parameters of the command
     * @param historicListData Historic of the device commands
     * @param reqOptions Options of the request which contain the user profile
     * @param resultHandler Result of the command action. Returns the created command historic ID.
     */
    public void executeFirmwareCommand(FirmwareUpdateData fwData, String commandName, JsonArray commandParameters, CommandHistoricList historicListData, EdmOptions reqOptions, Handler<AsyncResult<String>> resultHandler) {
        // Check for viewer role
        if (RequestReference.VIEWER_ROLES.equals(reqOptions.getRole())) {
            // Viewers get 403 before any other check, including the null test on fwData.
            resultHandler.handle(Future.failedFuture(new EdmException(HttpResponseStatus.FORBIDDEN.code())));
            return;
        }
        
        // Execute the requested command
        if (fwData != null) {
            if ("FWUPDATE_START".equals(commandName)) {
                handleStartFirmwareUpdate(fwData, historicListData, reqOptions, resultHandler);
            } else if ("FWUPDATE_END".equals(commandName)) {
                handleEndFirmwareUpdate(fwData, historicListData, reqOptions, resultHandler);
            } else if ("FWUPDATE_INSTALLMODULE".equals(commandName)) {
                handleInstallModuleFirmwareUpdate(fwData, commandParameters, historicListData, reqOptions, resultHandler);
            } else {
                resultHandler.handle(Future.failedFuture(new EdmException(HttpResponseStatus.NOT_FOUND.code())));
            }
        } else {
            // Missing firmware data gives the same 404 as an unknown command name.
            resultHandler.handle(Future.failedFuture(new EdmException(HttpResponseStatus.NOT_FOUND.code())));
        }
    }
    
    /**
     * Handle displaying the executed firmware update command.
     * The firmware update instance is read only when its a running "FWUPDATE_INSTALLMODULE" command, to get and update data linked to the executing command.
     * 
     * @param executedCommand Executed firmware update command
     * @param fwUpdateInstance Instance of a Firmware update to get updated command info
     * @param reqOptions Options of the request which contain the user profile
     * @param resultHandler Original command info updated with data from Forum if needed
     */
    public void handleFirmwareExecutedCommandById(FirmwareUpdateCommandHistoric executedCommand, FirmwareUpdateData fwUpdateInstance, EdmOptions reqOptions, Handler<AsyncResult<JsonObject>> resultHandler) {
        // Only a running install command is refreshed from Forum; every other command is returned
        // as stored, with no Forum call.
        if (isCurrentInstallModuleCommand(executedCommand, fwUpdateInstance)) {
            // If the executed command is a running installation command: Reads its data on Forum
            LOG.debug("Get data on the current FWUPDATE_INSTALL_MODULE command");
            ReadRequest request = new ReadRequest("fw_up:25e", null, Relation.NONE_RELATION, reqOptions.getUsername(), reqOptions.getRole());
            consumerHelper.readObject(request, ar -> {
                if (ForumServiceHelpers.checkIsValidForumResponse(ar)) {
                    // Forum installation status is converted to EDM format
                    String forumInstallationStatus = (String) ForumServiceHelpers.getForumValueOfForumElementByKey(ar.result().getValue(), "installation_status");
                    // The installation status is converted first, because a FALSE running state
                    // forces completion below.
                    Boolean isRunning = EdmToForumHelper.convertEdmFirmwareIsRunningWithForumInstallationStatus(forumInstallationStatus);
                    Integer completion = (Integer) ForumServiceHelpers.getForumValueOfForumElementByKey(ar.result().getValue(), "installation_progression");
                    // A finished install reports 100% whatever progression Forum gives; a null
                    // isRunning keeps the Forum value.
                    if (Boolean.FALSE.equals(isRunning)) {
                        completion = 100;
                    }
                    // The stored historic entry is changed in place, so later reads see the Forum
                    // state even without calling Forum again.
                    executedCommand.setRunning(isRunning);
                    executedCommand.setCompletion(completion);
                    executedCommand.setErrorCode(EdmToForumHelper.convertEdmFirmwareErrorWithForumInstallationStatus(forumInstallationStatus));
                    
                    // Return updated data
                    resultHandler.handle(Future.succeededFuture(executedCommand.buildJsonObject()));
                }
                else {
                    // When the Forum read fails the entry is left unchanged and the error goes to
                    // the caller.
                    EdmToForumHelper.handleForumError(ar, resultHandler);
                }
            });
        } else {
            // Return original data
            resultHandler.handle(Future.succeededFuture(executedCommand.buildJsonObject()));
        }
    }
    
    // Other methods ---------------------------------------------------------
    
    /**
     * Handler of the firmware command "START": Create the command historic and set the device to FW_UPDATE mode.
     * 
     * @param fwData Firmware data of the device
     * @param historicListData Historic of the device commands
     * @param reqOptions Options of the request which contain the user profile
     * @param resultHandler Command historic ID result
     */
    private void handleStartFirmwareUpdate(FirmwareUpdateData fwData, CommandHistoricList historicListData, EdmOptions reqOptions, Handler<AsyncResult<String>> resultHandler) {
        // START is accepted only from NOMINAL; from any other mode, FW_UPDATE included, it gives
        // 403.
        if (FirmwareUpdateData.MODE_NOMINAL.equals(fwData.getMode())) {
            FirmwareUpdateCommandHistoric newExecutedCommand = new FirmwareUpdateCommandHistoric("FWUPDATE_START", fwData.getModuleId());
            if (historicListData != null) {
                historicListData.addCommandInHistoric(newExecutedCommand);
            }
            // The mode changes only after the entry is recorded. START makes no Forum call, so it
            // is marked finished at once.
            fwData.startFirmwareUpdate();
            newExecutedCommand.setRunning(false);
            resultHandler.handle(Future.succeededFuture(newExecutedCommand.getId()));
        } else {
            resultHandler.handle(Future.failedFuture(new EdmException(HttpResponseStatus.FORBIDDEN.code())));
        }
    }
    
    /**
     * Handler of the firmware command "END": Create the command historic and set the device back to NOMINAL mode.
     * 
     * @param fwData Firmware data of the device
     * @param historicListData Historic of the device commands
     * @param reqOptions Options of the request which contain the user profile
     * @param resultHandler Command historic ID result
     */
    private void handleEndFirmwareUpdate(FirmwareUpdateData fwData, CommandHistoricList historicListData, EdmOptions reqOptions, Handler<AsyncResult<String>> resultHandler) {
        // END is accepted only in FW_UPDATE mode; otherwise 403 and no historic entry is made.
        if (FirmwareUpdateData.MODE_FWUPDATE.equals(fwData.getMode())) {
            FirmwareUpdateCommandHistoric newExecutedCommand = new FirmwareUpdateCommandHistoric("FWUPDATE_END", fwData.getModuleId());
            if (historicListData != null) {
                historicListData.addCommandInHistoric(newExecutedCommand);
            }
            fwData.stopFirmwareUpdate();
            newExecutedCommand.setRunning(false);
            resultHandler.handle(Future.succeededFuture(newExecutedCommand.getId()));
        } else {
            resultHandler.handle(Future.failedFuture(new EdmException(HttpResponseStatus.FORBIDDEN.code())));
        }
    }
    
    /**
     * Handler of the firmware command "INSTALL_MODULE": Create the command historic and start the module installation if the module ID matches.
     * 
     * @param fwData Firmware data of the device
     * @param commandParameters Optional parameters of the command
     * @param historicListData Historic of the device commands
     * @param reqOptions Options of the request which contain the user profile
     * @param resultHandler Command historic ID result
     */
    private void handleInstallModuleFirmwareUpdate(FirmwareUpdateData fwData, JsonArray commandParameters, CommandHistoricList historicListData, EdmOptions reqOptions, Handler<AsyncResult<String>> resultHandler) {
        // Install is allowed only after START has moved the device to FW_UPDATE.
        if (FirmwareUpdateData.MODE_FWUPDATE.equals(fwData.getMode())) {
            FirmwareUpdateCommandHistoric newExecutedCommand = new FirmwareUpdateCommandHistoric("FWUPDATE_INSTALLMODULE", fwData.getModuleId());
            if (historicListData != null) {
                // The entry is recorded before the module ID check, so a request rejected with 400
                // still leaves an entry in the historic, marked as finished with an error.
                historicListData.addCommandInHistoric(newExecutedCommand);
            }
            // Firmware update with moduleId: Check that it corresponds to current moduleId
            if (fwData.getModuleId().equals(EdmToForumHelper.getCommandParameterValueInParameterList("moduleId", commandParameters))) {
                executeForumBridgeComponentFirmwareUpdateService(newExecutedCommand, reqOptions);
                // The ID is returned before Forum answers; the entry stays running until a later
                // refresh or an error callback.
                resultHandler.handle(Future.succeededFuture(newExecutedCommand.getId()));
                // Note: the command historic is updated with the Forum error in case the service call fails
            } else {
                CommandsHelper.updateExecutedCommandErrorWithMessage(newExecutedCommand, HttpResponseStatus.BAD_REQUEST.reasonPhrase());
                resultHandler.handle(Future.failedFuture(new EdmException(HttpResponseStatus.BAD_REQUEST.code())));
            }
        } else {
            resultHandler.handle(Future.failedFuture(new EdmException(HttpResponseStatus.FORBIDDEN.code())));
        }
    }
    
    /**
     * Call the Forum firmware installation service to start the firmware update.
     * 
     * @param newExecutedCommand Executed firmware update command historic
     * @param reqOptions Options of the request which contain the user profile
     */
    private void executeForumBridgeComponentFirmwareUpdateService(FirmwareUpdateCommandHistoric newExecutedCommand, EdmOptions reqOptions) {
        ServiceRequest request = new ServiceRequest("fw_up:265", new JsonObject()
                .put("action", "Start"), reqOptions.getUsername(), reqOptions.getRole());
        consumerHelper.invokeService(request, ar -> {
            // Only failures change the entry; on success it stays running so that
            // handleFirmwareExecutedCommandById reads progress from Forum.
            if ( !ForumServiceHelpers.checkIsValidForumResponse(ar)) {
                // Update the executed command with the Forum error
                LOG.error("Call to Forum FW update installation service has failed");
                CommandsHelper.updateExecutedCommandError(newExecutedCommand, ar);
            }
        });
    }
    
    /**
     * Test if the input command is a running installModule command.
     * 
     * @param executedCommand Executed firmware update command
     * @param fwUpdateInstance Instance of the firmware update object
     * 
     * @return True when the command data are the data corresponding to the installModule command currently running. False otherwise.
     */
    private boolean isCurrentInstallModuleCommand(FirmwareUpdateCommandHistoric executedCommand, FirmwareUpdateData fwUpdateInstance) {
        // Test the command name and running status to distinguish the current running install module command
        return (("FWUPDATE_INSTALLMODULE".equals(executedCommand.getName())) && (executedCommand.isRunning()));
    }
}
