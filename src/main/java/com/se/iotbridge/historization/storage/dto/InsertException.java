/*
 * Exception for failed inserts, with a failure type that sets status and message for the base
 * exception and an optional numeric error code. Messages of two types end in "return code ", but
 * the code is not appended to them; it is read separately through getErrorCode.
 */
package com.se.iotbridge.historization.storage.dto;

import com.se.gxl.forum.api.communication.response.ForumStatusEnum;
import com.se.iotbridge.historization.common.BaseException;

public class InsertException extends BaseException {

    public enum InsertFailureType {
        START_STOP_FAIL(ForumStatusEnum.APP_ERR_NOT_ALLOWED, "Failed to handle sampler start/stop case, return code "),
        DB_UPDATE_FAIL(ForumStatusEnum.STD_ERR_INTERNAL_ERROR, "Failed to update DB, return code "),
        DB_CREATE_FAIL_AFTER_FLUSH(ForumStatusEnum.STD_ERR_INTERNAL_ERROR, "Failed to create a previously flushed DB file"),
        DB_FILE_NOT_EXIST(ForumStatusEnum.STD_ERR_INTERNAL_ERROR, "Database file does not exist.");

        private final ForumStatusEnum forumStatus;
        private final String message;

        InsertFailureType(ForumStatusEnum forumStatus, String message) {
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

    private final InsertFailureType failureType;
    /**
     * Stays 0 when the single-argument constructor is used, so 0 cannot be told apart from an
     * unset code.
     */
    private int errorCode;

    public InsertException(InsertFailureType failureType) {
        // Reads the enum's private field directly, which Java allows because the enum is nested in
        // this class.
        super(failureType.forumStatus, failureType.getMessage());
        this.failureType = failureType;
    }

    public InsertException(InsertFailureType failureType, int errorCode) {
        super(failureType.forumStatus, failureType.getMessage());
        this.failureType = failureType;
        this.errorCode = errorCode;
    }

    /**
     * Returns the insert failure type.
     */
    public InsertFailureType getInsertFailureType() {
        return failureType;
    }
    public int getErrorCode() {
        return errorCode;
    }
}
