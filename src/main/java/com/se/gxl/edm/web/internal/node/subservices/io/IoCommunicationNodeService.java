/*
 * Builds and updates communication nodes for IoBlock digital input and output pins through
 * IoBlocksForumService. buildNode fetches the pin first, then uses its links to queue fetches of
 * its connection, its output settings and its block function. It joins all of these and sorts the
 * results by type into a DIGITAL_IO port. updateNode changes the pin's network in two chained
 * steps. First it disconnects the pin's current two-pin connection when that connection differs
 * from the requested one. Then it connects the pin to the single pin of the requested connection
 * and copies that pin's mode onto this pin's input settings.
 */
package com.se.gxl.edm.web.internal.node.subservices.io;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.gxl.edm.helpers.EdmOptions;
import com.se.gxl.edm.web.internal.node.models.EdmCommunicationNode;
import com.se.gxl.edm.web.internal.node.models.EdmCommunicationNodePort;
import com.se.gxl.edm.web.internal.node.subservices.InternalNodeHandler;
import com.se.gxl.edm.web.internal.node.utils.NodeHelper;
import com.se.gxl.forum.service.ForumService;
import com.se.gxl.forum.service.ioblocks.IoBlocksForumService;
import com.se.gxl.forum.service.ioblocks.models.IoBlockConnection;
import com.se.gxl.forum.service.ioblocks.models.IoBlockDigitalOutputPinSettings;
import com.se.gxl.forum.service.ioblocks.models.IoBlockFunction;
import com.se.gxl.forum.service.ioblocks.models.IoBlockPin;
import com.se.gxl.forum.service.models.ForumId;
import com.se.gxl.forum.service.models.ForumOptions;

