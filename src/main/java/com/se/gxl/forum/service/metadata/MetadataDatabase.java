/*
 * Keeps a static registry mapping metadata id strings to typed definition objects, each holding an
 * access mode, a required flag, a time-to-live value and type-specific constraints such as numeric
 * bounds and step, length limits, a regex or a list of allowed values. The map is filled during
 * class initialization by the static block, which calls the typed create* helpers once per
 * definition; each helper only builds one model and puts it under its id. Ids come from the nested
 * MetadataIds class, and the regex and size constants at the top feed several registrations. The
 * helpers are public, so later calls can add or replace entries.
 */
package com.se.gxl.forum.service.metadata;

import com.se.gxl.forum.service.metadata.models.AbstractMetadata;
import com.se.gxl.forum.service.metadata.models.AbstractMetadata.Access;
import com.se.gxl.forum.service.metadata.models.AbstractMetadata.Required;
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

import java.math.BigInteger;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

/**
 * Has only static members and a private constructor; callers reach definitions through the
 * package-visible metadataMap and ids through the nested MetadataIds class.
 */
public class MetadataDatabase {
    /**
     * Keyed by the exact id string; every create* helper calls put, so registering an id a second
     * time replaces the earlier definition and the map never holds two entries for one id. It is
     * declared and initialized above the static block, which matters because static initializers
     * run in textual order and the block's first put would otherwise hit a null map. It is a plain
     * HashMap that is neither final nor wrapped, so code in the package can change it.
     */
    static Map<String, AbstractMetadata<?>> metadataMap = new HashMap<>();

    /**
     * 2^32 - 1, the largest unsigned 32-bit value; it does not fit in an int, hence the long
     * literal.
     */
    public static final Long UNSIGNED_INT32_MAX_VALUE = 4294967295L;
    /**
     * Each of the four dotted octets accepts 0 to 255 through the alternatives 250-255, 200-249,
     * 100-199 and one or two digits, so under a full match an octet of 256 fails because no
     * alternative covers it. One- and two-digit octets may carry a leading zero, such as 01. The
     * pattern has no ^ or $ anchors of its own.
     */
    public static final String IPV4_REGEX = "(25[0-5]|2[0-4][0-9]|1[0-9][0-9]|[0-9]{1,2})(\\.(25[0-5]|2[0-4][0-9]|1[0-9][0-9]|[0-9]{1,2})){3}";
    public static final String NETMASK_REGEX = "(((0|128|192|224|240|248|252|254).0.0.0)|(255.(0|128|192|224|240|248|252|254).0.0)|(255.255.(0|128|192|224|240|248|252|254).0)|(255.255.255.(0|128|192|224|240|248|252|254)))";
    /**
     * The anchored lookahead group succeeds when the text contains at least three of four classes:
     * uppercase, lowercase, digit and any other character; the four alternatives are the four ways
     * of choosing three. The body then demands 8 to 50 printable ASCII characters, space through
     * tilde. Abcdefg1 passes through the first alternative, while abcdefg1 has only lowercase
     * letters and digits and fails every alternative.
     */
    public static final String PASSWORD_REGEX = "^(((?=.*[A-Z])(?=.*[a-z])(?=.*\\d))|" +
            "((?=.*[A-Z])(?=.*[a-z])(?=.*[^\\da-zA-Z]))|" +
            "((?=.*[A-Z])(?=.*\\d)(?=.*[^\\da-zA-Z]))|" +
            "((?=.*[a-z])(?=.*\\d)(?=.*[^\\da-zA-Z])))" +
            "[\\x20-\\x7E]{8,50}$";
    /**
     * Two lookaheads require at least one lowercase and one uppercase letter; digits are not
     * required. The body allows 6 to 32 characters drawn from word characters, space and the
     * listed ASCII punctuation. Backup1 passes, while backup1 fails for lack of an uppercase
     * letter.
     */
    public static final String BACKUP_PASSWORD_REGEX = "(?=.*[a-z].*)(?=.*[A-Z].*)^[\\w !\"#$%&'()*+,-.\\/:;<=>?@\\[\\\\\\]\\^_`\\{\\|\\}~]{6,32}$";

    /**
     * These bounds repeat the {8,50} quantifier inside PASSWORD_REGEX and are also passed as the
     * length limits of the password registration, so changing one without the other makes the
     * length limits and the pattern disagree.
     */
    public static final int PASSWORD_MIN_SIZE = 8;
    public static final int PASSWORD_MAX_SIZE = 50;
    /**
     * Mirror the {6,32} quantifier in BACKUP_PASSWORD_REGEX; both the backup and the restore
     * password registrations use them as length limits, and only the backup one also receives the
     * regex.
     */
    public static final int BACKUP_PASSWORD_MIN_SIZE = 6;
    public static final int BACKUP_PASSWORD_MAX_SIZE = 32;

    /**
     * Checks shape only: four dot-separated groups of one to three digits, a colon with one to
     * five digits, then a slash with one to three digits. Digit counts are limited but values are
     * not, so 999 is accepted as an octet and 99999 as a port. It is compiled here and the static
     * block passes its source text through pattern(), so this field must stay above the static
     * block or pattern() would be called on null.
     */
    public static final Pattern MODBUS_TCP_ADDRESS_REGEXP = Pattern.compile("\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}:\\d{1,5}/\\d{1,3}");

    /**
     * Equals the upper bound registered for VIRTUAL_ADDRESS_MID, but that registration uses the
     * literal 254, so changing this constant does not change the registered range.
     */
    public static final int COM_NODE_VIRTUAL_MODBUS_ADDRESS_MAX_VALUE = 254;

    /**
     * Equals the last value of the 1..255 list registered for VIRTUAL_BRIDGE_ADDRESS_MID; that
     * list is built from literals, so the two must be kept equal by hand.
     */
    public static final int COM_NODE_VIRTUAL_MODBUS_BRIDGE_ADDRESS_MAX_VALUE = 255;
    /**
     * Supplies the first allowed value of the date-time mode list; the NTP mode and Wi-Fi channel
     * mode lists spell the same word as a literal.
     */
    private static final String MANUAL = "MANUAL";

