/*
 * Builds, once during class initialization, a read-only map from reduced id to the single IotName
 * declared for "elements.ntwk_address.value", which getPdmToIot returns.
 */
package com.se.gxl.forum.pdm.mapping;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * PDM mapping for "elements.ntwk_address.value"
 */
class PdmMapper_Elements_ntwk_address_valueWithoutEnum {

    private static final Map<String, List<IotName>> PDM_TO_IOT;

    static {
        final List<IotName> iotNames = new ArrayList<>();

        // The seventh argument is null, so there is no value map, while the sixth argument is
        // supplied.
        iotNames.add(new IotName(
            "ZigBeeCoordinator.Identification", "ZB_LCCH1_ShortAddr", "elements.ntwk_address.value",
            "42c", null, "Wireless identification", null
        ));

        // A single entry gives one key with a one-element list; a null reduced id would throw
        // NullPointerException during class initialization.
        PDM_TO_IOT = Collections.unmodifiableMap(iotNames.stream().collect(Collectors.groupingBy(
            IotName::getReducedId, Collectors.mapping(Function.identity(), Collectors.toList()))
        ));
    }

    private PdmMapper_Elements_ntwk_address_valueWithoutEnum() {

    }

    public static Map<String, List<IotName>> getPdmToIot() {
        return PDM_TO_IOT;
    }

}
