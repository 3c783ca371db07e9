package com.se.gxl.edm.web.internal.devicecommands.models.fwupdate;

import com.se.gxl.edm.web.internal.devicecommands.models._base.CommandHistoric;

import io.vertx.core.json.JsonObject;

/**
 * Class storing data related to a device firmware update historic command.
 */
public class FirmwareUpdateCommandHistoric extends CommandHistoric {
    
    // Attributes ------------------------------------------------------------
    
    /** Module ID associated with the firmware update command */
    protected String moduleId;
    
    // Constructor -----------------------------------------------------------
    
    /**
     * Constructor of a firmware update command without associated value.
     * 
     * @param name Name of the command
     * @param moduleId ID of module where command is applied (optional)
     */
    public FirmwareUpdateCommandHistoric(String name, String moduleId) {
        // Create the generic command info
        super(name);
        
        // Set the command module ID
        this.moduleId = moduleId;
    }
    
    // Overriden methods -----------------------------------------------------
    
    @Override
    public JsonObject buildIdReferenceJsonObject() {
        // The reference form holds only _id and name; moduleId appears only in buildJsonObject.
        return new JsonObject()
            .put("_id", id)
            .put("name", name);
    }
    
    @Override
    public JsonObject buildJsonObject() {
        JsonObject jsonObj = createGenericCmdJsonObject();
        
        // Add module ID
        if (moduleId != null) {
            // Relies on the generic object holding a "parameters" array. Unlike the command form,
            // no metadata is added for moduleId.
            jsonObj.getJsonArray("parameters").add(new JsonObject()
                    .put("name", "moduleId")
                    .put("value", moduleId));
        }
        
        return jsonObj;
    }
}
