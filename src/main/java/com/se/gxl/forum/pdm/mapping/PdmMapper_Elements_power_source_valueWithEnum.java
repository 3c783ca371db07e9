/*
 * Builds, once during class initialization, a read-only map from reduced id to the single IotName
 * for "elements.power_source.value", whose value map translates seven power-source strings to
 * their ids. getPdmToIot returns that same map.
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
 * PDM mapping for "elements.power_source.value"
 */
class PdmMapper_Elements_power_source_valueWithEnum {

    private static final Map<String, List<IotName>> PDM_TO_IOT;

    static {
        final List<IotName> iotNames = new ArrayList<>();

        {
            // All seven keys are distinct, so the map holds seven pairs; for example "DcSource"
            // maps to "DCID", and any unlisted string has no entry.
            final Map<String, String> valueMap = new HashMap<>();

            valueMap.put("Unknown", "UnknownID");
            valueMap.put("MainsSinglePhase", "MainsSingleID");
            valueMap.put("Mains3Phase", "Mains3PhID");
            valueMap.put("Battery", "BatteryID");
            valueMap.put("DcSource", "DCID");
            valueMap.put("EmergencyMainsConstantlyPowered", "EmcpID");
            valueMap.put("EmergencyMainsAndTransferSwitch", "EmtsID");

            // The first and fourth arguments match those of the power_source_bkp entry; only this
            // one carries a value map.
            iotNames.add(new IotName(
                "ZigBee.PowerInf", "LPHD1_PowSupType", "elements.power_source.value",
                "421", null, null, valueMap
            ));
        }

        // A null reduced id would make groupingBy throw NullPointerException and fail class
        // initialization.
        PDM_TO_IOT = Collections.unmodifiableMap(iotNames.stream().collect(Collectors.groupingBy(
            IotName::getReducedId, Collectors.mapping(Function.identity(), Collectors.toList()))
        ));
    }

    private PdmMapper_Elements_power_source_valueWithEnum() {

    }

    public static Map<String, List<IotName>> getPdmToIot() {
        return PDM_TO_IOT;
    }

}
