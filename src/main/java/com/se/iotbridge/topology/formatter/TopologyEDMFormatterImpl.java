/*
 * Wraps a topology in a cloud topology message stamped with the device identifier, a fixed
 * protocol version and the current time. The identifier comes from DeviceIdLocate and is cached on
 * the instance. If it is still null, each format call asks for it again.
 */
package com.se.iotbridge.topology.formatter;

import CyvoNex.Topology.ESXEDMLegacyTopologyCcApiTopology;
import CyvoNex.Topology.ESXEDMProtocolSpecificCloudMessagingCyvoNexTopologyCewsMessage;
import CyvoNex.Topology.ESXEDMProtocolSpecificCloudMessagingCyvoNexTopologyContent;
import CyvoNex.Topology.ESXEDMProtocolSpecificCloudMessagingCyvoNexTopologyMessage;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.iotbridge.forum.topology.formatter.TimeFormatter;
import com.se.iotbridge.topology.cloud.DeviceIdLocate;
import com.se.iotbridge.utilities.TimeMachine;

/**
 * Builds a topology cloud message wrapping a given topology.
 */
public class TopologyEDMFormatterImpl implements TopologyEDMFormatter {

   private static final Logger LOGGER = LoggerFactory.getLogger(TopologyEDMFormatterImpl.class);

   /**
    * Version written into every message built here.
    */
   public static final String DEFAULT_CEWS_VERSION = "3.0.0";

   /**
    * Not final because it is filled in later when the constructor's lookup returned null; it stays
    * null if every lookup fails.
    */
   private String remoteId;

   private final DeviceIdLocate deviceIdLocate;

   /**
    * The identifier is resolved at construction and can block for up to five seconds; if it
    * is null then, it is resolved again when a message is formatted.
    */
   public TopologyEDMFormatterImpl(DeviceIdLocate deviceIdLocate) {
      this.deviceIdLocate = deviceIdLocate;
      this.remoteId = deviceIdLocate.getCertificateThumbprint();
   }

   @Override
   public ESXEDMProtocolSpecificCloudMessagingCyvoNexTopologyCewsMessage formatESXEDMProtocolSpecificCloudMessagingCyvoNexTopologyCewsMessage(
           ESXEDMLegacyTopologyCcApiTopology topology) {
      // Each call while the identifier is unknown can block for up to the locator's wait.
      if (remoteId == null) {
         remoteId = deviceIdLocate.getCertificateThumbprint();
      }
      ESXEDMProtocolSpecificCloudMessagingCyvoNexTopologyCewsMessage cewsMessage =
              new ESXEDMProtocolSpecificCloudMessagingCyvoNexTopologyCewsMessage();
      // The message carries the identifier, the TOPOLOGY content type, the version, a formatted
      // timestamp and the topology as content. The whole message is then set on a fresh envelope.
      ESXEDMProtocolSpecificCloudMessagingCyvoNexTopologyMessage message =
              new ESXEDMProtocolSpecificCloudMessagingCyvoNexTopologyMessage(
                      remoteId,
                      ESXEDMProtocolSpecificCloudMessagingCyvoNexTopologyMessage.ESXEDMProtocolSpecificCloudMessagingCyvoNexTopologyMessageContentType.TOPOLOGY,
                      DEFAULT_CEWS_VERSION,
                      TimeFormatter.formatTime(TimeMachine.now()),
                      new ESXEDMProtocolSpecificCloudMessagingCyvoNexTopologyContent(topology)
              );
      cewsMessage.setMessage(message);

      return cewsMessage;
   }
}
