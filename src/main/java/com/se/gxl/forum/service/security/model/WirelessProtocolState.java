/*
 * Holder whose only field, set once in the constructor, is the string forum element carrying the
 * wireless protocols state.
 */
package com.se.gxl.forum.service.security.model;

import com.se.gxl.forum.service.models.ForumElement;

public class WirelessProtocolState {
	private final ForumElement<String> wirelessProtocolsState;

	public WirelessProtocolState(final ForumElement<String> wirelessProtocolsState) {
		this.wirelessProtocolsState = wirelessProtocolsState;
	}

	public ForumElement<String> getWirelessProtocolsState() {
		return wirelessProtocolsState;
	}

}
