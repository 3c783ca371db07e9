/*
 * Defines two Ethernet.PortSet entries without enumerations, also under reduced id 22c and the
 * dplx_tx_mode path, and exposes them as an unmodifiable map keyed by reduced id.
 */
package com.se.gxl.forum.pdm.mapping;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * Mapping entries for the attribute elements.dplx_tx_mode.value, without enumeration.
 */
class PdmMapper_Elements_dplx_tx_mode_valueWithoutEnum {

    private static final Map<String, List<IotName>> PDM_TO_IOT;

    static {
        final List<IotName> iotNames = new ArrayList<>();

        // IotName turns the null enumeration into an empty map, so an enumeration lookup that
        // reaches these entries yields an empty result.
        iotNames.add(
            new IotName(
                "Ethernet.PortSet", 
                "Eth_LIPC1_Port2ANegMod", 
                "elements.dplx_tx_mode.value", 
                "22c", 
                null, 
                "Port settings {{name}}", 
                null
            )
        );

        iotNames.add(
            new IotName(
                "Ethernet.PortSet", 
                "Eth_LIPC1_Port2DplxMod", 
                "elements.dplx_tx_mode.value", 
                "22c", 
                null, 
                "Port settings {{name}}", 
                null
            )
        );

        // Key 22c is also used by PdmMapper_Elements_dplx_tx_mode_valueWithEnum, which PdmMapper
        // merges first, so its merge function combines both lists under 22c through a TreeSet.
        PDM_TO_IOT = Collections.unmodifiableMap(iotNames.stream()
            .collect(Collectors.groupingBy(IotName::getReducedId, Collectors.mapping(Function.identity(), Collectors.toList()))));
    }

    private PdmMapper_Elements_dplx_tx_mode_valueWithoutEnum(){
        // Hidden
    }

    /**
     * Gets the mapping entries grouped by reduced id.
     * @return An unmodifiable {@link Map} of reduced id to IOT names.
     */
    public static Map<String,List<IotName>> getPdmToIot() {
        return PDM_TO_IOT;
    }
}
