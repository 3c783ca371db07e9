/*
 * Carries a forum status and message through the ForumException base, and also keeps the JSON body
 * returned by the called service so callers can inspect it.
 */
package com.se.iotbridge.forum.exception;

import com.se.gxl.forum.api.communication.response.ForumStatusEnum;
import com.se.gxl.forum.service.models.ForumException;

import io.vertx.core.json.JsonObject;

/**
 * Specializing {@link ForumException} to also include the result from the callee's service.
 */
public class ForumServiceException extends ForumException {

    /**
     * Because this field is transient, Java serialization skips it, so a deserialized exception
     * returns null from getServiceReturn.
     */
    private final transient JsonObject serviceReturn;


    public ForumServiceException(ForumStatusEnum forumStatus, JsonObject serviceReturn, String message) {
        super(forumStatus, message);
        this.serviceReturn = serviceReturn;
    }


    public JsonObject getServiceReturn() {
        return this.serviceReturn;
    }

}
