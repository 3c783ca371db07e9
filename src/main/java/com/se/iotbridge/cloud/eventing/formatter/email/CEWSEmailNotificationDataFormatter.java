/*
 * Turns a gateway's events and recipients into one or more CEWS email messages, splitting the
 * events so that each message's estimated size stays under a limit. formatNotificationMessages
 * formats the recipient accounts once and uses their string length as a base size. It then formats
 * each event as a notification, and formatNotification adds a fixed per-event estimate to the
 * shared accumulatedSize field. When the estimate reaches the limit, the current batch is wrapped
 * by createCewsMessage with the same account list, and a new batch starts at the base size.
 * Because accumulatedSize is an instance field rewritten on every call, concurrent calls on one
 * instance share it.
 */
package com.se.iotbridge.cloud.eventing.formatter.email;

import CyvoNex.Email.ESXEDMLegacyEmailNotificationCewsV2Account;
import CyvoNex.Email.ESXEDMLegacyEmailNotificationCewsV2EmailNotification;
import CyvoNex.Email.ESXEDMLegacyEmailNotificationCewsV2Notification;
import CyvoNex.Email.ESXEDMLegacyEmailNotificationCewsV2Parameter;
import CyvoNex.Email.ESXEDMLegacyEmailNotificationCewsV2Recipient;
import CyvoNex.Email.ESXEDMProtocolSpecificCloudMessagingCyvoNexEmailCewsMessage;
import CyvoNex.Email.ESXEDMProtocolSpecificCloudMessagingCyvoNexEmailContent;
import CyvoNex.Email.ESXEDMProtocolSpecificCloudMessagingCyvoNexEmailMessage;
import CyvoNex.Topology.ESXEDMLegacyTopologyCcApiTopology;

import com.se.iotbridge.eventing.notification.domain.Event;
import com.se.iotbridge.eventing.notification.domain.NotificationMessage;
import com.se.iotbridge.eventing.notification.domain.NotificationRecipient;
import com.se.iotbridge.forum.topology.formatter.TimeFormatter;
import com.se.iotbridge.utilities.TimeMachine;

import forum.model.event.query.service.EventsQueryServiceEvent;

import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

public class CEWSEmailNotificationDataFormatter implements EmailNotificationPublicationFormatter {

    /**
     * ASSET_TYPE is the fallback returned by getDeviceModel, while LOAD_NAME and CUSTOM_FIELD fill
     * their notification fields with null.
     */
    public static final String ASSET_TYPE = null;
    public static final String LOAD_NAME = null;
    public static final String ALARM_MODEL = "EVENT_ONLY";
    public static final String CUSTOM_FIELD = null;
    public static final String SUPPORT_URL = "https://www.se.com";
    private static final String DEFAULT_CEWS_VERSION = "3.0.0";
    private static final String LANGUAGE = "en";
    private static final int MAX_STRING_SIZE = 20;
    /**
     * Running size estimate for the batch being built: it is set on each call and each new batch,
     * and increased by formatNotification.
     */
    private long accumulatedSize = 0;

    @Override
    public List<NotificationMessage> formatNotificationMessages(final String remoteId, final String gatewayName,
                                                                final String serialNumber, final List<Event> events,
                                                                final List<NotificationRecipient> recipientList) {

        List<Event> eventsInMessage = new ArrayList<>();
        List<ESXEDMLegacyEmailNotificationCewsV2Account> accountArray = new ArrayList<>();
        List<ESXEDMLegacyEmailNotificationCewsV2Notification> notificationArray = new ArrayList<>();

        recipientList.forEach(recipient -> accountArray.add(formatAccount(recipient)));

        // The account list goes into every message, so the length of its toString output counts as
        // a fixed base cost per message.
        accumulatedSize = accountArray.toString().length();

        final long baseSize = accumulatedSize;

        List<NotificationMessage> notificationMessages = new ArrayList<>();

        for (Event event : events) {

            // The check runs before the event is added, so a batch can pass the limit by up to one
            // increment. With a base of 1000, the estimate after k events is 1000 + 776k, which
            // stays below 225000 up to k = 288. The 289th event is admitted, giving 225264, so the
            // 290th event flushes the batch.
            if (isAllowedSize()) {
                createNotificationMessageAndAddToList(recipientList, event, gatewayName, serialNumber, notificationArray, eventsInMessage);
                continue;
            }

            // The event that did not fit is not lost; it becomes the first entry of the next batch
            // below.
            addMessageInNotificationMessage(eventsInMessage, remoteId, accountArray, notificationArray, notificationMessages);

            notificationArray = new ArrayList<>();
            eventsInMessage = new ArrayList<>();
            // The estimate resets to the base size rather than zero, because the next message
            // repeats the full account list.
            accumulatedSize = baseSize;
            createNotificationMessageAndAddToList(recipientList, event, gatewayName, serialNumber, notificationArray, eventsInMessage);
        }
        // Emits the last partial batch; if the events list is empty, nothing is emitted and an
        // empty list is returned.
        if (!notificationArray.isEmpty()) {
            addMessageInNotificationMessage(eventsInMessage, remoteId, accountArray, notificationArray, notificationMessages);
        }

        return notificationMessages;
    }

