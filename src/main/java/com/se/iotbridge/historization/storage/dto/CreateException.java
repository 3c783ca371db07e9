/*
 * Exception raised when a create request cannot proceed, where the failure type supplies both the
 * status and the message passed to the base exception. Because the constructor takes both from the
 * type, a new failure only needs a new enum constant.
 */
package com.se.iotbridge.historization.storage.dto;

import com.se.gxl.forum.api.communication.response.ForumStatusEnum;
import com.se.iotbridge.historization.common.BaseException;

public class CreateException extends BaseException {

    public enum CreationFailureType {
        NULL_MEASUREMENT_PARAMETER(ForumStatusEnum.STD_ERR_INVALID_OBJECT_VALUE, "Measurement name can't be null.");

        private final String message;
        private final ForumStatusEnum forumStatus;

        CreationFailureType(ForumStatusEnum forumStatus, String message) {
            this.forumStatus = forumStatus;
            this.message = message;
        }

        public String getMessage() {
            return message;
        }

        public ForumStatusEnum getForumStatus() {
            return forumStatus;
        }
    }

    /**
     * Kept so callers can branch on the failure type rather than parse the message.
     */
    private final CreationFailureType failureType;

    public CreateException(CreationFailureType failureType) {
        super(failureType.getForumStatus(), failureType.getMessage());
        this.failureType = failureType;
    }

    public CreationFailureType getCreationFailureType() { return failureType; }
}
