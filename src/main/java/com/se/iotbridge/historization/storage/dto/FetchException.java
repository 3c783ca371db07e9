/*
 * Exception for failed fetches, where the chosen failure type sets the status and message given to
 * the base exception.
 */
package com.se.iotbridge.historization.storage.dto;

import com.se.gxl.forum.api.communication.response.ForumStatusEnum;
import com.se.iotbridge.historization.common.BaseException;

public class FetchException extends BaseException {

    public enum FetchFailureType {
        /**
         * Both constants report a caller argument error, so callers tell them apart by failure
         * type, not by status.
         */
        INVALID_TIME_PARAMETER(ForumStatusEnum.STD_ERR_SERVICE_ARGUMENT_ERROR, "Invalid time parameters"),
        MISSING_AGGREGATION(ForumStatusEnum.STD_ERR_SERVICE_ARGUMENT_ERROR, "Cannot retrieve records from the DB");

        private final String message;
        private final ForumStatusEnum forumStatus;

        FetchFailureType(ForumStatusEnum forumStatus, String message) {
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

    /**
     * Exposed through the getter so a handler can react to the specific failure.
     */
    private final FetchFailureType failureType;

    public FetchException(FetchFailureType failureType) {
        super(failureType.getForumStatus(), failureType.getMessage());
        this.failureType = failureType;
    }

    /**
     * Returns the fetch failure type.
     */
    public FetchFailureType getFetchFailureType() {
        return failureType;
    }
}
