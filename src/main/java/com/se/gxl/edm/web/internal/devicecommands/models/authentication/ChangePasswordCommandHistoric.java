/*
 * Execution record for a password change with the fixed name AUTHENT_CHANGEPASSWORD. It keeps both
 * password values passed by the handler, but its JSON is only the generic record, so neither value
 * is written out.
 */
package com.se.gxl.edm.web.internal.devicecommands.models.authentication;

import com.se.gxl.edm.web.internal.devicecommands.models._base.CommandHistoric;

import io.vertx.core.json.JsonObject;

public class ChangePasswordCommandHistoric extends CommandHistoric{

	protected String oldCredentials;
	protected String newCredentials;
	
	public ChangePasswordCommandHistoric(String oldCredentials, String newCredentials) {
		super("AUTHENT_CHANGEPASSWORD");
		this.oldCredentials = oldCredentials;
		this.newCredentials = newCredentials;
	}

	/**
	 * @return A json object containing this historic command "identity".
	 */
	@Override
	public JsonObject buildIdReferenceJsonObject() {
		return new JsonObject().put("_id", this.id).put("name", this.name);
	}
	
	@Override
	public JsonObject buildJsonObject() {
		return this.createGenericCmdJsonObject();
	}
}
