/*
 * Carries a write to a forum: the target forum id, a JSON body of parameters, and the user and
 * roles passed to BaseRequest. Constructors accept the id as a string or a ForumId, and the user
 * data directly or via ForumOptions. WriteBuilder assembles the same fields, and the generated
 * WriteRequestConverter handles JSON in both directions.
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
public class WriteRequest extends BaseRequest {
    private JsonObject params;

    public WriteRequest(String forumId, JsonObject writeBody) {
        this(forumId, writeBody, null, null);
    }

    /**
     * Lenient unlike ServiceRequest: a null forum id becomes an empty string rather than an error,
     * and a null body becomes an empty JsonObject.
     */
    public WriteRequest(String forumId, JsonObject writeBody, String user, Integer roles) {
        super(user, roles);

        if (writeBody == null) {
            params = new JsonObject();
        }else {
            this.params = writeBody;
        }

        if (forumId == null) {
            this.forumId = "";
        }else {
            this.forumId = forumId;
        }

    }

    public WriteRequest(String forumId, JsonObject writeBody, ForumOptions options) {
        this(forumId, writeBody, options.username, options.role);
    }

    /**
     * Uses ForumId's toString as the id string; both forumId and options must be non-null.
     */
    public WriteRequest(ForumId forumId, JsonObject writeBody, ForumOptions options) {
        this(forumId.toString(), writeBody, options.username, options.role);
    }

    public WriteRequest(JsonObject jsonObject){
        super(null, null);
        WriteRequestConverter.fromJson(jsonObject, this);
    }

    @Override
    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        WriteRequestConverter.toJson(this, json);
        return json;
    }


    /**
     * params may be null, for instance after setParams(null), so a fresh empty object is returned
     * in that case.
     */
    public JsonObject getParams() {
        return this.params == null ? new JsonObject() : new JsonObject(this.params.getMap());
    }

    public void setParams(JsonObject params) {
        this.params = params;
    }

    public static class WriteBuilder extends BaseBuilder<WriteBuilder> {
        private String forumId;
        private JsonObject params;

        /**
         * No null check here; a missing id is turned into an empty string when build reaches the
         * constructor.
         */
        public WriteRequest.WriteBuilder setForumId(String forumId) {
            this.forumId = forumId;
            return this;
        }

        public WriteRequest.WriteBuilder setParams(JsonObject params) {
            if(params != null) {
                this.params = new JsonObject(params.getMap());
            }
            return this;
        }

        public WriteRequest build() {
            return new WriteRequest(this.forumId, this.params, this.user, this.roles);
        }
    }

    @Override
    public String toString() {
        // Leaves out user and roles, unlike ServiceRequest.toString.
        return String.format("WriteRequest [forumId=%s, params=%s]", forumId, params);
    }
    
}
