/*
 * Builds, once during class initialization, a read-only map from reduced id to two IotName entries
 * for "elements.parity.value", covering serial master and slave gateway settings. Both translate
 * the same three parity strings, but each receives its own map instance.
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
 * PDM mapping for "elements.parity.value"
 */
class PdmMapper_Elements_parity_valueWithEnum {

    private static final Map<String, List<IotName>> PDM_TO_IOT;

    static {
        final List<IotName> iotNames = new ArrayList<>();

        {
            // Each key maps to its own id, for example "Odd" maps to "OddID"; any value not listed
            // has no entry.
            final Map<String, String> masterMap = new HashMap<>();

            masterMap.put("None", "NoneID");
            masterMap.put("Odd", "OddID");
            masterMap.put("Even", "EvenID");

            // Compared with the slave entry, only the first, fourth and sixth arguments and the
            // map object differ.
            iotNames.add(new IotName(
                "ModbusSerialMaster.Settings", "MBSL_LCCH1_Parity", "elements.parity.value",
                "323", null, "Modbus settings", masterMap
            ));
        }
        {
            // The slave map holds the same three pairs as the master map; a new value must be
            // added to both maps to be translated for both entries.
            final Map<String, String> slaveMap = new HashMap<>();

            slaveMap.put("None", "NoneID");
            slaveMap.put("Odd", "OddID");
            slaveMap.put("Even", "EvenID");

            iotNames.add(new IotName(
                "ModbusSerialSlave.GatewaySettings", "MBSL_LCCH1_Parity", "elements.parity.value",
                "83e", null, null, slaveMap
            ));
        }

        // Grouping depends on getReducedId alone, and a null id would throw during class
        // initialization.
        PDM_TO_IOT = Collections.unmodifiableMap(iotNames.stream().collect(Collectors.groupingBy(
            IotName::getReducedId, Collectors.mapping(Function.identity(), Collectors.toList()))
        ));
    }

    private PdmMapper_Elements_parity_valueWithEnum() {

    }

    public static Map<String, List<IotName>> getPdmToIot() {
        return PDM_TO_IOT;
    }

}
