package com.se.gxl.edm.web.internal.devicecommands.models.fwupdate;

import com.se.gxl.edm.web.internal.devicecommands.models._base.Command;
import com.se.gxl.edm.web.internal.devicecommands.models._base.CommandData;

/**
 * Class used to handle firmware data of a device.
 */
public class FirmwareUpdateData implements CommandData {
    
    // Constants -------------------------------------------------------------
    
    // The different modes are MODE_NOMINAL, MODE_FWUPDATE, MODE_INDUS, MODE_BOOT
    
    /** Device works in nominal mode */
    public static final String MODE_NOMINAL = "NOMINAL";
    
    /** Device works in firmware update mode */
    public static final String MODE_FWUPDATE = "FW_UPDATE";
    
    /** Device is in Indus */
    public static final String MODE_INDUS = "INDUS";
    
    /** Device is in boot mode */
    public static final String MODE_BOOT = "BOOT";
    
    // Attributes ------------------------------------------------------------
    
    /** Device firmware mode */
    private String mode;
    
    /** Firmware update module ID */
    private String moduleId;
    
    /** Command object to start the firmware update */
    private Command commandStartObj;
    
    /** Command object to finish the firmware update */
    private Command commandEndObj;
    
    /** Command object to install a module */
    private Command commandInstallModule;
    
    // Static methods --------------------------------------------------------
    
    /**
     * Test if a commandName corresponds to a firmware update command.
     * 
     * @param commandName Command name to test
     * 
     * @return True if command name corresponds to a firmware update command, false otherwise.
     */
    public static boolean isFirmwareUpdateCommandByCommandName(String commandName) {
        // A null name yields false. These names must stay in step with the dispatch in
        // FirmwareUpdateInstancesHandler.executeFirmwareCommand.
        return (("FWUPDATE_START".equals(commandName)) || 
                ("FWUPDATE_END".equals(commandName)) || 
                ("FWUPDATE_INSTALLMODULE".equals(commandName)));
    }
    
    // Constructor -----------------------------------------------------------
    
    /**
     * Constructor. Set the device in NOMINAL mode.
     * 
     * @param moduleId Firmware module ID
     */
    public FirmwareUpdateData(String moduleId) {
        // Initialize the firmware update mode and module ID
        this.moduleId = moduleId;
        // Every new instance starts in NOMINAL, so FWUPDATE_START is the only firmware command
        // accepted first.
        mode = MODE_NOMINAL;
        
        // Create the associated firmware update commands
        commandStartObj = new FirmwareUpdateCommand("fwUpdate.start", "FWUPDATE_START", null, 0, 0);
        // Start and end carry no module ID, so their JSON has no moduleId parameter.
        commandEndObj = new FirmwareUpdateCommand("fwUpdate.end", "FWUPDATE_END", null, 0, 0);
        // Only the install command carries the module ID, and only it has a non-zero command
        // duration (300).
        commandInstallModule = new FirmwareUpdateCommand("fwUpdate.installModule", "FWUPDATE_INSTALLMODULE", this.moduleId, 0, 300);
    }
    
    // Overriden methods -----------------------------------------------------
    
    @Override
    public Command getCommandById(String commandId) {
        // A null ID returns null, since a string switch on null would throw.
        if (commandId == null) {
            return null;
        }
        
        switch (commandId) {
            case "fwUpdate.start":
                return commandStartObj;
                
            case "fwUpdate.end":
                return commandEndObj;
                
            case "fwUpdate.installModule":
                return commandInstallModule;
                
            default:
                return null;
        }
    }
    
    // Getters / Setters -----------------------------------------------------
    
    /**
     * Get the device firmware update mode.
     * 
     * @return Firmware update mode
     */
    public String getMode() {
        return mode;
    }
    
    /**
     * Get the device firmware update module ID.
     * 
     * @return Firmware update module ID
     */
    public String getModuleId() {
        return moduleId;
    }
    
    /**
     * Get the firmware update command to start the firmware update.
     * 
     * @return Command to start the firmware update
     */
    public Command getCommandStart() {
        return commandStartObj;
    }
    
    /**
     * Get the firmware update command to stop the firmware update.
     * 
     * @return Command to stop the firmware update
     */
    public Command getCommandStop() {
        return commandEndObj;
    }
    
    /**
     * Get the firmware update command to install a module firmware.
     * 
     * @return Command to install a module firmware
     */
    public Command getCommandInstallModule() {
        return commandInstallModule;
    }
    
    // Other methods ---------------------------------------------------------
    
    /**
     * Set the mode to firmware update to the device.
     */
    public void startFirmwareUpdate() {
        // Only the START handler calls this, and only from NOMINAL mode; that rule lives in the
        // handler, not here.
        this.mode = MODE_FWUPDATE;
    }
    
    /**
     * Set the mode to nominal to the device.
     */
    public void stopFirmwareUpdate() {
        // Sets NOMINAL whatever the current mode; the handler allows this only from FW_UPDATE.
        this.mode = MODE_NOMINAL;
    }
}
