/*
 * Groups a list of events with an email message and a publication message, each set separately and
 * null until set.
 */
package com.se.iotbridge.eventing.notification.domain;

import CyvoNex.Email.ESXEDMProtocolSpecificCloudMessagingCyvoNexEmailCewsMessage;
import CyvoNex.Event.ESXEDMProtocolSpecificCloudMessagingCyvoNexEventCewsMessage;

import java.util.ArrayList;
import java.util.List;

public class NotificationMessage {

    private final List<Event> eventList = new ArrayList<>();
    private ESXEDMProtocolSpecificCloudMessagingCyvoNexEmailCewsMessage emailMessage;
    private ESXEDMProtocolSpecificCloudMessagingCyvoNexEventCewsMessage publicationMessage;

    public ESXEDMProtocolSpecificCloudMessagingCyvoNexEmailCewsMessage getEmailMessage() {
        return emailMessage;
    }

    public void setEmailMessage(ESXEDMProtocolSpecificCloudMessagingCyvoNexEmailCewsMessage emailMessage) {
        this.emailMessage = emailMessage;
    }

    public ESXEDMProtocolSpecificCloudMessagingCyvoNexEventCewsMessage getPublicationMessage() {
        return publicationMessage;
    }

    public void setPublicationMessage(ESXEDMProtocolSpecificCloudMessagingCyvoNexEventCewsMessage publicationMessage) {
        this.publicationMessage = publicationMessage;
    }

    /**
     * Appends in order and returns true if the list changed, so an empty list returns false.
     * Duplicates are kept, and a null argument throws.
     */
    public boolean addEvents(List<Event> events) {
        return eventList.addAll(events);
    }

    /**
     * Returns the live list, not a copy, so changes made by callers show up in this message.
     */
    public List<Event> getEventList() {
        return eventList;
    }
}
