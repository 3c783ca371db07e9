/*
 * Looks up a command definition by its id, as AuthenticationCommandsData does, returning null when
 * none matches.
 */
package com.se.gxl.edm.web.internal.devicecommands.models._base;

public interface CommandData {

	Command getCommandById(String id);

}
