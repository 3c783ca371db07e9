/*
 * Mutable model of a node's port, with common fields followed by Modbus, Zigbee and virtual Modbus
 * fields. A handler fills only the fields its protocol uses, so the others stay null.
 */
package com.se.gxl.edm.web.internal.node.models;

import com.se.gxl.forum.service.models.ForumId;

public class EdmCommunicationNodePort {

	public String type;
	public Integer rank;
	public String rankMetadataId;
	public Boolean isMaster;
	public String name;
	public String connectionStatus;
	public String signalQuality;
	/**
	 * Kept as a string. InternalNodeHandler.validateAddress treats the text "null" as absent and
	 * parses any other value with Integer.valueOf.
	 */
	public String address;
	public String addressMetadataId;
	public String quality;
	public ForumId belongsToDeviceId;
	public ForumId isPartOfNetworkId;
	public ForumId transmitsId;
	public ForumId derivesId;
	/**
	 * IoCommunicationNodeService.updateNode only changes the pin's network when this is true. If
	 * it is true and isPartOfNetworkId is null, the pin is disconnected but not reconnected. If it
	 * is false, the network is left as it is.
	 */
	public boolean hasFieldIsPartOfNetworkId = false;

	// Custom Modbus
	public Integer modbusTimeout;
	public Boolean modbusIsPolarized;
	public Boolean modbusHasTerminatorResistance;
	public String modbusTimeoutMetadataId;
	public String modbusIsPolarizedMetadataId;
	public String modbusHasTerminatorResistanceMetadataId;

	// Custom ZIGBEE
	public Integer zigbeeLqi;
	public Integer zigbeeRssi;
	public Integer zigbeePacketErrorRate;

	// Custom Virtual Modbus
	public Integer connectionTimeout;
	public Integer messageTimeout;
	public String connectionTimeoutMetadataId;
	public String messageTimeoutMetadataId;


	@Override
	public String toString() {
		// Lists fields alphabetically. The four virtual Modbus fields are not included.
		return String.format(
				"EdmCommunicationNodePort [address=%s, addressMetadataId=%s, belongsToDeviceId=%s, connectionStatus=%s, derivesId=%s, hasFieldIsPartOfNetworkId=%s, isMaster=%s, isPartOfNetworkId=%s, modbusHasTerminatorResistance=%s, modbusHasTerminatorResistanceMetadataId=%s, modbusIsPolarized=%s, modbusIsPolarizedMetadataId=%s, modbusTimeout=%s, modbusTimeoutMetadataId=%s, name=%s, quality=%s, rank=%s, rankMetadataId=%s, signalQuality=%s, transmitsId=%s, type=%s, zigbeeLqi=%s, zigbeePacketErrorRate=%s, zigbeeRssi=%s]",
				address, addressMetadataId, belongsToDeviceId, connectionStatus, derivesId,
				hasFieldIsPartOfNetworkId, isMaster, isPartOfNetworkId, modbusHasTerminatorResistance,
				modbusHasTerminatorResistanceMetadataId, modbusIsPolarized, modbusIsPolarizedMetadataId,
				modbusTimeout, modbusTimeoutMetadataId, name, quality, rank, rankMetadataId, signalQuality,
				transmitsId, type, zigbeeLqi, zigbeePacketErrorRate, zigbeeRssi);
	}


}
