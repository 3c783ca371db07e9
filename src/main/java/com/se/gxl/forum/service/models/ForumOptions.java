package com.se.gxl.forum.service.models;

/**
 * Caller identity passed along with each forum request.
 */
public class ForumOptions {
    public String username;
    public Integer role;

    /**
     * Either may be null; ReadRequest copies both as user and roles.
     */
    public ForumOptions(String username, Integer role) {
        this.username = username;
        this.role = role;
    }
}
