/*
 * Periodically sends stored events to the cloud or by email and then marks the sent ones as
 * published in the event repository. enable() raises the activation flag, arms a one-shot Vert.x
 * timer and asks the EventStateManager for INIT_EVENT, and each timer tick runs run(). While the
 * state is INIT_EVENT a run reads init events from the last events query; otherwise it reads
 * unpublished events. Both paths go through publishEvents, which refreshes gateway details, loads
 * recipients, sends through sendNotificationMessages and tags what was sent. Every run ends in
 * reschedulePublisherNotification, which rearms the timer while the flag is set and moves the
 * state to EVENT after a success or once the init retry counter reaches 5.
 */
package com.se.iotbridge.eventing.notification;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.gxl.forum.api.communication.request.Relation;
import com.se.gxl.forum.api.communication.response.ResponseWithObjects;
import com.se.gxl.forum.api.naming.conventions.IoTModelShortIds;
import com.se.gxl.forum.service.models.ForumException;
import com.se.iotbridge.cloud.eventing.formatter.email.CEWSEmailNotificationDataFormatter;
import com.se.iotbridge.cloud.eventing.formatter.email.EmailNotificationPublicationFormatter;
import com.se.iotbridge.cloud.eventing.formatter.publication.CEWSEventPublicationDataFormatter;
import com.se.iotbridge.cloud.eventing.formatter.publication.EventPublicationFormatter;
import com.se.iotbridge.cloud.parser.CEWSMessageParserToJson;
import com.se.iotbridge.eventing.notification.application.GatewayDetailProvider;
import com.se.iotbridge.eventing.notification.domain.Event;
import com.se.iotbridge.eventing.notification.domain.NotificationMessage;
import com.se.iotbridge.eventing.notification.domain.NotificationRecipient;
import com.se.iotbridge.eventing.notification.infrastructure.EventRepository;
import com.se.iotbridge.eventing.notification.infrastructure.RedisRecipientRepository;
import com.se.iotbridge.eventing.notification.state.EventStateManager;
import com.se.iotbridge.forum.ForumServiceUtility;
import com.se.iotbridge.forum.exception.ForumServiceException;
import com.se.iotbridge.topology.cloud.DeviceIdLocate;
import com.se.iotbridge.transport.Message;
import com.se.iotbridge.transport.MessageTransport;
import com.se.iotbridge.transport.Transport;
import com.se.iotbridge.transport.connectivity.Connectivity;
import com.se.iotbridge.utilities.DateConversionUtility;

import forum.model.event.query.service.EventsQueryServiceEvent;

import io.vertx.core.AsyncResult;
import io.vertx.core.CompositeFuture;
import io.vertx.core.Context;
import io.vertx.core.Future;
import io.vertx.core.Promise;
import io.vertx.core.Vertx;
import io.vertx.core.json.JsonObject;

import java.time.OffsetDateTime;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

public class NotificationPublisher {

    private static final Logger LOGGER = LoggerFactory.getLogger(NotificationPublisher.class);
    /**
     * Message headers for email sends, filled once in the static block; parseNotificationMessage
     * checks "message-type" here to choose the email body, and sendNotification maps it to a
     * Message.MessageType.
     */
    private static final Map<String, String> EMAIL_PROPERTIES = new HashMap<>();
    /**
     * Headers for cloud event publications; the EVENT message type makes parseNotificationMessage
     * pick the publication body rather than the email body.
     */
    private static final Map<String, String> PUBLISH_PROPERTIES = new HashMap<>();
    private static final String LOG_EVENT_PUBLICATION_FAILED = "Periodic event publication failed for id ''{0}'', events may not be published correctly";
    /**
     * Delay in milliseconds passed to vertx.setTimer; the timer is one-shot and rearmed only after
     * a run finishes, so this is the pause between the end of one run and the start of the next.
     */
    private static final int NOTIFICATION_PUBLISHER_INTERVAL = 10_000;
    private final GatewayDetailProvider gatewayDetailProvider;
    /**
     * Read by reschedulePublisherNotification to decide whether to rearm the timer; disable()
     * clears it so that a run already in flight finishes without scheduling another.
     */
    private boolean eventPublisherActivation = false;
    private final EmailNotificationPublicationFormatter emailFormatter;
    private final EventPublicationFormatter eventPublicationFormatter;
    private final EventRepository eventRepository;
    private final RedisRecipientRepository redisRecipientRepository;
    private final Connectivity connectivity;
    private final DeviceIdLocate deviceIdLocate;
    /**
     * Certificate thumbprint used as the sender id in formatted messages; null blocks the
     * recipient lookup, an empty value makes both send paths fail, and start() reads it again
     * whenever it is null or empty.
     */
    private String remoteId;
    /**
     * Id of the most recently armed timer; -1 means none has been armed, which disable() checks
     * before cancelling.
     */
    private long timerId = -1;
    private final Vertx vertx;
    private final Transport transport;

