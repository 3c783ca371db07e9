/*
 * Declares the operations of a topology manager over legacy topology, device and measurement
 * types. These cover initialization with a Vert.x instance, a watermark reader and a device-id
 * locator, and building, formatting and sending the topology. They also cover adding, removing and
 * updating devices and their measurements, and custom events for alarms. Most operations return
 * Vert.x futures, while lookups and alarm changes return directly.
 */
package com.se.iotbridge.topology;

import CyvoNex.Topology.ESXEDMLegacyTopologyCcApiDevice;
import CyvoNex.Topology.ESXEDMLegacyTopologyCcApiMeasurement;
import CyvoNex.Topology.ESXEDMLegacyTopologyCcApiTopology;

import com.se.iotbridge.forum.reader.WatermarkObjectReader;
import com.se.iotbridge.topology.cloud.DeviceIdLocate;

import io.vertx.core.Future;
import io.vertx.core.Vertx;
import io.vertx.core.json.JsonObject;

import java.util.List;
import java.util.Optional;

public interface TopologyManager {

    void initializeTopology(Vertx vertx, WatermarkObjectReader watermarkObjectReader, DeviceIdLocate deviceIdLocate);

    Future<Void> generateTopologyFromScratch();

    ESXEDMLegacyTopologyCcApiTopology getCurrentTopology();

    Future<ESXEDMLegacyTopologyCcApiTopology> getUpdatedTopology();

    Future<JsonObject> getFormattedTopology(boolean onlyCloudDevices, boolean onlyCloudMeasurements);

    Future<Void> sendCurrentTopologyToTransporterBus();

    Optional<ESXEDMLegacyTopologyCcApiDevice> getDeviceById(String deviceId);

    Future<Optional<ESXEDMLegacyTopologyCcApiDevice>> removeDevice(String deviceId);

    Future<Optional<ESXEDMLegacyTopologyCcApiDevice>> addDevice(String forumId);

    boolean isDevicePresent(String newIdString);

    Future<Void> updateDeviceInfo(String deviceId);

    Future<Void> removeDeviceMeasurements(String deviceId, List<String> forumIdMeasurements);

    Future<Void> addDeviceMeasurements(String deviceId, List<String> forumIdMeasurements);

    /**
     * The alarm methods return a boolean synchronously, unlike the device and measurement changes,
     * which return futures.
     */
    boolean removeCustomEventsForAlarms(String deviceId, List<String> forumIdAlarms);

    boolean addCustomEventsForAlarms(String deviceId, List<String> forumIdAlarms);

    List<ESXEDMLegacyTopologyCcApiMeasurement> getDeviceMeasurements(String deviceId);
}
