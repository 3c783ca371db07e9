/*
 * Holds one stored object's configuration as a Vert.x JsonObject whose top-level entries are
 * sections. It implements Shareable so that Vert.x local shared data accepts it. Only the four
 * section keys in validKeys can be read or written through getValue, getRedisValue and setValue,
 * and any other key throws IllegalArgumentException. The three FromJson readers walk fixed nested
 * paths inside the _id and _variants sections and return null as soon as a level is missing. The
 * public constants supply the field and key names used in these paths.
 */
package com.se.iotbridge.database;

import com.se.gxl.forum.api.naming.conventions.IoTModelIds;
import com.se.gxl.forum.api.naming.conventions.IoTModelShortIds;

import io.vertx.core.json.JsonObject;
import io.vertx.core.shareddata.Shareable;

import java.util.ArrayList;
import java.util.List;

public class RedisBaseConfigObject implements Shareable {
    //External constants used in different internal classes
    public static final String SAMPLES_TAG = "samples";
    public static final String MANAGES_TAG = "manages";
    public static final String DATA_SAMPLING_TAG = "edge_application";
    public static final String IOT_DATA_SAMPLING_TAG = "iot.data_sampling";

    //Internal JSON tags
    public static final String ID_TAG = "_id";

    public static final String OUT_REL_TAG = "_out_rel";
    public static final String HAS_RECIPIENT_TAG = "has_recipient";
    public static final String IN_REL_TAG = "_in_rel";
    public static final String VARIANTS_TAG = "_variants";
    public static final String ELEMENTS_TAG = "elements";
    public static final String NAME_TAG = "name";
    public static final String UNIT_TAG = "unit";
    public static final String VALUE_TAG = "value";
    public static final String MODE_TAG = "mode";
    public static final String PLATFORM_TAG = "publication_transport";
    public static final String ENUM_TAG = "enum";
    public static final String PERIOD_TAG = "period";
    public static final String RETURN_TAG = "return";
    public static final String PORT_TAG = "port";
    public static final String HOST_TAG = "host";
    public static final String USER_TAG = "user";
    public static final String PATH_TAG = "path";
    public static final String FIELD_NAME = "field_name";
    public static final String AUTHENTICATION_METHOD_TAG = "authentication_method";
    public static final String SECRET_TAG = "secret";
    public static final String PARAMETERS = "parameters";

    ///Configuration groups
    public static final String DATA_SAMPLING_FUNCTION = IoTModelIds.DATA_SAMPLING_FUNCTION.getId();

    public static final String SAMPLING_GROUP_EXTENSION = "7b";
    public static final String ROOT_DATA_SAMPLING_GROUP = "edge_application:7b";
    public static final String HAS_SAMPLING_GROUP = "has_sampling_group";

    public static final String DATA_PUBLISHING_SETTINGS_KEY = IoTModelIds.DATA_PUBLICATION_SETTINGS.getId();
    public static final String DATA_PUBLISHING_ACTIVATION_MODE = IoTModelIds.DATA_PUBLICATION_ACTIVATION_MODE.getId();
    public static final String PUBLISHER_PLATFORM_FIELD = "publication_transport";
    public static final String PUBLISHER_FORMAT_FIELD = "publication_format";
    public static final String PUBLISHER_PERIOD_FIELD = "publication_period";
    public static final String PUBLISHER_START_PUBLICATION_DATE_FIELD = "start_publication_date";
    public static final String PUBLISHER_INCLUDE_PAST_DATA_FIELD = "include_past_data";

    public static final String EVENT_FUNCTION = IoTModelIds.EVENT_FUNCTION.getId();
    public static final String NOTIFICATION_RECIPIENT_EXTENSION = IoTModelShortIds.NOTIFICATION_NOTIFICATION_RECIPIENT.getShortId();
    public static final String HAS_EVENT_SCRIPT = "has_event_script";


    //Internal constants
    public static final String INVALID_KEY_ERROR = "Invalid Key";
    /**
     * Evaluates to "$iot.data_sampling.Group", the key under _id that getGroupIDFromJson descends
     * into.
     */
    public static final String IOT_DATA_SAMPLING_GROUP = "$" + IOT_DATA_SAMPLING_TAG + ".Group";
    public static final String RECIPIENT_ID_FIELD = "notification_recipient_identifier";

