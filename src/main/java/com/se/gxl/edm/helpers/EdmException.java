/*
 * Checked exception that carries the HTTP status to answer with, so callers can turn failures
 * straight into responses.
 */
package com.se.gxl.edm.helpers;

import com.se.gxl.forum.service.models.ForumException;

import io.netty.handler.codec.http.HttpResponseStatus;

public class EdmException extends Exception {
	
	private static final long serialVersionUID = 1781887406712884012L;
	private final int httpCode;
	
	public EdmException(int httpCode) {
		super();
		this.httpCode = httpCode;
	}
	
	  public EdmException(int httpCode, Throwable cause) {
		super(cause);
		this.httpCode = httpCode;
	  }

      public EdmException(int httpCode, String cause) {
    		super(cause);
    		this.httpCode = httpCode;
      }

	  /**
	   * An EdmException is returned as is, and a ForumException keeps its forum status's HTTP
	   * code. Any other throwable, for example an IOException, is wrapped as the cause with code
	   * 500.
	   */
	  public static EdmException fromForumException(Throwable exception) {
		  if (exception instanceof EdmException) {
			  return (EdmException) exception;
		  }
		  int httpCode = HttpResponseStatus.INTERNAL_SERVER_ERROR.code();
		  if (exception instanceof ForumException) {
			  final ForumException forumException = (ForumException) exception;
			  httpCode = forumException.getForumStatus().getHttpCode();
		  }
		  return new EdmException(httpCode, exception);
	  }
	 
	  public int getHttpCode() {
		return httpCode;
	  }
	
}
