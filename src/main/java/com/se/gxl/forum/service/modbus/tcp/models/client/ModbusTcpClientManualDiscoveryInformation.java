/*
 * Holds an immutable pair, the device identifiers found by a manual Modbus TCP discovery and the
 * discovery status text. ModbusTcpClientService builds it from a Forum read, and it always passes
 * a list, empty when nothing was found.
 */
package com.se.gxl.forum.service.modbus.tcp.models.client;

import com.se.gxl.forum.service.models.ForumId;

import java.util.List;
import java.util.StringJoiner;

public class ModbusTcpClientManualDiscoveryInformation {

	private final List<ForumId> discoveredDeviceIdentifiers;
	private final String discoveryStatus;

	/**
	 * Create ModbusTcpClientManualDiscoveryInformation object with any parameters.
	 *
	 * @param discoveredDeviceIdentifiers discoveredDeviceIdentifiers
	 * @param discoveryStatus             discoveryStatus
	 */
	public ModbusTcpClientManualDiscoveryInformation(List<ForumId> discoveredDeviceIdentifiers, String discoveryStatus) {
		// The list reference is stored as given and returned as is by the getter, so later changes
		// to the caller's list are visible here.
		this.discoveredDeviceIdentifiers = discoveredDeviceIdentifiers;
		this.discoveryStatus = discoveryStatus;
	}

	public List<ForumId> getDiscoveredDeviceIdentifiers() {
		return this.discoveredDeviceIdentifiers;
	}

	public String getDiscoveryStatus() {
		return this.discoveryStatus;
	}

	@Override
	public String toString() {
		// Only the status is wrapped in quotes, so a null status prints as 'null' and a null list
		// as bare null.
		return new StringJoiner(", ", ModbusTcpClientManualDiscoveryInformation.class.getSimpleName() + "[", "]")
				.add("discoveredDeviceIdentifiers=" + this.discoveredDeviceIdentifiers)
				.add("discoveryStatus='" + this.discoveryStatus + "'")
				.toString();
	}
}
