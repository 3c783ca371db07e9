/*
 * Data point categories, each carrying its own name as a string value, with a mapping from product
 * family names.
 */
package com.se.gxl.edm.web.internal.datapoints.models;

public enum DataPointType {
    AMBIENT("AMBIENT"),
    CONTROL("CONTROL"),
    DIAGNOSTIC("DIAGNOSTIC"),
    ELECTRICAL("ELECTRICAL");

    private final String value;

    DataPointType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * Matching is exact and case-sensitive. Null gives null, and any unlisted family, e.g.
     * "ambient" in lower case, falls through to ELECTRICAL; DIAGNOSTIC is never returned here.
     */
    public static DataPointType getDataPointTypeFromProductFamily(String productFamilyValue) {
        if (productFamilyValue == null) {
            return null;
        }
            switch (productFamilyValue) {
                case "Ambient":
                case "Ambient sensor":
                    return AMBIENT;
                case "I/O Device":
                    return CONTROL;
                default:
                    return ELECTRICAL;
            }
    }
}
