/*
 * Turns the alarms linked to a device's alarm function in the forum into a set of EventEntry
 * objects, and builds event ids from alarm ids. readAllEventEntryForDevice wraps the device id in
 * a topology device and derives the device's forum prefix. It then reads the alarm function object
 * with its outgoing relations, collects the ids under "has_alarm", reads those alarm objects and
 * maps each one to an entry. Custom alarms keep their full forum id as alarm id, while predefined
 * alarms get a PDM short name mapped from the alarm name. All reads run as a chain of Vert.x
 * futures, and a missing prefix yields an empty set rather than a failure.
 */
package com.se.iotbridge.eventing;

import CyvoNex.Topology.ESXEDMLegacyTopologyCcApiDevice;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.gxl.forum.api.communication.request.Relation;
import com.se.gxl.forum.api.communication.response.ResponseWithObjects;
import com.se.gxl.forum.api.naming.conventions.IoTModelShortIds;
import com.se.gxl.forum.pdm.mapping.PdmMapper;
import com.se.iotbridge.forum.ForumServiceUtility;
import com.se.iotbridge.forum.reader.ForumObjectReader;

import io.vertx.core.Future;
import io.vertx.core.json.JsonObject;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

public final class EventingUtility {

    public static final String EVENT_PREFIX = "event";
    private static final String SCOPE_DELIMITER = ":";
    private static final Logger LOGGER = LoggerFactory.getLogger(EventingUtility.class);

    private EventingUtility() {
    }

    public static String createEventIdFromAlarmId(final EventEntry eventEntry, final String deviceId) {
        // A null alarm id is passed on as an empty string, so the overload below never receives
        // null for it.
        final Optional<String> alarmId = Optional.ofNullable(eventEntry.getAlarmId());
        return createEventIdFromAlarmId(eventEntry.getPdmShortNameId(), alarmId.orElse(""), deviceId);
    }

    /**
     * An alarm id that is a custom model id becomes "event:" plus that id, so an id A gives
     * event:A; any other id gives the device's forum prefix followed by the PDM short name, or
     * just the short name when no prefix is found.
     */
    public static String createEventIdFromAlarmId(final String pdmShortNameId, final String alarmId, final String deviceId) {
        if (ForumServiceUtility.isCustomModelId(alarmId)) {
            return String.join(SCOPE_DELIMITER, EVENT_PREFIX, alarmId);
        }
        return String.join("", ForumServiceUtility.getDeviceIdPrefix(deviceId).orElse(""),
            pdmShortNameId);
    }

    /**
     * Read alarm entries and returns events list.
     */
    public static Future<Set<EventEntry>> readAllEventEntryForDevice(final String deviceId,
        final ForumObjectReader forumObjectReader,
        final String deviceType) {
        // The device only carries the local id, which is all the prefix lookup below reads from
        // it.
        final ESXEDMLegacyTopologyCcApiDevice device = new ESXEDMLegacyTopologyCcApiDevice();
        device.setLocalId(deviceId);
        // Success is only logged per entry at debug level; on failure the cause is logged and
        // replaced by a failed future whose message holds the device id and the original failure
        // text.
        return getAllEventsEventEntriesForADevice(device, forumObjectReader, deviceType)
            .onSuccess(allEventEntries -> {
                if (LOGGER.isDebugEnabled()) {
                    allEventEntries.forEach(event -> LOGGER.debug("Event {0} for device {1} has been registered",
                        event.getPdmShortNameId(), deviceId));
                }
            }).recover(fail -> {
                final String errorMessage = String.format("Fail to get all EventEntry for device %s because %s", deviceId, fail.getMessage());
                LOGGER.error(errorMessage);
                return Future.failedFuture(errorMessage);
            });

    }

    private static Future<Set<EventEntry>> getAllEventsEventEntriesForADevice(final ESXEDMLegacyTopologyCcApiDevice device,
        final ForumObjectReader forumObjectReader,
        final String deviceType) {

        // An absent local id is looked up as an empty string.
        final Optional<String> prefix = ForumServiceUtility.getDeviceIdPrefix(device.getLocalId().orElse(""));
        // Without a prefix no alarm function id can be formed, so the chain ends with an empty set
        // instead of failing.
        if (!prefix.isPresent()) {
            LOGGER.debug("Device prefix not found for {0}", device.getLocalId());
            return Future.succeededFuture(Collections.emptySet());
        }

        // The alarm function id is the device prefix plus the alarm function short id; reading
        // with OUT_RELATION makes its outgoing relations, including has_alarm, available to the
        // next step.
        return forumObjectReader.readObject(prefix.get() + IoTModelShortIds.ALARM_FUNCTION.getShortId(), Relation.OUT_RELATION)
            .compose(jsonObject -> getAllAlarmFromReadObject(jsonObject, forumObjectReader, deviceType));
    }

