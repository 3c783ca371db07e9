/*
 * Turns domain events into CEWS cloud publication messages, one NotificationMessage per event.
 * formatEventPublicationMessages walks the input list and, for each event, builds a data list, a
 * single-entry event list, an event envelope, content and a message, then wraps them in a
 * schema-tagged CEWS message. createEventId gives each entry a deterministic dashed MD5 id built
 * from the device identifier, the local event id and the event time. Events without a timestamp
 * are logged and dropped, so the output can be shorter than the input. The output keeps the input
 * order.
 */
package com.se.iotbridge.cloud.eventing.formatter.publication;

import CyvoNex.Event.ESXEDMLegacyEventCewsV1DataValue;
import CyvoNex.Event.ESXEDMLegacyEventCewsV1Evt;
import CyvoNex.Event.ESXEDMLegacyEventCewsV1Lst;
import CyvoNex.Event.ESXEDMProtocolSpecificCloudMessagingCyvoNexEventCewsMessage;
import CyvoNex.Event.ESXEDMProtocolSpecificCloudMessagingCyvoNexEventContent;
import CyvoNex.Event.ESXEDMProtocolSpecificCloudMessagingCyvoNexEventMessage;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.iotbridge.eventing.EventingUtility;
import com.se.iotbridge.eventing.notification.domain.Event;
import com.se.iotbridge.eventing.notification.domain.NotificationMessage;
import com.se.iotbridge.utilities.DateConversionUtility;

import forum.model.event.query.service.EventsQueryServiceEvent;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

/**
 * CEWS implementation class of the EventPublicationDataFormatter
 * <p>
 * This class is an implementation of the EventPublicationFormatter, using the basic CEWS model.
 * This class is responsible of converting the POJO domain model of events to the correct business model
 * of the cloud.
 */
public class CEWSEventPublicationDataFormatter implements EventPublicationFormatter {

    private static final Logger LOGGER = LoggerFactory.getLogger(CEWSEventPublicationDataFormatter.class);

    /**
     * Cause values: an event flagged as init is published with cause initEvent, and any other
     * event with evt.
     */
    public static final String EVENT = "evt";
    public static final String INIT_EVENT = "initEvent";

    private static final String CONTENT_VERSION = "cews/2013";
    private static final String SPEC = "PDM1.9.116";
    private static final String DEFAULT_CEWS_VERSION = "1.0.0";
    private static final String EVENT_TYPE = "simple";

