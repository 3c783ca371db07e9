/*
 * Builds, once during class initialization, a read-only map from reduced id to the three IotName
 * entries for "elements.maximum_measurable.value", one per measurement group. The
 * minimum-measurable mapper declares the same three groups with the same fourth arguments but the
 * Min ids as second arguments, so the two files must be changed together.
 */
package com.se.gxl.forum.pdm.mapping;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * PDM mapping for "elements.maximum_measurable.value"
 */
class PdmMapper_Elements_maximum_measurable_valueWithoutEnum {

    private static final Map<String, List<IotName>> PDM_TO_IOT;

    static {
        final List<IotName> iotNames = new ArrayList<>();

        // The fourth argument names both range ids joined by ';', while the second argument picks
        // the Max half.
        iotNames.add(new IotName(
            "EnvironmentalMeasurement.Co2Information", "TCM1_CO2RangeMax", "elements.maximum_measurable.value",
            "TCM1_CO2RangeMax;TCM1_CO2RangeMin", null, null, null
        ));
        iotNames.add(new IotName(
            "EnvironmentalMeasurement.HumidityInformation", "THUM1_RelHumRangeMax", "elements.maximum_measurable.value",
            "THUM1_RelHumRangeMax;THUM1_RelHumRangeMin", null, null, null
        ));
        // Only this entry, of the three, passes a non-null sixth argument.
        iotNames.add(new IotName(
            "EnvironmentalMeasurement.TemperatureInformation", "TempRangeMax", "elements.maximum_measurable.value",
            "TempRangeMax;TempRangeMin", null, "Temperature absolute tolerance", null
        ));

        // Entries sharing a reduced id end up in one list in declaration order; a null reduced id
        // would throw NullPointerException during class initialization.
        PDM_TO_IOT = Collections.unmodifiableMap(iotNames.stream().collect(Collectors.groupingBy(
            IotName::getReducedId, Collectors.mapping(Function.identity(), Collectors.toList()))
        ));
    }

    private PdmMapper_Elements_maximum_measurable_valueWithoutEnum() {

    }

    public static Map<String, List<IotName>> getPdmToIot() {
        return PDM_TO_IOT;
    }

}
