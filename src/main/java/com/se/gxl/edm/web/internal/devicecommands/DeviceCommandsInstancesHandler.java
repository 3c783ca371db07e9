package com.se.gxl.edm.web.internal.devicecommands;

import com.se.gxl.edm.helpers.EdmException;
import com.se.gxl.edm.helpers.EdmOptions;
import com.se.gxl.edm.web.internal.devicecommands.models._base.CommandHistoric;
import com.se.gxl.edm.web.internal.devicecommands.models._base.CommandHistoricList;
import com.se.gxl.edm.web.internal.devicecommands.models._base.DeviceCommandsData;
import com.se.gxl.edm.web.internal.devicecommands.models.authentication.AuthenticationCommandsData;
import com.se.gxl.edm.web.internal.devicecommands.models.authentication.AuthenticationCommandsInstanceHandler;
import com.se.gxl.edm.web.internal.devicecommands.models.devicespecific.DeviceSpecificCommandsData;
import com.se.gxl.edm.web.internal.devicecommands.models.devicespecific.DeviceSpecificCommandsInstanceHandler;
import com.se.gxl.edm.web.internal.devicecommands.models.fwupdate.FirmwareUpdateCommandHistoric;
import com.se.gxl.edm.web.internal.devicecommands.models.fwupdate.FirmwareUpdateData;
import com.se.gxl.edm.web.internal.devicecommands.models.fwupdate.FirmwareUpdateInstancesHandler;
import com.se.gxl.forum.service.ForumService;

import io.netty.handler.codec.http.HttpResponseStatus;
import io.vertx.core.AsyncResult;
import io.vertx.core.Future;
import io.vertx.core.Handler;
import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;

import java.util.HashMap;
import java.util.Map;

/** This class handles commands from devices. **/
public class DeviceCommandsInstancesHandler {
    
    /** All firmware update instance handled **/
    private FirmwareUpdateInstancesHandler firmwareUpdateInstancesHandler;
    
    /** All authentication commands **/
    private AuthenticationCommandsInstanceHandler authenticationCommandsInstanceHandler;
    
    /** All device commands **/
    private DeviceSpecificCommandsInstanceHandler deviceSpecificCommandsInstanceHandler;    
    
    /** All supported devices & their commands handled **/
    private Map<String, DeviceCommandsData> devicesCommandsInstances = new HashMap<>();

    /** Private constructor, instances are built through getDeviceCommandsInstancesHandler **/
    private DeviceCommandsInstancesHandler(final ForumService consumerHelper) {
        
        // command handlers
        this.firmwareUpdateInstancesHandler             = FirmwareUpdateInstancesHandler.getFirmwareUpdateInstancesHandler(consumerHelper);
        // Each handler comes from its own factory with the same Forum service.
        this.authenticationCommandsInstanceHandler      = AuthenticationCommandsInstanceHandler.getAuthenticationCommandsInstanceHandler(consumerHelper);
        // These three handlers receive every execute and lookup request below.
        this.deviceSpecificCommandsInstanceHandler      = DeviceSpecificCommandsInstanceHandler.getDeviceSpecificCommandsInstanceHandler(consumerHelper);
        
        // devices supported
        this.devicesCommandsInstances.put("bridge_component", 
                                          new DeviceCommandsData(new FirmwareUpdateData("fw_up:250"), 
                                                                 new AuthenticationCommandsData(),
                                                                 new DeviceSpecificCommandsData()));
    }
    
    /** Create method, returns a new handler instance **/
    public static DeviceCommandsInstancesHandler getDeviceCommandsInstancesHandler(final ForumService consumerHelper) {
        // Each call builds a new instance with its own device map and historic lists.
        return new DeviceCommandsInstancesHandler(consumerHelper);
    }

    /** Getter - Get specific device data based on provided device ID **/
    public DeviceCommandsData getDeviceCommandsDataByDeviceId(final String deviceId) {
        // Returns null for any id not registered in the constructor.
        return this.devicesCommandsInstances.get(deviceId);
    }

    /** Getter - Firmware Update Data based on given device ID **/
    public FirmwareUpdateData getFirmwareUpdateDataByDeviceId(final String deviceId) {
        
        DeviceCommandsData dcd = this.devicesCommandsInstances.get(deviceId);
        
        // Each getter below returns null for an unregistered device instead of throwing.
        return dcd == null ? null : dcd.getFirmwareUpdateData();
    }
    
