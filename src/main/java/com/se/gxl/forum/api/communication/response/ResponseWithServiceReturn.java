/*
 * Carries a status together with an optional service return object and an optional exception
 * object, read from and written to the "return" and "exception" keys. Either one, both, or neither
 * may be present; toJson writes only the non-null ones.
 */
package com.se.gxl.forum.api.communication.response;

import io.vertx.codegen.annotations.DataObject;
import io.vertx.core.json.JsonObject;

@DataObject
public class ResponseWithServiceReturn extends Response {

	private JsonObject serviceReturn;
	private JsonObject serviceException;
	
	public ResponseWithServiceReturn(String status, JsonObject serviceReturn, JsonObject serviceException) {
		super(status);
		this.serviceReturn = serviceReturn;
		this.serviceException = serviceException;
	}
	
	public ResponseWithServiceReturn(JsonObject jsonObject) {
		super(jsonObject);
		// Only JSON object values are taken, and they are copied; any other type under the key
		// leaves the field null.
		Object serviceReturnValue = jsonObject.getValue("return");
		if (serviceReturnValue instanceof JsonObject) {
			serviceReturn = ((JsonObject) serviceReturnValue).copy();
		}
		Object serviceExceptionValue = jsonObject.getValue("exception");
		if (serviceExceptionValue instanceof JsonObject) {
			serviceException = ((JsonObject) serviceExceptionValue).copy();
		}
	}
	
	@Override
	public JsonObject toJson() {
		JsonObject json = super.toJson();
		if (getServiceReturn() != null) {
			json.put("return", getServiceReturn());
		}
		if (getServiceException() != null) {
			json.put("exception", getServiceException());
		}
		return json;
	}
	
	public JsonObject getServiceReturn() {
		return serviceReturn;
	}
	
	public JsonObject getServiceException() {
		return serviceException;
	}
}
