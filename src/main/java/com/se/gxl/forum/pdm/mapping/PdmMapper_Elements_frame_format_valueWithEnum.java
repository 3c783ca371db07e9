/*
 * Builds, once during class initialization, a read-only map from reduced id to the single IotName
 * for "elements.frame_format.value", which carries a three-entry string map. getPdmToIot hands out
 * that same map.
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
 * PDM mapping for "elements.frame_format.value"
 */
class PdmMapper_Elements_frame_format_valueWithEnum {

    private static final Map<String, List<IotName>> PDM_TO_IOT;

    static {
        final List<IotName> iotNames = new ArrayList<>();

        {
            // Keys are the left-hand strings of each put and values the right-hand ids; a repeated
            // key would silently replace the earlier value.
            final Map<String, String> valueMap = new HashMap<>();

            valueMap.put("EthernetII", "Ethernet2ID");
            valueMap.put("802.3", "802_3ID");
            valueMap.put("Auto", "AutoID");

            // Unlike the WithoutEnum mappers, this entry passes a non-null map as its seventh
            // argument.
            iotNames.add(new IotName(
                "Ethernet.PortSet", "Eth_LIPC1_FTyp", "elements.frame_format.value",
                "22c", null, "Port settings {{name}}", valueMap
            ));
        }

        // A null reduced id would make groupingBy throw NullPointerException during class
        // initialization.
        PDM_TO_IOT = Collections.unmodifiableMap(iotNames.stream().collect(Collectors.groupingBy(
            IotName::getReducedId, Collectors.mapping(Function.identity(), Collectors.toList()))
        ));
    }

    /**
     * Private, so the class is used only through its static getter.
     */
    private PdmMapper_Elements_frame_format_valueWithEnum() {

    }

    public static Map<String, List<IotName>> getPdmToIot() {
        return PDM_TO_IOT;
    }

}
