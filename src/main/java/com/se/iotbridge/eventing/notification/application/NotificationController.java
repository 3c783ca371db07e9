/*
 * Manages email-notification recipients and the on/off state of the notification publisher.
 * Recipient add, update and remove go through the recipient repository, and each successful change
 * is followed by an audit entry naming the action (Create, Update, Delete). Repository errors are
 * turned into forum status names or messages on the returned future. Activation changes toggle the
 * publisher and save the mode through the notification repository, and a test event can be pushed
 * straight to the publisher for one recipient.
 */
package com.se.iotbridge.eventing.notification.application;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.gxl.forum.api.communication.response.ForumStatusEnum;
import com.se.gxl.systemd.journal.jni.SystemDAuditLogWriter;
import com.se.iotbridge.eventing.EventActivationMode;
import com.se.iotbridge.eventing.notification.NotificationPublisher;
import com.se.iotbridge.eventing.notification.domain.Event;
import com.se.iotbridge.eventing.notification.domain.NotificationRecipient;
import com.se.iotbridge.eventing.notification.infrastructure.NotificationRepository;
import com.se.iotbridge.eventing.notification.infrastructure.RecipientRepository;

import forum.model.event.query.service.EventsQueryServiceEvent;

import io.vertx.core.CompositeFuture;
import io.vertx.core.Future;
import io.vertx.core.Promise;

import java.time.OffsetDateTime;
import java.util.Collections;
import java.util.stream.Collectors;

/**
 * Notification publication controller.
 */
public class NotificationController {

    private static final String EMAIL = "Email";
    private static final String EMAIL_NOTIFICATION = "EmailNotification";
    private static final Logger LOGGER = LoggerFactory.getLogger(NotificationController.class);

    private final NotificationRepository notificationRepository;
    private final RecipientRepository recipientRepository;
    private final NotificationPublisher notificationPublisher;
    private final SystemDAuditLogWriter auditLogger;

    public NotificationController(NotificationRepository notificationRepository,
                                  RecipientRepository recipientRepository,
                                  NotificationPublisher notificationPublisher,
                                  SystemDAuditLogWriter auditLogger) {
        this.notificationRepository = notificationRepository;
        this.recipientRepository = recipientRepository;
        this.notificationPublisher = notificationPublisher;
        this.auditLogger = auditLogger;
    }

    /**
     * The returned future is completed right after publishEvents is called, without waiting for or
     * checking the publication itself, so it succeeds even if sending fails later.
     */
    public Future<Void> addTestEvent(String recipientId) {
        Promise<Void> promise = Promise.promise();
        Event event = createTestEvent(recipientId);
        this.notificationPublisher.publishEvents(Collections.singletonList(event), false);
        promise.complete();
        return promise.future();
    }

    /**
     * Builds an active event dated now, with fixed alarm and device IDs and the pdm short name
     * "Test", addressed to the given recipient and flagged as a test event.
     */
    private Event createTestEvent(String recipientId) {
        EventsQueryServiceEvent unpublishedEvent = new EventsQueryServiceEvent();
        unpublishedEvent.setDatetime(OffsetDateTime.now());
        unpublishedEvent.setAlarmId("Test");
        unpublishedEvent.setDeviceId("modbus:0_mb_test");
        unpublishedEvent.setStatus(EventsQueryServiceEvent.Status.ACTIVE);
        Event event = new Event();
        event.setRecipientId(recipientId);
        event.setPdmShortName("Test");
        event.setEvent(unpublishedEvent);
        event.setIsTestEvent(true);
        return event;
    }

    /**
     * Calls enable or disable only when the requested state differs from the publisher's current
     * one, so repeated calls with the same value just log and change nothing.
     */
    public void updateActivationNotificationPublisher(boolean activated) {
        LOGGER.debug("Updating notification publisher activation: ''{0}''", activated);
        if (activated && !this.notificationPublisher.isEventPublisherActivation()) {
            this.notificationPublisher.enable();
        } else if (!activated && this.notificationPublisher.isEventPublisherActivation()) {
            this.notificationPublisher.disable();
        } else {
            LOGGER.debug("Notification publisher activation remains unchanged, activated?: ''{0}''", activated);
        }
    }

    public Future<Void> updateEmailNotificationActivationMode(EventActivationMode activationMode) {
        // The publisher is enabled only when the mode is CONFIG_ENABLED_STRING, and any other mode
        // disables it. The mode is saved even when there is no publisher.
        if (this.notificationPublisher != null) {
            updateActivationNotificationPublisher(EventActivationMode.CONFIG_ENABLED_STRING == activationMode);
        }
        return this.notificationRepository.updateNotificationActivationMode(activationMode);
    }

