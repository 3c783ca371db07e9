/*
 * Defines the single commodity type entry, with reduced id 854, and exposes it in an unmodifiable
 * map grouped by reduced id for PdmMapper to merge.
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
 * Mapping entries for the attribute elements.commodity_type.value, with enumeration.
 */
class PdmMapper_Elements_commodity_type_valueWithEnum {

    /**
     * Filled once in the static block and never replaced.
     */
    private static final Map<String, List<IotName>> PDM_TO_IOT;

    static {
        final List<IotName> iotNames = new ArrayList<>();

        // Translates IOT commodity values to EDM ids, e.g. "Environment" to "EnvID"; keys are
        // matched exactly, so a lower-case "water" finds nothing.
        final Map<String, String> enumeration0 = new HashMap<>();
        enumeration0.put("Electricity", "ElectricityID");
        enumeration0.put("Gas", "GasID");
        enumeration0.put("FuelOil", "FuelOilID");
        enumeration0.put("Air", "AirID");
        enumeration0.put("Steam", "SteamID");
        enumeration0.put("Water", "WaterID");
        enumeration0.put("Environment", "EnvID");
        enumeration0.put("Other", "OtherID");

        iotNames.add(
            new IotName(
                "Commodity.Commodity", 
                "LPHD1_Commodity", 
                "elements.commodity_type.value", 
                "854", 
                null, 
                "Commodity", 
                enumeration0
            )
        );

        // groupingBy puts the one entry under key 854, so getPdmShortNameId("854",
        // "elements.commodity_type.value", ...) yields LPHD1_Commodity.
        PDM_TO_IOT = Collections.unmodifiableMap(iotNames.stream()
            .collect(Collectors.groupingBy(IotName::getReducedId, Collectors.mapping(Function.identity(), Collectors.toList()))));
    }

    private PdmMapper_Elements_commodity_type_valueWithEnum(){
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