    static {
        EMAIL_PROPERTIES.put("message-type", Message.MessageType.EMAIL.getValue());
        EMAIL_PROPERTIES.put("content-type", Message.ContentType.JSON.getValue());

        PUBLISH_PROPERTIES.put("message-type", Message.MessageType.EVENT.getValue());
        PUBLISH_PROPERTIES.put("content-type", Message.ContentType.JSON.getValue());
    }

    /**
     * Formatters are always the CEWS implementations; the thumbprint read here may be null, in
     * which case start() retries the lookup.
     */
    public NotificationPublisher(EventRepository eventRepository, RedisRecipientRepository redisRecipientRepository,
            GatewayDetailProvider gatewayDetailProvider, Vertx vertx, Transport transport,
            Connectivity connectivity, DeviceIdLocate deviceIdLocate) {
        this.eventRepository = eventRepository;
        this.redisRecipientRepository = redisRecipientRepository;
        this.emailFormatter = new CEWSEmailNotificationDataFormatter();
        this.eventPublicationFormatter = new CEWSEventPublicationDataFormatter();
        this.gatewayDetailProvider = gatewayDetailProvider;
        this.vertx = vertx;
        this.transport = transport;
        this.connectivity = connectivity;
        this.deviceIdLocate = deviceIdLocate;
        this.remoteId = deviceIdLocate.getCertificateThumbprint();
    }

    /**
     * Enable the iot-bridge event publisher.
     */
    public void enable() {
        LOGGER.info("Enabling event notification");
        this.eventPublisherActivation = true;
        // start() arms the timer before INIT_EVENT is requested; the first run cannot fire until
        // the 10-second delay has passed, so it sees the requested state.
        this.start();
        EventStateManager.getInstance().requestState(EventStateManager.EventState.INIT_EVENT);
    }

    /**
     * Disable the iot-bridge event publisher.
     */
    public void disable() {
        LOGGER.info("Disabling event notification");
        this.eventPublisherActivation = false;
        // Cancelling only stops a pending tick; a run that is already executing still completes
        // and then skips rescheduling because the flag is now false.
        if (timerId != -1 && vertx != null) {
            vertx.cancelTimer(timerId);
        }
    }

    /**
     * Start iot-bridge event publisher.
     */
    private void start() {
        if (vertx == null) {
            LOGGER.error("vertx instance is null for NotificationPublisher");
            return;
        }
        // setTimer fires once, calling run with this timer id; periodic behaviour comes only from
        // reschedulePublisherNotification calling start() again.
        this.timerId = vertx.setTimer(NOTIFICATION_PUBLISHER_INTERVAL, this::run);
        // The thumbprint may not have been available at construction, so each start retries the
        // lookup before any send needs it.
        if (remoteId == null || remoteId.isEmpty()) {
            remoteId = deviceIdLocate.getCertificateThumbprint();
        }
        if (null == remoteId) {
            LOGGER.error("RemoteID is null on NotificationPublisher start, notifications could fail");
        }
    }

    /**
     * Keeps non-null events whose status value is exactly "Active"; an event with no status is
     * treated as INACTIVE and dropped, so only active events are emailed.
     */
    private List<Event> getListOfActiveEvents(List<Event> eventList) {
        return eventList.stream()
                .filter(Objects::nonNull)
                .filter(e -> "Active".equals(
                        e.getEvent().getStatus().orElse(EventsQueryServiceEvent.Status.INACTIVE).value()))
                .collect(Collectors.toList());
    }

