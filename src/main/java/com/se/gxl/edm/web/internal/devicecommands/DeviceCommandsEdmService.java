package com.se.gxl.edm.web.internal.devicecommands;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.gxl.edm.helpers.EdmException;
import com.se.gxl.edm.helpers.EdmOptions;
import com.se.gxl.edm.helpers.EdmToForumHelper;
import com.se.gxl.edm.web.internal.device.DevicesEdmService;
import com.se.gxl.edm.web.internal.devicecommands.models._base.Command;
import com.se.gxl.edm.web.internal.devicecommands.models._base.CommandData;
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
import com.se.gxl.forum.api.communication.request.RequestReference;
import com.se.gxl.forum.service.ForumService;
import com.se.gxl.forum.service.models.ForumId;

import io.netty.handler.codec.http.HttpResponseStatus;
import io.vertx.core.AsyncResult;
import io.vertx.core.Future;
import io.vertx.core.Handler;
import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * This class handles commands from devices.
 */
public class DeviceCommandsEdmService {

	/** Forum consume service. **/
	private ForumService forumRepository;

	/** Obtain a suitable logger. */
	private static final Logger LOG = LoggerFactory.getLogger(DeviceCommandsEdmService.class);

	/** All firmware update instance handled **/
	private FirmwareUpdateInstancesHandler firmwareUpdateInstancesHandler;

	/** All authentication commands **/
	private AuthenticationCommandsInstanceHandler authenticationCommandsInstanceHandler;

	/** All device commands **/
	private DeviceSpecificCommandsInstanceHandler deviceSpecificCommandsInstanceHandler;

	/** All supported devices & their commands handled **/
	private Map<String, DeviceCommandsData> devicesCommandsInstances = new HashMap<>();

	/** Forum Device service **/
	private DevicesEdmService deviceService;	
	
	/** Private constructor, instances are built through create **/
	private DeviceCommandsEdmService(final ForumService forumRepository) {
		// Construction fails at once on a null Forum service instead of on the first request.
		Objects.requireNonNull(forumRepository);
		this.forumRepository = Objects.requireNonNull(forumRepository);

		// The three command handlers are obtained from their own factories with the same Forum
		// service.
		this.firmwareUpdateInstancesHandler = FirmwareUpdateInstancesHandler
				.getFirmwareUpdateInstancesHandler(forumRepository);
		
		this.authenticationCommandsInstanceHandler = AuthenticationCommandsInstanceHandler
				.getAuthenticationCommandsInstanceHandler(forumRepository);

		this.deviceSpecificCommandsInstanceHandler = DeviceSpecificCommandsInstanceHandler
				.getDeviceSpecificCommandsInstanceHandler(forumRepository);

		// Only the keys put here are devices with commands; every other device id makes the
		// lookups below return null.
		devicesCommandsInstances.put("bridge_component",
				new DeviceCommandsData(new FirmwareUpdateData("fw_up:250"),
						new AuthenticationCommandsData(), new DeviceSpecificCommandsData()));
		// A second key gets the same command set, with its own data objects and therefore its own
		// historic list.
		devicesCommandsInstances.put("you", new DeviceCommandsData(
				new FirmwareUpdateData("fw_up:250"), new AuthenticationCommandsData(), new DeviceSpecificCommandsData()));
	}

	/** Create method, returns a new service instance **/
	public static DeviceCommandsEdmService create(final ForumService forumRepository) {
		return new DeviceCommandsEdmService(forumRepository);
	}

	/** Set Forum Device service **/
	public void setDeviceService(DevicesEdmService service) {
		// Must be set before any public request method runs, since they all call canHandle on it.
		this.deviceService = service;
	}	
	
	/** Handler the get device commands definition request **/
	public void getDeviceCommandsDefinitions(final String deviceId, final EdmOptions options,
			final Handler<AsyncResult<JsonObject>> handler) {

		// Unknown devices are answered with 404 before any command data is read.
		if (deviceService.canHandle(new ForumId(deviceId))) {
			buildDeviceListCommandDefinitions(deviceId, options, handler);
		}

		else {
			handler.handle(Future.failedFuture(new EdmException(HttpResponseStatus.NOT_FOUND.code())));
		}
	}

