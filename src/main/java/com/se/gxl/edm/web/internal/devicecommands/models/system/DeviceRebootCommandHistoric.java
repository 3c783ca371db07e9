/*
 * Historic record of a reboot command that registers its type name with CommandHistoric and
 * serializes to the base's generic command JSON.
 */
package com.se.gxl.edm.web.internal.devicecommands.models.system;

import com.se.gxl.edm.web.internal.devicecommands.models._base.CommandHistoric;

import io.vertx.core.json.JsonObject;

public class DeviceRebootCommandHistoric extends CommandHistoric {

    public DeviceRebootCommandHistoric() {
        super("DEVICE_REBOOT");
    }

    @Override
    public JsonObject buildJsonObject() {
        return createGenericCmdJsonObject();
    }
}
