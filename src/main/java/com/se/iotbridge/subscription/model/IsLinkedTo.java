package com.se.iotbridge.subscription.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One "is_linked_to" relation of a connection: the id of the linked object.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class IsLinkedTo {

    /**
     * Maps the JSON "_id" key. A null id is omitted when written, because of NON_NULL.
     */
    @JsonProperty("_id")
    private java.lang.String id;

    @JsonProperty("_id")
    public java.lang.String getId() {
        return id;
    }

    @JsonProperty("_id")
    public void setId(java.lang.String id) {
        this.id = id;
    }
}