    private static Future<Set<EventEntry>> getAllAlarmFromReadObject(final JsonObject alarmFunctionResult,
        final ForumObjectReader forumObjectReader,
        final String deviceType) {
        // get all alarms
        final Set<String> alarmIds = ForumServiceUtility.getOuRelFromIotComponent(alarmFunctionResult)
            .map(obj -> obj.getJsonArray("has_alarm")
                .stream().map(JsonObject.class::cast).map(val -> val.getString("_id")).collect(Collectors.toSet()))
            .orElse(Collections.emptySet());
        // Duplicate ids collapse in the set; when there are no outgoing relations the empty set is
        // still passed on to the bulk read.
        return readAlarmsToCreateEventEntry(alarmIds, forumObjectReader, deviceType);
    }

    private static Future<Set<EventEntry>> readAlarmsToCreateEventEntry(final Set<String> alarmIds,
        final ForumObjectReader forumObjectReader,
        final String deviceType) {

        // The conversion runs synchronously inside map, so a failed read reaches the recover step
        // of readAllEventEntryForDevice unchanged.
        return ForumServiceUtility.readObjectsFromListIds(alarmIds, forumObjectReader)
            .map(responseList -> getEventEntryFromForumResult(responseList, deviceType));

    }

    private static Set<EventEntry> getEventEntryFromForumResult(final List<ResponseWithObjects> forumResults,
        final String deviceType) {
        // Each response yields at most one entry: one whose first object has no elements block
        // maps to null and is dropped by the nonNull filter, and equal entries merge in the
        // resulting set.
        return forumResults.stream().map(result -> {
            final Optional<JsonObject> elementTag = ForumServiceUtility
                .findFirstJsonObjectFromJsonObject(result.getValue().getValue())
                .map(ForumServiceUtility::getElementsFromForumObject)
                .filter(Optional::isPresent).map(Optional::get);

            // The alarm name is the "name" field of the first object in the response, or an empty
            // string when it is absent.
            final String alarmName = ForumServiceUtility.findFirstJsonObjectFromJsonObject(result.getValue()
                    .getValue())
                .map(r -> Optional.ofNullable(r.getString("name")))
                .filter(Optional::isPresent).map(Optional::get).orElse("");

            if (elementTag.isPresent() && null != alarmName) {
                // The kind of alarm is chosen by the suffix of the forum id: a suffix starting
                // with the custom alarm short id marks a custom alarm, and any other suffix,
                // including none, marks a predefined one.
                if (ForumServiceUtility.getDeviceIdSuffixWithPattern(result.getForumId()).orElse("")
                    .startsWith(IoTModelShortIds.ALARM_CUSTOM_ALARM.getShortId())) {
                    // custom alarms
                    return createEventEntryForCustomAlarmElement(result.getForumId());
                } else {
                    // predefined alarms
                    return createEventEntryForPredefinedAlarmElement(result.getForumId(), alarmName, deviceType);
                }
            }
            return null;
        }).filter(Objects::nonNull).collect(Collectors.toSet());
    }

    /**
     * The entry is named by the forum id's suffix, falling back to the whole id when no suffix is
     * found.
     */
    private static EventEntry createEventEntryForCustomAlarmElement(final String alarmId) {
        final EventEntry eventEntry = new EventEntry(
            ForumServiceUtility.getDeviceIdSuffix(alarmId).orElse(alarmId));
        // fill extra data for custom alarms
        eventEntry.setAlarmId(alarmId);
        return eventEntry;
    }

    private static EventEntry createEventEntryForPredefinedAlarmElement(final String alarmId, final String alarmName,
        final String deviceType) {
        // The alarm name is mapped to a PDM short name using the alarm attribute path, and the
        // result is null-checked before it is compared.
        String pdmShortNameId = PdmMapper.getPdmShortNameFromIotName(alarmName, ForumValue.ALARM_MAPPING_ATTRIBUTE);
        // Sepam devices map the trip unit failure to the physical health state
        if (null != deviceType && deviceType.contains("Sepam") && null != pdmShortNameId && pdmShortNameId
            .equals("LPHD1_TripUnitFail")) {
            pdmShortNameId = "LPHD1_PhyHealth";
        }
        final EventEntry eventEntry = new EventEntry(pdmShortNameId);
        eventEntry.setAlarmId(alarmId);
        return eventEntry;
    }

}
