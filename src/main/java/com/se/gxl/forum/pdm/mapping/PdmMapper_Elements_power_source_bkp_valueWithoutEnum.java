/*
 * Builds, once during class initialization, a read-only map from reduced id to the single IotName
 * declared for "elements.power_source_bkp.value", which getPdmToIot returns.
 */
package com.se.gxl.forum.pdm.mapping;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * PDM mapping for "elements.power_source_bkp.value"
 */
class PdmMapper_Elements_power_source_bkp_valueWithoutEnum {

    private static final Map<String, List<IotName>> PDM_TO_IOT;

    static {
        final List<IotName> iotNames = new ArrayList<>();

        // This entry passes the same first and fourth arguments as the power_source entry, but
        // with a null value map.
        iotNames.add(new IotName(
            "ZigBee.PowerInf", "LPHD1_PowSupBackup", "elements.power_source_bkp.value",
            "421", null, null, null
        ));

        // A single entry gives one key holding a one-element list; a null reduced id would fail
        // class initialization.
        PDM_TO_IOT = Collections.unmodifiableMap(iotNames.stream().collect(Collectors.groupingBy(
            IotName::getReducedId, Collectors.mapping(Function.identity(), Collectors.toList()))
        ));
    }

    private PdmMapper_Elements_power_source_bkp_valueWithoutEnum() {

    }

    public static Map<String, List<IotName>> getPdmToIot() {
        return PDM_TO_IOT;
    }

}
