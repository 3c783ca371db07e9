/*
 * Groups the command data of one device. The constructor creates a fresh, initially empty
 * CommandHistoricList, and the caller passes in the firmware update, authentication and
 * device-specific command sets. The getters hand out the held objects themselves, so records added
 * to the returned history list are seen by every later caller.
 */
package com.se.gxl.edm.web.internal.devicecommands.models._base;

import com.se.gxl.edm.web.internal.devicecommands.models.authentication.AuthenticationCommandsData;
import com.se.gxl.edm.web.internal.devicecommands.models.devicespecific.DeviceSpecificCommandsData;
import com.se.gxl.edm.web.internal.devicecommands.models.fwupdate.FirmwareUpdateData;

public class DeviceCommandsData {

	private CommandHistoricList commandHistoricList;
	private FirmwareUpdateData firmwareUpdateData;
	private AuthenticationCommandsData authenticationCommandsData;
	private DeviceSpecificCommandsData deviceSpecificData;
	
	public DeviceCommandsData(FirmwareUpdateData firmwareUpdateData, AuthenticationCommandsData authenticationCommandsData, DeviceSpecificCommandsData deviceSpecificData) {
		// Each instance owns its history; it cannot be supplied or shared through the constructor.
		this.commandHistoricList = new CommandHistoricList();
		this.firmwareUpdateData = firmwareUpdateData;
		this.authenticationCommandsData = authenticationCommandsData;
		this.deviceSpecificData = deviceSpecificData;
	}

	public CommandHistoricList getCommandHistoricList() {
		return commandHistoricList;
	}
	
	public FirmwareUpdateData getFirmwareUpdateData() {
		return firmwareUpdateData;
	}
	
	public DeviceSpecificCommandsData getDeviceSpecificCommandsData() {
		return deviceSpecificData;
	}

	public AuthenticationCommandsData getAuthenticationCommandsData() {
		return authenticationCommandsData;
	}
}
