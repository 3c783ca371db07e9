/*
 * Builds, once during class initialization, a read-only map from reduced id to the three IotName
 * entries for "elements.minimum_measurable.value". It mirrors the maximum-measurable mapper: its
 * fourth arguments are identical to that mapper's, and its second arguments are the Min ids
 * instead of the Max ones.
 */
package com.se.gxl.forum.pdm.mapping;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * PDM mapping for "elements.minimum_measurable.value"
 */
class PdmMapper_Elements_minimum_measurable_valueWithoutEnum {

    private static final Map<String, List<IotName>> PDM_TO_IOT;

    static {
        final List<IotName> iotNames = new ArrayList<>();

        // The fourth argument lists Max then Min, the same order the maximum mapper uses, even
        // though this entry's second argument is the Min id.
        iotNames.add(new IotName(
            "EnvironmentalMeasurement.Co2Information", "TCM1_CO2RangeMin", "elements.minimum_measurable.value",
            "TCM1_CO2RangeMax;TCM1_CO2RangeMin", null, null, null
        ));
        iotNames.add(new IotName(
            "EnvironmentalMeasurement.HumidityInformation", "THUM1_RelHumRangeMin", "elements.minimum_measurable.value",
            "THUM1_RelHumRangeMax;THUM1_RelHumRangeMin", null, null, null
        ));
        // Only the temperature entry supplies a sixth argument here, matching the maximum mapper.
        iotNames.add(new IotName(
            "EnvironmentalMeasurement.TemperatureInformation", "TempRangeMin", "elements.minimum_measurable.value",
            "TempRangeMax;TempRangeMin", null, "Temperature absolute tolerance", null
        ));

        // groupingBy keeps declaration order within a key, and a null reduced id would make class
        // initialization fail.
        PDM_TO_IOT = Collections.unmodifiableMap(iotNames.stream().collect(Collectors.groupingBy(
            IotName::getReducedId, Collectors.mapping(Function.identity(), Collectors.toList()))
        ));
    }

    private PdmMapper_Elements_minimum_measurable_valueWithoutEnum() {

    }

    public static Map<String, List<IotName>> getPdmToIot() {
        return PDM_TO_IOT;
    }

}
