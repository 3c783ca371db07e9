package com.se.iotbridge.eventing.notification.domain;

import io.vertx.core.json.JsonObject;

/**
 * An email recipient of event notifications; the id is the forum object id, set once stored.
 */
public class NotificationRecipient {
    private String id;
    private String name;
    private String email;

    /**
     * The id stays null until setId is called, for example once the recipient has been stored.
     */
    public NotificationRecipient(String name, String email) {
        this.name = name;
        this.email = email;
    }

    /**
     * Reads {"elements": {"recipient_name": {"value": …}, "recipient_email": {"value": …}}}; a
     * missing element leaves that field null.
     */
    public static NotificationRecipient fromJson(String id, JsonObject json) {
        // A missing "elements" object or a missing element falls back to an empty object, so that
        // field ends up null instead of throwing.
        JsonObject elements = json.getJsonObject("elements", new JsonObject());
        NotificationRecipient recipient = new NotificationRecipient(
                elements.getJsonObject("recipient_name", new JsonObject()).getString("value"),
                elements.getJsonObject("recipient_email", new JsonObject()).getString("value"));
        recipient.setId(id);
        return recipient;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
