/*
 * Wraps one forum attribute JSON as a Value by finding the value object under the JSON's first key
 * and following the attribute path. It then classifies the raw value as numeric, enumerated,
 * boolean or string. Parsing happens once, in the constructor, and the getters only return the
 * fields it set. Implementing Vert.x Shareable marks instances as allowed in local shared data.
 */
package com.se.iotbridge.eventing;

import com.se.gxl.forum.pdm.mapping.IotName;
import com.se.iotbridge.eventing.legacy.device.Value;

import io.vertx.core.json.JsonObject;
import io.vertx.core.shareddata.Shareable;

import java.util.Map;
import java.util.Optional;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ForumValue implements Value, Shareable {

    private static final Log LOG = LogFactory.getLog(ForumValue.class.getName());

    public static final String VALUE_PROPERTY = "value";
    public static final String QUALITY_PROPERTY = "quality";
    public static final String NA_VALUE = "N/A";
    public static final String ALARM_MAPPING_ATTRIBUTE = "elements.state.value";
    private static final String VALUE_NUMERIC = "valueNumeric";
    /**
     * This matches ALARM_MAPPING_ATTRIBUTE by default; the package-private constructor replaces it
     * with the path from an IotName.
     */
    private String attributePath = "elements.state.value";
    /**
     * The N/A and NaN defaults remain whenever the value is invalid or missing.
     */
    private String valueString = NA_VALUE;
    private Object rawValue;
    private double valueNumeric = Double.NaN;
    private String forumId;

    // Control flags
    private boolean exists = true;
    /**
     * These are set only by parseJson, which sets at most one of the four type flags.
     */
    private boolean isValid = false;
    private boolean isNumeric = false;
    private boolean isEnumerated = false;
    private boolean isBoolean = false;
    private boolean isString = false;

    /**
     * No JSON is parsed here, so the value is invalid, has no type flag, and keeps N/A and NaN.
     */
    public ForumValue(boolean exists) {
        this.exists = exists;
    }

    public ForumValue(String forumId, JsonObject json) {
        this(forumId, json, null);
    }

    ForumValue(String forumId, JsonObject json, IotName iotName) {
        if (iotName != null) {
            attributePath = iotName.getAttributePath();
        }
        this.forumId = forumId;
        parseJson(json);
    }

    private void parseJson(JsonObject json) {
        final Map<String, Object> valueMap = json.getMap();
        // The first top-level key names the type, and its object holds the value; an empty JSON
        // logs an error and leaves every default in place.
        final Optional<String> type = valueMap.keySet().stream().findFirst();
        final String typeString = type.orElse(null);
        if (typeString == null) {
            LOG.error("Invalid JSON string: " + json);
            return;
        }

        JsonObject valueObj = json.getJsonObject(typeString);

        // Walks the dot-separated path, skipping the "value" segment and any segment that is
        // absent, so "elements.state.value" descends into elements and then state where they
        // exist.
        for (final String path : attributePath.split("[.]")) {
            if (!path.equals("value") && valueObj.containsKey(path)) {
                valueObj = valueObj.getJsonObject(path);
            }
        }

        // Quality must equal "good" ignoring case, while a missing quality field counts as valid.
        if (valueObj.containsKey(QUALITY_PROPERTY)) {
            isValid = valueObj.getString(QUALITY_PROPERTY) != null && valueObj.getString(QUALITY_PROPERTY).equalsIgnoreCase("good");
        } else {
            isValid = true;
        }

        rawValue = valueObj.getValue(VALUE_PROPERTY);

        // The Number check comes first, so a numeric raw value is treated as numeric even when the
        // type key says enumerated or boolean.
        if (rawValue instanceof Number) {
            // numeric value
            isNumeric = true;
            valueNumeric = isValid && rawValue != null ? Double.valueOf(rawValue.toString()) : Double.NaN;
        } else if (typeString.contains("<Enumerated>")) {
            // enum value
            isEnumerated = true;
            // Enumerated and boolean types take their numeric form from the separate valueNumeric
            // field rather than from value.
            if (isValid && valueObj.getDouble(VALUE_NUMERIC) != null) {
                valueNumeric = valueObj.getDouble(VALUE_NUMERIC);
            } else {
                valueNumeric = Double.NaN;
            }
            valueString = isValid && rawValue != null ? rawValue.toString() : NA_VALUE;
        } else if (typeString.contains("<Boolean>")) {
            // boolean value, numeric form taken from valueNumeric
            isBoolean = true;
            if (isValid && valueObj.getDouble(VALUE_NUMERIC) != null) {
                valueNumeric = valueObj.getDouble(VALUE_NUMERIC);
            } else {
                valueNumeric = Double.NaN;
            }
            valueString = isValid && rawValue != null ? rawValue.toString() : NA_VALUE;
        } else {
            // string value
            isString = true;
            valueString = isValid && rawValue != null ? rawValue.toString() : NA_VALUE;
        }
    }

    @Override
    public boolean exists() {
        return exists;
    }

    @Override
    public boolean isValid() {
        return isValid;
    }

    @Override
    public boolean isNumericValue() {
        return isNumeric;
    }

    @Override
    public boolean isBooleanValue() {
        return isBoolean;
    }

    @Override
    public double getNumericValue() {
        return valueNumeric;
    }

    @Override
    public String getStringValue() {
        return valueString;
    }

    @Override
    public boolean getBooleanValue() {
        // Any non-zero numeric value reads as true, so 1.0 gives true and 0.0 gives false.
        return valueNumeric != 0;
    }

    public String getForumId() {
        return forumId;
    }

    @Override
    public String toString() {
        // The boolean form is checked before the numeric one, so a boolean value prints as true or
        // false rather than as a number.
        if (isBooleanValue()) {
            return String.valueOf(getBooleanValue());
        } else if (isNumericValue()) {
            return String.valueOf(getNumericValue());
        }
        return getStringValue();
    }

    @Override
    public Object getValue() {
        return rawValue;
    }

}
