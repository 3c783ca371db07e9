package com.se.gxl.forum.service.modbus.tcp.service;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.gxl.forum.api.communication.request.ReadRequest;
import com.se.gxl.forum.api.communication.request.Relation;
import com.se.gxl.forum.api.communication.request.WriteRequest;
import com.se.gxl.forum.service.ForumService;
import com.se.gxl.forum.service.GenericForumService;
import com.se.gxl.forum.service.modbus.tcp.models.server.ModbusTcpServerSettings;
import com.se.gxl.forum.service.models.ForumId;
import com.se.gxl.forum.service.models.ForumOptions;

import io.vertx.core.Future;
import io.vertx.core.json.JsonObject;

public class ModbusTcpServerService extends GenericForumService {

	private static final Logger LOG = LoggerFactory.getLogger(ModbusTcpServerService.class);
	private static final ForumId NETWORK_ID = new ForumId("modbus:341");

	public ModbusTcpServerService(ForumService forumRepository) {
		super(forumRepository);
	}

	public ForumId getNetworkId() {
		return NETWORK_ID;
	}

	/**
	 * Any read failure, not only an absent object, yields false, and the future never fails.
	 */
	public Future<Boolean> isModbusTcpServerFunctionExists(ForumId functionId, ForumOptions options) {
		LOG.debug("Read modbus tcp server function and return true if this function exists.");
		return this.forumRepository.readObject(
				new ReadRequest(functionId, null, Relation.NONE_RELATION, options))
				.map(exists -> true).recover(throwable -> Future.succeededFuture(false));
	}

	/**
	 * Return an object giving the modbus tcp server settings, i.e. name, ip address, tcp port, unit id and
	 * local id of a Forum modbus tcp server.
	 *
	 * @param modbusTcpServerSettingsId the identifier of the modbus tcp server settings object in the Forum.
	 * @param options                   the forum options.
	 * @return the modbus tcp server parameters object.
	 */
	public Future<ModbusTcpServerSettings> readModbusTcpServerSettings(ForumId modbusTcpServerSettingsId, ForumOptions options) {
		LOG.debug("Read modbus tcp server settings.");
		// Failures go through tryToRecover instead of forceFailure, so how they end is decided by
		// the base class.
		return this.forumRepository.readObject(new ReadRequest(modbusTcpServerSettingsId, null, Relation.OUT_RELATION, options))
				.map(response -> new ModbusTcpServerSettings.Builder()
						.withName(response.getAttribute("name"))
						.withIpAddress(response.getElement("ip_address"))
						.withTcpPort(response.getElement("tcp_port"))
						.withUnitId(response.getElement("unit_id"))
						.withLocalId(response.getElement("local_id"))
						.build())
				.recover(throwable -> tryToRecover(throwable, modbusTcpServerSettingsId));
	}

	/**
	 * Update a modbus tcp device settings. Update the ip address, the tcp port and
	 * the Unit id.
	 *
	 * @param deviceSettingsId the forum settings identifier object id.
	 * @param ipAddress        the new ip address of modbus tcp device settings.
	 * @param port             the new tcp port of modbus tcp device settings.
	 * @param unitId           the new unit id of modbus tcp device settings.
	 * @param options          the forum options.
	 * @return the void success or failure
	 */
	public Future<Void> updateDeviceSettings(String deviceSettingsId, String ipAddress,
			Integer port, Integer unitId, ForumOptions options) {

		LOG.debug("Write on modbus tcp server device settings for {0}.", deviceSettingsId);

		// The written object is the given settings id with its short id replaced by "587", not the
		// id as passed.
		final ForumId forumId = new ForumId(deviceSettingsId).cloneWithNewShortId("587");
		// All three elements are always sent. A null argument is written as a null value and is
		// not skipped.
		final JsonObject elements = new JsonObject()
				.put("elements", new JsonObject()
						.put("ip_address", new JsonObject().put("value", ipAddress))
						.put("tcp_port", new JsonObject().put("value", port))
						.put("unit_id", new JsonObject().put("value", unitId)));

		return this.forumRepository.writeObject(new WriteRequest(forumId, elements, options))
				.compose(updated -> Future.<Void>succeededFuture())
				.recover(throwable -> forceFailure(throwable, forumId));
	}

}
