/*
 * Gives asynchronous Modbus TCP client operations on top of the Forum repository inherited from
 * GenericForumService. Each method builds a read, write or service request for a fixed Forum id
 * and sends it. It then maps a success to a model object, a list or Void, and turns any failure
 * into a failed Future through forceFailure or buildReadException. The class keeps no mutable
 * state. startDiscovery returns the same scanner id that
 * readModbusTcpClientManualDiscoveryInformation reads, so a caller can start a scan and then poll
 * its results. The settings read and write use the id that getNetworkId returns.
 */
package com.se.gxl.forum.service.modbus.tcp.service;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.gxl.forum.api.communication.request.ReadRequest;
import com.se.gxl.forum.api.communication.request.Relation;
import com.se.gxl.forum.api.communication.request.ServiceRequest;
import com.se.gxl.forum.api.communication.request.WriteRequest;
import com.se.gxl.forum.api.communication.response.ResponseWithObject;
import com.se.gxl.forum.api.naming.conventions.IoTModelIds;
import com.se.gxl.forum.service.ForumService;
import com.se.gxl.forum.service.GenericForumService;
import com.se.gxl.forum.service.modbus.tcp.models.client.ModbusTcpAddress;
import com.se.gxl.forum.service.modbus.tcp.models.client.ModbusTcpClientManualDiscoveryInformation;
import com.se.gxl.forum.service.modbus.tcp.models.client.ModbusTcpClientSettings;
import com.se.gxl.forum.service.models.ForumElement;
import com.se.gxl.forum.service.models.ForumId;
import com.se.gxl.forum.service.models.ForumOptions;
import com.se.gxl.forum.service.scanner.model.RejectedDevice;

import io.vertx.core.Future;
import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Implementing RejectedDevices lets callers use getNetworkId, stopDiscovery and getRejectedDevices
 * through that interface.
 */
public class ModbusTcpClientService extends GenericForumService implements RejectedDevices {

	private static final Logger LOG = LoggerFactory.getLogger(ModbusTcpClientService.class);
	/**
	 * This is the same id string that the manual discovery information read uses, and it is what
	 * startDiscovery hands back.
	 */
	private static final ForumId SCANNER_ID = new ForumId("modbus:5b3");
	/**
	 * This id is also the target of readModbusTcpClientSettings and updateModbusTcpClientSettings.
	 */
	private static final ForumId NETWORK_ID = new ForumId("modbus:341");
	private static final ForumId CONNECTION_ID = new ForumId("unknown");

	public ModbusTcpClientService(ForumService forumRepository) {
		super(forumRepository);
	}

	public ForumId getScannerId() {
		return SCANNER_ID;
	}

	@Override
	public ForumId getNetworkId() {
		return NETWORK_ID;
	}

	public ForumId getConnectionId() {
		return CONNECTION_ID;
	}

	public Future<List<ForumId>> readModbusTcpClientFunction(final ForumOptions options) {
		LOG.debug("Read modbus tcp client function.");
		// The read uses IN_OUT_RELATION so that the response carries incoming relations, and only
		// those named is_linked_to are returned. A failure is rewrapped with buildReadException,
		// which names this id and class.
		return this.forumRepository.readObject(
				new ReadRequest("modbus:33e", null, Relation.IN_OUT_RELATION, options))
				.map(response -> response.getInRelation("is_linked_to"))
				.recover(throwable -> Future.failedFuture(
						buildReadException("modbus:33e", ModbusTcpClientService.class, throwable)));
	}