    // Registers every known metadata definition in the database
    static {
        // Float entries pass min, max and step; here 0.3 to 1.0 in steps of 0.05, which is (1.0 -
        // 0.3) / 0.05 + 1 = 15 nominal values. The second argument is the time-to-live handed to
        // the model unchanged; it is 0 everywhere except the three ZigBee duty-cycle lists, which
        // pass 5.
        createFloatMetadata(MetadataIds.ALARM_EARTH_LEAKAGE_PRE_ALARM_THRESHOLD, 0, Access.RW,
                Required.NOT_REQUIRED, 0.3f, 1.0f, 0.05f);

        // Same shape with the range starting at zero: 0.00 to 1.0 by 0.05 gives 21 nominal values.
        createFloatMetadata(MetadataIds.ALARM_OVER_CURRENT_PRE_ALARM_THRESHOLD, 0, Access.RW,
                Required.NOT_REQUIRED, 0.00f, 1.0f, 0.05f);

        // A narrow band starting at one: 1.00 to 1.20 by 0.01 gives 21 nominal values.
        createFloatMetadata(MetadataIds.ALARM_OVER_VOLTAGE_PRE_ALARM_THRESHOLD, 0, Access.RW,
                Required.NOT_REQUIRED, 1.00f, 1.20f, 0.01f);

        // String entries pass min length, max length and regex; the device name must be 1 to 32
        // characters, so an empty name is outside its bounds, while the label below allows 0 to 5.
        createStringMetadata(MetadataIds.DEVICE_NAME_MID, 0, Access.RW, Required.NOT_REQUIRED, 1, 32, null);

        createStringMetadata(MetadataIds.DEVICE_LABEL_MID, 0, Access.RW, Required.NOT_REQUIRED, 0, 5, null);

        // Null for both lengths and for the regex means no length limit and no pattern are set
        // here; the same holds for every other string entry that passes three nulls.
        createStringMetadata(MetadataIds.DEVICE_BRAND_MID, 0, Access.RW, Required.NOT_REQUIRED, null, null, null);

        createStringMetadata(MetadataIds.DEVICE_COM_REF_MID, 0, Access.RW, Required.NOT_REQUIRED, null, null, null);

        createStringMetadata(MetadataIds.DEVICE_SERIAL_NUMBER_MID, 0, Access.RW, Required.NOT_REQUIRED, null, null, null);

        createStringMetadata(MetadataIds.DEVICE_RANGE_MID, 0, Access.RW, Required.NOT_REQUIRED, 0, 16, null);

        createStringMetadata(MetadataIds.DEVICE_MODEL_MID, 0, Access.RW, Required.NOT_REQUIRED, 0, 16, null);

        // The allowed values are these exact strings, spaces, capitals and the ampersand included.
        createStringEnumMetadata(MetadataIds.DEVICE_FAMILY_MID, 0, Access.RW, Required.NOT_REQUIRED,
                Arrays.asList("Power Meter", "Circuit Breaker", "I/O Device", "Gateway & Server", "Ambient sensor", "Undefined"));

        // The nominal current is an integer 0 to 8000 by 1, while the rated current below is a
        // float over the same range by 1.0.
        createIntegerMetadata(MetadataDatabase.MetadataIds.NOMINAL_CURRENT_MID, 0, Access.RW,
                Required.NOT_REQUIRED, 0, 8000, 1);

        createFloatMetadata(MetadataDatabase.MetadataIds.RATED_CURRENT_MID, 0, Access.RW,
                Required.NOT_REQUIRED, 0.0f, 8000.0f, 1.0f);

        // A null step leaves only the 0 to 10000 bounds set.
        createFloatMetadata(MetadataDatabase.MetadataIds.RATED_VOLTAGE_MID, 0, Access.RW,
                Required.NOT_REQUIRED, 0.0f, 10000.0f, null);

        createStringEnumMetadata(MetadataDatabase.MetadataIds.TRIP_CURVE_TYPE_MID, 0, Access.RW,
                Required.NOT_REQUIRED, Arrays.asList("A", "B", "C", "D"));

        // singletonList yields an immutable one-element list, so this enum allows exactly one
        // choice.
        createStringEnumMetadata(MetadataDatabase.MetadataIds.ELECTRICAL_TYPE_MID, 0, Access.RW,
                Required.NOT_REQUIRED, Collections.singletonList("BREAKER_WITH_LOAD"));

        // Boolean entries carry only id, time-to-live, access and required flag; there are no
        // bounds to set.
        createBooleanMetadata(MetadataDatabase.MetadataIds.IS_INCOMER_MID, 0, Access.RW,
                Required.NOT_REQUIRED);

        createStringMetadata(MetadataIds.LOAD_NAME_MID, 0, Access.RW, Required.NOT_REQUIRED, null, null, null);

        createStringMetadata(MetadataIds.LOAD_ZONE_MID, 0, Access.RW, Required.NOT_REQUIRED, null, null, null);

        // Unsigned-int entries take Long bounds; 0 to 15000 sits far below
        // UNSIGNED_INT32_MAX_VALUE.
        createUnsignedIntMetadata(MetadataIds.OPERATING_THRESHOLD_MID, 0, Access.RW,
                Required.NOT_REQUIRED, 0L, 15000L, 1L);

        createStringMetadata(MetadataIds.PANEL_NAME_MID, 0, Access.RW, Required.NOT_REQUIRED, 1, 32, null);

        // Seven distinct labels; +A and -A are different strings and therefore different values.
        createStringEnumMetadata(MetadataDatabase.MetadataIds.SLOT_MID, 0, Access.RW,
                Required.NOT_REQUIRED, Arrays.asList("+A", "+B", "+C", "N", "-A", "-B", "-C"));

        createBooleanMetadata(MetadataDatabase.MetadataIds.NEUTRAL_VOLTAGE_MID, 0, Access.RW,
                Required.NOT_REQUIRED);

        createStringEnumMetadata(MetadataDatabase.MetadataIds.POWER_FACTOR_SIGN_CONVENTION_MID, 0, Access.RW,
                Required.NOT_REQUIRED, Arrays.asList("IEEE", "IEC"));

        // Read-only and required, with 1 to 256 characters.
        createStringMetadata(MetadataDatabase.MetadataIds.MODULE_ID_MID, 0, Access.RO,
                Required.REQUIRED, 1, 256, null);

        createStringMetadata(MetadataDatabase.MetadataIds.MODULE_ID_MID, 0, Access.RO,
                Required.REQUIRED, 1, 256, null);

        // Sensitive entries take the same length and regex arguments as plain strings; the
        // password uses the shared size constants together with PASSWORD_REGEX, so its length
        // limits and its pattern agree at 8 to 50.
        createSensitiveMetadata(MetadataDatabase.MetadataIds.PASSWORD_MID, 0, Access.RW,
                Required.REQUIRED, PASSWORD_MIN_SIZE, PASSWORD_MAX_SIZE, PASSWORD_REGEX);

        // 0 to 3600 with a null step, so only the bounds are set.
        createIntegerMetadata(MetadataDatabase.MetadataIds.IDENTIFY_TIMER_MID, 0, Access.RW,
                Required.NOT_REQUIRED, 0, 3600, null);

        createBooleanMetadata(MetadataIds.NETWORK_IS_ENABLED_MID, 0, Access.RW,
                Required.NOT_REQUIRED);

        // The values are Auto and Manual in this capitalization; the date-time and Wi-Fi lists use
        // upper-case MANUAL, and the strings differ.
        createStringEnumMetadata(MetadataIds.ZIGBEE_NETWORK_CHANNEL_MODE_MID, 0, Access.RW,
                Required.NOT_REQUIRED, Arrays.asList("Auto", "Manual"));

        // 11 to 26 inclusive in steps of 1 gives 16 channel numbers.
        createIntegerMetadata(MetadataIds.ZIGBEE_NETWORK_CHANNEL_MID, 0, Access.RW,
                Required.NOT_REQUIRED, 11, 26, 1);

        createStringEnumMetadata(MetadataIds.ZIGBEE_TRANS_POWER_MID, 0, Access.RW, Required.NOT_REQUIRED, Arrays.asList("LOW", "HIGH"));

        // The three duty-cycle enums are the only registrations that pass 5 as the time-to-live
        // instead of 0; their lists hold Integer values through the generic number-enum helper.
        createNumberEnumMetadata(MetadataIds.ZIGBEE_ENERGY_DUTY_CYCLE_MID, 5, Access.RW, Required.NOT_REQUIRED, Arrays.asList(5, 10, 15, 20, 30, 60, 90, 120));

        // Multiples of 60 from 60 to 600, ten values in all.
        createNumberEnumMetadata(MetadataIds.ZIGBEE_AMBIENT_DUTY_CYCLE_MID, 5, Access.RW, Required.NOT_REQUIRED, Arrays.asList(60, 120, 180, 240, 300, 360, 420, 480, 540, 600));

        createNumberEnumMetadata(MetadataIds.ZIGBEE_CONTROL_DUTY_CYCLE_MID, 5, Access.RW, Required.NOT_REQUIRED, Arrays.asList(5, 10, 15, 20, 30, 60, 90, 120));

        createStringEnumMetadata(MetadataIds.ZIGBEE_ANTENNA_MID, 0, Access.RW, Required.NOT_REQUIRED, Arrays.asList("DUAL", "EXTERNAL", "INTERNAL"));

        // Eight allowed rates, each an Integer; number enums list every accepted value rather than
        // a range.
        createNumberEnumMetadata(MetadataDatabase.MetadataIds.MODBUS_BAUD_RATE_MID, 0, Access.RW,
                Required.NOT_REQUIRED, Arrays.asList(1200, 2400, 4800, 9600, 19200, 38400, 57600, 115200));

        createStringEnumMetadata(MetadataDatabase.MetadataIds.MODBUS_PARITY_MID, 0, Access.RW,
                Required.NOT_REQUIRED, Arrays.asList("NONE", "ODD", "EVEN"));

        createNumberEnumMetadata(MetadataDatabase.MetadataIds.MODBUS_NB_STOP_BITS_MID, 0, Access.RW,
                Required.NOT_REQUIRED, Arrays.asList(1, 2));

        // 0 to 100 in steps of 10 gives the 11 values 0, 10, ..., 100.
        createIntegerMetadata(MetadataDatabase.MetadataIds.MODBUS_FRAME_DELAY_MID, 0, Access.RW,
                Required.NOT_REQUIRED, 0, 100, 10);

        // 0 to 10 by 1 gives 11 values.
        createIntegerMetadata(MetadataDatabase.MetadataIds.MODBUS_SILENT_INTERVAL_MID, 0, Access.RW,
                Required.NOT_REQUIRED, 0, 10, 1);

        createIntegerMetadata(MetadataDatabase.MetadataIds.MODBUS_TIMEOUT_MID, 0, Access.RW,
                Required.NOT_REQUIRED, 0, 20000, 1);

        createBooleanMetadata(MetadataDatabase.MetadataIds.MODBUS_IS_POLARIZED_MID, 0, Access.RW,
                Required.NOT_REQUIRED);

        createBooleanMetadata(MetadataDatabase.MetadataIds.MODBUS_TERMINATOR_RESISTANCE_MID, 0, Access.RW,
                Required.NOT_REQUIRED);

        // Required, with no length limits; the only constraint passed is the regex source taken
        // from MODBUS_TCP_ADDRESS_REGEXP through pattern(), so that Pattern must already be built
        // when this line runs.
        createStringMetadata(MetadataDatabase.MetadataIds.MODBUS_TCP_SERVER_DEVICE_SETTINGS_ADDRESS_METADATA, 0, Access.RW,
                Required.REQUIRED, null, null, MODBUS_TCP_ADDRESS_REGEXP.pattern());

        // 1 to 254 with a null step; the three local and slave ids below use the same bounds with
        // step 1.
        createIntegerMetadata(MetadataDatabase.MetadataIds.VIRTUAL_ADDRESS_MID, 0, Access.RW,
                Required.NOT_REQUIRED, 1, 254, null);

        createIntegerMetadata(MetadataDatabase.MetadataIds.FORUM_MODBUS_LOCAL_ID, 0, Access.RW,
                Required.NOT_REQUIRED, 1, 254, 1);

        createIntegerMetadata(MetadataIds.MODBUS_SERIAL_SLAVE_LOCAL_ID, 0, Access.RW, Required.NOT_REQUIRED, 1, 254, 1);

        createIntegerMetadata(MetadataIds.MODBUS_SERIAL_SLAVE_ID, 0, Access.RW, Required.NOT_REQUIRED, 1, 254, 1);

        // A required float spanning 1e-6 to 1e12, eighteen powers of ten, with no step; zero lies
        // below the minimum.
        createFloatMetadata(MetadataDatabase.MetadataIds.DIGITAL_IO_PULSE_WEIGHT_MID, 0, Access.RW, Required.REQUIRED,
                1e-6f, 1e+12f, null);
        // The true and false meanings and the two custom units below all allow 0 to 64 characters,
        // so an empty string is within bounds.
        createStringMetadata(MetadataDatabase.MetadataIds.DIGITAL_IO_MEANING_TRUE_MID, 0, Access.RW, Required.NOT_REQUIRED, 0, 64, null);

        createStringMetadata(MetadataDatabase.MetadataIds.DIGITAL_IO_MEANING_FALSE_MID, 0, Access.RW, Required.NOT_REQUIRED, 0, 64, null);

        createStringMetadata(MetadataDatabase.MetadataIds.DIGITAL_IO_PDM_NAME_MID, 0, Access.RW, Required.NOT_REQUIRED, null, null, null);

        createStringMetadata(MetadataDatabase.MetadataIds.DIGITAL_IO_CUSTOM_UNIT_MID, 0, Access.RW, Required.NOT_REQUIRED, 0, 64, null);

        createStringMetadata(MetadataDatabase.MetadataIds.DIGITAL_IO_CUSTOM_DERIVED_UNIT_MID, 0, Access.RW, Required.NOT_REQUIRED, 0, 64, null);

        // rangeClosed(1, 255) includes both ends, giving 255 boxed Integers from 1 through 255;
        // the list is wrapped unmodifiable so it cannot be changed through this reference.
        createNumberEnumMetadata(MetadataDatabase.MetadataIds.VIRTUAL_BRIDGE_ADDRESS_MID, 0, Access.RW,
                Required.NOT_REQUIRED, Collections.unmodifiableList(IntStream.rangeClosed(1, 255).boxed().collect(Collectors.toList())));

        // The DNS and IP address entries share IPV4_REGEX and set no length bounds, so the regex
        // is the only constraint passed.
        createStringMetadata(MetadataDatabase.MetadataIds.IP_DNS_ADDRESS_MID, 0, Access.RW,
                Required.NOT_REQUIRED, null, null, IPV4_REGEX);

        createStringEnumMetadata(MetadataDatabase.MetadataIds.IP_ASSIGNMENT_MODE_MID, 0, Access.RW,
                Required.NOT_REQUIRED, Arrays.asList("STATIC", "DHCP"));

        createStringMetadata(MetadataDatabase.MetadataIds.IP_ADDRESS_MID, 0, Access.RW,
                Required.NOT_REQUIRED, null, null, IPV4_REGEX);

        // Uses NETMASK_REGEX, which takes only masks with contiguous set bits, such as
        // 255.255.240.0.
        createStringMetadata(MetadataDatabase.MetadataIds.IP_NETMASK_MID, 0, Access.RW,
                Required.NOT_REQUIRED, null, null, NETMASK_REGEX);

        createBooleanMetadata(MetadataDatabase.MetadataIds.IP_IPV6_ENABLED_MID, 0, Access.RW,
                Required.NOT_REQUIRED);

        createStringMetadata(MetadataIds.MONITORED_EQUIPMENT_MID, 0, Access.RW, Required.NOT_REQUIRED, null, null, null);

        createStringMetadata(MetadataIds.SENSOR_LOCATION_MID, 0, Access.RW, Required.NOT_REQUIRED, null, null, null);

        createStringMetadata(MetadataIds.MEASURED_POINT_MID, 0, Access.RW, Required.NOT_REQUIRED, null, null, null);

        // Cubicle ids run 1 to 34, while the feeder, drawer and circuit-breaker ids below run 1 to
        // 20; all use step 1.
        createIntegerMetadata(MetadataIds.CUBICLE_IDENTIFIER_MID, 0, Access.RW, Required.NOT_REQUIRED, 1, 34, 1);

        createIntegerMetadata(MetadataIds.FEEDER_IDENTIFIER_MID, 0, Access.RW, Required.NOT_REQUIRED, 1, 20, 1);

        createIntegerMetadata(MetadataIds.DRAWER_IDENTIFIER_MID, 0, Access.RW, Required.NOT_REQUIRED, 1, 20, 1);

        createIntegerMetadata(MetadataIds.CIRCUIT_BREAKER_IDENTIFIER_MID, 0, Access.RW, Required.NOT_REQUIRED, 1, 20, 1);

        createStringMetadata(MetadataIds.CUBICLE_TYPE_MID, 0, Access.RW, Required.NOT_REQUIRED,
                null, null, null);

        // The first value comes from the MANUAL constant, giving MANUAL, NTP and ETP.
        createStringEnumMetadata(MetadataIds.DATE_TIME_MODE_MID, 0, Access.RW, Required.NOT_REQUIRED,
                Arrays.asList(MANUAL, "NTP", "ETP"));

        // The pattern requires a four-digit year, month 01-12, day 01-31, a literal T, hour 00-23,
        // minute and second 00-59, an optional fraction of any number of digits (the empty
        // alternative makes it optional), and a mandatory zone that is either Z or a sign followed
        // by two-digit hours and two-digit minutes with an optional colon between them. A value
        // with no zone part does not fit.
        createStringMetadata(MetadataIds.DATE_TIME_CURRENT_DATE_TIME_MID, 0, Access.RW,
                Required.NOT_REQUIRED, null, null,
                "\\d{4}-(?:0[1-9]|1[0-2])-(?:0[1-9]|[1-2]\\d|3[0-1])T(?:[0-1]\\d|2[0-3]):[0-5]\\d:[0-5]\\d(?:\\.\\d+|)(?:Z|(?:\\+|\\-)(?:\\d{2}):?(?:\\d{2}))");

        // Bounds run from -720 to 840 in steps of 1, which is 840 + 720 + 1 = 1561 allowed
        // integers.
        createIntegerMetadata(MetadataIds.DATE_TIME_TIME_ZONE_OFFSET_MID, 0, Access.RW, Required.NOT_REQUIRED, -720,
                840, 1);

        createStringEnumMetadata(MetadataIds.DATE_TIME_NTP_MODE_MID, 0, Access.RW, Required.NOT_REQUIRED,
                Arrays.asList("MANUAL", "AUTOMATIC"));

        // Both NTP server entries are registered as sensitive strings of 0 to 1024 characters with
        // no regex.
        createSensitiveMetadata(MetadataIds.DATE_TIME_NTP_PRIMARY_SERVER_MID, 0, Access.RW, Required.NOT_REQUIRED, 0,
                1024, null);

        createSensitiveMetadata(MetadataIds.DATE_TIME_NTP_SECONDARY_SERVER_MID, 0, Access.RW, Required.NOT_REQUIRED,
                0, 1024, null);

        // Five values, each double the previous one, from 64 to 1024.
        createNumberEnumMetadata(MetadataIds.DATE_TIME_NTP_POLL_INTERVAL_MID, 0, Access.RW, Required.NOT_REQUIRED,
                Arrays.asList(64, 128, 256, 512, 1024));

        createBooleanMetadata(MetadataIds.DATE_TIME_DAYLIGHT_IS_ENABLED_MID, 0, Access.RW, Required.NOT_REQUIRED);

        // The rank, weekday and month lists below hold 5, 7 and 12 upper-case names.
        createStringEnumMetadata(MetadataIds.DATE_TIME_DAYLIGHT_DAY_RANK_MID, 0, Access.RW, Required.NOT_REQUIRED,
                Arrays.asList("FIRST", "SECOND", "THIRD", "FOURTH", "LAST"));

        createStringEnumMetadata(MetadataIds.DATE_TIME_DAYLIGHT_DAY_MID, 0, Access.RW, Required.NOT_REQUIRED,
                Arrays.asList("MONDAY", "TUESDAY", "WEDNESDAY", "THURSDAY", "FRIDAY", "SATURDAY", "SUNDAY"));

        createStringEnumMetadata(MetadataIds.DATE_TIME_DAYLIGHT_MONTH_MID, 0, Access.RW, Required.NOT_REQUIRED,
                Arrays.asList("JANUARY", "FEBRUARY", "MARCH", "APRIL", "MAY", "JUNE", "JULY", "AUGUST", "SEPTEMBER", "OCTOBER", "NOVEMBER", "DECEMBER"));

        // Hour 0 to 23 here and minute 0 to 59 below, each by 1; the time offset that follows
        // allows 0 to 60.
        createIntegerMetadata(MetadataIds.DATE_TIME_DAYLIGHT_HOUR_MID, 0, Access.RW, Required.NOT_REQUIRED, 0, 23, 1);

        createIntegerMetadata(MetadataIds.DATE_TIME_DAYLIGHT_MINUTE_MID, 0, Access.RW, Required.NOT_REQUIRED, 0, 59, 1);

        createIntegerMetadata(MetadataIds.DATE_TIME_DAYLIGHT_TIME_OFFSET_MID, 0, Access.RW, Required.NOT_REQUIRED, 0, 60, 1);

        createBooleanMetadata(MetadataIds.NETWORKING_IS_ENABLED, 0, Access.RW, Required.NOT_REQUIRED);

        createBooleanMetadata(MetadataIds.NETWORKING_PROXY_HTTP_IS_ENABLED_MID, 0, Access.RW, Required.NOT_REQUIRED);

        // Proxy address, non-proxy hosts, login and password are registered as sensitive for both
        // HTTP and HTTPS; addresses and host lists allow 0 to 1024 characters, logins and
        // passwords 0 to 32.
        createSensitiveMetadata(MetadataIds.NETWORKING_PROXY_HTTP_ADDRESS_MID, 0, Access.RW, Required.NOT_REQUIRED, 0, 1024, null);

        // 0 to 65535 covers every value of an unsigned 16-bit number; the HTTPS port uses the same
        // range.
        createIntegerMetadata(MetadataIds.NETWORKING_PROXY_HTTP_PORT_MID, 0, Access.RW, Required.NOT_REQUIRED, 0, 65535, 1);

        createSensitiveMetadata(MetadataIds.NETWORKING_PROXY_HTTP_NON_PROXY_HOSTS_MID, 0, Access.RW,
                Required.NOT_REQUIRED, 0, 1024, null);

        createBooleanMetadata(MetadataIds.NETWORKING_PROXY_HTTP_IS_AUTHENTICATION_ENABLED_MID, 0, Access.RW,
                Required.NOT_REQUIRED);

        createSensitiveMetadata(MetadataIds.NETWORKING_PROXY_HTTP_USER_LOGIN_MID, 0, Access.RW, Required.NOT_REQUIRED,
                0, 32, null);

        createSensitiveMetadata(MetadataIds.NETWORKING_PROXY_HTTP_USER_PASSWORD_MID, 0, Access.RW, Required.NOT_REQUIRED,
                0, 32, null);

        createBooleanMetadata(MetadataIds.NETWORKING_PROXY_HTTPS_IS_ENABLED_MID, 0, Access.RW, Required.NOT_REQUIRED);

        createSensitiveMetadata(MetadataIds.NETWORKING_PROXY_HTTPS_ADDRESS_MID, 0, Access.RW, Required.NOT_REQUIRED, 0
                , 1024, null);

        createIntegerMetadata(MetadataIds.NETWORKING_PROXY_HTTPS_PORT_MID, 0, Access.RW, Required.NOT_REQUIRED, 0,
                65535, 1);

        createSensitiveMetadata(MetadataIds.NETWORKING_PROXY_HTTPS_NON_PROXY_HOSTS_MID, 0, Access.RW,
                Required.NOT_REQUIRED, 0, 1024, null);

        createBooleanMetadata(MetadataIds.NETWORKING_PROXY_HTTPS_IS_AUTHENTICATION_ENABLED_MID, 0, Access.RW,
                Required.NOT_REQUIRED);

        createSensitiveMetadata(MetadataIds.NETWORKING_PROXY_HTTPS_USER_LOGIN_MID, 0, Access.RW, Required.NOT_REQUIRED
                , 0, 32, null);

        createSensitiveMetadata(MetadataIds.NETWORKING_PROXY_HTTPS_USER_PASSWORD_MID, 0, Access.RW,
                Required.NOT_REQUIRED, 0, 32, null);

        createStringEnumMetadata(MetadataIds.NETWORKING_ETHERNET_MODE_MID, 0, Access.RW,
                Required.NOT_REQUIRED, Arrays.asList("SEPARATED", "SWITCHED"));

        createStringMetadata(MetadataIds.NETWORKING_WIFI_SSID, 0, Access.RW, Required.REQUIRED, 0, 32, null);

        createStringEnumMetadata(MetadataIds.NETWORKING_WIFI_MODE, 0, Access.RW,
                Required.NOT_REQUIRED, Arrays.asList("INFRASTRUCTURE", "ACCESS_POINT", "DUAL"));

        // Required enum of three modes; the key that follows is a required sensitive string of 0
        // to 64 characters.
        createStringEnumMetadata(MetadataIds.NETWORKING_WIFI_AUTHENTICATION_MODE, 0, Access.RW,
                Required.REQUIRED, Arrays.asList("WPA_PSK", "WPA2_PSK", "WPA3_PSK"));

        createSensitiveMetadata(MetadataIds.NETWORKING_WIFI_AUTHENTICATION_KEY, 0, Access.RW,
                Required.REQUIRED, 0, 64, null);

        // Read-only enum of four status values, one of the few entries registered with Access.RO.
        createStringEnumMetadata(MetadataIds.NETWORKING_WIFI_CONNECTION_STATUS, 0, Access.RO,
                Required.NOT_REQUIRED, Arrays.asList("JOINING", "CONNECTED", "NOT_CONNECTED", "REMOVING"));

        // 1 to 1440 in steps of 1.
        createIntegerMetadata(MetadataIds.NETWORKING_WIFI_ACTIVATION_DURATION, 0, Access.RW, Required.NOT_REQUIRED, 1,
                1440, 1);

        // Read-only with a minimum length of 0 and a null maximum, so only the lower bound is set.
        createStringMetadata(MetadataIds.NETWORKING_WIFI_ACTIVATION_END_DATE, 0, Access.RO, Required.NOT_REQUIRED, 0, null, null);

        // An enum of 38 Integers: 14 values from 2412 to 2484 and 24 values from 5180 to 5825;
        // values in the gaps, such as 5340 to 5480, are not in the list.
        createNumberEnumMetadata(MetadataIds.NETWORKING_WIFI_CHANNEL, 0, Access.RW, Required.NOT_REQUIRED, Arrays.asList(
                2412, 2417, 2422, 2427, 2432, 2437, 2442, 2447, 2452, 2457, 2462, 2467, 2472, 2484, 5180, 5200, 5220,
                5240, 5260, 5280, 5300, 5320, 5500, 5520, 5540, 5560, 5580, 5600, 5620, 5640, 5660, 5680, 5700, 5745,
                5765, 5785, 5805, 5825));

        createStringEnumMetadata(MetadataIds.NETWORKING_WIFI_CHANNEL_MODE, 0, Access.RW, Required.NOT_REQUIRED, Arrays.asList("MANUAL", "AUTOMATIC"));

        // 22 two-character codes, 00 among them.
        createStringEnumMetadata(MetadataIds.NETWORKING_WIFI_COUNTRY_CODE, 0, Access.RW, Required.NOT_REQUIRED,
                Arrays.asList("00", "AE", "AU", "BR", "CA", "CN", "FR", "GB", "DE", "DZ", "IN", "IT", "JP", "KR", "MX",
                        "MA", "NG", "SA", "SN", "US", "VN", "ZA"));

        createStringEnumMetadata(MetadataIds.NETWORKING_WIFI_ANTENNA, 0, Access.RW, Required.NOT_REQUIRED,
                Arrays.asList("INTERNAL", "EXTERNAL"));

        // ===== Measurements =====

        createBooleanMetadata(MetadataIds.MEASUREMENT_BOOLEAN_MID, 0, Access.RW, Required.NOT_REQUIRED);

        // Bounds are the full signed 64-bit range, Long.MIN_VALUE to Long.MAX_VALUE, so they add
        // no limit beyond the type itself.
        createLongMetadata(MetadataIds.MEASUREMENT_LONG_MID, 0, Access.RW, Required.NOT_REQUIRED, Long.MIN_VALUE,
                Long.MAX_VALUE, 1L);

        // The upper bound 18446744073709551615 is 2^64 - 1, which exceeds Long.MAX_VALUE and
        // therefore needs a BigInteger; combined with the signed minimum the range covers both
        // signed and unsigned 64-bit values.
        createLongIntegerMetadata(MetadataIds.MEASUREMENT_INTEGER_MID, 0, Access.RW, Required.NOT_REQUIRED,
                Long.MIN_VALUE, new BigInteger("18446744073709551615"), 1L);

        // Float.valueOf parses the decimal strings; -1e37 to 1e37 stays inside the float range,
        // whose largest finite value is about 3.4e38.
        createFloatMetadata(MetadataIds.MEASUREMENT_FLOAT_MID, 0, Access.RW, Required.NOT_REQUIRED,
                Float.valueOf("-1e37"), Float.valueOf("1e37"), 1f);

        // ===== Usages =====

        createStringMetadata(MetadataIds.USAGE_CUSTOM_NAME, 0, Access.RW, Required.REQUIRED, 1, 64, null);

        // ====== backup/restore ======

        createSensitiveMetadata(MetadataIds.BACKUP_PASSWORD_METADATA, 0, Access.RW, Required.NOT_REQUIRED, BACKUP_PASSWORD_MIN_SIZE, BACKUP_PASSWORD_MAX_SIZE, BACKUP_PASSWORD_REGEX);

        // Same length limits as the backup password but a null regex, so no character-class rule
        // is passed for restore.
        createSensitiveMetadata(MetadataIds.RESTORE_PASSWORD_METADATA, 0, Access.RW, Required.NOT_REQUIRED, BACKUP_PASSWORD_MIN_SIZE, BACKUP_PASSWORD_MAX_SIZE, null);

        createStringMetadata(MetadataIds.BACKUP_RESTORE_NAME_METADATA, 0, Access.RW, Required.NOT_REQUIRED, 0, 64, null);
    }

