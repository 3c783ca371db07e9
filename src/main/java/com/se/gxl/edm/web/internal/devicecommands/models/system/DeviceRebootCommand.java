/*
 * Defines the device reboot command by passing its two identifiers and fixed durations to the
 * Command base and returning the base's generic command JSON with nothing added.
 */
package com.se.gxl.edm.web.internal.devicecommands.models.system;

import com.se.gxl.edm.web.internal.devicecommands.models._base.Command;

import io.vertx.core.json.JsonObject;

public class DeviceRebootCommand extends Command {

    private static final int CMD_COM_LOSS_DURATION = 150;
    private static final int CMD_COMMAND_DURATION = 0;

    public DeviceRebootCommand() {
        super("device.reboot", "DEVICE_REBOOT", CMD_COM_LOSS_DURATION, CMD_COMMAND_DURATION);
    }

    @Override
    public JsonObject buildDeviceCommandJsonObject() {
        return createGenericCmdJsonObject();
    }
}
