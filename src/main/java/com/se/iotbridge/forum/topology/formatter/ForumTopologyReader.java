/*
 * Derives sets of Forum ids for building the topology. Device ids come from the device component's
 * child relations, and function ids come from a component's outgoing relations. Fixed groups of
 * per-device property ids are formed by joining a device id prefix with model short ids. The
 * id-group builders are synchronous and return an empty set when no prefix can be extracted; the
 * reader-backed ones return futures from the object reader.
 */
package com.se.iotbridge.forum.topology.formatter;

import com.se.gxl.forum.api.communication.request.Relation;
import com.se.gxl.forum.api.naming.conventions.IoTModelIds;
import com.se.gxl.forum.api.naming.conventions.IoTModelShortIds;
import com.se.iotbridge.forum.ForumServiceUtility;
import com.se.iotbridge.forum.protocols.Protocol;
import com.se.iotbridge.forum.reader.WatermarkObjectReader;

import io.vertx.core.Future;
import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;

import java.util.Collections;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class ForumTopologyReader {

	private final WatermarkObjectReader watermarkObjectReader;

	public ForumTopologyReader(WatermarkObjectReader watermarkObjectReader) {
		this.watermarkObjectReader = watermarkObjectReader;
	}

	public Future<Set<String>> getAllDevicesId() {
		// Reads the device component with both relation directions and keeps only child ids that
		// start with the Modbus, Zigbee or IO block protocol name followed by ':'. A missing child
		// relation gives an empty set, and duplicate ids collapse in the set.
		return watermarkObjectReader.readObject(IoTModelIds.DEVICE_COMPONENT.getId(), Relation.IN_OUT_RELATION)
				.map(bridgeComponent -> ForumServiceUtility.getChildRelationFromIotComponent(bridgeComponent)
						.map(objects -> objects.stream()
								.map(childObject -> ((JsonObject) childObject).getString("_id"))
								.filter(id -> id.startsWith(Protocol.MODBUS.getName() + ":")
										|| id.startsWith(Protocol.ZIGBEE.getName() + ":")
										|| id.startsWith(Protocol.IO_BLOCK.getName() + ":"))
								.collect(Collectors.toSet()))
						.orElse(Collections.emptySet()));
	}

	/**
	 * Read Bridge Component Function
	 */
	Future<Set<String>> getBridgeComponentFunction(String deviceComponentId) {
		// Outgoing relations only; a component with no function relation gives an empty set.
		return watermarkObjectReader.readObject(deviceComponentId, Relation.OUT_RELATION)
				.map(componentResult -> ((JsonArray) ForumServiceUtility.getFunctionRelationFromIotComponent(componentResult).orElse(new JsonArray()))
						.stream()
						.map(childObject -> ((JsonObject) childObject).getString("_id"))
						.collect(Collectors.toSet()));
	}

	Set<String> getElectricalTopologyForumIds(String forumId) {
		Optional<String> prefix = ForumServiceUtility.getDeviceIdPrefix(forumId);
		// Gives a single id: the prefix followed by the electrical topology label short id.
		return prefix.map(s -> Stream.of(s + IoTModelShortIds.ELECTRICAL_TOPOLOGY_LABEL.getShortId())
						.collect(Collectors.toSet()))
				.orElse(Collections.emptySet());
	}

	Set<String> getPhysicalIdentificationForumIds(String forumId) {
		Optional<String> prefix = ForumServiceUtility.getDeviceIdPrefix(forumId);
		return prefix.map(s -> Stream.of(
							s + IoTModelShortIds.PHYSICAL_IDENTIFICATION_PRODUCT_CODE.getShortId(),
							s + IoTModelShortIds.PHYSICAL_IDENTIFICATION_PRODUCT_FAMILY.getShortId(),
							s + IoTModelShortIds.PHYSICAL_IDENTIFICATION_PRODUCT_MODEL.getShortId(),
							s + IoTModelShortIds.PHYSICAL_IDENTIFICATION_PRODUCT_RANGE.getShortId(),
							s + IoTModelShortIds.PHYSICAL_IDENTIFICATION_VENDOR_NAME.getShortId(),
							s + IoTModelShortIds.PHYSICAL_IDENTIFICATION_SERIAL_NUMBER.getShortId(),
							s + IoTModelShortIds.PHYSICAL_IDENTIFICATION_USER_APPLICATION_NAME.getShortId()
					).collect(Collectors.toSet()))
				.orElse(Collections.emptySet());
	}

	public Set<String> getHardwareFirmwareIdForDevice(String deviceId) {
		Optional<String> prefix = ForumServiceUtility.getDeviceIdPrefix(deviceId);
		// Like the physical identification set, but limited to the hardware revision and firmware
		// module ids; an id with no prefix gives an empty set.
		return prefix.map(s -> Stream.of(
							s + IoTModelShortIds.PHYSICAL_IDENTIFICATION_HARDWARE_REVISION.getShortId(),
							s + IoTModelShortIds.FIRMWARE_MODULE.getShortId()
                        )
						.collect(Collectors.toSet()))
				.orElse(Collections.emptySet());
	}

	// Filter to check if should consider a forum ID as a device measurement or not
	boolean isDeviceMeasurementForumId(String forumId) {
		// A short id counts when it is the last '_'-separated part or a whole middle part. With a
		// short id P, 'x_P' and 'x_P_y' match, while 'x_PQ' does not.
		return forumId.endsWith("_" + IoTModelShortIds.PROTECTION_FUNCTION.getShortId()) ||
				forumId.endsWith("_" + IoTModelShortIds.CIRCUIT_BREAKER_FUNCTION.getShortId()) ||
				forumId.endsWith("_" + IoTModelShortIds.MEASUREMENT_POINT_FUNCTION.getShortId()) ||
				forumId.contains("_" + IoTModelShortIds.PROTECTION_FUNCTION.getShortId() + "_") ||
				forumId.contains("_" + IoTModelShortIds.CIRCUIT_BREAKER_FUNCTION.getShortId() + "_") ||
				forumId.contains("_" + IoTModelShortIds.MEASUREMENT_POINT_FUNCTION.getShortId() + "_");
	}
}
