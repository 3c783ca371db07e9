/*
 * Asks the forum for the objects related to one forum object, naming the relation, its direction,
 * the stereotype and the relation-inclusion option. GetRelatedRequestConverter, generated with
 * inheritConverter, moves all properties to and from JSON, including the inherited forumId, user
 * and roles.
 */
package com.se.gxl.forum.api.communication.request;

import io.vertx.codegen.annotations.DataObject;
import io.vertx.core.json.JsonObject;

@DataObject(
  generateConverter = true,
  inheritConverter = true
)
public class GetRelatedRequest extends BaseRequest {

    /**
     * Primitive, so it reads false until set.
     */
    private boolean reference;
    private String relationName;
    private Stereotype stereotype;
    /**
     * IN_RELATION, OUT_RELATION or IN_OUT_RELATION; see Direction for the route segment each one
     * maps to.
     */
    private Direction direction;
    private Relation relationInclusionCode;

    /**
     * Sets forumId directly on the protected base field and leaves user and roles null; reference
     * is unboxed, so a null Boolean throws NullPointerException.
     */
    public GetRelatedRequest(String forumId, Boolean reference, String relationName, Stereotype stereotype,
                             Direction direction, Relation relationInclusionCode) {
        super(null, null);
        this.forumId = forumId;
        this.reference = reference;
        this.relationName = relationName;
        this.stereotype = stereotype;
        this.direction = direction;
        this.relationInclusionCode = relationInclusionCode;
    }

    /**
     * Starts from defaults, then the converter sets what the JSON holds.
     */
    public GetRelatedRequest(JsonObject jsonObject) {
        super(null, null);
        GetRelatedRequestConverter.fromJson(jsonObject, this);
    }

    @Override
    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        GetRelatedRequestConverter.toJson(this, json);
        return json;
    }

    public boolean isReference() {
        return reference;
    }

    public void setReference(boolean reference) {
        this.reference = reference;
    }

    public String getRelationName() {
        return relationName;
    }

    public void setRelationName(String relationName) {
        this.relationName = relationName;
    }

    public Stereotype getStereotype() {
        return stereotype;
    }

    public void setStereotype(Stereotype stereotype) {
        this.stereotype = stereotype;
    }

    public Direction getDirection() {
        return direction;
    }

    public void setDirection(Direction direction) {
        this.direction = direction;
    }

    public Relation getRelationInclusionCode() {
        return relationInclusionCode;
    }

    public void setRelationInclusionCode(Relation relationInclusionCode) {
        this.relationInclusionCode = relationInclusionCode;
    }
}
