package com.se.gxl.forum.pdm.mapping;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * Mapping entries for the attribute elements.counter.value, without enumeration.
 */
class PdmMapper_Elements_counter_valueWithoutEnum {

    private static final Map<String, List<IotName>> PDM_TO_IOT;

    static {
        final List<IotName> iotNames = new ArrayList<>();

        // The counter is mapped without enumeration, so its value is used as-is.
        iotNames.add(
            new IotName(
                "IoBlock.PinCounter", 
                "IM1CumulativeTot", 
                "elements.counter.value", 
                "2a1", 
                null, 
                "Raw counter value", 
                null
            )
        );

        // Produces a single key, "2a1".
        PDM_TO_IOT = Collections.unmodifiableMap(iotNames.stream()
            .collect(Collectors.groupingBy(IotName::getReducedId, Collectors.mapping(Function.identity(), Collectors.toList()))));
    }

    private PdmMapper_Elements_counter_valueWithoutEnum(){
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