    /**
     * Run periodic procedure to publish unpublished events to all recipients.
     *
     * @param id The id from timer.
     */
    public void run(long id) {
        LOGGER.debug("Starting periodic event publication with id ''{0}''", id);
        // With the event transport down nothing is read; the run still reschedules as a failure,
        // so the state moves to EVENT only if the init retry counter has already reached 5.
        if (!transport.getEventMessageTransport().isActive()) {
            LOGGER.debug("Event message transport is not active");
            reschedulePublisherNotification(false);
            return;
        }
        // Normal path: once the init event has been handled, each run publishes whatever the
        // repository reports as unpublished.
        if (EventStateManager.getInstance().getCurrentState() != EventStateManager.EventState.INIT_EVENT) {
            Promise<Void> publishNotificationPromise = Promise.promise();
            eventRepository.getAllUnpublishedEvents()
                    .compose(lstEvent -> publishEvents(lstEvent, false))
                    .onFailure(failure -> {
                        LOGGER.error("Failure on periodic event publication with id ''{0}''", failure, id);
                        // On a ForumException the repository is asked to tag an empty list with
                        // the current time, so no event changes but the date is still passed to
                        // tagPublished.
                        if (failure instanceof ForumException) {
                            this.markEventsAsPublished(Collections.emptyList(), OffsetDateTime.now());
                        }
                    })
                    .onComplete(result -> reschedulePublisherNotification(id, publishNotificationPromise, result));
        } else {
            // Counts init attempts; manageFailure and reschedulePublisherNotification both compare
            // this counter with 5.
            EventStateManager.getInstance().incrementRetrySendingInitEvent();

            // init event is not sent yet

            OffsetDateTime now = OffsetDateTime.now();
            // Holder the recover lambda can write to, since captured locals must be effectively
            // final; true makes publishEvents tag with the stored init-event date instead of null.
            AtomicReference<Boolean> isFailed = new AtomicReference<>(false);

            Promise<Void> publishNotificationPromise = Promise.promise();

            // A failed read goes through manageFailure: before the 5th attempt the failure
            // propagates and skips the compose steps; from the 5th on, a ForumServiceException is
            // turned into success so the chain continues with its service return.
            this.eventRepository.getInitEvents()
                    .recover(fail -> {
                        LOGGER.error(
                                "Fail to collect init event from last events query service with id ''{0}'' - ({1}/{2})",
                                id, EventStateManager.getInstance().getRetrySendingInitEvent(),
                                5);
                        isFailed.set(true);
                        return manageFailure(fail);
                    })
                    .compose(
                            response -> eventRepository.getEventsFromLastEventsQuery(response, now))
                    .compose(lstEvent -> publishEvents(lstEvent, isFailed.get()))
                    .onFailure(failure -> {
                        // A ForumServiceException here is logged as the last query not being
                        // ready; other failures are logged with their cause, and both still reach
                        // the rescheduling below.
                        if (failure instanceof ForumServiceException) {
                            LOGGER.error("LastQueryEvent not ready id ''{0}'' - ({1}/{2})", id,
                                    EventStateManager.getInstance().getRetrySendingInitEvent(),
                                    5);

                        } else {
                            LOGGER.error("Failure on init event publication with id ''{0}'' - ({1}/{2})", failure, id,
                                    EventStateManager.getInstance().getRetrySendingInitEvent(),
                                    5);
                        }
                    })
                    .onComplete(result -> reschedulePublisherNotification(id, publishNotificationPromise, result));
        }
    }

    /**
     * Example: with the retry counter at 5 a ForumServiceException resolves with its service
     * return; with the counter at 3, or for any other exception type, the original failure is
     * returned.
     */
    private static Future<JsonObject> manageFailure(Throwable fail) {
        if (fail instanceof ForumServiceException) {
            ForumServiceException fse = (ForumServiceException) fail;
            // maximum retry has been reached: do not fail but resolve with the service return
            if (EventStateManager.getInstance().getRetrySendingInitEvent() >= 5) {
                return Future.succeededFuture(fse.getServiceReturn());
            }
        }
        return Future.failedFuture(fail);
    }

