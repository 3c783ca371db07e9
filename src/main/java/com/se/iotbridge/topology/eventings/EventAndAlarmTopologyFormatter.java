/*
 * Turns the event entries stored for a device into the event list of the legacy topology model.
 * readEventsForDevice asks EventingUtility for the entries matching the device's local id and
 * model through the generator's watermark reader. It then maps each entry to an event whose id
 * comes from the entry and the local id, and whose name comes from the PDM mapping.
 */
package com.se.iotbridge.topology.eventings;

import CyvoNex.Topology.ESXEDMLegacyTopologyCcApiDevice;
import CyvoNex.Topology.ESXEDMLegacyTopologyCcApiEvent;

import com.se.gxl.forum.pdm.mapping.PdmMapper;
import com.se.iotbridge.eventing.EventEntry;
import com.se.iotbridge.eventing.EventingUtility;
import com.se.iotbridge.forum.topology.TopologyGenerator;

import io.vertx.core.Future;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class EventAndAlarmTopologyFormatter {

   private final TopologyGenerator topologyGenerator;

   public EventAndAlarmTopologyFormatter(TopologyGenerator topologyGenerator) {
      this.topologyGenerator = topologyGenerator;
   }

   /**
    * Builds one event per entry. The result is a new mutable list, empty when there are no
    * entries.
    */
   private static List<ESXEDMLegacyTopologyCcApiEvent> createListEventsFromEventMap(
           ESXEDMLegacyTopologyCcApiDevice device, Set<EventEntry> eventEntriesForDeviceType) {

      List<ESXEDMLegacyTopologyCcApiEvent> events = new ArrayList<>();

      // A null set means no entries were found for the device type, so the result is an empty list
      // rather than null.
      if (null == eventEntriesForDeviceType) {
         return events;
      }

      eventEntriesForDeviceType.forEach(eventEntry ->
      {
         // The entry's short-name id is passed both as the key and as the third argument to the
         // mapper.
         String pdmEventName = PdmMapper.getPdmShortNameId(
                 eventEntry.getPdmShortNameId(),
                 "elements.state.value",
                 eventEntry.getPdmShortNameId()
         );
         // A device without a local id uses "" here and when reading entries.
         String eventId = EventingUtility.createEventIdFromAlarmId(eventEntry, device.getLocalId().orElse(""));

         events.add(new ESXEDMLegacyTopologyCcApiEvent(eventId, pdmEventName));
      });

      return events;
   }

   public Future<List<ESXEDMLegacyTopologyCcApiEvent>> readEventsForDevice(ESXEDMLegacyTopologyCcApiDevice device) {
      // A missing model is passed as null to the entry lookup.
      return EventingUtility.readAllEventEntryForDevice(
                      device.getLocalId().orElse(""),
                      topologyGenerator.getWatermarkObjectReader(),
                      device.getIdentification().getModel().orElse(null))
              .map(eventEntriesForDeviceType -> createListEventsFromEventMap(
                      device, eventEntriesForDeviceType));
   }
}
