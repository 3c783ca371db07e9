/*
 * Describes the password-change command: id "authent.changePassword", name AUTHENT_CHANGEPASSWORD
 * and both durations zero. It has two parameters, oldPassword and newPassword, each with a
 * metadata entry whose _id is "password".
 */
package com.se.gxl.edm.web.internal.devicecommands.models.authentication;

import com.se.gxl.edm.web.internal.devicecommands.models._base.Command;

import io.vertx.core.json.JsonObject;

public class ChangePasswordCommand extends Command{

	private static final int CMD_COM_LOSS_DURATION = 0;
	private static final int CMD_COMMAND_DURATION = 0;
	
	public ChangePasswordCommand() {
		super("authent.changePassword", "AUTHENT_CHANGEPASSWORD", 
				CMD_COM_LOSS_DURATION, CMD_COMMAND_DURATION);
	}


	@Override
	public JsonObject buildDeviceCommandJsonObject() {
		JsonObject response = this.createGenericCmdJsonObject();
		// Add parameters oldPassword,newPassword
		response.getJsonArray("parameters").add(
				new JsonObject().put("name", "oldPassword"))
					.add(new JsonObject().put("name", "newPassword"));
		// Add metadata of parameters oldPassword,newPassword
		this.addMetaData(response, new JsonObject().put("name", "oldPassword")
				.put("_id", "password"));
		// This call finds the _links.hasMetadata.parameters array created by the previous call and
		// appends to it, so metadata entries follow the parameter order.
		this.addMetaData(response, new JsonObject().put("name", "newPassword")
				.put("_id", "password"));
		return response;
	}

}
