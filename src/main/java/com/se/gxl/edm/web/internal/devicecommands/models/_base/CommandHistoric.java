/*
 * Records one execution of a command. The constructor gives it a random UUID id and the current
 * time, and it starts as running with error code "OK" and an empty message. The code that runs the
 * command then updates it through the setters. createGenericCmdJsonObject turns that state into
 * the JSON that subclasses return from buildJsonObject, leaving out optional fields while they are
 * unset.
 */
package com.se.gxl.edm.web.internal.devicecommands.models._base;

import com.se.gxl.edm.helpers.EdmToForumHelper;

import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

public abstract class CommandHistoric {
	
	/**
	 * Formats createdAt with milliseconds and an ISO-8601 zone offset, where the X letters give Z
	 * for UTC; each record has its own formatter.
	 */
	protected SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
	protected String id;
	protected String name;
	protected Date createdAt;
	protected boolean isRunning = true;
	/**
	 * completion and remainingTime stay null until set, and while null they are omitted from the
	 * JSON.
	 */
	protected Integer completion;
	protected Integer remainingTime;
	/**
	 * Stays "OK" unless an error is recorded. It is always written into the "error" object
	 * together with the message.
	 */
	protected String errorCode = "OK";
	protected String errorMessage = "";

	public CommandHistoric(String name) {
		this.id = UUID.randomUUID().toString();
		this.name = name;
		this.createdAt = new Date();
	}

	public String getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public Date getCreatedAt() {
		return createdAt;
	}
	public boolean isRunning() {
		return isRunning;
	}
	public void setRunning(boolean running) {
		this.isRunning = running;
	}
	public void setCompletion(Integer completion) {
		this.completion = completion;
	}
	public void setRemainingTime(Integer remainingTime) {
		this.remainingTime = remainingTime;
	}
	
	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}
	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
	public String getErrorMessage() {
		return errorMessage;
	}

	/**
	 * @return A json object containing this historic command "identity".
	 */
	public JsonObject buildIdReferenceJsonObject() {
		return new JsonObject().put("_id", this.id).put("name", this.name);
	}

	public abstract JsonObject buildJsonObject();
	
	protected JsonObject createGenericCmdJsonObject() {
		JsonObject response = new JsonObject()
				.put("_id", id)
				.put("_timeToLive", EdmToForumHelper.EDM_TIME_TO_LIVE_CONSTANT_LOW)
				.put("createdAt", sdfDate.format(createdAt))
				.put("isRunning", isRunning)
				.put("parameters", new JsonArray())
				.put("error", new JsonObject().put("code", errorCode).put("message", errorMessage));
		// name is written only when non-null; the subclass shown always passes a fixed name.
		if(name != null){
			response.put("name", this.name);
		}
		if(remainingTime != null){
			response.put("remainingTime", remainingTime);
		}
		if(completion != null){
			response.put("completion", completion);
		}
		return response;
	}
}