    /**
     * Private so the class is never instantiated; everything goes through static members.
     */
    private MetadataDatabase() {
        // Nothing to do
    }

    /**
     * Holds only the id strings used as map keys. The map compares keys as exact strings, so
     * spelling and case are part of each id, and the Contextualisation and Contextualization
     * prefixes below are distinct as written.
     */
    public static class MetadataIds {

        /**
         * Adjacent literals are joined at compile time, so the id is
         * alarm.earth.leakage.pre.alarm.threshold.metadata with no break.
         */
        public static final String ALARM_EARTH_LEAKAGE_PRE_ALARM_THRESHOLD = "alarm.earth.leakage.pre.alarm.threshold" +
                ".metadata";
        public static final String ALARM_OVER_CURRENT_PRE_ALARM_THRESHOLD = "alarm.over.current.pre.alarm.threshold" +
                ".metadata";
        public static final String ALARM_OVER_VOLTAGE_PRE_ALARM_THRESHOLD = "alarm.over.voltage.pre.alarm.threshold" +
                ".metadata";

        /**
         * name and label are bare ids with no dotted prefix.
         */
        public static final String DEVICE_NAME_MID = "name";
        public static final String DEVICE_LABEL_MID = "label";
        public static final String DEVICE_BRAND_MID = "device.identification.brand";
        public static final String DEVICE_COM_REF_MID = "device.identification.comRef";
        public static final String DEVICE_SERIAL_NUMBER_MID = "device.identification.serialNumber";
        public static final String DEVICE_RANGE_MID = "device.identification.range";
        public static final String DEVICE_MODEL_MID = "device.identification.model";
        public static final String DEVICE_FAMILY_MID = "device.identification.family";
        public static final String NOMINAL_CURRENT_MID = "electrical.nominalCurrent";
        public static final String RATED_CURRENT_MID = "electrical.ratedCurrent";
        public static final String RATED_VOLTAGE_MID = "electrical.ratedVoltage";
        public static final String TRIP_CURVE_TYPE_MID = "electrical.tripCurveType";
        public static final String ELECTRICAL_TYPE_MID = "electrical.type";
        public static final String IS_INCOMER_MID = "electrical.isIncomer";
        public static final String LOAD_NAME_MID = "electrical.load.name";
        public static final String LOAD_ZONE_MID = "electrical.load.zone";
        public static final String OPERATING_THRESHOLD_MID = "electrical.load.operatingThreshold";
        public static final String PANEL_NAME_MID = "panel.name";
        public static final String IDENTIFY_TIMER_MID = "identifyTimer";
        public static final String SLOT_MID = "datapoint.electrical.slot";
        public static final String NEUTRAL_VOLTAGE_MID = "datapoint.electrical.externalNeutralVoltageSensor";
        public static final String POWER_FACTOR_SIGN_CONVENTION_MID = "datapoint.electrical.powerFactorSignConvention";
        public static final String MODULE_ID_MID = "moduleId";
        public static final String PASSWORD_MID = "password";

