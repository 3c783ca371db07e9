/*
 * Checked exception that carries a ForumStatusEnum with its message, so an error handler can reply
 * with that status.
 */
package com.se.iotbridge.historization.common;

import com.se.gxl.forum.api.communication.response.ForumStatusEnum;

public class BaseException extends Exception {

  private final ForumStatusEnum forumStatus;

  public BaseException(ForumStatusEnum forumStatus, String message) {
    super(message);
    this.forumStatus = forumStatus;
  }

  public ForumStatusEnum getForumStatus() {
    return forumStatus;
  }
}
