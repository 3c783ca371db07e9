/*
 * Reads one forum object by id with a stereotype and a relation-inclusion option, optionally on
 * behalf of a user and roles. Every convenience constructor funnels into the five-argument one,
 * which hands the identity to BaseRequest. ReadBuilder collects the same values through chained
 * setters and calls that constructor too. ReadRequestConverter, generated with inheritConverter,
 * maps all properties to and from JSON.
 */
package com.se.gxl.forum.api.communication.request;

import com.se.gxl.forum.service.models.ForumId;
import com.se.gxl.forum.service.models.ForumOptions;

import io.vertx.codegen.annotations.DataObject;
import io.vertx.core.json.JsonObject;

@DataObject(
  generateConverter = true,
  inheritConverter = true
)
public class ReadRequest extends BaseRequest {

    private Stereotype stereotype;
    private Relation relationInclusionCode;

    /**
     * Anonymous read: user and roles stay null.
     */
    public ReadRequest(String forumId, Stereotype stereotype, Relation relationInclusionCode) {
        this(forumId, stereotype, relationInclusionCode, null, null);
    }

    public ReadRequest(String forumId, Stereotype stereotype, Relation relationInclusionCode, String user, Integer roles) {
        super(user, roles);
        this.forumId = forumId;
        this.stereotype = stereotype;
        this.relationInclusionCode = relationInclusionCode;
    }

    /**
     * Takes user and role from the options, which must not be null because their fields are read
     * directly.
     */
    public ReadRequest(String forumId, Stereotype stereotype, Relation relationInclusionCode, ForumOptions options) {
        this(forumId, stereotype, relationInclusionCode, options.username, options.role);
    }

    /**
     * Uses the ForumId's toString() as the string id; options must not be null.
     */
    public ReadRequest(ForumId forumId, Stereotype stereotype, Relation relationInclusionCode, ForumOptions options) {
        this(forumId.toString(), stereotype, relationInclusionCode, options.username, options.role);
    }

    /**
     * Defaults first, then the converter sets each property the JSON holds.
     */
    public ReadRequest(JsonObject jsonObject) {
        super(null, null);
        ReadRequestConverter.fromJson(jsonObject, this);
    }

    @Override
    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        ReadRequestConverter.toJson(this, json);
        return json;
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

    /**
     * Unset values reach the constructor as null; setUser and setRoles come from BaseBuilder and
     * return ReadBuilder, so they chain with the setters here.
     */
    public static class ReadBuilder extends BaseBuilder<ReadBuilder> {
        private String forumId;
        private Stereotype stereotype;
        private Relation relationInclusionCode;

        public ReadBuilder setForumId(String forumId) {
            this.forumId = forumId;
            return this;
        }

        public ReadBuilder setStereotype(Stereotype stereotype) {
            this.stereotype = stereotype;
            return this;
        }

        public ReadBuilder setRelationInclusionCode(Relation relationInclusionCode) {
            this.relationInclusionCode = relationInclusionCode;
            return this;
        }

        public ReadRequest build() {
            return new ReadRequest(this.forumId, this.stereotype, this.relationInclusionCode, this.user, this.roles);
        }
    }

    @Override
    public String toString() {
        // Leaves out stereotype, user and roles.
        return String.format("ReadRequest [forumId=%s, relationInclusionCode=%s]", forumId, relationInclusionCode);
    }
}
