/*
 * Holds in memory the executed command records of one device, keyed by each record's generated id,
 * and returns them newest first.
 */
package com.se.gxl.edm.web.internal.devicecommands.models._base;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandHistoricList {

	/**
	 * Keyed by CommandHistoric.getId(). Adding a record with an existing id replaces the old one,
	 * and null is ignored.
	 */
	private Map<String, CommandHistoric> historicCommands = new HashMap<>();
	
	public void addCommandInHistoric(CommandHistoric executedCommand) {
		if(executedCommand != null) {
			this.historicCommands.put(executedCommand.getId(), executedCommand);
		}
	}
	
	/**
	 * Looks up by the record's own UUID, not by the command definition id, and returns null when
	 * absent.
	 */
	public CommandHistoric getExecutedCommandByCommandId(String commandId) {
		return this.historicCommands.get(commandId);
	}
	
	/**
	 * @return The list of historic commands, sorted in antichronological order
	 */
	public List<CommandHistoric> getListHistoricCommands() {
		List<CommandHistoric> result = new ArrayList<>(historicCommands.values());
		Collections.sort(result, new Comparator<CommandHistoric>() {
			@Override
			public int compare(CommandHistoric dc1, CommandHistoric dc2) {
				if(dc1 == null && dc2 == null) {
					return 0;
				}
				if(dc1 == null) {
					return 1;
				}
				if(dc2 == null) {
					return -1;
				}
				// The arguments are reversed so later dates come first: records created at times 1
				// and 2 sort as [2, 1]. Equal dates keep HashMap iteration order because the sort
				// is stable.
				return dc2.getCreatedAt().compareTo(dc1.getCreatedAt());
		    }
		});
		return result;
	}
}