        // ===== ZigBee Network =====
        public static final String ZIGBEE_ANTENNA_MID = "ZigBeeCoordinatorDevice.AntennaSelection";
        /**
         * The ZigBee ids mix two styles, the lower-case zigbee prefix and the ZigBeeNetwork
         * prefix; each string is the key exactly as written.
         */
        public static final String ZIGBEE_NETWORK_CHANNEL_MODE_MID = "zigbee.channelMode";
        public static final String ZIGBEE_NETWORK_CHANNEL_MID = "zigbee.channel";
        public static final String ZIGBEE_TRANS_POWER_MID = "zigbee.transmissionPower";
        public static final String ZIGBEE_ENERGY_DUTY_CYCLE_MID = "ZigBeeNetwork.EnergyDutyCycle";
        public static final String ZIGBEE_AMBIENT_DUTY_CYCLE_MID = "ZigBeeNetwork.AmbientDutyCycle";
        public static final String ZIGBEE_CONTROL_DUTY_CYCLE_MID = "ZigBeeNetwork.ControlDutyCycle";

        // ===== MODBUS =====
        public static final String MODBUS_BAUD_RATE_MID = "modbus.baudRate";
        public static final String MODBUS_PARITY_MID = "modbus.parity";
        public static final String MODBUS_NB_STOP_BITS_MID = "modbus.nbStopBits";
        public static final String MODBUS_FRAME_DELAY_MID = "modbus.frameDelay";
        public static final String MODBUS_SILENT_INTERVAL_MID = "modbus.silentInterval";
        public static final String MODBUS_TIMEOUT_MID = "modbus.timeout";
        public static final String MODBUS_IS_POLARIZED_MID = "modbus.isSerialLinePolarized";
        public static final String MODBUS_TERMINATOR_RESISTANCE_MID = "modbus.terminatorResistance";
        public static final String MODBUS_SERIAL_SLAVE_LOCAL_ID = "modbus.serial.slave.localId";
        public static final String MODBUS_SERIAL_SLAVE_ID = "modbus.serial.slaveId";
        /**
         * Joined at compile time into modbus.tcp.server.device.settings.metadata.
         */
        public static final String MODBUS_TCP_SERVER_DEVICE_SETTINGS_ADDRESS_METADATA = "modbus.tcp.server.device" +
                ".settings.metadata";

