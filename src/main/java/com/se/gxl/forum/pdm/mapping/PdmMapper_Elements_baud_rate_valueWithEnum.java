/*
 * Builds the two mapping entries for the Modbus serial baud rate, one for the serial master and
 * one for the gateway slave, and groups them into an unmodifiable map keyed by reduced id.
 * PdmMapper merges that map into its shared table during class initialisation.
 */
package com.se.gxl.forum.pdm.mapping;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * Mapping entries for the attribute elements.baud_rate.value, with enumeration.
 */
class PdmMapper_Elements_baud_rate_valueWithEnum {

    private static final Map<String, List<IotName>> PDM_TO_IOT;

    static {
        final List<IotName> iotNames = new ArrayList<>();
        // Each key maps to the same string, so an IOT value of "9600" comes back as "9600"; a rate
        // that is not listed, such as "300", gives an empty result in
        // PdmMapper.getEdmNameFromIotName.
        final Map<String, String> enumeration0 = new HashMap<>();
        enumeration0.put("1200", "1200");
        enumeration0.put("2400", "2400");
        enumeration0.put("4800", "4800");
        enumeration0.put("9600", "9600");
        enumeration0.put("19200", "19200");
        enumeration0.put("38400", "38400");
        enumeration0.put("115200", "115200");
        enumeration0.put("57600", "57600");

        iotNames.add(
                new IotName(
                        "ModbusSerialMaster.Settings", 
                        "MBSL_LCCH1_BaudRate", 
                        "elements.baud_rate.value", 
                        "323", 
                        null, 
                        "Modbus settings", 
                        enumeration0
                )
        );

        // Each entry gets its own map, so changing one leaves the other untouched.
        final Map<String, String> enumeration1 = new HashMap<>();
        enumeration1.put("1200", "1200");
        enumeration1.put("2400", "2400");
        enumeration1.put("4800", "4800");
        enumeration1.put("9600", "9600");
        enumeration1.put("19200", "19200");
        enumeration1.put("38400", "38400");
        enumeration1.put("115200", "115200");
        enumeration1.put("57600", "57600");

        // Shares the short name MBSL_LCCH1_BaudRate with the entry above, so getIotNamesFromPdm
        // for that name returns both, told apart by reduced id 323 or 83e; the null description
        // becomes an empty Optional.
        iotNames.add(
                new IotName(
                        "ModbusSerialSlave.GatewaySettings", 
                        "MBSL_LCCH1_BaudRate", 
                        "elements.baud_rate.value", 
                        "83e", 
                        null, 
                        null, 
                        enumeration1
                )
        );

        PDM_TO_IOT = Collections.unmodifiableMap(iotNames.stream()
                .collect(Collectors.groupingBy(IotName::getReducedId, Collectors.mapping(Function.identity(), Collectors.toList()))));
    }

    private PdmMapper_Elements_baud_rate_valueWithEnum(){
        // Hidden
    }

    /**
     * Gets the mapping entries grouped by reduced id.
     * @return An unmodifiable {@link Map} of reduced id to IOT names.
     */
    public static Map<String,List<IotName>> getPdmToIot() {
        return PDM_TO_IOT;
    }
}
