package com.se.iotbridge.utilities;

import com.se.iotbridge.forum.protocols.Protocol;

import java.util.Arrays;
import java.util.Optional;

public final class DeviceUtilities {

    private DeviceUtilities() {

    }


    /**
     * Return the device prefix for a device id
     *
     * @param deviceId deviceId
     * @return device id prefix of the first matching protocol, if any
     */
    public static Optional<String> getDeviceIdPrefix(String deviceId) {
        if (deviceId == null) {
            return Optional.empty();
        }
        // Protocols are tried in enum order and the first non-empty prefix wins, so order of
        // Protocol values matters when names overlap.
        return Arrays.stream(Protocol.values())
                .filter(protocol -> checkMatchingProtocol(deviceId, protocol))
                .map(selectProtocol -> getProtocolDeviceNumberAndDevicePrefix(deviceId, selectProtocol))
                .filter(prefix -> (prefix != null) && !prefix.equals(""))
                .findFirst();
    }

    /**
     * Check if protocol matching deviceId
     *
     * @param deviceId device id to evaluate
     * @param protocol protocol to match with device id
     * @return isMatching true if protocol is matching with device id
     */
    public static boolean checkMatchingProtocol(String deviceId, Protocol protocol) {
        // Both the name at the start and the prefix anywhere in the id are required.
        return deviceId.startsWith(protocol.getName()) && deviceId.contains(protocol.getPrefix());
    }

    /**
     * get the protocol name, device number and device id prefix
     *
     * @param deviceId       :        device id
     * @param selectProtocol : protocol used
     * @return deviceId : updated device id
     */
    public static String getProtocolDeviceNumberAndDevicePrefix(String deviceId, Protocol selectProtocol) {
        // An empty device number means no prefix was found, and the caller filters out the empty
        // result.
        if (getDeviceNumber(deviceId, selectProtocol).equals("")) {
            return "";
        }
        // Result has the form name:number followed by the protocol's device id prefix.
        return selectProtocol.getName() + ":" + getDeviceNumber(deviceId, selectProtocol) + selectProtocol.getDeviceIdPrefix();
    }

    /**
     * get the device number
     *
     * @param deviceId       :        device id
     * @param selectProtocol : protocol used
     * @return : device number
     */
    public static String getDeviceNumber(String deviceId, Protocol selectProtocol) {
        int indexDevicePrefix = deviceId.lastIndexOf(selectProtocol.getPrefix());
        // The +1 skips the separator after the protocol name.
        int nameIndex = selectProtocol.getName().length() + 1;

        //modbus pdm case, change nameIndex because modbus is contained in modbus_pdm
        if (deviceId.startsWith("modbus_pdm")) {
            nameIndex = "modbus_pdm".length() + 1;
        }

        // Substring throws if the last prefix occurs before the end of the name part.
        return -1 != indexDevicePrefix ? deviceId.substring(nameIndex, indexDevicePrefix) : "";
    }

}