        // ===== DIGITAL IOS =====
        public static final String DIGITAL_IO_PULSE_WEIGHT_MID = "digitalIO.pulseWeight";
        public static final String DIGITAL_IO_MEANING_TRUE_MID = "digitalIO.meaningWhenTrue";
        public static final String DIGITAL_IO_MEANING_FALSE_MID = "digitalIO.meaningWhenFalse";
        public static final String DIGITAL_IO_PDM_NAME_MID = "digitalIO.pdmShortName";
        public static final String DIGITAL_IO_CUSTOM_UNIT_MID = "digitalIO.customUnit";
        public static final String DIGITAL_IO_CUSTOM_DERIVED_UNIT_MID = "digitalIO.customDerivedUnit";

        // ===== FORUM MODBUS =====
        public static final String FORUM_MODBUS_LOCAL_ID = "modbusTcp.device.localId";

        // ===== VIRTUAL MODBUS =====
        public static final String VIRTUAL_ADDRESS_MID = "virtual.modbus.address";
        public static final String VIRTUAL_BRIDGE_ADDRESS_MID = "virtual.modbus.bridge.address";

        // ===== Networking =====
        public static final String IP_DNS_ADDRESS_MID = "networking.ip.dns.address";
        public static final String IP_ASSIGNMENT_MODE_MID = "networking.ip.assignmentMode";
        public static final String IP_ADDRESS_MID = "networking.ip.address";
        public static final String IP_NETMASK_MID = "networking.ip.netmask";
        public static final String IP_IPV6_ENABLED_MID = "networking.ip.ipv6.isEnabled";