    public Future<NotificationRecipient> add(String name, String email) {
        Promise<NotificationRecipient> promise = Promise.promise();
        NotificationRecipient notificationRecipient = new NotificationRecipient(name, email);
        recipientRepository.add(notificationRecipient)
                .onSuccess(id -> {
                    // A null ID, or one containing "edge_application", counts as a successful
                    // creation: the recipient gets that ID and an audit entry is written. Any
                    // other returned string becomes the failure message.
                    if (id == null || id.contains("edge_application")) {
                        this.auditLogger.sendAudit("ID_EVENT_PUBLICATION_RECIPIENT_CHANGE",
                                EMAIL_NOTIFICATION,
                                EMAIL,
                                "Create");
                        notificationRecipient.setId(id);
                        promise.complete(notificationRecipient);
                    } else {
                        promise.fail(id);
                    }
                })
                .onFailure(failure -> {
                    // Repository failures are passed on as their message only, and the original
                    // exception is dropped.
                    promise.fail(failure.getMessage());
                });
        return promise.future();
    }

    public Future<Void> remove(String id) {
        Promise<Void> promise = Promise.promise();
        // Looking the recipient up first means an unknown ID fails with the object-not-found
        // status name instead of reaching remove.
        recipientRepository.get(id)
                .onSuccess(recipient -> {
                    // The audit entry is written only after remove succeeds, and a remove failure
                    // is passed through unchanged to the returned future.
                    recipientRepository.remove(id)
                            .compose(res -> {
                                auditLogger.sendAudit("ID_EVENT_PUBLICATION_RECIPIENT_CHANGE",
                                        EMAIL_NOTIFICATION,
                                        EMAIL,
                                        "Delete");
                                return Future.succeededFuture();
                            }).onSuccess(success -> promise.complete())
                            .onFailure(promise::fail);
                })
                .onFailure(failure -> promise.fail(ForumStatusEnum.STD_ERR_OBJECT_ID_NOT_FOUND.getStatusName()));
        return promise.future();
    }

    public Future<NotificationRecipient> get(String id) {
        return recipientRepository.get(id);
    }

    public Future<Void> update(String id, String name, String email) {
        Promise<Void> promise = Promise.promise();
        // A null name or email leaves that field as stored, so callers can change one field alone;
        // for example, update(id, null, newEmail) replaces only the email.
        recipientRepository.get(id)
                .onSuccess(recipient -> {
                    if (name != null) {
                        recipient.setName(name);
                    }
                    if (email != null) {
                        recipient.setEmail(email);
                    }
                    // Any failure of the repository update is reported as the invalid-name status,
                    // whatever its cause, while a failed lookup reports object-not-found.
                    recipientRepository.update(recipient)
                            .compose(res -> {
                                auditLogger.sendAudit("ID_EVENT_PUBLICATION_RECIPIENT_CHANGE",
                                        EMAIL_NOTIFICATION,
                                        EMAIL,
                                        "Update");
                                return Future.succeededFuture();
                            }).onSuccess(success -> promise.complete())
                            .onFailure(failure -> promise.fail(ForumStatusEnum.STD_ERR_INVALID_NAME_PARAM.getStatusName()));
                })
                .onFailure(failure -> promise.fail(ForumStatusEnum.STD_ERR_OBJECT_ID_NOT_FOUND.getStatusName()));
        return promise.future();
    }

    /**
     * Removes every stored recipient in parallel and writes one Delete audit entry per successful
     * removal. CompositeFuture.join waits for all removals to finish, then fails if any one
     * failed, so some recipients may already be gone when the future fails. With no recipients it
     * succeeds with true at once.
     */
    public Future<Boolean> removeAllEmailConfigurationInformation() {
        LOGGER.debug("Removing all email configuration information");
        return recipientRepository.getAll()
                .compose(recipients ->
                        CompositeFuture.join(recipients.stream()
                                        .map(recipient ->
                                                this.recipientRepository.remove(recipient.getId())
                                                        .compose(res -> {
                                                            auditLogger.sendAudit("ID_EVENT_PUBLICATION_RECIPIENT_CHANGE",
                                                                    EMAIL_NOTIFICATION,
                                                                    EMAIL,
                                                                    "Delete");
                                                            return Future.succeededFuture();
                                                        }))
                                        .collect(Collectors.toList()))
                                .compose(success -> Future.succeededFuture(true)))
                .onSuccess(success -> LOGGER.info("Email configuration information removed"));
    }
}
