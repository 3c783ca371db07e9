package com.se.gxl.forum.service.models;

import com.se.gxl.forum.api.communication.response.ForumStatusEnum;

public class ForumException extends Exception {
  private static final long serialVersionUID = 6320305440094399150L;
  private final ForumStatusEnum forumStatus;

  /**
   * This constructor is used to decode an exception from the forum repository
   *
   * @param cause the cause of th exception
   */
  public ForumException(Throwable cause) {
    super(cause);
    // The cause's message is looked up as a status name; an unknown or null message falls back to
    // STD_ERR_INTERNAL_ERROR, while the cause itself is kept for the stack trace.
    forumStatus = ForumStatusEnum.findStatusByName(cause.getMessage())
        .orElse(ForumStatusEnum.STD_ERR_INTERNAL_ERROR);
  }

  /**
   * This constructor is used to generate a forum exception with its error code.
   *
   * @param forumStatus Error code of the exception
   */
  public ForumException(ForumStatusEnum forumStatus) {
    super(forumStatus.getDescription());
    this.forumStatus = forumStatus;
  }

  /**
   * This constructor is used to generate an exception with a custom message and the given error
   * code.
   *
   * @param forumStatus Error code of the exception
   * @param message     Custom message of the error code
   */
  public ForumException(ForumStatusEnum forumStatus, String message) {
    // The custom message replaces the status description entirely.
    super(message);
    this.forumStatus = forumStatus;
  }

  /**
   * Allow to extract the error code of the exception
   *
   * @return The forumStatus (error code) of the exception
   */
  public ForumStatusEnum getForumStatus() {
    return forumStatus;
  }
}
