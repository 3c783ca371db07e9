/*
 * Bridges forum metadata to the EDM layer. getMetadata turns a forum metadata object into an
 * EdmMetadata by copying the common fields and then the type-specific bounds, lengths or enum
 * values, with numbers rendered as strings. preprocessValue checks a value against its metadata
 * and, when the check fails and mitigation is on, tries to repair it. Its overloads all funnel
 * into the four-argument form, with a default log prefix and with mitigation on unless it is
 * passed. generateMetadataId derives a dotted, lower-case metadata id from a name.
 */
package com.se.gxl.edm.web.internal.metadata;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.gxl.edm.helpers.EdmException;
import com.se.gxl.edm.web.internal.metadata.models.EdmMetadata;
import com.se.gxl.forum.service.metadata.MetadataForumService;
import com.se.gxl.forum.service.metadata.models.AbstractMetadata;
import com.se.gxl.forum.service.metadata.models.BooleanMetadata;
import com.se.gxl.forum.service.metadata.models.FloatMetadata;
import com.se.gxl.forum.service.metadata.models.IntegerMetadata;
import com.se.gxl.forum.service.metadata.models.LongIntegerMetadata;
import com.se.gxl.forum.service.metadata.models.LongMetadata;
import com.se.gxl.forum.service.metadata.models.NumberEnumMetadata;
import com.se.gxl.forum.service.metadata.models.SensitiveMetadata;
import com.se.gxl.forum.service.metadata.models.StringEnumMetadata;
import com.se.gxl.forum.service.metadata.models.StringMetadata;
import com.se.gxl.forum.service.metadata.models.UnsignedIntMetadata;

import io.netty.handler.codec.http.HttpResponseStatus;

import java.util.List;
import java.util.stream.Collectors;

public class EdmMetadataService {
    private static final Logger LOG = LoggerFactory.getLogger(EdmMetadataService.class);

    private static final String LOG_PREFIX_PREPROCESSING_VALUE = "[Preprocessing value]";

    private EdmMetadataService() {
        // Not used
    }

    /**
     * An unknown id fails with a 404 EdmException. The type checks are independent rather than
     * chained, so a class matching several of them would take the last matching branch. A type
     * matching none of them raises IllegalStateException instead of a 404.
     */
    public static EdmMetadata getMetadata(String id) throws EdmException {

        AbstractMetadata<?> metadata = MetadataForumService.getMetadata(id);
        if (metadata == null) {
            throw new EdmException(HttpResponseStatus.NOT_FOUND.code(),
                "Metadata " + id + " does not exist");
        }
        EdmMetadata output = null;

        if (metadata instanceof BooleanMetadata) {
            output = getBooleanMetadata((BooleanMetadata) metadata);
        }
        if (metadata instanceof StringMetadata) {
            output = getStringMetadata((StringMetadata) metadata);
        }
        if (metadata instanceof IntegerMetadata) {
            output = getIntegerMetadata((IntegerMetadata) metadata);
        }
        if (metadata instanceof LongIntegerMetadata) {
            output = getLongIntgerMetadata((LongIntegerMetadata) metadata);
        }
        if (metadata instanceof FloatMetadata) {
            output = getFloatMetadata((FloatMetadata) metadata);
        }
        if (metadata instanceof LongMetadata) {
            output = getLongMetadata((LongMetadata) metadata);
        }
        if (metadata instanceof UnsignedIntMetadata) {
            output = getUnsignedIntMetadata((UnsignedIntMetadata) metadata);
        }
        if (metadata instanceof StringEnumMetadata) {
            output = getStringEnumMetadata((StringEnumMetadata) metadata);
        }
        if (metadata instanceof NumberEnumMetadata) {
            output = getIntegerEnumMetadata((NumberEnumMetadata) metadata);
        }
        if (output == null) {
            throw new IllegalStateException("Metadata type not handled: " + metadata.getClass());
        }

        return output;
    }

