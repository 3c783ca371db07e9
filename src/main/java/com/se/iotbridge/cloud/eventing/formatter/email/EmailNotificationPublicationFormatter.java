/*
 * Contract for turning a gateway's events and its notification recipients into email notification
 * messages ready to publish, identified by remote id, gateway name and serial number.
 */
package com.se.iotbridge.cloud.eventing.formatter.email;

import com.se.iotbridge.eventing.notification.domain.Event;
import com.se.iotbridge.eventing.notification.domain.NotificationMessage;
import com.se.iotbridge.eventing.notification.domain.NotificationRecipient;

import java.util.List;

public interface EmailNotificationPublicationFormatter {

    List<NotificationMessage> formatNotificationMessages(String remoteId, String gatewayName, String serialNumber,
                                                         List<Event> events, List<NotificationRecipient> recipientList);

}