    //Internal data structure
    protected JsonObject config;
    /**
     * Filled once in the static block. isInvalidKey tests membership with equals, so keys are
     * case-sensitive, and a null key is always rejected because the list holds no null.
     */
    private final static List<String> validKeys;

    static {
        validKeys = new ArrayList<>();
        validKeys.add(ID_TAG);
        validKeys.add(IN_REL_TAG);
        validKeys.add(OUT_REL_TAG);
        validKeys.add(VARIANTS_TAG);
    }

    public RedisBaseConfigObject() {
        config = new JsonObject();

    }
    public RedisBaseConfigObject(String idVal) {
        this();
        // idVal must be JSON object text. It is parsed rather than stored as a string, so
        // malformed text makes the JsonObject constructor throw.
        config.put(ID_TAG, new JsonObject(idVal));
    }


    public JsonObject getConfig() {
        return config;
    }



    public JsonObject getValue(String key){
        if (isInvalidKey(key)) {
            throw new IllegalArgumentException(INVALID_KEY_ERROR);
        }
        // Returns null when the section is absent from config.
        return config.getJsonObject(key);
    }

    public String getRedisValue(String key) {
        if (isInvalidKey(key)) {
            throw new IllegalArgumentException(INVALID_KEY_ERROR);
        }
        // Returns the section encoded as compact JSON text.
        return config.getJsonObject(key).toString();
    }

    public void setValue(String key, String value) {
        if (isInvalidKey(key)) {
            throw new IllegalArgumentException(INVALID_KEY_ERROR);
        }
        // Null is rejected before parsing, and the text must decode to a JSON object.
        if (value == null) {
            throw new IllegalArgumentException("value is null");
        }
        config.put(key, new JsonObject(value));
    }

    public void setValue(String key, JsonObject value) {
        if (isInvalidKey(key)) {
            throw new IllegalArgumentException(INVALID_KEY_ERROR);
        }
        // Replaces any earlier section stored under the same key.
        config.put(key, value);
    }

    public String getGroupIDFromJson() {
        // For example, config {"_id":{"$iot.data_sampling.Group":{"_id":"g1"}}} gives "g1". If the
        // innermost object lacks _id, getString also gives null.
        if (config.getJsonObject(ID_TAG) != null && config.getJsonObject(ID_TAG).getJsonObject(IOT_DATA_SAMPLING_GROUP) != null) {
            return config.getJsonObject(ID_TAG).getJsonObject(IOT_DATA_SAMPLING_GROUP).getString(ID_TAG);
        }
        else return null;
    }

    public String getGroupNameFromJson() {
        // Reads _variants.elements.name.value, so
        // {"_variants":{"elements":{"name":{"value":"G"}}}} gives "G".
        if (config.getJsonObject(VARIANTS_TAG) != null && config.getJsonObject(VARIANTS_TAG).getJsonObject(ELEMENTS_TAG) != null && config.getJsonObject(VARIANTS_TAG).getJsonObject(ELEMENTS_TAG).getJsonObject(NAME_TAG) != null) {
            return config.getJsonObject(VARIANTS_TAG).getJsonObject(ELEMENTS_TAG).getJsonObject(NAME_TAG).getString(VALUE_TAG);
        }
        else return null;
    }

    public Integer getPeriodFromJson() {
        if (config.getJsonObject(VARIANTS_TAG) != null && config.getJsonObject(VARIANTS_TAG).getJsonObject(ELEMENTS_TAG) != null && config.getJsonObject(VARIANTS_TAG).getJsonObject(ELEMENTS_TAG).getJsonObject(PERIOD_TAG) != null) {
            // This follows the same walk as the name reader but goes under period. A value that is
            // not a number makes getInteger throw ClassCastException instead of returning null.
            return config.getJsonObject(VARIANTS_TAG).getJsonObject(ELEMENTS_TAG).getJsonObject(PERIOD_TAG).getInteger(VALUE_TAG);
        }
        else return null;
    }

    private boolean isInvalidKey(String key) {
        return !validKeys.contains(key);
    }

}