    private static EdmMetadata getBase(AbstractMetadata<?> metadata) {
        EdmMetadata output = new EdmMetadata(metadata.id);
        output.timeToLive = metadata.timeToLive;
        output.type = metadata.type;
        // Each flag is true only for exactly RO or REQUIRED; any other value, null included, gives
        // false.
        output.readOnly = metadata.readOnly == AbstractMetadata.Access.RO;
        output.isRequired = metadata.isRequired == AbstractMetadata.Required.REQUIRED;
        return output;
    }

    private static EdmMetadata getBooleanMetadata(BooleanMetadata metadata) {
        return getBase(metadata);
    }

    private static EdmMetadata getStringMetadata(StringMetadata metadata) {
        EdmMetadata output = getBase(metadata);

        output.minLength = metadata.minLength;
        output.maxLength = metadata.maxLength;
        output.regularExpression = metadata.regexp;

        return output;
    }

    private static EdmMetadata getIntegerMetadata(IntegerMetadata metadata) {
        EdmMetadata output = getBase(metadata);

        // Bounds become strings through toString, so an Integer 10 becomes "10", and an absent
        // bound stays null. The same holds in the float, long and unsigned variants below.
        output.min = metadata.min == null ? null : metadata.min.toString();
        output.max = metadata.max == null ? null : metadata.max.toString();
        output.step = metadata.step == null ? null : metadata.step.toString();
        
        return output;
    }

    private static EdmMetadata getFloatMetadata(FloatMetadata metadata) {
        EdmMetadata output = getBase(metadata);

        output.min = metadata.min == null ? null : metadata.min.toString();
        output.max = metadata.max == null ? null : metadata.max.toString();
        output.step = metadata.step == null ? null : metadata.step.toString();

        return output;
    }

    private static EdmMetadata getLongMetadata(LongMetadata metadata) {
        EdmMetadata output = getBase(metadata);

        output.min = metadata.min == null ? null : metadata.min.toString();
        output.max = metadata.max == null ? null : metadata.max.toString();
        output.step = metadata.step == null ? null : metadata.step.toString();

        return output;
    }

    private static EdmMetadata getLongIntgerMetadata(LongIntegerMetadata metadata) {
        EdmMetadata output = getBase(metadata);

        output.min = metadata.min == null ? null : metadata.min.toString();
        output.max = metadata.max == null ? null : metadata.max.toString();
        output.step = metadata.step == null ? null : metadata.step.toString();

        return output;
    }

    private static EdmMetadata getUnsignedIntMetadata(UnsignedIntMetadata metadata) {
        EdmMetadata output = getBase(metadata);

        output.min = metadata.min == null ? null : metadata.min.toString();
        output.max = metadata.max == null ? null : metadata.max.toString();
        output.step = metadata.step == null ? null : metadata.step.toString();

        return output;
    }

    private static EdmMetadata getStringEnumMetadata(StringEnumMetadata metadata) {
        EdmMetadata output = getBase(metadata);

        output.enumValues = metadata.enumValues;

        return output;
    }

    /**
     * Numbers become strings through String.valueOf, so [1, 2.5] becomes ["1", "2.5"]. When the
     * forum list is null, the output's enumValues is left untouched.
     */
    private static EdmMetadata getIntegerEnumMetadata(NumberEnumMetadata metadata) {
        EdmMetadata output = getBase(metadata);

        List<Number> enumValues = metadata.enumValues;
        if (enumValues != null) {
            // map to strings
            output.enumValues = enumValues.stream().map(String::valueOf).collect(Collectors.toList());
        }
        return output;
    }

    /* 
     * Preprocess the value : 
     * 1st: checks if the value is OK with the metadata validation
     * 2nd: if not (and mitigation is enabled), tries to mitigate it with the metadata logic
     * 3rd: returns the value, the mitigated value, or null if it could not be fixed
     */
    public static Object preprocessValue(Object value, String metadataId) {

        // If the lookup yields null metadata, the four-argument form logs an error and returns
        // null.
        return preprocessValue(value, MetadataForumService.getMetadata(metadataId));
    }

    public static Object preprocessValue(Object value, AbstractMetadata<?> metadata) {
        return preprocessValue(LOG_PREFIX_PREPROCESSING_VALUE, value, metadata);
    }    

