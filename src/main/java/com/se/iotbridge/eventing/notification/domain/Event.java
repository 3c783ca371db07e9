/*
 * Wraps one event from the event query service together with notification data kept beside it:
 * recipient, pdm short name, friendly alarm name, user application name, asset type, and test and
 * init flags. Plain getters and setters hold the state. equals compares the recipient, the short
 * name and selected fields of the wrapped event, while hashCode uses only the first two, so equal
 * objects still hash alike.
 */
package com.se.iotbridge.eventing.notification.domain;

import forum.model.event.query.service.EventsQueryServiceEvent;

import java.util.Objects;

public class Event {

    @Deprecated
    private String recipientId;
    private String pdmShortName;
    private String friendlyAlarmName;
    private String userApplicationName;
    private String assetType;
    /**
     * Both flags start false and change only through their setters.
     */
    private boolean isTestEvent = false;
    private boolean isInitEvent = false;
    private EventsQueryServiceEvent event;

    public Event() {
    }

    public Event(String recipientId, String pdmShortName, EventsQueryServiceEvent unpublishedEvent) {
        this.recipientId = recipientId;
        this.pdmShortName = pdmShortName;
        this.event = unpublishedEvent;
    }

    @Override
    public String toString() {
        // Only the recipient ID and the short name are printed, so the wrapped event's details do
        // not appear in the string.
        return "Event{" +
                "recipientId='" + getRecipientId() + '\'' +
                ", pdmShortName=" + getPdmShortName() +
                '}';
    }

    public String getRecipientId() {
        return recipientId;
    }

    public void setRecipientId(String recipientId) {
        this.recipientId = recipientId;
    }

    public String getPdmShortName() {
        return pdmShortName;
    }

    public void setPdmShortName(String pdmShortName) {
        this.pdmShortName = pdmShortName;
    }

    public String getFriendlyAlarmName() {
        return friendlyAlarmName;
    }

    public void setFriendlyAlarmName(String friendlyAlarmName) {
        this.friendlyAlarmName = friendlyAlarmName;
    }

    public String getUserApplicationName() {
        return userApplicationName;
    }

    public String getAssetType() {
        return assetType;
    }

    public void setAssetType(String assetType) {
        this.assetType = assetType;
    }

    public void setUserApplicationName(String userApplicationName) {
        this.userApplicationName = userApplicationName;
    }

    public EventsQueryServiceEvent getEvent() {
        return event;
    }

    public void setEvent(EventsQueryServiceEvent unpublishedEvent) {
        this.event = unpublishedEvent;
    }

    public boolean isTestEvent() {
        return isTestEvent;
    }

    public void setIsTestEvent(boolean testEvent) {
        isTestEvent = testEvent;
    }

    public boolean isInitEvent() {
        return isInitEvent;
    }

    public void setInitEvent(boolean initEvent) {
        this.isInitEvent = initEvent;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;

        if (o == null || getClass() != o.getClass())
            return false;

        Event event = (Event) o;

        boolean equalsEventParameters = Objects.equals(recipientId, event.recipientId) &&
                Objects.equals(pdmShortName, event.pdmShortName);

        // If either side has no wrapped event, the two are unequal, even when both wrapped events
        // are null. In that case only the same instance, caught above, counts as equal.
        boolean isUnpublishedEventNull = this.event == null || event.getEvent() == null;

        // Only these seven fields of the wrapped event are compared, so any other field of it may
        // differ and the events still count as equal.
        boolean equalsUnpublishedEvent = !isUnpublishedEventNull && Objects.equals(this.event.getDatetime(), event.getEvent().getDatetime()) &&
                Objects.equals(this.event.getEventIndex(), event.getEvent().getEventIndex()) &&
                Objects.equals(this.event.getDeviceId(), event.getEvent().getDeviceId()) &&
                Objects.equals(this.event.getAlarmId(), event.getEvent().getAlarmId()) &&
                Objects.equals(this.event.getAlarmName(), event.getEvent().getAlarmName()) &&
                Objects.equals(this.event.getStatus(), event.getEvent().getStatus()) &&
                Objects.equals(this.event.getSeverity(), event.getEvent().getSeverity());

        return equalsEventParameters && equalsUnpublishedEvent;
    }

    @Override
    public int hashCode() {
        // Hashes only the fields that equals always requires to match, so equal events get equal
        // hashes. Events that differ only in their wrapped event share a hash, which the contract
        // allows.
        return Objects.hash(recipientId, pdmShortName);
    }
}