	/** Handler the command based on its device id and its command id **/
	public void getDeviceCommandsDefinitionById(final String deviceId, final String commandDefinitionId,
			final EdmOptions options, final Handler<AsyncResult<JsonObject>> handler) {

		if (deviceService.canHandle(new ForumId(deviceId))) {
			buildDeviceCommandDefinition(deviceId, commandDefinitionId, options, handler);
		}

		else {
			handler.handle(Future.failedFuture(new EdmException(HttpResponseStatus.NOT_FOUND.code())));
		}
	}

	/**
	 * Method to return a list of executed commands based on the device id
	 * provided in the parameters.
	 **/
	public void getExecutedCommandsListByDeviceById(final String deviceId, final EdmOptions options,
			final Handler<AsyncResult<JsonObject>> handler) {

		if (deviceService.canHandle(new ForumId(deviceId))) {
			buildDeviceListExecutedCommands(deviceId, options, handler);
		} else {
			handler.handle(Future.failedFuture(new EdmException(HttpResponseStatus.NOT_FOUND.code())));
		}
	}

	/**
	 * Method to get executed commands by it device id and its commmand execution id.
	 **/
	public void getExecutedCommandsByDeviceById(final String deviceId, final String executedCommandId,
			final EdmOptions options, final Handler<AsyncResult<JsonObject>> handler) {

		if (deviceService.canHandle(new ForumId(deviceId))) {
			buildExecutedCommands(deviceId, executedCommandId, options, handler);
		}

		else {
			handler.handle(Future.failedFuture(new EdmException(HttpResponseStatus.NOT_FOUND.code())));
		}
	}

	/** Build the device command definition list in Json format **/
	private void buildDeviceListCommandDefinitions(final String deviceId, final EdmOptions options,
			final Handler<AsyncResult<JsonObject>> handler) {

		/** Json array containing the list of supported commands **/
		JsonArray commandsList = new JsonArray();

		/** JsonObject response to be send **/
		JsonObject response = new JsonObject().put("_timeToLive",
				EdmToForumHelper.EDM_TIME_TO_LIVE_CONSTANT_LOW)
				.put("definitions", commandsList);

		// Viewers see no firmware or device-specific commands, only the authentication ones added
		// below.
		if (!RequestReference.VIEWER_ROLES.equals(options.getRole())) {

			/**
			 * Get available firmware update commands based on their device id
			 * and add them to the response
			 **/
			FirmwareUpdateData fwUpdateInstance = getFirmwareUpdateDataByDeviceId(deviceId);
			if (fwUpdateInstance != null) {
				// Start, stop and install-module are always listed together when firmware data
				// exists.
				commandsList.add(fwUpdateInstance.getCommandStart().buildIdReferenceJsonObject());
				commandsList.add(fwUpdateInstance.getCommandStop().buildIdReferenceJsonObject());
				commandsList.add(fwUpdateInstance.getCommandInstallModule().buildIdReferenceJsonObject());
			}

			/**
			 * Get available and supported commands by this device and add them
			 * to the response
			 **/
			DeviceSpecificCommandsData deviceSpecificsInstance = getDeviceSpecificCommandsInstanceHandlerByDeviceId(
					deviceId);
			if (deviceSpecificsInstance != null) {
				commandsList.add(deviceSpecificsInstance.getDeviceRebootCommand().buildIdReferenceJsonObject());
			}
		}

		/**
		 * Get authentication commands respectively based on their device id and
		 * add them to the respones
		 **/
		AuthenticationCommandsData authCmdInstance = getAuthenticationCommandsDataByDeviceId(deviceId);
		// Authentication commands are listed for every role, viewers included.
		if (authCmdInstance != null) {
			commandsList.add(authCmdInstance.getChangePasswordCommand().buildIdReferenceJsonObject());
		}

		// Always succeeds; a known device without command data gets an empty definitions array.
		handler.handle(Future.succeededFuture(response));
	}

