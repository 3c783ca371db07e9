/*
 * Defines two Ethernet.PortSet entries that share reduced id 22c and the dplx_tx_mode path and
 * differ only in short name. It then groups them into an unmodifiable map whose single key, 22c,
 * holds both.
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
 * Mapping entries for the attribute elements.dplx_tx_mode.value, with enumeration.
 */
class PdmMapper_Elements_dplx_tx_mode_valueWithEnum {

    private static final Map<String, List<IotName>> PDM_TO_IOT;

    static {
        final List<IotName> iotNames = new ArrayList<>();

        final Map<String, String> enumeration0 = new HashMap<>();
        // Maps IOT duplex values to EDM ids; lookups must use the keys exactly as written, e.g.
        // "Auto-negociation" gives "AutoID".
        enumeration0.put("HalfDuplex", "HalfDuplexID");
        enumeration0.put("FullDuplex", "FullDuplexID");
        enumeration0.put("Auto-negociation", "AutoID");

        iotNames.add(
            new IotName(
                "Ethernet.PortSet", 
                "Eth_LIPC1_Port1ANegMod", 
                "elements.dplx_tx_mode.value", 
                "22c", 
                null, 
                "Port settings {{name}}", 
                enumeration0
            )
        );

        final Map<String, String> enumeration1 = new HashMap<>();
        enumeration1.put("HalfDuplex", "HalfDuplexID");
        enumeration1.put("FullDuplex", "FullDuplexID");
        enumeration1.put("Auto-negociation", "AutoID");

        // IotName.equals treats this entry as equal to the one above because name and attribute
        // match, but compareTo returns -1 for them, so PdmMapper's TreeSet merge keeps both.
        iotNames.add(
            new IotName(
                "Ethernet.PortSet",
                "Eth_LIPC1_Port1DplxMod", 
                "elements.dplx_tx_mode.value", 
                "22c",
                null, 
                "Port settings {{name}}", 
                enumeration1
            )
        );

        // Both entries land in one list under 22c, in the order they were added.
        PDM_TO_IOT = Collections.unmodifiableMap(iotNames.stream()
            .collect(Collectors.groupingBy(IotName::getReducedId, Collectors.mapping(Function.identity(), Collectors.toList()))));
    }

    private PdmMapper_Elements_dplx_tx_mode_valueWithEnum(){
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