	public Future<ModbusTcpClientManualDiscoveryInformation> readModbusTcpClientManualDiscoveryInformation(
			final ForumOptions options) {
		LOG.debug("Read modbus tcp client manual discovery information.");
		final String id = "modbus:5b3";
		return this.forumRepository.readObject(
				new ReadRequest(id, null, Relation.IN_OUT_RELATION, options))
				.map(response -> {

					// A missing element gives a null status, which the model keeps as is.
					final String status = (String) response.getElementValue("discovery_status");
					final JsonArray array = (JsonArray) response.getElementValue("discovered_device_identifiers");
					// Each array entry is turned into a ForumId through its toString value. For
					// example, two string entries give two ForumIds. A missing array gives an
					// empty list, never null.
					final List<ForumId> deviceIdentifiers = (List) Optional.ofNullable(array)
							.map(identifiers -> (List) identifiers.getList().stream()
									.map(id2 -> new ForumId(id2.toString()))
									.collect(Collectors.toList()))
							.orElseGet(Collections::emptyList);

					return new ModbusTcpClientManualDiscoveryInformation(deviceIdentifiers, status);
				})
				.recover(throwable -> forceFailure(throwable, id));
	}

	public Future<ForumElement<String>> readModbusTcpClientActivationMode(final ForumOptions options) {
		LOG.debug("Read modbus tcp client activation mode.");
		final String id = "modbus:463";
		return this.forumRepository.readObject(
				new ReadRequest(id, null, Relation.IN_OUT_RELATION, options))
				.map(response -> {

					final ForumElement<String> element = new ForumElement<>();
					// A missing enum attribute becomes an empty valuesEnum list. The other four
					// attributes are copied straight from the response.
					final JsonArray enumeration = (JsonArray) response.getAttribute("enum");
					final List<String> valuesEnum = Optional.ofNullable(enumeration)
							.map(JsonArray::getList)
							.orElseGet(Collections::emptyList);
					element.valuesEnum = valuesEnum;
					element.locked = response.getAttribute("locked");
					element.mode = response.getAttribute("mode");
					element.name = response.getAttribute("name");
					element.value = response.getAttribute("value");

					LOG.debug("Read modbus tcp client activation mode return {0}.", element);

					return element;

				}).recover(throwable -> forceFailure(throwable, id));
	}

	@Override
	public Future<List<RejectedDevice>> getRejectedDevices(final ForumOptions options) {
		LOG.debug("Read modbus tcp client discovery rejected device list.");
		final String id = "modbus:788";
		// NONE_RELATION is used because only the object's own attributes, namely the elements
		// array, are needed.
		return this.forumRepository.readObject(
				new ReadRequest(id, null, Relation.NONE_RELATION, options))
				.map(this::extractRejectedDevices)
				.recover(throwable -> forceFailure(throwable, id));
	}

	private List<RejectedDevice> extractRejectedDevices(final ResponseWithObject response) {

		final List<RejectedDevice> rejectedDevices = new ArrayList<>();
		// When the attributes have no elements array, the method returns an empty list.
		final JsonArray devices = response.getAttributes().getJsonArray("elements");

		if (devices != null) {
			final List<RejectedDevice> discovered = devices.stream()
					.map(object -> {
						final JsonObject device = (JsonObject) object;
						final String ipAddress = device.getString("ip_address");
						final String tcpPort = String.valueOf(device.getInteger("tcp_port"));
						final String unitId = String.valueOf(device.getInteger("unit_id"));
						final String address = String.format("%s:%s/%s", ipAddress, tcpPort, unitId);
						// The reason is read under the key shared through the RejectedDevices
						// interface.
						final String reason = device.getString(REJECTION_REASON);
						return new RejectedDevice(address, reason);
					})
					.collect(Collectors.toList());
			rejectedDevices.addAll(discovered);
		}

		LOG.debug("Read modbus tcp client discovery rejected device list return {0}.", rejectedDevices);
		return rejectedDevices;
	}

	public Future<ModbusTcpClientSettings> readModbusTcpClientSettings(ForumOptions options) {
		LOG.debug("Read modbus tcp client settings.");

		// The read uses OUT_RELATION, and the two timeout elements are passed straight to the
		// model, where a missing one becomes an empty Optional.
		final ReadRequest request = new ReadRequest("modbus:341", null, Relation.OUT_RELATION, options);
		return this.forumRepository.readObject(request)
				.map(response -> new ModbusTcpClientSettings(response.getId(), response.getElement("connection_timeout"),
						response.getElement("message_timeout")))
				.recover(throwable -> Future.failedFuture(buildReadException(IoTModelIds.MODBUS_TCP_CLIENT_SETTINGS.getId(),
						ModbusTcpClientService.class, throwable)));
	}

