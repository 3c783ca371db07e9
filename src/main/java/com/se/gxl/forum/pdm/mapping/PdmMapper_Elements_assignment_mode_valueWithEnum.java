package com.se.gxl.forum.pdm.mapping;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * Mapping entries for the attribute elements.assignment_mode.value, with enumeration.
 */
class PdmMapper_Elements_assignment_mode_valueWithEnum {

    private static final Map<String, List<IotName>> PDM_TO_IOT;

    static {
        final List<IotName> iotNames = new ArrayList<>();

        // Keys are IOT values and values are the EDM names that getEdmNameFromIotName returns.
        final Map<String, String> enumeration0 = new HashMap<>();
        enumeration0.put("Static", "ManualID");
        enumeration0.put("Dhcp", "AutoID");

        // The alias is null, so getPdmShortNameIdByAlias finds this entry only when it is called
        // with a null alias.
        iotNames.add(
            new IotName(
                "IpInterface.DnsSet", 
                "DNSC_LIPC1_SrvSelMod", 
                "elements.assignment_mode.value", 
                "2c7", 
                null, 
                "DNS settings", 
                enumeration0
            )
        );

        // Groups the entries by reduced id, producing the single key "2c7".
        PDM_TO_IOT = Collections.unmodifiableMap(iotNames.stream()
            .collect(Collectors.groupingBy(IotName::getReducedId, Collectors.mapping(Function.identity(), Collectors.toList()))));
    }

    private PdmMapper_Elements_assignment_mode_valueWithEnum(){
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