	/**
	 * Buid a specific device command command based on its device id and its
	 * command id in a JSON format
	 **/
	private void buildDeviceCommandDefinition(final String deviceId, final String commandDefinitionId,
			final EdmOptions options, final Handler<AsyncResult<JsonObject>> handler) {

		JsonObject commandDefinition = null;

		// The search order is firmware, then device-specific, then authentication; the first match
		// wins, so an id present in two sets resolves to the earlier one.
		if (!RequestReference.VIEWER_ROLES.equals(options.getRole())) {

			/**
			 * Extract firmware update command based on its GXL device id (Get
			 * FwUpdate instance to check on the command)
			 **/
			FirmwareUpdateData fwUpdateInstance = getFirmwareUpdateDataByDeviceId(deviceId);
			if (fwUpdateInstance != null) {
				commandDefinition = buildDeviceCommandDefinitionFromCommandInstance(fwUpdateInstance,
						commandDefinitionId, options, handler);
			}

			/**
			 * Extract all supported commands by this specific device based on
			 * its GXL device id (Get DeviceSpecificsInstances to check on the
			 * command)
			 **/
			DeviceSpecificCommandsData deviceSpecificsInstance = getDeviceSpecificCommandsInstanceHandlerByDeviceId(
					deviceId);
			// Skipped once the firmware set has already matched.
			if (commandDefinition == null && deviceSpecificsInstance != null) {
				commandDefinition = buildDeviceCommandDefinitionFromCommandInstance(deviceSpecificsInstance,
						commandDefinitionId, options, handler);
			}
		}

		/**
		 * Exctract authentication command based on its device id (Get all
		 * authentication commands to check on the command)
		 **/
		AuthenticationCommandsData authCommandInstance = getAuthenticationCommandsDataByDeviceId(deviceId);
		// Reached for viewers too, so a viewer can fetch an authentication definition but nothing
		// else.
		if (commandDefinition == null && authCommandInstance != null) {
			commandDefinition = buildDeviceCommandDefinitionFromCommandInstance(authCommandInstance,
					commandDefinitionId, options, handler);
		}

		if (commandDefinition != null) {
			handler.handle(Future.succeededFuture(commandDefinition));
		}

		else {
			LOG.error("Get device command definition (Device id :'" + deviceId + "') - No reference found for this id: '"
					+ commandDefinitionId + "'");
			// No set knows the id, or the role hides it: both answer 404.
			handler.handle(Future.failedFuture(new EdmException(HttpResponseStatus.NOT_FOUND.code())));
		}
	}

	/**
	 * Build the command of interrest based on the commands got from the
	 * different instances
	 **/
	private JsonObject buildDeviceCommandDefinitionFromCommandInstance(CommandData commandData, String commandDefinitionId,
			EdmOptions options, Handler<AsyncResult<JsonObject>> handler) {

		/**
		 * Search for the command into the given command Data based on the
		 * commandId
		 **/
		Command command = commandData.getCommandById(commandDefinitionId);

		// Null means "not in this set" and lets the caller try the next one.
		return (command != null) ? command.buildDeviceCommandJsonObject() : null;
	}

	/**
	 * Build the list of executed commands based on the device id in json format
	 **/
	private void buildDeviceListExecutedCommands(final String deviceId, final EdmOptions options,
			final Handler<AsyncResult<JsonObject>> handler) {

		/** Json array containing the list of executed commands **/
		JsonArray commandsList = new JsonArray();

		/** Json object response to be sent built afterwards **/
		JsonObject response = new JsonObject().put("_timeToLive",
				EdmToForumHelper.EDM_TIME_TO_LIVE_CONSTANT_LOW).put("commands", commandsList);

		// Viewers get an empty commands array rather than an error.
		if (!RequestReference.VIEWER_ROLES.equals(options.getRole())) {

			/** Get all supported device command historic based on the id **/
			final CommandHistoricList deviceCommandList = getDeviceCommandHistoricListByDeviceId(deviceId);

			/**
			 * If a list of executed commands has been found browse each
			 * respective executed command and add it to the general list
			 **/
			if (deviceCommandList != null) {
				for (final CommandHistoric executedCommand : deviceCommandList.getListHistoricCommands()) {
					commandsList.add(executedCommand.buildIdReferenceJsonObject());
				}
			}
		}

		// Always succeeds, even when the device has no historic list.
		handler.handle(Future.succeededFuture(response));
	}

