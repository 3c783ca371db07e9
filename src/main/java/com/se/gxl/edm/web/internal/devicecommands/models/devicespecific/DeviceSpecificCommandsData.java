package com.se.gxl.edm.web.internal.devicecommands.models.devicespecific;

import com.se.gxl.edm.web.internal.devicecommands.models._base.Command;
import com.se.gxl.edm.web.internal.devicecommands.models._base.CommandData;
import com.se.gxl.edm.web.internal.devicecommands.models.system.DeviceRebootCommand;

/**
 * Class used to handle command data on a device.
 */
public class DeviceSpecificCommandsData implements CommandData {
    
    // Attributes ------------------------------------------------------------
    
    private Command rebootCommandObj;
    
    // Static methods --------------------------------------------------------
    
    /**
     * Test if a commandName corresponds to a device specific command.
     * 
     * @param commandName Command name to test
     * 
     * @return True if command name corresponds to a device specific command, false otherwise.
     */
    public static boolean isDeviceSpecificCommandByCommandName(String commandName) {
        // Matches the command name (not the ID "device.reboot" used by getCommandById); a null
        // name yields false.
        return ("DEVICE_REBOOT".equals(commandName));
    }
    
    // Constructor -----------------------------------------------------------
    
    /** Constructor */
    public DeviceSpecificCommandsData() {
        // One shared reboot command object is created per instance, so getCommandById and
        // getDeviceRebootCommand return the same reference.
        rebootCommandObj = new DeviceRebootCommand();
    }
    
    // Overriden methods -----------------------------------------------------
    
    @Override
    public Command getCommandById(String commandId) {
        // A null ID is answered with null before the switch, because a string switch on null
        // throws NullPointerException.
        if (commandId == null) {
            return null;
        }
        
        // Only the ID "device.reboot" is known here; any other ID returns null.
        switch (commandId) {
            case "device.reboot":
                return rebootCommandObj;
                
            default:
                return null;
        }
    }
    
    // Other methods ---------------------------------------------------------
    
    /**
     * Get command object to reboot the device.
     * 
     * @return Device reboot command object
     */
    public Command getDeviceRebootCommand() {
        return rebootCommandObj;
    }
}
