/*
 * Exception for failed deletions, whose failure type fixes the status and message handed to the
 * base exception. One constructor also records an underlying cause.
 */
package com.se.iotbridge.historization.storage.dto;

import com.se.gxl.forum.api.communication.response.ForumStatusEnum;
import com.se.iotbridge.historization.common.BaseException;

public class DeleteException extends BaseException {

    public enum DeleteFailureType {
        /**
         * The two constants differ in status: an argument error for a missing target value and an
         * internal error for a failed file deletion, as their messages state.
         */
        INVALID_DELETE_PARAMS(ForumStatusEnum.STD_ERR_SERVICE_ARGUMENT_ERROR, "No parameter value provided for delete"),
        GENERIC_DELETE_FAILURE(ForumStatusEnum.STD_ERR_INTERNAL_ERROR, "Failed to delete device RRD files");

        private final String message;
        private final ForumStatusEnum forumStatus;

        DeleteFailureType(ForumStatusEnum forumStatus, String message) {
            this.forumStatus = forumStatus;
            this.message = message;
        }

        public ForumStatusEnum getForumStatus() {
            return forumStatus;
        }

        public String getMessage() {
            return message;
        }
    }

    private final DeleteFailureType failureType;
    /**
     * Held in this class's own field rather than passed to the base constructor; the
     * single-argument constructor leaves it null.
     */
    private Throwable cause;

    public DeleteException(DeleteFailureType failureType, Throwable cause) {
        super(failureType.getForumStatus(), failureType.getMessage());
        this.failureType = failureType;
        this.cause = cause;
    }

    public DeleteException(DeleteFailureType failureType) {
        super(failureType.getForumStatus(), failureType.getMessage());
        this.failureType = failureType;
    }

    /**
     * Returns the delete failure type.
     */
    public DeleteFailureType getDeleteFailureType() {
        return failureType;
    }
}
