/*
 * Builds, once during class initialization, a read-only map from reduced id to two IotName entries
 * for "elements.nb_stop_bits.value", one for the serial master settings and one for the slave
 * gateway settings. Each entry gets its own value map.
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
 * PDM mapping for "elements.nb_stop_bits.value"
 */
class PdmMapper_Elements_nb_stop_bits_valueWithEnum {

    private static final Map<String, List<IotName>> PDM_TO_IOT;

    static {
        final List<IotName> iotNames = new ArrayList<>();

        {
            // Every key maps to an identical string, so the values "1" and "2" pass through
            // unchanged; any other value has no entry.
            final Map<String, String> masterMap = new HashMap<>();

            masterMap.put("1", "1");
            masterMap.put("2", "2");

            // This entry and the slave entry share the second argument but differ in their first,
            // fourth and sixth arguments.
            iotNames.add(new IotName(
                "ModbusSerialMaster.Settings", "MBSL_LCCH1_NbStopBit", "elements.nb_stop_bits.value",
                "323", null, "Modbus settings", masterMap
            ));
        }
        {
            // A separate map instance is built here, so the master and slave entries are not
            // handed the same map object.
            final Map<String, String> slaveMap = new HashMap<>();

            slaveMap.put("1", "1");
            slaveMap.put("2", "2");

            iotNames.add(new IotName(
                "ModbusSerialSlave.GatewaySettings", "MBSL_LCCH1_NbStopBit", "elements.nb_stop_bits.value",
                "83e", null, null, slaveMap
            ));
        }

        // Whether the two entries share one list depends only on what getReducedId returns; a null
        // id would throw during class initialization.
        PDM_TO_IOT = Collections.unmodifiableMap(iotNames.stream().collect(Collectors.groupingBy(
            IotName::getReducedId, Collectors.mapping(Function.identity(), Collectors.toList()))
        ));
    }

    private PdmMapper_Elements_nb_stop_bits_valueWithEnum() {

    }

    public static Map<String, List<IotName>> getPdmToIot() {
        return PDM_TO_IOT;
    }

}
