/*
 * Groups one pulse settings object and one status settings object. toString delegates to each and
 * prints "null" for a field that is unset.
 */
package com.se.gxl.forum.service.ioblocks.models;

import java.util.StringJoiner;

public class IoBlockGenericSettings {

    public IoPulseSettings pulseSettings;

    public IoStatusSettings statusSettings;

    @Override
    public String toString() {
        // Produces text such as IoBlockGenericSettings[pulseSettings=..., statusSettings=...],
        // with the nested objects' own toString output in place.
        return new StringJoiner(", ", IoBlockGenericSettings.class.getSimpleName() + "[", "]")
            .add("pulseSettings=" + pulseSettings)
            .add("statusSettings=" + statusSettings)
            .toString();
    }

}
