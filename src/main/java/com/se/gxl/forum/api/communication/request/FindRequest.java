/*
 * Carries a find query for the forum: a JSON selector plus the reference, stereotype,
 * relation-inclusion and limit options. The generated FindRequestConverter turns it to and from
 * JSON, and with inheritConverter it also covers the forumId, user and roles properties of
 * BaseRequest.
 */
package com.se.gxl.forum.api.communication.request;

import io.vertx.codegen.annotations.DataObject;
import io.vertx.core.json.JsonObject;

@DataObject(
  generateConverter = true,
  inheritConverter = true
)
public class FindRequest extends BaseRequest {

    private JsonObject selector;
    /**
     * Primitive, so an unset value reads as false.
     */
    private boolean reference;
    private Stereotype stereotype;
    private Relation relationInclusionCode;
    private Integer limit;

    /**
     * No caller identity or forumId is set here; reference is unboxed into the primitive field, so
     * a null Boolean throws NullPointerException.
     */
    public FindRequest(JsonObject selector, Boolean reference, Stereotype stereotype, Relation relationInclusionCode, Integer limit) {
        super(null, null);
        this.selector = selector;
        this.reference = reference;
        this.stereotype = stereotype;
        this.relationInclusionCode = relationInclusionCode;
        this.limit = limit;
    }

    /**
     * Fields start at their defaults, and the converter then sets those the JSON holds.
     */
    public FindRequest(JsonObject jsonObject) {
        super(null, null);
        FindRequestConverter.fromJson(jsonObject, this);
    }

    @Override
    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        FindRequestConverter.toJson(this, json);
        return json;
    }

    public JsonObject getSelector() {
        return selector;
    }

    public void setSelector(JsonObject selector) {
        this.selector = selector;
    }

    public boolean isReference() {
        return reference;
    }

    public void setReference(boolean reference) {
        this.reference = reference;
    }

    public Stereotype getStereotype() {
        return stereotype;
    }

    public void setStereotype(Stereotype stereotype) {
        this.stereotype = stereotype;
    }

    public Relation getRelationInclusionCode() {
        return relationInclusionCode;
    }

    public void setRelationInclusionCode(Relation relationInclusionCode) {
        this.relationInclusionCode = relationInclusionCode;
    }

    public Integer getLimit() {
        return limit;
    }

    public void setLimit(Integer limit) {
        this.limit = limit;
    }
}