	/** Build get an executed command based on its device id **/
	private void buildExecutedCommands(final String deviceId, final String executedCommandId,
			final EdmOptions options, final Handler<AsyncResult<JsonObject>> handler) {

		// Unlike the list call, a viewer asking for one executed command gets 403.
		if (!RequestReference.VIEWER_ROLES.equals(options.getRole())) {
			handleExecutedCommandById(deviceId, executedCommandId, options, handler);
		}

		else {
			// Viewer requests are refused here before any lookup, so they never see 404.
			handler.handle(Future.failedFuture(new EdmException(HttpResponseStatus.FORBIDDEN.code())));
		}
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
	public void executeDeviceCommandById(final String deviceId, final String commandName,
			final JsonArray commandParameters, final EdmOptions options,
			final Handler<AsyncResult<String>> handler) {
		
		// Runs the command only after the device service accepts the id.
		if (deviceService.canHandle(new ForumId(deviceId))) {
			executeDeviceCommandByIdNoCheck(deviceId, commandName, commandParameters, options, handler);
		}

		else {
			handler.handle(Future.failedFuture(new EdmException(HttpResponseStatus.NOT_FOUND.code())));
		}
	}

	/** Handler the command based on its device id and its command id **/
	public void executeDeviceCommandByIdNoCheck(final String deviceId, final String commandName,
			final JsonArray commandParameters, final EdmOptions options,
			final Handler<AsyncResult<String>> handler) {

		/** Detect how to treat the request based on the different commands **/
		if (FirmwareUpdateData.isFirmwareUpdateCommandByCommandName(commandName)) {

			/**
			 * Handle all firmware update command requests send by user and
			 * store historic related
			 **/
			this.firmwareUpdateInstancesHandler.executeFirmwareCommand(getFirmwareUpdateDataByDeviceId(deviceId),
					commandName, commandParameters, getDeviceCommandHistoricListByDeviceId(deviceId), options, handler);
		} else if (AuthenticationCommandsData.isAuthenticationCommandByCommandName(commandName)) {

			/**
			 * Handle all authentication command requests send by user and store
			 * historic related
			 **/
			this.authenticationCommandsInstanceHandler.executeAuthenticationCommand(commandName, commandParameters,
					getDeviceCommandHistoricListByDeviceId(deviceId), options, handler);
		} else if (DeviceSpecificCommandsData.isDeviceSpecificCommandByCommandName(commandName)) {

			/**
			 * Handle all supported device specific command requests received
			 * from users and store historic related
			 **/
			this.deviceSpecificCommandsInstanceHandler.executeDeviceSpecificCommand(
					getDeviceCommandsDataByDeviceId(deviceId), commandName, commandParameters,
					getDeviceCommandHistoricListByDeviceId(deviceId), options, handler);
		}

		else {
			// A name belonging to no command family is answered with 404.
			handler.handle(Future.failedFuture(new EdmException(HttpResponseStatus.NOT_FOUND.code())));
		}
	}

	/**
	 * Method return the executed command found by its id and the device id
	 * provided
	 **/
	public void handleExecutedCommandById(final String deviceId, final String executedCommandId,
			final EdmOptions options, final Handler<AsyncResult<JsonObject>> handler) {

		/**
		 * Extract the device commands data based on its device id and handle
		 * command
		 **/
		DeviceCommandsData deviceCommandsData = getDeviceCommandsDataByDeviceId(deviceId);
		if (deviceCommandsData != null) {

			/** Get executed command based on its id **/
			CommandHistoric executedCommand = deviceCommandsData.getCommandHistoricList()
					.getExecutedCommandByCommandId(executedCommandId);

			/** If command is found check its origin and take actions if needed **/
			if (executedCommand != null) {

				// Firmware commands are handed to their handler, which writes the response; the
				// cast relies on firmware-named history entries being
				// FirmwareUpdateCommandHistoric.
				if (FirmwareUpdateData.isFirmwareUpdateCommandByCommandName(executedCommand.getName())) {
					this.firmwareUpdateInstancesHandler.handleFirmwareExecutedCommandById(
							(FirmwareUpdateCommandHistoric) executedCommand, deviceCommandsData.getFirmwareUpdateData(), options, handler);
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
			// Device has no registered command data.
			handler.handle(Future.failedFuture(new EdmException(HttpResponseStatus.NOT_FOUND.code())));
		}
	}



}