        // ===== CONTEXT =====
        public static final String MONITORED_EQUIPMENT_MID = "Contextualisation.MonitoredEquipment";
        public static final String SENSOR_LOCATION_MID = "Contextualization.SensorLocation";
        public static final String MEASURED_POINT_MID = "Contextualization.MeasuredPoint";
        public static final String CUBICLE_IDENTIFIER_MID = "Contextualization.CubicleIdentifier";
        public static final String FEEDER_IDENTIFIER_MID = "Contextualization.FeederIdentifier";
        public static final String DRAWER_IDENTIFIER_MID = "Contextualization.DrawerIdentifier";
        public static final String CUBICLE_TYPE_MID = "Contextualization.CubicleType";
        public static final String CIRCUIT_BREAKER_IDENTIFIER_MID =
                "Contextualisation.CircuitBreakerIdentifier";

        // ===== Date and Time =====
        public static final String DATE_TIME_MODE_MID = "dateTime.mode";
        public static final String DATE_TIME_CURRENT_DATE_TIME_MID = "dateTime.currentDateTime";
        public static final String DATE_TIME_TIME_ZONE_OFFSET_MID = "dateTime.timeZoneOffset";
        public static final String DATE_TIME_NTP_MODE_MID = "dateTime.ntp.mode";
        public static final String DATE_TIME_NTP_PRIMARY_SERVER_MID = "dateTime.ntp.primaryServer";
        public static final String DATE_TIME_NTP_SECONDARY_SERVER_MID = "dateTime.ntp.secondaryServer";
        public static final String DATE_TIME_NTP_POLL_INTERVAL_MID = "dateTime.ntp.pollInterval";
        public static final String DATE_TIME_DAYLIGHT_IS_ENABLED_MID = "dateTime.daylight.isEnabled";
        public static final String DATE_TIME_DAYLIGHT_DAY_RANK_MID = "dateTime.daylight.startDate.dayRank";
        public static final String DATE_TIME_DAYLIGHT_DAY_MID = "dateTime.daylight.startDate.day";
        public static final String DATE_TIME_DAYLIGHT_MONTH_MID = "dateTime.daylight.startDate.month";
        public static final String DATE_TIME_DAYLIGHT_HOUR_MID = "dateTime.daylight.startDate.hour";
        public static final String DATE_TIME_DAYLIGHT_MINUTE_MID = "dateTime.daylight.startDate.minute";
        public static final String DATE_TIME_DAYLIGHT_TIME_OFFSET_MID = "dateTime.daylight.timeOffset";

