package com.se.gxl.edm.web.internal.networking.models.etp;

import com.se.gxl.forum.service.models.ForumId;

import java.util.StringJoiner;

/**
 * Status of the cloud (ETP) connection. Only id is set at construction; the other fields start
 * null and are set directly.
 */
public class EtpConnectionSettings {
    /**
     * Unlike the other fields, id is set at construction, but it is not final.
     */
    public ForumId id;
    public String createdAt;
    public Boolean isRunning;
    public Integer completion;
    public Integer remainingTime;
    public String errorCode;
    public String errorMessage;

    public EtpConnectionSettings(ForumId id) {
        this.id = id;
    }

    @Override
    public String toString() {
        // String fields are quoted, so a null prints as 'null' and an empty string as ''.
        return new StringJoiner(", ", EtpConnectionSettings.class.getSimpleName() + "[", "]")
                .add("id=" + id)
                .add("createdAt='" + createdAt + "'")
                .add("isRunning=" + isRunning)
                .add("completion=" + completion)
                .add("remainingTime=" + remainingTime)
                .add("errorCode='" + errorCode + "'")
                .add("errorMessage='" + errorMessage + "'")
                .toString();
    }
}