    /**
     * Mirrors the run result into the promise and logs it, then rearms through the boolean
     * overload using whether the run succeeded.
     */
    private void reschedulePublisherNotification(long id, Promise<Void> publishNotificationPromise,
            final AsyncResult<Void> result) {
        if (!result.succeeded()) {
            LOGGER.error(LOG_EVENT_PUBLICATION_FAILED, id);
            publishNotificationPromise.fail(result.cause());
        } else {
            LOGGER.debug("Periodic event publication finished for id ''{0}'', rescheduling", id);
            publishNotificationPromise.complete();
        }
        this.reschedulePublisherNotification(result.succeeded());
    }

    /**
     * Send events to all recipients.
     *
     * @param events The list of events to send.
     * @return {@link Future} that resolves when all messages have been sent and the events tagged as published.
     */
    public Future<Void> publishEvents(List<Event> events, boolean isFailedRequest) {
        // Nothing to send means no gateway update, no recipient lookup and no tagging; the run
        // counts as a success.
        if (events == null || events.isEmpty()) {
            LOGGER.debug("No unpublished events");
            return Future.succeededFuture();
        }
        LOGGER.info("Found {0} unpublished events", events.size());
        if (LOGGER.isTraceEnabled()) {
            events.forEach(event -> LOGGER.trace("Event {0} to be published", event));
        }

        // the events are tagged as published on the context captured here
        Context context = vertx.getOrCreateContext();

        // Each stage runs only if the previous one succeeded; a failure in the gateway update,
        // recipient lookup or send skips tagging and fails the returned future.
        return gatewayDetailProvider.update()
                .compose(
                        success -> getRecipientsRepository())
                .compose(
                        recipients -> sendNotificationMessages(recipients, events))
                .compose(lstEvent -> {
                    Promise<Void> promise = Promise.promise();
                    context.runOnContext(v -> {
                        LOGGER.info("After sending event, thread: {0}", Thread.currentThread().getName());
                        OffsetDateTime date = null;
                        // The date stays null on the normal path; only when the init-event read
                        // failed is the init-event date from the state manager passed to the
                        // repository.
                        if (isFailedRequest) {
                            date = EventStateManager.getInstance().getDateInitEvent();
                        }
                        markEventsAsPublished(lstEvent, date)
                                .onSuccess(promise::tryComplete)
                                .onFailure(promise::tryFail);
                    });
                    return promise.future();
                });
    }

    /**
     * Flattens the per-message lists, skipping null ones, and tags them with the given date; the
     * count is logged only when tagging succeeds.
     */
    private Future<Void> markEventsAsPublished(List<List<Event>> published, OffsetDateTime dateLastEvent) {
        return eventRepository.tagPublished(extractPublishedEvents(published), dateLastEvent)
                .onSuccess(success -> logPublishedEvents(published));
    }

    private static void logPublishedEvents(List<List<Event>> published) {
        // Flattens the lists again only for the count and trace output; null inner lists are not
        // filtered here.
        List<Event> publishedEventsStream = published.stream()
                .flatMap(Collection::stream)
                .collect(Collectors.toList());
        if (LOGGER.isTraceEnabled()) {
            publishedEventsStream.forEach(
                    eventPublished -> LOGGER.trace("Event tagged as published: {0}", eventPublished));
        }
        LOGGER.info("{0} events tagged as published", publishedEventsStream.size());
    }

    /**
     * Only a null remoteId is rejected here; an empty one passes and is rejected later by the send
     * methods.
     */
    private Future<List<NotificationRecipient>> getRecipientsRepository() {
        if (null != remoteId) {
            return this.redisRecipientRepository.getAll();
        }
        return Future.failedFuture("Message cannot be sent due to null remoteID");
    }

    /**
     * Third step of publishing procedure. Reschedules the callback that initiates the publication procedure at a
     * defined interval.
     *
     * @param succeeded Whether the last publication was successful or not.
     */
    protected void reschedulePublisherNotification(boolean succeeded) {
        LOGGER.debug("Rescheduling publisher notification");
        // When the publisher is still active, a successful run or an exhausted init retry count (5
        // or more) moves the state to EVENT, so the next run takes the unpublished-events path;
        // start() then arms the next timer.
        if (this.eventPublisherActivation) {
            if (succeeded || EventStateManager.getInstance()
                    .getRetrySendingInitEvent() >= 5) {
                EventStateManager.getInstance().requestState(EventStateManager.EventState.EVENT);
            }
            this.start();
        } else {
            LOGGER.debug("Notification Publisher disabled, will not be rescheduled");
        }
    }

