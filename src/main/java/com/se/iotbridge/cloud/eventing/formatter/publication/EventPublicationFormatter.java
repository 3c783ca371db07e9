/*
 * Contract for turning a device's domain events into cloud notification messages, given the remote
 * id and the device's unique identifier.
 */
package com.se.iotbridge.cloud.eventing.formatter.publication;

import com.se.iotbridge.eventing.notification.domain.Event;
import com.se.iotbridge.eventing.notification.domain.NotificationMessage;

import java.util.List;

public interface EventPublicationFormatter {
    List<NotificationMessage> formatEventPublicationMessages(String remoteId,
                                                             String deviceUniqueIdentifier,
                                                             List<Event> events);
}
