/*
 * A StringMetadata built with the same length and regex settings, whose toString leaves out the id
 * and lists only time-to-live, type, access, required flag, length bounds and regexp.
 */
package com.se.gxl.forum.service.metadata.models;

import java.util.StringJoiner;

public class SensitiveMetadata extends StringMetadata {

    public SensitiveMetadata(String id, Integer timeToLive, Access readOnly, Required isRequired, Integer minLength, Integer maxLength, String metadataRegex) {
        super(id, timeToLive, readOnly, isRequired, minLength, maxLength, metadataRegex);
    }

    @Override
    public String toString() {
        return new StringJoiner(", ", SensitiveMetadata.class.getSimpleName() + "[", "]")
                .add("timeToLive=" + timeToLive)
                .add("type='" + type + "'")
                .add("readOnly=" + readOnly)
                .add("isRequired=" + isRequired)
                .add("minLength=" + minLength)
                .add("maxLength=" + maxLength)
                .add("regexp='" + regexp + "'")
                .toString();
    }
}