    /**
     * First step of publishing procedure.
     * Send an event publication or email notification to a list of recipients.
     *
     * @param recipientList The receivers of notification.
     * @param eventList     List of events that send notification from.
     * @return The lists of events that were sent.
     */
    public Future<List<List<Event>>> sendNotificationMessages(
            List<NotificationRecipient> recipientList, List<Event> eventList) {
        // Events with no severity get LOW, changing the Event objects in place before either
        // channel formats them.
        eventList.forEach(event -> {
            if (!event.getEvent().getSeverity().isPresent()) {
                event.getEvent().setSeverity(EventsQueryServiceEvent.Severity.LOW);
            }
        });

        // Cloud publication has priority: email is considered only when the cloud is not
        // configured; with neither, an empty result means no event is tagged as published.
        return connectivity.isCloudConfigured()
                .compose(
                        isConnectedToCloud -> {
                            if (Boolean.TRUE.equals(isConnectedToCloud)) {
                                // Send event publication
                                return sendEventPublicationNotification(eventList);
                            }
                            return connectivity.isEmailActivated()
                                    .compose(
                                            isEmailActivated -> {
                                                if (Boolean.TRUE.equals(isEmailActivated)) {
                                                    // send email
                                                    return sendEmailNotification(recipientList, eventList);
                                                } else {
                                                    LOGGER.debug("Do nothing as cloud and emails are not configured");
                                                    return Future.succeededFuture(Collections.emptyList());
                                                }
                                            });
        });
    }

    /**
     * Reads the configured time zone from the forum, then emails only active events; inactive ones
     * are appended afterwards so they are still tagged as published.
     */
    private Future<List<List<Event>>> sendEmailNotification(
            List<NotificationRecipient> recipientList,
            List<Event> eventList) {
        return ForumServiceUtility
                .getTimeZone(transport.getForumObjectReader())
                .compose(
                        timeZone -> {
                            // remoteId.isEmpty() is called without a null check;
                            // getRecipientsRepository has already rejected a null id on the
                            // publishEvents path.
                            if (remoteId.isEmpty()) {
                                return Future.failedFuture("Couldn't send email because RemoteId is empty");
                            }

                            List<Event> activeEventList = updateTimeZone(getListOfActiveEvents(eventList), timeZone);
                            if (activeEventList.isEmpty()) {
                                // With no active events nothing is emailed, yet the whole input
                                // list is returned as sent, so every event in it gets tagged as
                                // published.
                                return Future.succeededFuture(Collections.singletonList(eventList));
                            } else {
                                return updateAssetType(activeEventList)
                                        .compose(
                                                success -> sendNotifications(recipientList, eventList, activeEventList));
                            }
                        });
    }

    private Future<List<List<Event>>> sendNotifications(List<NotificationRecipient> recipientList,
            List<Event> eventList, List<Event> activeEventList) {
        // Messages are formatted from the active events only, with gateway name and serial number
        // from the provider refreshed at the start of publishEvents.
        List<NotificationMessage> notificationMessages = emailFormatter.formatNotificationMessages(
                remoteId,
                gatewayDetailProvider.getGatewayName(),
                gatewayDetailProvider.getSerialNumber(),
                activeEventList,
                recipientList);
        return parseAndSendNotifications(notificationMessages,
                EMAIL_PROPERTIES,
                transport.getEventMessageTransport())
                .compose(
                        result -> {
                            // Each entry of the joined result is the event list of one message
                            // whose send succeeded; a failed send contributes an empty list.
                            List<List<Event>> listEventSent = result.list();
                            // add inactive event so that it also can be published
                            List<Event> listInactiveEvents = eventList.stream()
                                    .filter(event -> !activeEventList.contains(event))
                                    .collect(Collectors.toList());
                            listEventSent.add(listInactiveEvents);
                            return Future.succeededFuture(listEventSent);
                        });
    }