    /** Getter - Authentication command data based on its device id **/
    public AuthenticationCommandsData getAuthenticationCommandsDataByDeviceId(final String deviceId) {
        
        DeviceCommandsData dcd = this.devicesCommandsInstances.get(deviceId);
        
        return dcd == null ? null : dcd.getAuthenticationCommandsData();    
    }
    
    /** Getter - Device Specific commands data based on its device id **/
    public DeviceSpecificCommandsData getDeviceSpecificCommandsInstanceHandlerByDeviceId(final String deviceId) {
        
        DeviceCommandsData dcd = this.devicesCommandsInstances.get(deviceId);
        
        return dcd == null ? null : dcd.getDeviceSpecificCommandsData();
    }
    
    /** Get list of executed commands based on its device ID **/
    public CommandHistoricList getDeviceCommandHistoricListByDeviceId(final String deviceId) {
        
        DeviceCommandsData dcd = this.devicesCommandsInstances.get(deviceId);
        
        return dcd == null ? null : dcd.getCommandHistoricList();
    }

    /** Handler the command based on its device id and its command id **/
    public void executeDeviceCommandById(final String deviceId, final String commandName, final JsonArray commandParameters,
                                         final EdmOptions options, final Handler<AsyncResult<String>> handler) {

        /** Detect how to treat the request based on the different commands **/
        if (FirmwareUpdateData.isFirmwareUpdateCommandByCommandName(commandName)) {
            
            /** Handle all firmware update command requests send by user and store historic related **/
            this.firmwareUpdateInstancesHandler.executeFirmwareCommand(getFirmwareUpdateDataByDeviceId(deviceId), commandName, commandParameters, getDeviceCommandHistoricListByDeviceId(deviceId), options, handler);
        }
        
        else if (AuthenticationCommandsData.isAuthenticationCommandByCommandName(commandName)) {
            
            /** 
             * Handle all authentication command requests send by user and store 
             * historic related 
             **/
            this.authenticationCommandsInstanceHandler.executeAuthenticationCommand(commandName, commandParameters, getDeviceCommandHistoricListByDeviceId(deviceId), options, handler);
        }
        
        else if (DeviceSpecificCommandsData.isDeviceSpecificCommandByCommandName(commandName)) {
            
            /** 
             * Handle all supported device specific command requests received 
             * from users and store historic related
             **/
            this.deviceSpecificCommandsInstanceHandler.executeDeviceSpecificCommand(getDeviceCommandsDataByDeviceId(deviceId), commandName, commandParameters, getDeviceCommandHistoricListByDeviceId(deviceId), options, handler);
        }
        
        else {
            // A name belonging to no command family is answered with 404.
            handler.handle(Future.failedFuture(new EdmException(HttpResponseStatus.NOT_FOUND.code())));
        }
    }

    /** Method return the executed command found by its id and the device id provided **/
    public void handleExecutedCommandById(final String deviceId, final String executedCommandId, final EdmOptions options,
                                          final Handler<AsyncResult<JsonObject>> handler) {

        /** Extract the device commands data based on its device id and handle command **/
        DeviceCommandsData deviceCommandsData = getDeviceCommandsDataByDeviceId(deviceId);
        
        // An unregistered device is answered with 404 at the end.
        if (deviceCommandsData != null) {
            
            /** Get executed command based on its id **/
            CommandHistoric executedCommand = deviceCommandsData.getCommandHistoricList().getExecutedCommandByCommandId(executedCommandId);
            
            /** If command is found check its origin and take actions if needed **/
            if (executedCommand != null) {

                // Firmware commands are handed to their handler, which writes the response; the
                // cast relies on firmware-named history entries being
                // FirmwareUpdateCommandHistoric.
                if (FirmwareUpdateData.isFirmwareUpdateCommandByCommandName(executedCommand.getName())) {
                    this.firmwareUpdateInstancesHandler.handleFirmwareExecutedCommandById((FirmwareUpdateCommandHistoric)executedCommand,
                            deviceCommandsData.getFirmwareUpdateData(), options, handler);
                }
                
                
                else {
                    // Other executed commands are returned as stored.
                    handler.handle(Future.succeededFuture(executedCommand.buildJsonObject()));
                }                    

            }

            else {
                // Unknown executed-command id.
                handler.handle(Future.failedFuture(new EdmException(HttpResponseStatus.NOT_FOUND.code())));
            }

        }

        else {
            handler.handle(Future.failedFuture(new EdmException(HttpResponseStatus.NOT_FOUND.code())));
        }

    }

}
