/*
 * Declares the conversion from a legacy topology into the cloud messaging envelope that carries
 * it.
 */
package com.se.iotbridge.topology.formatter;

import CyvoNex.Topology.ESXEDMLegacyTopologyCcApiTopology;
import CyvoNex.Topology.ESXEDMProtocolSpecificCloudMessagingCyvoNexTopologyCewsMessage;

public interface TopologyEDMFormatter {
    ESXEDMProtocolSpecificCloudMessagingCyvoNexTopologyCewsMessage formatESXEDMProtocolSpecificCloudMessagingCyvoNexTopologyCewsMessage(
            ESXEDMLegacyTopologyCcApiTopology topology);
}
