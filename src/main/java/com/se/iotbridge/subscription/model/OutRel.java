/*
 * JSON model holding the "is_linked_to" array as a list of IsLinkedTo entries, reached from
 * Connection through its "_out_rel" key.
 */
package com.se.iotbridge.subscription.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.ArrayList;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
    "is_linked_to"
})
public class OutRel { //handle multiple IsLinkedTo

    @JsonProperty("is_linked_to")
    private ArrayList<IsLinkedTo> isLinkedTo;

    public OutRel() {
    }

    // The caller's list is stored as given, so later changes made through that list show up here
    // too.
    public OutRel(ArrayList<IsLinkedTo> isLinkedTo) {
        super();
        this.isLinkedTo = isLinkedTo;
    }

    // The getter and setter spell the property differently, but both are bound explicitly to
    // "is_linked_to", so Jackson maps them to the same key whatever their method names.
    @JsonProperty("is_linked_to")
    public ArrayList<IsLinkedTo> getISLinkedTo() {
        return isLinkedTo;
    }

    @JsonProperty("is_linked_to")
    public void setIslinkedTo(ArrayList<IsLinkedTo> isLinkedTo) {
        this.isLinkedTo = isLinkedTo;
    }

    public OutRel withIsLinkedTo(ArrayList<IsLinkedTo> isLinkedTo) {
        this.isLinkedTo = isLinkedTo;
        return this;
    }

}
