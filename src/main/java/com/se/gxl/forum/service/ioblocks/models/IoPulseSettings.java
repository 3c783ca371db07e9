/*
 * Holds a pin's pulse counting settings as public fields: standard and custom count and flow
 * elements with their units, an offset and a pulse weight. The nested FIELDS class gives the
 * snake_case attribute key for each of these settings.
 */
package com.se.gxl.forum.service.ioblocks.models;

import com.se.gxl.forum.service.models.ForumId;

public class IoPulseSettings {

    public ForumId id;

    public String functionName;

    public String countElement;

    public String countElementUnit;

    public String customCountElement;

    public String customCountElementUnit;

    public String customFlowElement;

    public String customFlowElementUnit;

    public String flowElement;

    public String flowElementUnit;

    /**
     * Boxed, so an unset offset stays null rather than 0.
     */
    public Integer offset;

    /**
     * Boxed Float, so it may be null; toString then prints "null".
     */
    public Float pulseWeight;

    @Override
    public String toString() {
        return String.format(
            "IoPulseSettings [countElement=%s, countElementUnit=%s, customCountElement=%s, customCountElementUnit=%s, customFlowElement=%s, customFlowElementUnit=%s, flowElement=%s, flowElementUnit=%s, functionName=%s, id=%s, offset=%s, pulseWeight=%s]",
            countElement, countElementUnit, customCountElement, customCountElementUnit,
            customFlowElement, customFlowElementUnit, flowElement, flowElementUnit,
            functionName, id, offset, pulseWeight
        );
    }

    /**
     * Holds exactly one key for each setting field above, ten in all, with id and functionName
     * left out. Each key is the field name in snake_case, for example customFlowElementUnit maps
     * to custom_flow_element_unit.
     */
    public static class FIELDS {

        public static final String COUNT_ELEMENT = "count_element";

        public static final String COUNT_ELEMENT_UNIT = "count_element_unit";

        public static final String FLOW_ELEMENT = "flow_element";

        public static final String FLOW_ELEMENT_UNIT = "flow_element_unit";

        public static final String CUSTOM_COUNT_ELEMENT = "custom_count_element";

        public static final String CUSTOM_COUNT_ELEMENT_UNIT = "custom_count_element_unit";

        public static final String CUSTOM_FLOW_ELEMENT = "custom_flow_element";

        public static final String CUSTOM_FLOW_ELEMENT_UNIT = "custom_flow_element_unit";

        public static final String OFFSET = "offset";

        public static final String PULSE_WEIGHT = "pulse_weight";

        /**
         * A private constructor with no other constructors means this holder of constants can
         * never be instantiated.
         */
        private FIELDS() {
        }

    }

}
