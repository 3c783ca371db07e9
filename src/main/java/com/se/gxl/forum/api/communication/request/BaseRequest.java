package com.se.gxl.forum.api.communication.request;

import io.vertx.core.json.JsonObject;

/**
 * Common part of the forum requests: the target forum id and the caller identity. The getter and
 * setter pairs are the properties the generated converters of the subclasses read and write.
 */
public abstract class BaseRequest {

    /**
     * Protected so subclass constructors can assign it directly; user and roles go through the
     * constructor or the setters.
     */
    protected String forumId;
    private String user;
    private Integer roles;

    /**
     * Requests built from JSON pass null here and let their converter fill both.
     */
    protected BaseRequest(String user, Integer roles) {
        this.user = user;
        this.roles = roles;
    }

    public abstract JsonObject toJson();

    public String getForumId() {
        return forumId;
    }

    public void setForumId(String forumId) {
        this.forumId = forumId;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public Integer getRoles() {
        return roles;
    }

    public void setRoles(Integer roles) {
        this.roles = roles;
    }
}
