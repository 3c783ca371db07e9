/*
 * Holds the validation and display constraints of one data item: the id is required, and every
 * other constraint stays null until a caller sets it. The fields are public and are written and
 * read directly.
 */
package com.se.gxl.edm.web.internal.metadata.models;

import java.util.List;
import java.util.Objects;

public class EdmMetadata {
    public final String id;
    public Integer timeToLive;
    public String type;
    public Boolean readOnly;
    public Boolean isRequired;
    public List<String> enumValues;
    public String min;
    public String max;
    public String step;
    public Integer minLength;
    public Integer maxLength;
    public String regularExpression;

    /**
     * A null id throws NullPointerException here, so every instance has an id.
     */
    public EdmMetadata(String id) {
        this.id = Objects.requireNonNull(id);
    }

    @Override
    public String toString() {
        return String.format(
        "EdmMetadata [enumValues=%s, id=%s, isRequired=%s, max=%s, maxLength=%s, min=%s, minLength=%s, readOnly=%s, regularExpression=%s, step=%s, timeToLive=%s, type=%s]",
        enumValues, id,
                isRequired, max, maxLength, min, minLength, readOnly, regularExpression, step, timeToLive, type);
    }

}