    /**
     * Update event time zone.
     *
     * @param eventList List of events.
     * @param timeZone  The time zone.
     *
     * @return The list of events time zone updated.
     */
    protected static List<Event> updateTimeZone(List<Event> eventList, String timeZone) {
        // A null zone id falls back to the JVM default; TimeZone.getTimeZone returns GMT for an id
        // it does not recognise.
        TimeZone timeZoneToFormat = timeZone != null ? TimeZone.getTimeZone(timeZone) : TimeZone.getDefault();

        return eventList.stream().map(event -> {
            // Events without a datetime pass through unchanged; others have their datetime
            // replaced in place, so the caller's Event objects are altered too.
            if (event.getEvent().getDatetime().isPresent()) {
                OffsetDateTime offsetDateTimeLocal = DateConversionUtility.getOffsetDateTimeLocal(
                        event.getEvent().getDatetime().get(), timeZoneToFormat);
                event.getEvent().setDatetime(offsetDateTimeLocal);
            }
            return event;
        }).collect(Collectors.toList());

    }

    /**
     * Update asset type from all event list.
     *
     * @param eventList List of events.
     *
     * @return asset type added to the event list.
     */
    protected Future<List<Event>> updateAssetType(List<Event> eventList) {
        // Builds product-model ids by replacing the device-component short id with the
        // product-model short id in each device id; the set removes duplicates so each model is
        // read once, and events with no device id are skipped.
        Set<String> forumIds = eventList.stream()
                .map(event -> event.getEvent().getDeviceId().orElse(null))
                .filter(Objects::nonNull)
                .map(x -> x.replace(
                        IoTModelShortIds.DEVICE_COMPONENT.getShortId(),
                        IoTModelShortIds.PHYSICAL_IDENTIFICATION_PRODUCT_MODEL.getShortId())).collect(Collectors.toSet());

        // A failed read is logged and recovered: the events are returned without an asset type and
        // the email is still sent.
        return transport.getForumObjectReader()
                .readObjects(forumIds, Relation.NONE_RELATION)
                .map(responseWithObjectsList -> getAssetTypeFromProductModel(eventList, responseWithObjectsList))
                .recover(a -> {
                    LOGGER.error("Fail to read product model, fallback to empty for the asset type");
                    return Future.succeededFuture(eventList);
                });
    }

    /**
     * Update asset type from product model.
     *
     * @param events                   List of events.
     * @param responseWithObjectsList  Response with object list.
     *
     * @return the list of event linked with product model to get asset type.
     */
    private List<Event> getAssetTypeFromProductModel(List<Event> events,
            List<ResponseWithObjects> responseWithObjectsList) {
        // For each read object, the asset type is set on every event whose converted device id
        // equals that object's forum id; an object whose asset type cannot be read leaves its
        // events unchanged.
        responseWithObjectsList.forEach(
                responseWithObjects -> readAssetType(responseWithObjects)
                        .onSuccess(
                                response -> events.stream()
                                        .filter(event -> (event.getEvent().getDeviceId().orElse(""))
                                                .replace(IoTModelShortIds.DEVICE_COMPONENT.getShortId(),
                                                        IoTModelShortIds.PHYSICAL_IDENTIFICATION_PRODUCT_MODEL.getShortId())
                                                .equals(responseWithObjects.getForumId()))
                                        .forEach(event -> event.setAssetType(response))));
        return events;
    }

    /**
     * Read asset type from response with object.
     *
     * @param response The response
     *
     * @return The asset type as String
     */
    private Future<String> readAssetType(ResponseWithObjects response) {
        // Any missing level of the response produces a failed future instead of an exception,
        // which getAssetTypeFromProductModel ignores.
        if (null != response
                && null != response.getValue()
                && null != response.getValue().getId()
                && null != response.getValue().getId().toString()
                && null != response.getValue().getValue()) {
            JsonObject jsonValue = response.getValue().getValue();
            // The first key of the value object is taken as the product-model property name, and
            // the asset type is read from its "value" field.
            String productModel = jsonValue.iterator().next().getKey();

            if (productModel == null) {
                return Future.failedFuture("productModel type is null");
            }

            String assetType = jsonValue.getJsonObject(productModel).getString("value");
            if (null != assetType) {
                return Future.succeededFuture(assetType);
            }
            return Future.failedFuture("Asset type is null");
        }
        return Future.failedFuture("Cannot read asset type from response: " + response);
    }