	public Future<ForumId> startDiscovery(Set<ModbusTcpAddress> whiteList, ForumOptions options) {
		LOG.debug("Invoke start manual discovery service.");

		final JsonObject parameters = new JsonObject();
		// A null whitelist still sends an empty whitelist array rather than leaving the parameter
		// out.
		List<JsonObject> whiteArray = new ArrayList<>();

		if (whiteList != null) {
			// Each address becomes an object with the textual IP from getHostAddress, the port,
			// and the unit id wrapped in a one-element list.
			whiteArray = whiteList.stream()
					.map(white -> new JsonObject()
							.put("ip_address", white.getIpAddress().getHostAddress())
							.put("tcp_port", white.getPort())
							.put("unit_id", Collections.singletonList(white.getUnitId()))).collect(Collectors.toList());
		}

		parameters.put("whitelist", whiteArray);
		final String id = "modbus:5b1";
		return this.forumRepository.invokeService(new ServiceRequest(id, parameters, options))
				.map(started -> getScannerId())
				.recover(throwable -> forceFailure(throwable, id));
	}

	@Override
	public Future<Void> stopDiscovery(ForumOptions options) {
		LOG.debug("Invoke stop manual discovery service.");

		final String id = "modbus:5b5";
		return this.forumRepository.invokeService(
				new ServiceRequest(id, new JsonObject(), options))
				.compose(invoked -> Future.<Void>succeededFuture())
				.recover(throwable -> forceFailure(throwable, id));
	}

	public Future<Void> enabledClientActivationMode(final ForumOptions options) {
		LOG.debug("Write Enabled on modbus tcp client activation mode.");
		final String id = "modbus:463";
		// The method always writes the literal value Enabled to the activation mode object that
		// readModbusTcpClientActivationMode reads.
		final JsonObject json = new JsonObject().put("value", "Enabled");
		return this.forumRepository.writeObject(new WriteRequest(id, json, options))
				.compose(updated -> Future.<Void>succeededFuture())
				.recover(throwable -> forceFailure(throwable, id));
	}

	public Future<Void> updateModbusTcpClientSettings(Integer connectionTimeout, Integer messageTimeout,
			ForumOptions options) {
		Future<Void> future;
		// When both timeouts are null, no request is sent, and the method logs a warning and
		// returns an already succeeded Future.
		if (connectionTimeout == null && messageTimeout == null) {
			LOG.warn("Aborting update of modbus tcp client settings : Parameters are null.");
			future = Future.succeededFuture();
		} else {

			LOG.debug("Write on modbus tcp client settings.");

			final JsonObject body = new JsonObject();
			final JsonObject elements = new JsonObject();
			body.put("elements", elements);

			// Only the timeouts that were given go into the body. For example, connectionTimeout
			// 5000 with messageTimeout null writes just
			// {"elements":{"connection_timeout":{"value":5000}}}.
			if (connectionTimeout != null) {
				elements.put("connection_timeout", new JsonObject().put("value", connectionTimeout));
			}
			if (messageTimeout != null) {
				elements.put("message_timeout", new JsonObject().put("value", messageTimeout));
			}

			future = this.forumRepository
					.writeObject(new WriteRequest("modbus:341", body, options))
					.compose(updated -> Future.<Void>succeededFuture())
					.recover(throwable -> forceFailure(throwable, "modbus:341"));
		}
		return future;
	}

	public Future<Void> deleteDevice(final ForumId deviceId, final ForumOptions options) {
		LOG.debug("Delete modbus tcp device. (id:{0})", deviceId);
		final String id = "modbus:588";
		// deviceId must be non-null, because toString is called on it before any request is made.
		final JsonObject json = new JsonObject().put("forum_id", deviceId.toString());
		return this.forumRepository.invokeService(new ServiceRequest(id, json, options))
				.compose(invoked -> Future.<Void>succeededFuture())
				.recover(throwable -> forceFailure(throwable, id));
	}

}