        // ===== Network =====
        public static final String NETWORK_IS_ENABLED_MID = "network.isEnabled";

        // ===== Networking =====
        public static final String NETWORKING_IS_ENABLED = "networking.isEnabled";
        public static final String NETWORKING_PROXY_HTTP_IS_ENABLED_MID = "networking.proxy.http.isEnabled";
        public static final String NETWORKING_PROXY_HTTP_ADDRESS_MID = "networking.proxy.http.address";
        public static final String NETWORKING_PROXY_HTTP_PORT_MID = "networking.proxy.http.port";
        public static final String NETWORKING_PROXY_HTTP_NON_PROXY_HOSTS_MID =
                "networking.proxy.http.nonProxyHosts";
        public static final String NETWORKING_PROXY_HTTP_IS_AUTHENTICATION_ENABLED_MID =
                "networking.proxy.http.isAuthenticationEnabled";
        public static final String NETWORKING_PROXY_HTTP_USER_LOGIN_MID =
                "networking.proxy.http.userLogin";
        public static final String NETWORKING_PROXY_HTTP_USER_PASSWORD_MID =
                "networking.proxy.http.userPassword";
        public static final String NETWORKING_PROXY_HTTPS_IS_ENABLED_MID =
                "networking.proxy.https.isEnabled";
        public static final String NETWORKING_PROXY_HTTPS_ADDRESS_MID =
                "networking.proxy.https.address";
        public static final String NETWORKING_PROXY_HTTPS_PORT_MID =
                "networking.proxy.https.port";
        public static final String NETWORKING_PROXY_HTTPS_NON_PROXY_HOSTS_MID =
                "networking.proxy.https.nonProxyHosts";
        public static final String NETWORKING_PROXY_HTTPS_IS_AUTHENTICATION_ENABLED_MID =
                "networking.proxy.https.isAuthenticationEnabled";
        public static final String NETWORKING_PROXY_HTTPS_USER_LOGIN_MID =
                "networking.proxy.https.userLogin";
        public static final String NETWORKING_PROXY_HTTPS_USER_PASSWORD_MID =
                "networking.proxy.https.userPassword";
        public static final String NETWORKING_ETHERNET_MODE_MID = "networking.ethernet.mode";
        public static final String NETWORKING_WIFI_MODE = "networking.wifi.mode";
        public static final String NETWORKING_WIFI_SSID = "networking.wifi.ssid";
        public static final String NETWORKING_WIFI_AUTHENTICATION_MODE = "networking.wifi.authenticationMode";
        public static final String NETWORKING_WIFI_AUTHENTICATION_KEY = "networking.wifi.authenticationKey";
        public static final String NETWORKING_WIFI_CONNECTION_STATUS = "networking.wifi.connectionStatus";
        public static final String NETWORKING_WIFI_ACTIVATION_DURATION = "networking.wifi.activationDuration";
        public static final String NETWORKING_WIFI_ACTIVATION_END_DATE = "networking.wifi.activationEndDate";
        public static final String NETWORKING_WIFI_CHANNEL ="networking.wifi.channel";
        public static final String NETWORKING_WIFI_CHANNEL_MODE = "networking.wifi.channelMode";
        public static final String NETWORKING_WIFI_COUNTRY_CODE = "networking.wifi.countryCodeSetting";
        public static final String NETWORKING_WIFI_ANTENNA = "networking.wifi.antenna";

