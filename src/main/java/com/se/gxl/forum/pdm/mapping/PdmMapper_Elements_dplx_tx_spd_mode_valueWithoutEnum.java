/*
 * Builds, once during class initialization, a read-only map from each IotName's reduced id to the
 * IotName entries declared for "elements.dplx_tx_spd_mode.value". getPdmToIot returns that same
 * map object on every call.
 */
package com.se.gxl.forum.pdm.mapping;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * PDM mapping for "elements.dplx_tx_spd_mode.value"
 */
class PdmMapper_Elements_dplx_tx_spd_mode_valueWithoutEnum {

    /**
     * Assigned exactly once, in the static block below; its keys are whatever getReducedId returns
     * for the entries.
     */
    private static final Map<String, List<IotName>> PDM_TO_IOT;

    static {
        final List<IotName> iotNames = new ArrayList<>();

        // The two entries pass identical arguments except the second one.
        iotNames.add(new IotName(
            "Ethernet.PortSet", "Eth_LIPC1_Port1SpdMod", "elements.dplx_tx_spd_mode.value",
            "22c", null, "Port settings {{name}}", null
        ));
        iotNames.add(new IotName(
            "Ethernet.PortSet", "Eth_LIPC1_Port2SpdMod", "elements.dplx_tx_spd_mode.value",
            "22c", null, "Port settings {{name}}", null
        ));

        // Within each key, groupingBy keeps the order in which entries were added; if getReducedId
        // returned null, it would throw NullPointerException and class initialization would fail.
        PDM_TO_IOT = Collections.unmodifiableMap(iotNames.stream().collect(Collectors.groupingBy(
            IotName::getReducedId, Collectors.mapping(Function.identity(), Collectors.toList()))
        ));
    }

    private PdmMapper_Elements_dplx_tx_spd_mode_valueWithoutEnum() {

    }

    public static Map<String, List<IotName>> getPdmToIot() {
        return PDM_TO_IOT;
    }

}