    /**
     * Formats one publication message per formatter output, using remoteId for both id arguments;
     * the result holds one event list per message.
     */
    private Future<List<List<Event>>> sendEventPublicationNotification(List<Event> eventList) {
        if (remoteId.isEmpty()) {
            return Future.failedFuture("Couldn't send email because RemoteId is empty");
        }
        List<NotificationMessage> notificationMessages = eventPublicationFormatter.formatEventPublicationMessages(
                remoteId,
                remoteId,
                eventList);
        // An empty message list is only logged; joining zero futures succeeds with an empty list,
        // so nothing is tagged.
        if (notificationMessages.isEmpty()) {
            LOGGER.warn("Empty notification messages list");
        } else {
            LOGGER.debug("{0} to send.", notificationMessages.size());
        }
        return parseAndSendNotifications(notificationMessages,
                PUBLISH_PROPERTIES,
                transport.getEventMessageTransport())
                .compose(result -> Future.succeededFuture(result.list()));
    }

    /**
     * With an inactive transport the result is a single empty list, so no events are tagged;
     * otherwise there is one future per message, joined so that every send finishes before the
     * result is read.
     */
    private static CompositeFuture parseAndSendNotifications(List<NotificationMessage> notificationMessages,
            Map<String, String> properties, MessageTransport messageTransport) {
        if (!messageTransport.isActive()) {
            return CompositeFuture.join(Collections.singletonList(Future.succeededFuture(Collections.emptyList())));
        } else {
            List<Future> notificationsFutures = notificationMessages.stream()
                    .map(
                            notificationMessage -> parseNotificationMessage(properties, notificationMessage)
                                    .<Future<List<Event>>>map(
                                            jsonMessage -> {
                                                LOGGER.debug("json mssage to send: {0}", jsonMessage);
                                                // Each send future recovers from failure, so the
                                                // joined future does not fail because a single
                                                // message could not be delivered.
                                                return sendNotification(
                                                        jsonMessage,
                                                        notificationMessage.getEventList(),
                                                        properties, messageTransport);
                                            })
                                    .orElseGet(() -> {
                                        LOGGER.error("Fail to parse notification message in json !");
                                        // A message that cannot be turned into JSON is skipped and
                                        // contributes an empty list, leaving its events untagged.
                                        return Future.succeededFuture(Collections.emptyList());
                                    })
                    ).collect(Collectors.toList());
            return CompositeFuture.join(notificationsFutures);
        }
    }

    private static Optional<String> parseNotificationMessage(Map<String, String> properties,
            NotificationMessage notificationMessage) {
        // The "message-type" header decides which body is serialised: the email message for EMAIL,
        // the publication message for any other type.
        if (Message.MessageType.EMAIL.getValue().equals(properties.getOrDefault("message-type", ""))) {
            return new CEWSMessageParserToJson().parseObjectToString(notificationMessage.getEmailMessage());
        } else {
            return new CEWSMessageParserToJson().parseObjectToString(notificationMessage.getPublicationMessage());
        }
    }

    private static Future<List<Event>> sendNotification(String jsonMessage,
            List<Event> eventList,
            Map<String, String> properties,
            MessageTransport messageTransport) {
        // A fresh UUID per message identifies it on the transport and in the failure log.
        String id = UUID.randomUUID().toString();
        Message message = new Message(id, Message.MessageType.get(
                properties.get("message-type")).orElse(Message.MessageType.UNKNOWN), jsonMessage, "", 0, 0);
        // A successful send yields this message's events for tagging; a failure is logged and then
        // recovered to an empty list, so those events are left out of tagging while the other
        // messages proceed.
        return messageTransport.sendMessage(message)
                .compose(success -> Future.succeededFuture(eventList))
                .onFailure(failure -> LOGGER.error("Failed to send Notification message with id ''{0}''", failure, id))
                .recover(
                        rec -> Future.succeededFuture(Collections.emptyList()));
    }

    /**
     * Flatten the lists of published {@link Event}s into a single list, skipping null lists.
     *
     * @param events The lists of events that were sent
     * @return A single list of {@link Event}s
     */
    public List<Event> extractPublishedEvents(List<List<Event>> events) {
        // Null inner lists are skipped; an empty outer list yields an empty result.
        return events.stream().filter(Objects::nonNull).flatMap(Collection::stream).collect(Collectors.toList());
    }

    /**
     * Reports the flag set by enable() and cleared by disable().
     */
    public boolean isEventPublisherActivation() {
        return eventPublisherActivation;
    }

}
