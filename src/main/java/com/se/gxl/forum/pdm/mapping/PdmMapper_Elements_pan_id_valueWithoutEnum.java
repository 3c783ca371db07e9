/*
 * Builds, once during class initialization, a read-only map from reduced id to the four IotName
 * entries for "elements.pan_id.value", one per device kind. The entries share their second
 * argument, so how many keys the map ends up with depends entirely on getReducedId.
 */
package com.se.gxl.forum.pdm.mapping;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * PDM mapping for "elements.pan_id.value"
 */
class PdmMapper_Elements_pan_id_valueWithoutEnum {

    private static final Map<String, List<IotName>> PDM_TO_IOT;

    static {
        final List<IotName> iotNames = new ArrayList<>();

        // Among the four entries, only the first and fourth arguments vary, apart from the
        // coordinator's sixth argument.
        iotNames.add(new IotName(
            "ZigBeeAdvancedGreenPowerDevice.Identification", "ZB_LCCH1_ConnectedExtPanId", "elements.pan_id.value",
            "42a", null, null, null
        ));
        // The coordinator entry is the only one here with a non-null sixth argument.
        iotNames.add(new IotName(
            "ZigBeeCoordinator.Identification", "ZB_LCCH1_ConnectedExtPanId", "elements.pan_id.value",
            "42c", null, "Wireless identification", null
        ));
        iotNames.add(new IotName(
            "ZigBeeGreenPowerDevice.Identification", "ZB_LCCH1_ConnectedExtPanId", "elements.pan_id.value",
            "42e", null, null, null
        ));
        iotNames.add(new IotName(
            "ZigBeeProDevice.Identification", "ZB_LCCH1_ConnectedExtPanId", "elements.pan_id.value",
            "44a", null, null, null
        ));

        // Entries that yield the same reduced id are kept together in declaration order; a null id
        // would throw NullPointerException during class initialization.
        PDM_TO_IOT = Collections.unmodifiableMap(iotNames.stream().collect(Collectors.groupingBy(
            IotName::getReducedId, Collectors.mapping(Function.identity(), Collectors.toList()))
        ));
    }

    private PdmMapper_Elements_pan_id_valueWithoutEnum() {

    }

    public static Map<String, List<IotName>> getPdmToIot() {
        return PDM_TO_IOT;
    }

}