        // ===== Measurements =====
        public static final String MEASUREMENT_BOOLEAN_MID = "measurement.value.boolean";
        /**
         * The integer id is registered through the long-integer helper with a BigInteger maximum,
         * and the long id through the long helper.
         */
        public static final String MEASUREMENT_INTEGER_MID = "measurement.value.integer";
        public static final String MEASUREMENT_LONG_MID = "measurement.value.long";
        public static final String MEASUREMENT_FLOAT_MID = "measurement.value.float";

        // ===== Usages =====
        public static final String USAGE_CUSTOM_NAME = "usage.name";

        // ====== backup/restore ======
        public static final String BACKUP_PASSWORD_METADATA = "backup.password";
        public static final String RESTORE_PASSWORD_METADATA = "restore.password";
        public static final String BACKUP_RESTORE_NAME_METADATA = "backup.restore.name";

        /**
         * Private so the id holder is never instantiated.
         */
        private MetadataIds() {
        }
    }

    /**
     * Builds a BooleanMetadata and puts it under metaDataId, replacing any entry already there.
     * The parameter named readOnly carries an Access value and isRequired a Required value; both
     * are handed over as given.
     */
    public static void createBooleanMetadata(String metaDataId, int timeToLive,
                                             Access readOnly,
                                             Required isRequired) {
        metadataMap.put(metaDataId, new BooleanMetadata(metaDataId, timeToLive, readOnly, isRequired));
    }

    /**
     * Stores a StringMetadata; minLength, maxLength and metadataRegex are nullable, and the static
     * block passes null for any it leaves unset. timeToLive is a primitive int here, so null
     * cannot be passed for it.
     */
    public static void createStringMetadata(String metaDataId, int timeToLive,
                                            Access readOnly,
                                            Required isRequired,
                                            Integer minLength, Integer maxLength,
                                            String metadataRegex) {
        metadataMap.put(metaDataId, new StringMetadata(metaDataId, timeToLive, readOnly, isRequired, minLength, maxLength,
                metadataRegex));
    }

    /**
     * Same parameters as the string helper, but the stored model is a SensitiveMetadata.
     */
    public static void createSensitiveMetadata(String metaDataId, int timeToLive,
                                            Access readOnly,
                                            Required isRequired,
                                            Integer minLength, Integer maxLength,
                                            String metadataRegex) {
        metadataMap.put(metaDataId, new SensitiveMetadata(metaDataId, timeToLive, readOnly, isRequired, minLength, maxLength,
                metadataRegex));
    }

    /**
     * Bounds, step and timeToLive are boxed, so null can be passed; the identify timer and virtual
     * address registrations pass a null step.
     */
    public static void createIntegerMetadata(String metaDataId, Integer timeToLive,
                                             Access readOnly,
                                             Required isRequired, Integer min,
                                             Integer max, Integer step) {
        metadataMap.put(metaDataId, new IntegerMetadata(metaDataId, timeToLive, readOnly, isRequired, min, max, step));
    }

    /**
     * The maximum is a BigInteger while min and step are Long, which lets an upper bound above
     * Long.MAX_VALUE, such as 2^64 - 1, be registered.
     */
    public static void createLongIntegerMetadata(String metaDataId, Integer timeToLive,
                                                 Access readOnly,
                                                 Required isRequired, Long min,
                                                 BigInteger max, Long step){
        metadataMap.put(metaDataId, new LongIntegerMetadata(metaDataId,timeToLive,readOnly,isRequired,min,max,step));
    }

    /**
     * All three limits are Long, so the full signed 64-bit range can be expressed.
     */
    public static void createLongMetadata(String metaDataId, Integer timeToLive,
                                                 Access readOnly,
                                                 Required isRequired, Long min,
                                                 Long max, Long step){
        metadataMap.put(metaDataId, new LongMetadata(metaDataId,timeToLive,readOnly,isRequired,min,max,step));
    }

    /**
     * Takes Long bounds so limits above Integer.MAX_VALUE, up to UNSIGNED_INT32_MAX_VALUE, can be
     * passed.
     */
    public static void createUnsignedIntMetadata(String metaDataId, Integer timeToLive,
                                                 Access readOnly,
                                                 Required isRequired, Long min,
                                                 Long max, Long step) {
        metadataMap.put(metaDataId, new UnsignedIntMetadata(metaDataId, timeToLive, readOnly, isRequired, min, max, step));
    }

    /**
     * Float bounds and step are boxed; a null step is accepted, as the rated voltage and pulse
     * weight registrations pass.
     */
    public static void createFloatMetadata(String metaDataId, Integer timeToLive,
                                           Access readOnly,
                                           Required isRequired, Float min, Float max,
                                           Float step) {
        metadataMap.put(metaDataId, new FloatMetadata(metaDataId, timeToLive, readOnly, isRequired, min, max, step));
    }

    /**
     * Takes the complete list of allowed strings and passes that list instance straight into the
     * model.
     */
    public static void createStringEnumMetadata(String metaDataId, Integer timeToLive,
                                                Access readOnly,
                                                Required isRequired, List<String> enumValues) {
        metadataMap.put(metaDataId, new StringEnumMetadata(metaDataId, timeToLive, readOnly, isRequired, enumValues));
    }

    /**
     * Generic over Number so any numeric list fits one helper; every caller in the static block
     * passes a list of Integer, and the model is constructed without a type argument.
     */
    public static <T extends Number> void createNumberEnumMetadata(String metaDataId,
                                                                   Integer timeToLive,
                                                                   Access readOnly,
                                                                   Required isRequired, List<T> enumValues) {
        metadataMap.put(metaDataId, new NumberEnumMetadata(metaDataId, timeToLive, readOnly, isRequired, enumValues));
    }

}