    /**
     * Pairs a batch's events with its formatted CEWS message, so callers know which events each
     * message covers.
     */
    private void addMessageInNotificationMessage(List<Event> eventsInMessage, String remoteId, List<ESXEDMLegacyEmailNotificationCewsV2Account> accountArray, List<ESXEDMLegacyEmailNotificationCewsV2Notification> notificationArray, List<NotificationMessage> notificationMessages) {
        NotificationMessage notificationMessage = new NotificationMessage();
        notificationMessage.addEvents(eventsInMessage);
        final ESXEDMProtocolSpecificCloudMessagingCyvoNexEmailCewsMessage finalizedMessage =
                createCewsMessage(remoteId, accountArray, notificationArray);
        notificationMessage.setEmailMessage(finalizedMessage);
        notificationMessages.add(notificationMessage);
    }

    /**
     * Keeps notificationArray and eventsInMessage in step, with each event at the same index as
     * its notification. formatNotification also raises accumulatedSize as a side effect.
     */
    private void createNotificationMessageAndAddToList(List<NotificationRecipient> recipientList, Event event, String gatewayName, String serialNumber, List<ESXEDMLegacyEmailNotificationCewsV2Notification> notificationArray, List<Event> eventsInMessage) {
        final ESXEDMLegacyEmailNotificationCewsV2Notification notification =
                formatNotification(recipientList, event, gatewayName, serialNumber);
        notificationArray.add(notification);
        eventsInMessage.add(event);
    }

    /**
     * Builds the nested envelope from the inside out: accounts plus notifications, then content,
     * then a message carrying remoteId, the email-notification content type, version 3.0.0 and the
     * current time, then the schema wrapper.
     */
    private ESXEDMProtocolSpecificCloudMessagingCyvoNexEmailCewsMessage createCewsMessage(
            String remoteId, List<ESXEDMLegacyEmailNotificationCewsV2Account> accountArray,
            List<ESXEDMLegacyEmailNotificationCewsV2Notification> notificationArray) {

        final ESXEDMLegacyEmailNotificationCewsV2EmailNotification emailNotification =
                new ESXEDMLegacyEmailNotificationCewsV2EmailNotification(accountArray, notificationArray);
        final ESXEDMProtocolSpecificCloudMessagingCyvoNexEmailContent content =
                new ESXEDMProtocolSpecificCloudMessagingCyvoNexEmailContent(emailNotification);
        final ESXEDMProtocolSpecificCloudMessagingCyvoNexEmailMessage message =
                new ESXEDMProtocolSpecificCloudMessagingCyvoNexEmailMessage(
                        remoteId,
                        ESXEDMProtocolSpecificCloudMessagingCyvoNexEmailMessage.ESXEDMProtocolSpecificCloudMessagingCyvoNexEmailMessageContentType.EMAIL_NOTIFICATION,
                        DEFAULT_CEWS_VERSION,
                        TimeFormatter.formatTime(TimeMachine.now()),
                        content
                );
        return new ESXEDMProtocolSpecificCloudMessagingCyvoNexEmailCewsMessage(
                ESXEDMProtocolSpecificCloudMessagingCyvoNexEmailCewsMessage.ESXEDMProtocolSpecificCloudMessagingCyvoNexEmailCewsMessage$schema.ESX_EDM_PROTOCOL_SPECIFIC_CLOUD_MESSAGING_DEVICE_TO_CLOUD_EMAIL_CEWS_MESSAGE,
                message
        );
    }

