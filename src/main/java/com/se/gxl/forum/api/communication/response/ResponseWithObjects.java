/*
 * Pairs a forum id with a parsed ResponseWithObject; toJson nests the response's JSON under the
 * forum id, or returns it bare when no id was given. ResponseWithObject uses it for each entry of
 * its "values" object.
 */
package com.se.gxl.forum.api.communication.response;

import io.vertx.codegen.annotations.DataObject;
import io.vertx.core.json.JsonObject;

@DataObject
public class ResponseWithObjects {
	
	private ResponseWithObject value;
	
	private String forumId;
	
	public ResponseWithObjects(String forumId, JsonObject responseObjects) {
		this.forumId = forumId;
		this.value = new ResponseWithObject(responseObjects);
	}

	/**
	 * forumId stays null here, so toJson gives the value's JSON without a wrapping key.
	 */
	public ResponseWithObjects(JsonObject jsonObject) {
		this.value = new ResponseWithObject(jsonObject);
	}
	
	public JsonObject toJson() {
		if (forumId == null) {
			return this.value.toJson();
		}
		return new JsonObject().
				put(forumId, this.value.toJson());
	}
	
	
	public ResponseWithObject getValue() {
		return value;
	}
	
	public String getForumId() {
		return forumId;
	}
}
