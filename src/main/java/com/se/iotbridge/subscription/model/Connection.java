/*
 * JSON model binding the "_id" and "_out_rel" keys to a string id and a nested OutRel. Jackson
 * fills it through the no-arg constructor and setters, while code can chain the with methods
 * instead.
 */
package com.se.iotbridge.subscription.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 * Null fields are left out of the output, and the keys that are present are written id first, then
 * the relationship.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
    "_id",
    "_out_rel"
})

public class Connection {

    @JsonProperty("_id")
    private java.lang.String id;
    @JsonProperty("_out_rel")
    private OutRel outRel;


    public Connection() {
    }

    public Connection(String id, OutRel outRel) {
        super();
        this.id = id;
        this.outRel = outRel;
    }

    @JsonProperty("_id")
    public java.lang.String getId() {
        return id;
    }

    @JsonProperty("_id")
    public void setId(java.lang.String id) {
        this.id = id;
    }

    // Changes this instance and returns it, so calls can be chained after the no-arg constructor.
    public Connection withId(java.lang.String id) {
        this.id = id;
        return this;
    }

    @JsonProperty("_out_rel")
    public OutRel getOutRel() {
        return outRel;
    }

    @JsonProperty("_out_rel")
    public void setOutRel(OutRel outRel) {
        this.outRel = outRel;
    }

    public Connection withOutRel(OutRel outRel) {
        this.outRel = outRel;
        return this;
    }

}