    /**
     * The same device identifier, local id and epoch second always yield the same id, so a
     * re-published event keeps its id. Differences below one second in baseTime give the same id.
     */
    protected String createEventId(String deviceUniqueIdentifier,
                                   String localEventId,
                                   OffsetDateTime baseTime)
    {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(
                    String.format("%s-%s-%d", deviceUniqueIdentifier, localEventId, baseTime.toEpochSecond())
                            .getBytes());
            // Signum 1 makes BigInteger read the digest as a positive number, so the hex string
            // has no minus sign. It also drops leading zeros, so it can be shorter than 32
            // characters.
            final String hash = new BigInteger(1, digest).toString(16);

            // Left-pads back to 32 hex digits: a 30-character hash becomes two zeros followed by
            // the hash.
            final String md5 = String.format("%1$32s", hash).replace(' ', '0');

            // Inserts dashes to form 8-4-4-4 groups, with the last group taking the remaining 12
            // digits, which gives a UUID-shaped string.
            return md5.replaceFirst("(\\p{XDigit}{8})(\\p{XDigit}{4})(\\p{XDigit}{4})(\\p{XDigit}{4})(\\p{XDigit}+)", "$1-$2-$3-$4-$5");
        } catch (NoSuchAlgorithmException e) {
            LOGGER.error("MD5 algorithm is invalid!");
            // The unchecked exception escapes formatEventPublicationMessages and aborts the whole
            // batch, not just one event.
            throw new RuntimeException(e);
        }
    }

    @Override
    public List<NotificationMessage> formatEventPublicationMessages(String remoteId,
                                                                    String deviceUniqueIdentifier,
                                                                    List<Event> events)
    {
        List<NotificationMessage> notificationMessages = new ArrayList<>();

        for (Event event : events) {
            ESXEDMLegacyEventCewsV1DataValue dataCause = new ESXEDMLegacyEventCewsV1DataValue(
                    ESXEDMLegacyEventCewsV1DataValue.ESXEDMLegacyEventCewsV1DataValueId.CAUSE,
                    event.isInitEvent() ? INIT_EVENT : EVENT,
                    null,
                    null,
                    null);
            ESXEDMLegacyEventCewsV1DataValue dataType = new ESXEDMLegacyEventCewsV1DataValue(
                    ESXEDMLegacyEventCewsV1DataValue.ESXEDMLegacyEventCewsV1DataValueId.EVT_TYPE,
                    EVENT_TYPE,
                    null,
                    null,
                    null);

            // A missing status counts as inactive, and appearance is true only when the status
            // value is exactly Active.
            boolean isEvt = event.getEvent().getStatus().orElse(EventsQueryServiceEvent.Status.INACTIVE)
                    .value().equals("Active");
            ESXEDMLegacyEventCewsV1DataValue dataAppearance = new ESXEDMLegacyEventCewsV1DataValue(
                    ESXEDMLegacyEventCewsV1DataValue.ESXEDMLegacyEventCewsV1DataValueId.APPEARANCE,
                    null,
                    null,
                    isEvt,
                    null);

            List<ESXEDMLegacyEventCewsV1DataValue> lstData = Arrays.asList(dataCause, dataType, dataAppearance);

            EventsQueryServiceEvent.Severity severity =
                    event.getEvent().getSeverity().orElse(null);

            // Absent alarm or device ids are passed as empty strings, so a local id is always
            // built.
            final String eventLocalId = EventingUtility.createEventIdFromAlarmId(event.getPdmShortName(),
                    event.getEvent().getAlarmId().orElse(""),
                    event.getEvent().getDeviceId().orElse(""));

            Optional<OffsetDateTime> eventBaseTime = event.getEvent().getDatetime();

            // An event without a timestamp gets no message and is not attached to any
            // notification.
            if (!eventBaseTime.isPresent())
            {
                LOGGER.error("Found an invalid event without timestamp! Ignore it.");
                continue;
            }

            String eventId = createEventId(deviceUniqueIdentifier, eventLocalId, eventBaseTime.get());

            // Severity is mapped by its string value, and a missing severity leaves the entry's
            // severity null.
            ESXEDMLegacyEventCewsV1Lst element =
                    new ESXEDMLegacyEventCewsV1Lst(eventLocalId,
                            event.getPdmShortName(),
                            eventId,
                            null,
                            0,
                            severity != null ? ESXEDMLegacyEventCewsV1Lst.ESXEDMLegacyEventCewsV1LstSev.fromValue(severity.value()) : null,
                            null,
                            lstData);

            List<ESXEDMLegacyEventCewsV1Lst> lst = Collections.singletonList(element);

            // The display name falls back to the device id when no user application name is set.
            // The now() fallback for the time is never reached, because events without a timestamp
            // were skipped above.
            ESXEDMLegacyEventCewsV1Evt evt = new ESXEDMLegacyEventCewsV1Evt(remoteId,
                            event.getEvent().getDeviceId().orElse(null),
                            null == event.getUserApplicationName() ?
                                         event.getEvent().getDeviceId().orElse(null) :
                                         event.getUserApplicationName(),
                            SPEC,
                            DateConversionUtility
                                       .toISOFormat(event.getEvent().getDatetime().orElse(OffsetDateTime.now())),
                            lst);

            ESXEDMProtocolSpecificCloudMessagingCyvoNexEventContent content =
                            new ESXEDMProtocolSpecificCloudMessagingCyvoNexEventContent(CONTENT_VERSION, evt);

            // The message timestamp is the time of formatting, while the event envelope above
            // carries the event's own time.
            ESXEDMProtocolSpecificCloudMessagingCyvoNexEventMessage message =
                            new ESXEDMProtocolSpecificCloudMessagingCyvoNexEventMessage(
                                    remoteId,
                                    ESXEDMProtocolSpecificCloudMessagingCyvoNexEventMessage.ESXEDMProtocolSpecificCloudMessagingCyvoNexEventMessageContentType.EVENT,
                                    DEFAULT_CEWS_VERSION,
                                    DateConversionUtility.toISOFormat(Instant.now()),
                                    content);

            ESXEDMProtocolSpecificCloudMessagingCyvoNexEventCewsMessage cewsMessage =
                            new ESXEDMProtocolSpecificCloudMessagingCyvoNexEventCewsMessage(ESXEDMProtocolSpecificCloudMessagingCyvoNexEventCewsMessage.ESXEDMProtocolSpecificCloudMessagingCyvoNexEventCewsMessage$schema.ESX_EDM_PROTOCOL_SPECIFIC_CLOUD_MESSAGING_DEVICE_TO_CLOUD_EVENT_CEWS_MESSAGE,
                            message);

            NotificationMessage notifMsg = new NotificationMessage();
            notifMsg.setPublicationMessage(cewsMessage);
            // Each notification is linked to exactly the one event it publishes.
            notifMsg.addEvents(Collections.singletonList(event));

            notificationMessages.add(notifMsg);
        }

        return notificationMessages;
    }
}
