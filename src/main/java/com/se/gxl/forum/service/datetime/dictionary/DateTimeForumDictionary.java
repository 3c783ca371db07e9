/*
 * Holds only string constants and cannot be instantiated. They fall into plain camelCase keys, EDM
 * values in upper case, and Forum values together with attribute, relation and element names.
 * DateTimeForumService brings them in through a static import and reads and writes with the FORUM_
 * id, relation, attribute and element names.
 */
package com.se.gxl.forum.service.datetime.dictionary;

public class DateTimeForumDictionary {

    // service datetime

    public static final String DATETIME_ID = "time_management_function";

    /**
     * camelCase names, distinct from the snake_case Forum element names further down such as
     * current_date_time.
     */
    public static final String MODE = "mode";
    public static final String CURRENT_DATE_TIME = "currentDateTime";
    public static final String TIME_ZONE_OFFSET = "timeZoneOffset";
    public static final String IS_ENABLED = "isEnabled";
    public static final String START_DATE = "startDate";
    public static final String END_DATE = "endDate";
    public static final String DAY_RANK = "dayRank";
    public static final String DAY = "day";
    public static final String MONTH = "month";
    public static final String HOUR = "hour";
    public static final String MINUTE = "minute";
    public static final String TIME_OFFSET = "timeOffset";

    /**
     * Facet names; NTP_FACET spells ntp in lower case, while EDM_NTP and FORUM_NTP spell it NTP
     * and Ntp, so the three strings are not interchangeable.
     */
    public static final String NTP_FACET = "ntp";
    public static final String DAYLIGHT_FACET = "daylightSaving";

    public static final String PRIMARY_SERVER = "primaryServer";
    public static final String SECONDARY_SERVER = "secondaryServer";
    public static final String POLL_INTERVAL = "pollInterval";

    // Edm values

    public static final String EDM_NTP = "NTP";
    /**
     * Upper-case EDM modes; FORUM_NTP and FORUM_MANUAL below carry two of the same words in
     * capitalized form, and no Forum constant spelled ETP or AUTOMATIC is declared here.
     */
    public static final String EDM_ETP = "ETP";
    public static final String EDM_MANUAL = "MANUAL";
    public static final String EDM_AUTOMATIC = "AUTOMATIC";

    public static final String EDM_MONDAY = "MONDAY";
    public static final String EDM_TUESDAY = "TUESDAY";
    public static final String EDM_WEDNESDAY = "WEDNESDAY";
    public static final String EDM_THURSDAY = "THURSDAY";
    public static final String EDM_FRIDAY = "FRIDAY";
    public static final String EDM_SATURDAY = "SATURDAY";
    public static final String EDM_SUNDAY = "SUNDAY";

    public static final String EDM_FIRST = "FIRST";
    public static final String EDM_SECOND = "SECOND";
    public static final String EDM_THIRD = "THIRD";
    public static final String EDM_FOURTH = "FOURTH";
    public static final String EDM_LAST = "LAST";


    // Forum values.

    /**
     * Date time synchro mode.
     */
    public static final String FORUM_NTP = "Ntp";
    public static final String FORUM_MANUAL = "Manual";
    public static final String FORUM_CLOUD = "Cloud";
    public static final String FORUM_DHCP = "Dhcp";
    public static final String FORUM_STATIC = "Static";

    public static final String FORUM_ENABLED = "Enabled";
    public static final String FORUM_DISABLED = "Disabled";

    public static final String FORUM_DAY = "day";
    public static final String FORUM_HOUR = "hour";
    public static final String FORUM_MINUTE = "minute";
    public static final String FORUM_MONTH = "month";
    public static final String FORUM_WEEK = "week";

    /**
     * Attribute key of the object id; each read in DateTimeForumService wraps its value in a
     * ForumId.
     */
    public static final String FORUM_ID = "_id";
    /**
     * Relation name; the reads keep only its first member through getFirstInRelation.
     */
    public static final String FORUM_HAS_SETTINGS = "has_settings";

    /**
     * Top-level attribute keys read with getAttribute; FORUM_VALUE is also the key of every
     * written body and of each NTP element wrapper.
     */
    public static final String FORUM_LOCKED = "locked";
    public static final String FORUM_NAME = "name";
    public static final String FORUM_VALUE = "value";

    /**
     * Element keys of NtpSet, all read by readNtpSet; writeNtpSet writes the polling interval, the
     * address mode and both addresses, but never the two port keys.
     */
    public static final String FORUM_POLLING_INTERVAL = "polling_interval";

    public static final String FORUM_PRIMARY_SERVER_ADDRESS = "primary_server_address";
    public static final String FORUM_PRIMARY_SERVER_PORT = "primary_server_port";

    public static final String FORUM_SECONDARY_SERVER_ADDRESS = "secondary_server_address";
    public static final String FORUM_SECONDARY_SERVER_PORT = "secondary_server_port";

    public static final String FORUM_SERVER_ADDRESS_MOD = "server_address_mod";

    /**
     * Element keys of the date-time information; readDateTimeInf uses only current_date_time and
     * last_synchronization.
     */
    public static final String FORUM_CURRENT_DATE_TIME = "current_date_time";
    public static final String FORUM_DAY_OF_WEEK = "day_of_week";
    public static final String FORUM_DST_PERIOD = "dst_period";
    public static final String FORUM_LAST_SYNCHRONIZATION = "last_synchronization";
    public static final String FORUM_UTC_OFFSET = "utc_offset";
    public static final String FORUM_WEEK_OF_YEAR = "week_of_year";

    public static final String FORUM_CONSECUTIVE_SYNC = "consecutive_sync";
    public static final String FORUM_MSG_ERROR = "msg_error";
    public static final String FORUM_MSG_RECEIVED = "msg_received";
    public static final String FORUM_MSG_TRANSMITTED = "msg_transmitted";
    public static final String FORUM_NTP_CURRENT_SERVER = "ntp_current_server";
    public static final String FORUM_STATUS_SERVICE = "status_service";

    /**
     * Three-letter capitalized day names, unlike the full upper-case EDM_MONDAY to EDM_SUNDAY set
     * above.
     */
    public static final String FORUM_MONDAY = "Mon";
    public static final String FORUM_TUESDAY = "Tue";
    public static final String FORUM_WEDNESDAY = "Wed";
    public static final String FORUM_THURSDAY = "Thu";
    public static final String FORUM_FRIDAY = "Fri";
    public static final String FORUM_SATURDAY = "Sat";
    public static final String FORUM_SUNDAY = "Sun";

    /**
     * Capitalized rank words, the same words as EDM_FIRST to EDM_LAST in a different case.
     */
    public static final String FORUM_FIRST = "First";
    public static final String FORUM_SECOND = "Second";
    public static final String FORUM_THIRD = "Third";
    public static final String FORUM_FOURTH = "Fourth";
    public static final String FORUM_LAST = "Last";


    /**
     * Private and empty so that this constants class is never instantiated.
     */
    private DateTimeForumDictionary() {
        // No implementation.
    }
}