    public static Object preprocessValue(Object value, AbstractMetadata<?> metadata, boolean mitigate) {
        return preprocessValue(LOG_PREFIX_PREPROCESSING_VALUE, value, metadata, mitigate);
    }
    
    public static Object preprocessValue(String logPrefix, Object value, AbstractMetadata<?> metadata) {
        return preprocessValue(logPrefix, value, metadata, true);
    }   

    /**
     * A null result can mean missing metadata, a null input, or a value that could not be
     * repaired. When the check fails and mitigate is false, the value is returned unchanged even
     * though it is invalid. For sensitive metadata, the value itself is kept out of every log
     * line.
     */
    public static Object preprocessValue(String logPrefix, Object value, AbstractMetadata<?> metadata, boolean mitigate) {
        Object output;
        if (metadata == null) {
            LOG.error("{0} No metadata found. Set value to null", logPrefix);
            return null;
        }
        // Value is null, nothing to check
        if (value == null) {
            return null;
        }
        if (!metadata.eval(value) && mitigate) {
            output = mitigateValue(logPrefix, value, metadata);
        } else {
            output = value;
        }

        if (output == null) {
            if (!(metadata instanceof SensitiveMetadata)) {
                LOG.warn("PreprocessValue - Failed to mitigate value: {0}", value);
            }
            else {
                LOG.warn("PreprocessValue - Failed to mitigate sensitive value");
            }
        }
        else {
            if (!(metadata instanceof SensitiveMetadata)) {
                // If metadata are NOT sensitive, displaying their value in log is ok
                LOG.debug("PreprocessValue - Preprocessed value {0}({1}) into {2}({3})", value, value.getClass().getSimpleName(), output, output.getClass().getSimpleName());
            } 
            else {
                LOG.trace("PreprocessValue - Preprocessed sensitive value");
            }
        }

        return output;
    }

    private static Object mitigateValue(String logPrefix, Object value, AbstractMetadata<?> metadata) {
        // For sensitive metadata the invalid value is not logged here.
        if (!(metadata instanceof SensitiveMetadata)) {
            LOG.error("{0} Parameter value is invalid: {1}. Expecting {2}. Trying to fix...", logPrefix,
                value.toString(), metadata);
        }
        Object output = null;

        if (metadata instanceof StringMetadata) {
            StringMetadata metadataAsString = (StringMetadata) metadata;

            // A non-string value is converted with String.valueOf and run through the whole check
            // again, with the default prefix and mitigation on. If that string still fails, the
            // second mitigation takes the string branch below, so the recursion stops after one
            // level. For example, 42 against string metadata is retried as "42".
            if (!(value instanceof String)) {

                output = preprocessValue(String.valueOf(value), metadata);
            } else {
                // Check string length
                String val = String.valueOf(value);
                Integer max = metadataAsString.maxLength;
                // Only length can be repaired, and only when no regular expression is set and a
                // maximum is known. With maxLength 5, "abcdefgh" becomes "abcde". Any other
                // failure leaves output null.
                if (metadataAsString.regexp == null && max != null && val.length() > max) {
                    output = val.substring(0, max);
                }
            }
        } else {
            // Other types of metadata provide their own mitigation logic
            output = metadata.mitigateValue(logPrefix, value, metadata);
        }
        return output;
    }

    /**
     * Traced example: "HTTPServer2" gets a dot between P and S (an upper-case run followed by a
     * capitalised word) and between r and 2 (a letter followed by a non-letter), giving
     * "http.server.2.metadata". Dots in the input are removed first, so "a.bC" gives
     * "ab.c.metadata".
     */
    public static String generateMetadataId(String string) {

        // Remove `.`
        String result = string.replace(".", "");

        // Add `.` at case changes and letter/non-letter boundaries
        String regex = String.format("%s|%s|%s",
            "(?<=[A-Z])(?=[A-Z][a-z])", "(?<=[^A-Z])(?=[A-Z])", "(?<=[A-Za-z])(?=[^A-Za-z])");
        result = result.replaceAll(regex, ".");

        // Add .metadata
        result = result.toLowerCase() + ".metadata";

        return result;
    }

}
