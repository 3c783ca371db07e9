package com.se.gxl.edm.web.internal.devicecommands.models.fwupdate;

import com.se.gxl.edm.web.internal.devicecommands.models._base.Command;

import io.vertx.core.json.JsonObject;

/**
 * Class storing data of a device firmware update command.
 */
public class FirmwareUpdateCommand extends Command {
    
    // Attributes ------------------------------------------------------------
    
    /** Module ID associated with the firmware update command */
    private String moduleId;
    
    // Constructor -----------------------------------------------------------
    
    /**
     * Constructor of a firmware update command object without associated value.
     * 
     * @param id Id of the command
     * @param name Name of the command
     * @param moduleId ID of module where command is applied (optional)
     * @param comLossDuration Duration of com loss during command
     * @param commandDuration Duration of command
     */
    public FirmwareUpdateCommand(String id, String name, String moduleId, int comLossDuration, int commandDuration) {
        // comLossDuration and commandDuration go to the base Command unchanged.
        super(id, name, comLossDuration, commandDuration);
        
        this.moduleId = moduleId;
    }
    
    // Overriden methods -----------------------------------------------------
    
    @Override
    public JsonObject buildDeviceCommandJsonObject() {
        JsonObject jsonObj = createGenericCmdJsonObject();
        
        // With a null moduleId the JSON stays the generic form, with neither a moduleId parameter
        // nor metadata.
        if (moduleId != null) {
            // Relies on createGenericCmdJsonObject having put a "parameters" array; without it
            // getJsonArray returns null and add throws.
            jsonObj.getJsonArray("parameters").add(new JsonObject()
                .put("name", "moduleId")
                .put("value", moduleId));
            // The metadata entry uses "moduleId" as both its name and its _id, paired with the
            // parameter added above.
            addMetaData(jsonObj, new JsonObject()
                .put("name", "moduleId")
                .put("_id", "moduleId"));
        }
        
        return jsonObj;
    }
}