import io.vertx.core.CompositeFuture;
import io.vertx.core.Future;
import io.vertx.core.Promise;
import io.vertx.core.json.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class IoCommunicationNodeService implements InternalNodeHandler {
	private static final Logger LOG = LoggerFactory.getLogger(IoCommunicationNodeService.class);

	protected final ForumService consumerHelper;

	private final IoBlocksForumService ioForumService;

	public IoCommunicationNodeService(ForumService consumerHelper) {
		this.consumerHelper = consumerHelper;
		this.ioForumService = IoBlocksForumService.create(consumerHelper);
	}

	@Override
	public boolean canBuildNode(String nodeId, String functionName) {
		// Decided by function name alone; nodeId is ignored, and a null name gives false.
		return "IoBlock.DigitalInputPin".equals(functionName) || "IoBlock.DigitalOutputPin".equals(functionName);
	}

	@Override
	public Future<EdmCommunicationNode> buildNode(JsonObject function, EdmOptions options) {
		Promise<EdmCommunicationNode> outputPromise = Promise.promise();

		ForumId nodeId = new ForumId(NodeHelper.getNodeIdFromFunction(function));

		ForumOptions forumOptions = new ForumOptions(options.getUsername(), options.getRole());

		// Raw Future type, as CompositeFuture.join takes. The list grows inside the pin callback,
		// so the join must wait for futuresListIsReady; joining earlier would only see pinFuture.
		List<Future> futures = new ArrayList<>();
		Promise<Void> futuresListIsReady = Promise.promise();

		Future<IoBlockPin> pinFuture = ioForumService.getIoBlockPin(nodeId, forumOptions);
		futures.add(pinFuture);

		// Exceptions here are logged and swallowed, so the pin still counts as fetched. Any
		// fetches added before the exception are kept.
		pinFuture.compose(pin -> {
			try {
				if (pin.isLinkedTo != null) {
					futures.add(ioForumService.getIoBlockConnection(pin.isLinkedTo, forumOptions));
				}

				// Output settings are only fetched for a pin whose short id is "299", and they are
				// read from the sibling id with short id "29a".
				if ("299".equals(pin.id.getShortId())) {
					ForumId pinSettingsId = pin.id.cloneWithNewShortId("29a");
					futures.add(ioForumService.getDigitalOutputPinSettings(pinSettingsId, forumOptions));
				}

				// The block function is fetched unconditionally from pin.hasPin.
				futures.add(ioForumService.getIoBlockFunction(pin.hasPin, forumOptions));
			} catch (Exception e) {
				LOG.error(e);
			}
			return Future.succeededFuture(pin);
		}).onSuccess(pin -> futuresListIsReady.complete()).onFailure(futuresListIsReady::fail);

		// join waits for every future whether it succeeds or fails. Its overall outcome is not
		// checked; each future is examined on its own below.
		futuresListIsReady.future().onSuccess(shouldBeVoid -> CompositeFuture.join(futures).onComplete(ar -> {
			try {
				IoBlockPin pin = null;
				IoBlockConnection connection = null;
				IoBlockDigitalOutputPinSettings outputPinSettings = null;
				IoBlockFunction blockFunction = null;

				// A failed secondary fetch is logged and skipped, leaving that part null instead
				// of failing the node. Results are matched by type, so their order in the list
				// does not matter.
				for (Future<?> future : futures) {
					if (future.cause() != null) {
						LOG.error(future.cause());
						continue;
					}

					if (future.result() instanceof IoBlockPin) {
						pin = (IoBlockPin) future.result();
					} else if (future.result() instanceof IoBlockConnection) {
						connection = (IoBlockConnection) future.result();
					} else if (future.result() instanceof IoBlockFunction) {
						blockFunction = (IoBlockFunction) future.result();
					} else if (future.result() instanceof IoBlockDigitalOutputPinSettings) {
						outputPinSettings = (IoBlockDigitalOutputPinSettings) future.result();
					} else {
						LOG.debug("Unknown type of future result {1}", future.result());
					}
				}

				EdmCommunicationNode nodeObject = new EdmCommunicationNode();
				nodeObject.id = nodeId;
				nodeObject.port = new EdmCommunicationNodePort();
				nodeObject.port.type = "DIGITAL_IO";

				if (pin != null) {
					nodeObject.port.name = pin.pinName;
					// Strips "DI" and "DO" from the alias, so an alias of "DI3" gives the address
					// "3".
					nodeObject.port.address = pin.id.getAlias().replace("DI", "").replace("DO", "");
					// Master only when the short id is "293" or "299".
					nodeObject.port.isMaster = "293".equals(pin.id.getShortId()) || "299".equals(pin.id.getShortId());

					if (pin.isLinkedTo != null) {
						nodeObject.port.isPartOfNetworkId = pin.isLinkedTo;
					}
				}

				// "Connected" maps to CONNECTED and "Removing" to REMOVING. Any other status, or
				// no connection at all, gives NOT_CONNECTED.
				if (connection != null) {
					if ("Connected".equals(connection.connectionStatus)) {
						nodeObject.port.connectionStatus = "CONNECTED";
					} else if ("Removing".equals(connection.connectionStatus)){
						nodeObject.port.connectionStatus = "REMOVING";
					} else {
						nodeObject.port.connectionStatus = "NOT_CONNECTED";
					}
				} else {
					nodeObject.port.connectionStatus = "NOT_CONNECTED";
				}

				if (outputPinSettings != null) {
					// Status mode sets transmitsId to the sibling "2a8". Pulse mode sets
					// transmitsId to "550" and derivesId to "551". Any other mode is logged, and
					// both ids stay null.
					if ("Status".equals(outputPinSettings.pinMode)) {
						nodeObject.port.transmitsId = outputPinSettings.id.cloneWithNewShortId("2a8");
					} else if ("Pulse".equals(outputPinSettings.pinMode)) {
						nodeObject.port.transmitsId = outputPinSettings.id.cloneWithNewShortId("550");
						nodeObject.port.derivesId = outputPinSettings.id.cloneWithNewShortId("551");
					} else {
						LOG.error("Pin mode of pin settings {1} not handled", outputPinSettings);
					}
				}

				if (blockFunction != null) {
					nodeObject.port.belongsToDeviceId = blockFunction.hasFunction;
				}

				outputPromise.complete(nodeObject);

			} catch (Exception e) {
				// Any exception thrown while assembling the node fails the result instead of
				// leaving the promise pending.
				outputPromise.fail(e);
			}
		})).onFailure(outputPromise::fail);

		return outputPromise.future();
	}

	@Override
	public Future<Void> updateNode(JsonObject modbusFunction, EdmCommunicationNode newNode, EdmOptions options) {
		ForumOptions forumOptions = new ForumOptions(options.getUsername(), options.getRole());

		// Only used for the debug log; the helpers read the field again themselves.
		ForumId newNetworkToConnectTo = newNode.port.isPartOfNetworkId;
		if (LOG.isDebugEnabled()) {
			LOG.debug("updateNode - Starting connecting {1} to network {2}", newNode.id, newNetworkToConnectTo);
		}

		// When the flag is false, nothing is changed and the update succeeds at once.
		if (newNode.port.hasFieldIsPartOfNetworkId) {
			return disconnectCurrentPinIfNecessary(newNode, forumOptions)
					.compose(shouldBeVoid -> connectPinToNewNetwork(newNode, forumOptions));
		}

		return Future.succeededFuture();
	}

	/**
	 * If the pin is in a network that differs from the new network asked in
	 * newNode and that network holds two pins, the pins of that network are
	 * disconnected.
	 */
	private Future<Void> disconnectCurrentPinIfNecessary(EdmCommunicationNode newNode, ForumOptions forumOptions) {
		ForumId newNetworkToConnectTo = newNode.port.isPartOfNetworkId;

		return ioForumService.getIoBlockPin(newNode.id, forumOptions).compose(ioPin -> {
			ForumId currentNetworkId = ioPin.isLinkedTo;

			// A pin with no current link has nothing to disconnect.
			if (currentNetworkId == null) {
				return Future.succeededFuture();
			}
			return ioForumService.getIoBlockConnection(currentNetworkId, forumOptions)
					.compose(currentConnection -> {

						if (currentConnection.id.equals(newNetworkToConnectTo)) {
							// No need to disconnect the current connection the pin is in
							return Future.succeededFuture();
						}

						List<ForumId> pinsInCurrentConnection = currentConnection.isLinkedTo;

						// Only a connection holding exactly two pins is disconnected as a whole.
						// Connections of any other size are left alone.
						if (pinsInCurrentConnection.size() == 2) {
							// Disconnect the pins inside the old connection
							return ioForumService.disconnectPins(currentConnection.id, forumOptions);
						}

						return Future.succeededFuture();
					});

		});
	}

	private Future<Void> connectPinToNewNetwork(EdmCommunicationNode newNode, ForumOptions forumOptions) {
		ForumId newNetworkToConnectTo = newNode.port.isPartOfNetworkId;

		// With a null target, the update ends after the disconnect step, leaving the pin unlinked.
		if (newNetworkToConnectTo == null) {
			// A null network id was given: nothing to connect
			return Future.succeededFuture();
		}

		return ioForumService.getIoBlockConnection(newNetworkToConnectTo, forumOptions).compose(newConnection -> {
			if (LOG.isDebugEnabled()) {
				LOG.debug("updateNode - current network of pin {1} is {2}", newNode, newConnection);
			}
			// A null pin list throws here, which fails the composed future.
			List<ForumId> pinsInNewConnection = Objects.requireNonNull(newConnection.isLinkedTo);

			// Only a connection with exactly one pin is joined. If the connection already holds
			// this pin, the call succeeds without changes. An empty connection, or one holding
			// other pins, throws, and the composed future fails with IllegalStateException.
			if (pinsInNewConnection.size() != 1) {
				if(pinsInNewConnection.contains(newNode.id)) {
					// No need to re connect the pin to the network, it's already done.
					return Future.succeededFuture();
				}
				throw new IllegalStateException(String.format("Cannot connect pin %s to connection %s which already has [%s]",
						newNode.id, newConnection.id, pinsInNewConnection));

			}
			ForumId pinToConnectTo = pinsInNewConnection.get(0);
			ForumId currentPin = newNode.id;

			// The peer's settings are read from its sibling id with short id "29a".
			ForumId pinSettingsId = pinToConnectTo.cloneWithNewShortId("29a");

			// Steps run in order: connect the pins, read the peer's output settings, then apply
			// the peer's pinMode to this pin's input settings. A failure at any step stops the
			// later ones.
			return ioForumService.connectPins(currentPin, pinToConnectTo, forumOptions)
					.compose(response -> ioForumService.getDigitalOutputPinSettings(pinSettingsId, forumOptions))
					.compose(response -> ioForumService.updateDigitalInputPinSettings(currentPin, response.pinMode, forumOptions));
		});
	}

}
