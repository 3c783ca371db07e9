package com.se.gxl.forum.pdm.mapping;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * Mapping entries for the attribute elements.channel.value, without enumeration.
 */
class PdmMapper_Elements_channel_valueWithoutEnum {

    private static final Map<String, List<IotName>> PDM_TO_IOT;

    static {
        final List<IotName> iotNames = new ArrayList<>();

        // There is no enumeration, so the constructor supplies an empty map and enum lookups on
        // this entry return empty.
        iotNames.add(
            new IotName(
                "ZigBeeNetwork.Information",
                "ZB_LCCH1_RadioCh", 
                "elements.channel.value", 
                "438", 
                null, 
                null, 
                null
            )
        );

        // Produces one key, "438", whose list holds this single entry.
        PDM_TO_IOT = Collections.unmodifiableMap(iotNames.stream()
            .collect(Collectors.groupingBy(IotName::getReducedId, Collectors.mapping(Function.identity(), Collectors.toList()))));
    }

    private PdmMapper_Elements_channel_valueWithoutEnum(){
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
