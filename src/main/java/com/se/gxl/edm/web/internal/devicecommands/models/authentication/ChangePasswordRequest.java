/*
 * Holds an old and a new password and serializes them as a JSON string whose "parameters" object
 * uses the handler's Forum parameter names. The constructor and toJson are package-private.
 */
package com.se.gxl.edm.web.internal.devicecommands.models.authentication;

import io.vertx.core.json.JsonObject;

public class ChangePasswordRequest {
	String oldPassword;
	String newPassword;

	ChangePasswordRequest(String oldPassword, String newPassword) {
		this.oldPassword = oldPassword;
		this.newPassword = newPassword;
	}

	String toJson() {
		JsonObject jsonObject = new JsonObject();
		jsonObject.put(
			"parameters", 
			new JsonObject().
				put(AuthenticationCommandsInstanceHandler.FORUM_OLD_PSW_PARAM, this.oldPassword).
				put(AuthenticationCommandsInstanceHandler.FORUM_NEW_PSW_PARAM, this.newPassword));
		return jsonObject.toString();
	}
	
}
