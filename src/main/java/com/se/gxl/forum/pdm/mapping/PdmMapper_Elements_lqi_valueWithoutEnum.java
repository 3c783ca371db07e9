/*
 * Builds, once during class initialization, a read-only map from reduced id to the single IotName
 * declared for "elements.lqi.value", which getPdmToIot returns.
 */
package com.se.gxl.forum.pdm.mapping;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * PDM mapping for "elements.lqi.value"
 */
class PdmMapper_Elements_lqi_valueWithoutEnum {

    private static final Map<String, List<IotName>> PDM_TO_IOT;

    static {
        final List<IotName> iotNames = new ArrayList<>();

        // The fifth, sixth and seventh arguments are null, so there is no value map to translate
        // values through.
        iotNames.add(new IotName(
            "ZigBee.DeviceNtwkInf", "ZB_LCCH1_LQI", "elements.lqi.value",
            "41a", null, null, null
        ));

        // One entry yields exactly one key holding a one-element list; a null reduced id would
        // throw during class initialization.
        PDM_TO_IOT = Collections.unmodifiableMap(iotNames.stream().collect(Collectors.groupingBy(
            IotName::getReducedId, Collectors.mapping(Function.identity(), Collectors.toList()))
        ));
    }

    private PdmMapper_Elements_lqi_valueWithoutEnum() {

    }

    public static Map<String, List<IotName>> getPdmToIot() {
        return PDM_TO_IOT;
    }

}