    /**
     * Compares the running estimate with the limit, not the real serialized size of the message.
     */
    private boolean isAllowedSize() {
        return accumulatedSize < 225000.0;
    }

    private ESXEDMLegacyEmailNotificationCewsV2Notification formatNotification(
            List<NotificationRecipient> recipientList, final Event event, String gatewayName, String serialNumber) {
        // Every notification adds the same 776 to the estimate, whatever the actual length of its
        // fields.
        accumulatedSize += 776;
        // The pattern gives millisecond precision and an offset such as +02:00, or Z for UTC.
        final DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");

        final List<ESXEDMLegacyEmailNotificationCewsV2Parameter> parameters = new ArrayList<>();

        // Fallbacks used here: the event time defaults to now. The alarm name defaults to the PDM
        // short name, and the device name defaults to the event's device id. Status defaults to
        // INACTIVE and severity to LOW. A missing event index becomes the text "null" through
        // String.valueOf.
        return new ESXEDMLegacyEmailNotificationCewsV2Notification(
                        formatRecipientIds(recipientList, event.getRecipientId()),
                        dateTimeFormatter.format(event.getEvent().getDatetime().orElse(OffsetDateTime.now())),
                        ESXEDMLegacyEmailNotificationCewsV2Notification.ESXEDMLegacyEmailNotificationCewsV2NotificationConfirmationOn.ERROR,
                        String.valueOf(event.getEvent().getEventIndex().orElse(null)),
                        event.getPdmShortName(),
                        null == event.getFriendlyAlarmName() ? event.getPdmShortName() : event.getFriendlyAlarmName(),

                        null,
                        gatewayName,
                        serialNumber,
                        null == event.getUserApplicationName() ? event.getEvent().getDeviceId().orElse(null) : event.getUserApplicationName(),
                        event.getAssetType(),

                        LOAD_NAME,
                        ALARM_MODEL,
                        event.getEvent().getStatus().orElse(EventsQueryServiceEvent.Status.INACTIVE).value(),
                        event.getEvent().getSeverity().orElse(EventsQueryServiceEvent.Severity.LOW).value(),
                        CUSTOM_FIELD,
                        null,
                        SUPPORT_URL,
                        parameters
                );
    }

    /**
     * Returns the model of the first device whose local id equals the event's device id. It falls
     * back to ASSET_TYPE when the topology has no devices, nothing matches, or the match has no
     * model. If the event has no device id, nothing can match.
     */
    private static String getDeviceModel(ESXEDMLegacyTopologyCcApiTopology currentTopology, final Event event) {
        return currentTopology.getDevices()
                .map(devices -> devices.stream()
                        .filter(localId -> localId.getLocalId().isPresent())
                        .filter(name -> name.getLocalId().get().equals(event.getEvent().getDeviceId().orElse(null)))
                        .findFirst())
                .filter(Optional::isPresent)
                .flatMap(device -> device.get().getIdentification().getModel())
                .orElse(ASSET_TYPE);
    }

    /**
     * Every account is created with the fixed language "en".
     */
    private ESXEDMLegacyEmailNotificationCewsV2Account formatAccount(NotificationRecipient recipient) {
        return new ESXEDMLegacyEmailNotificationCewsV2Account(recipient.getId(),
                recipient.getEmail(),
                LANGUAGE
        );
    }

    /**
     * A null or empty recipientId sends the notification to every recipient; otherwise only
     * recipients with that exact id are listed, which can leave the list empty.
     */
    private List<ESXEDMLegacyEmailNotificationCewsV2Recipient> formatRecipientIds(final List<NotificationRecipient> recipientList, final String recipientId) {
        return recipientList.stream()
                .filter(recipient -> isNullOrEmpty(recipientId) || recipient.getId().equals(recipientId))
                .map(recipient -> new ESXEDMLegacyEmailNotificationCewsV2Recipient(recipient.getId()))
                .collect(Collectors.toList());
    }

    private boolean isNullOrEmpty(final String string) {
        return null == string || string.isEmpty();
    }
}
