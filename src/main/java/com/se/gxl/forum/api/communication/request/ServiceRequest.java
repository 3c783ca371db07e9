/*
 * Carries a service call's target forum id and its JSON parameters, together with the user and
 * roles passed to BaseRequest. It can be created directly, through ServiceBuilder or from
 * ForumOptions, or decoded from JSON by the generated ServiceRequestConverter, which toJson also
 * uses for the reverse direction.
 */
package com.se.gxl.forum.api.communication.request;

import com.se.gxl.forum.service.models.ForumOptions;

import io.vertx.codegen.annotations.DataObject;
import io.vertx.core.json.JsonObject;

@DataObject(
  generateConverter = true,
  inheritConverter = true
)
public class ServiceRequest extends BaseRequest{

    private JsonObject params;

    public ServiceRequest(String forumId, JsonObject writeBody) {
        this(forumId, writeBody,null, null);
    }

    /**
     * Unlike WriteRequest, a null forum id is rejected here. A null body becomes an empty
     * JsonObject, and a non-null body is stored as given rather than copied.
     */
    public ServiceRequest(String forumId, JsonObject writeBody, String user, Integer roles) {
        super(user, roles);
        if (forumId == null) {
            throw new IllegalArgumentException("ServiceId is null");
        } else {
            this.forumId = forumId;
        }

        if (writeBody == null) {
            this.params = new JsonObject();
        } else {
            this.params = writeBody;
        }
    }

    /**
     * options must be non-null; its username and role are passed on as user and roles.
     */
    public ServiceRequest(String forumId, JsonObject writeBody, ForumOptions options) {
        this(forumId, writeBody, options.username, options.role);
    }

    /**
     * Starts with null user and roles and lets the converter fill the fields present in the JSON.
     */
    public ServiceRequest(JsonObject jsonObject){
        super(null, null);
        ServiceRequestConverter.fromJson(jsonObject, this);
    }

    @Override
    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        ServiceRequestConverter.toJson(this, json);
        return json;
    }

    /**
     * Hands back a new JsonObject built from the map of params rather than the field itself.
     */
    public JsonObject getParams() {
        return new JsonObject(this.params.getMap());
    }

    public void setParams(JsonObject params) {
        this.params = params;
    }

    public static class ServiceBuilder extends BaseBuilder<ServiceBuilder>{
        private final String forumId;
        private JsonObject params;

        public ServiceBuilder(String forumId){
            if(forumId == null){
                throw new IllegalArgumentException("ServiceId is null");
            }else {
                this.forumId = forumId;
            }
        }

        /**
         * A null argument is ignored and keeps any earlier value. If no value was ever set, build
         * passes null and the constructor substitutes an empty object.
         */
        public ServiceBuilder setParams(JsonObject params) {
            if(params != null){
                this.params = new JsonObject(params.getMap());
            }

            return this;
        }

        public ServiceRequest build() {
            return new ServiceRequest(this.forumId, this.params, this.user, this.roles);
        }
    }

    @Override
    public String toString() {
        return String.format("ServiceRequest [forumId=%s, params=%s, username=%s, role=%s]", forumId, params, getUser(), getRoles());
    }
}
