/*
 * Builds, once during class initialization, a read-only map from reduced id to the one IotName
 * declared for "elements.ntwk_status.value", returned unchanged by getPdmToIot.
 */
package com.se.gxl.forum.pdm.mapping;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * PDM mapping for "elements.ntwk_status.value"
 */
class PdmMapper_Elements_ntwk_status_valueWithoutEnum {

    private static final Map<String, List<IotName>> PDM_TO_IOT;

    static {
        final List<IotName> iotNames = new ArrayList<>();

        // The last three arguments are null, so no value map is attached.
        iotNames.add(new IotName(
            "ZigBeeNetwork.Information", "ZB_LCCH1_NetSt", "elements.ntwk_status.value",
            "438", null, null, null
        ));

        // Exactly one key results, holding a one-element list; a null reduced id would fail class
        // initialization.
        PDM_TO_IOT = Collections.unmodifiableMap(iotNames.stream().collect(Collectors.groupingBy(
            IotName::getReducedId, Collectors.mapping(Function.identity(), Collectors.toList()))
        ));
    }

    private PdmMapper_Elements_ntwk_status_valueWithoutEnum() {

    }

    public static Map<String, List<IotName>> getPdmToIot() {
        return PDM_TO_IOT;
    }

}
