/*
 * Builds, once during class initialization, a read-only map from reduced id to the one IotName
 * declared for "elements.ieee_address.value", returned as-is by getPdmToIot.
 */
package com.se.gxl.forum.pdm.mapping;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * PDM mapping for "elements.ieee_address.value"
 */
class PdmMapper_Elements_ieee_address_valueWithoutEnum {

    private static final Map<String, List<IotName>> PDM_TO_IOT;

    static {
        final List<IotName> iotNames = new ArrayList<>();

        // The fifth, sixth and seventh arguments are all null, so this entry carries no value map.
        iotNames.add(new IotName(
            "ZigBeeProDevice.Identification", "ZB_LCCH1_MacAddr", "elements.ieee_address.value",
            "44a", null, null, null
        ));

        // With a single entry, the result has exactly one key mapped to a one-element list; a null
        // reduced id would fail class initialization.
        PDM_TO_IOT = Collections.unmodifiableMap(iotNames.stream().collect(Collectors.groupingBy(
            IotName::getReducedId, Collectors.mapping(Function.identity(), Collectors.toList()))
        ));
    }

    private PdmMapper_Elements_ieee_address_valueWithoutEnum() {

    }

    public static Map<String, List<IotName>> getPdmToIot() {
        return PDM_TO_IOT;
    }

}
