/*
 * Authentication command catalogue holding one ChangePasswordCommand, created once in the
 * constructor and returned by every matching lookup.
 */
package com.se.gxl.edm.web.internal.devicecommands.models.authentication;

import com.se.gxl.edm.web.internal.devicecommands.models._base.Command;
import com.se.gxl.edm.web.internal.devicecommands.models._base.CommandData;

public class AuthenticationCommandsData implements CommandData{

	private Command changePasswordCommandObj;
	
	public AuthenticationCommandsData() {
		this.changePasswordCommandObj = new ChangePasswordCommand();		
	}

	/**
	 * Matches the command name, while getCommandById matches the id "authent.changePassword"; both
	 * refer to the same command.
	 */
	public static boolean isAuthenticationCommandByCommandName(String commandName) {
		return "AUTHENT_CHANGEPASSWORD".equals(commandName);
	}
	
	public Command getChangePasswordCommand() {
		return changePasswordCommandObj;
	}
	
	@Override
	public Command getCommandById(String commandId) {
		// Switching on a null String throws NullPointerException, so null is answered first.
		if(commandId == null){
			return null;
		}
		switch (commandId) {
			case "authent.changePassword" :
				return changePasswordCommandObj;
				
			default :
				return null;
		}
	}

}
