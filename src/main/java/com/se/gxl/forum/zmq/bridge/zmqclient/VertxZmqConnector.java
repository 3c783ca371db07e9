/*
 * Turns frames arriving on the ZMQ dealer socket into Vert.x event-bus sends, and answers frames
 * that the dealer refused to take. Each incoming frame has its 4-byte header stripped, is parsed
 * as JSON and is sent to its address with the socket id prefix removed; an "err" frame is
 * delivered as a ReplyException. Frames that fail strict JSON parsing go to
 * processInvalidZmqFrame, which pulls the address out with a regex and retries with Jackson,
 * allowing non-numeric numbers. The constructor registers this object with the base class, so that
 * its queue flush can report rejected frames here, and then starts the event-bus listener for the
 * topic.
 */
package com.se.gxl.forum.zmq.bridge.zmqclient;

import com.fasterxml.jackson.core.json.JsonReadFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.se.gxl.forum.api.communication.diagnostic.ConsumerDiagnostics;
import com.se.gxl.forum.api.communication.response.ForumStatusEnum;
import com.se.gxl.forum.zmq.bridge.utils.ZmqLogger;

import io.vertx.core.Vertx;
import io.vertx.core.eventbus.DeliveryOptions;
import io.vertx.core.eventbus.ReplyException;
import io.vertx.core.eventbus.ReplyFailure;
import io.vertx.core.json.DecodeException;
import io.vertx.core.json.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This component receives the responses of the ZmQ server and dispatch them
 * into the vertx event bus.
 */
public class VertxZmqConnector extends ZmqClientWithInproc {
	
	private static final ZmqLogger LOG = new ZmqLogger(ZmqClientWithInproc.class);
	
	/**
	 * Timeout in ms to respond to a query into the event bus.
	 */
	public static int getSendTimeout() {
		// 45 000 ms, so 45 seconds; the same value is used for every event-bus send in this class.
		return 45_000;
	}

	/**
	 * Captures the text after the first address":" up to the next quote, so {"address":"s1.a.b"}
	 * gives s1.a.b; the lazy .*? stops at the first closing quote.
	 */
	private static final Pattern ADDRESS_CONTENT_PATTERN = Pattern.compile("(?<=address\":\").*?(?=\")");
	private final Vertx vertx;
	/**
	 * Counts frames handed to Vert.x by both the incoming path and the rejection path; it is only
	 * reported in trace logs.
	 */
	private final AtomicInteger fromDealerToVertx = new AtomicInteger(0);
	
	public VertxZmqConnector(final String topic, final String routerAddress,
			final String socketId, final Vertx vertx, final ConsumerDiagnostics diagnostics) {
		super(routerAddress, socketId, diagnostics);

		// The base class needs this reference before its loop can pass rejected outgoing frames
		// back here.
		super.setVertxZmqConnector(this);
		this.vertx = vertx;

		// vertx is assigned before this call because the listener is built from that field.
		initVertxListener(topic);
	}

	private void initVertxListener(final String topic) {
		VertxEventBusListener vertxListener = new VertxEventBusListener(vertx, this, socketId);
		vertxListener.listenForVertxTopic(topic);
	}

	/**
	 * Nothing is needed on connection; the base class still calls this for each EVENT_CONNECTED.
	 */
	@Override
	protected void onConnectionToRouter() {
		// no-op
	}

	@Override
	protected void processIncomingZmqFrame(final byte[] zmqMessage) {
		// we skip the first 4 bytes of the message which are a tcp frame header
		String msgWithoutHeader = new String(zmqMessage, 4, zmqMessage.length - 4, StandardCharsets.UTF_8);
		try {
			LOG.trace(socketId, "[ZMQ.Dealer -> Vert.x] processIncomingZmqFrame - trying to parse ZMQ frame:", msgWithoutHeader);
			LOG.trace("ZMQ_Socket[{0}][ZMQ Stats][ZMQ.Dealer -> Vert.x]: sent={1}", socketId, fromDealerToVertx.addAndGet(1));
			// A DecodeException thrown here sends the frame to the lenient path in the catch
			// below.
			JsonObject msgAsJson = new JsonObject(msgWithoutHeader);
			// An "err" frame has no body: its failure is what the waiting caller gets.
			Object body = "err".equals(msgAsJson.getString("type"))
					? new ReplyException(ReplyFailure.RECIPIENT_FAILURE, msgAsJson.getInteger("failureCode", -1), msgAsJson.getString("message"))
					: msgAsJson.getJsonObject("body");
			// With socketId s1, the address s1.reply.7 becomes reply.7; String.replace removes
			// every occurrence of "s1.", not only a leading one.
			vertx
					.eventBus()
					.send(
							msgAsJson.getString("address").replace(socketId + ".", ""),
							body,
							new DeliveryOptions().setSendTimeout(getSendTimeout())
					);
		} catch (DecodeException e) {
			LOG.warn(socketId, "Error while parsing Zmq Frame: " + e.getMessage(), msgWithoutHeader, e);
			// Strict Vert.x parsing rejects tokens such as NaN or Infinity, so the frame is
			// retried by the lenient parser.
			LOG.info(socketId, "processIncomingZmqFrame - trying to parse non numeric numbers: " + e.getMessage(), msgWithoutHeader);
			processInvalidZmqFrame(msgWithoutHeader);
		} catch (Exception e) {
			// For example, a frame without an address makes getString return null and replace
			// throw, and the frame is then dropped with only this log.
			LOG.error(socketId, "[ZMQ.Dealer -> Vert.x] Unknown error while parsing Zmq Frame: " + e.getMessage(), msgWithoutHeader, e);
		}
	}

	/**
	 * Called from flushInprocIntoZmq when the dealer refuses an outgoing frame. The frame's body
	 * is replaced with status Std/Err/SocketOverflow, and that body goes to the frame's
	 * replyAddress with the socketId prefix removed. Parse errors are not caught here and reach
	 * the caller.
	 */
	protected void processRejectedZmqMessage(final byte[] zmqMessage) {
		// we skip the first 4 bytes of the message which are a tcp frame header
		String msgWithoutHeader = new String(zmqMessage, 4, zmqMessage.length - 4, StandardCharsets.UTF_8);
		LOG.trace(socketId, "processRejectedZmqMessage - trying to parse ZMQ frame:", zmqMessage);
		LOG.trace("ZMQ_Socket[{0}][ZMQ Stats][ZMQ.Dealer -> Vert.x]: sent={1}", socketId, fromDealerToVertx.addAndGet(1));
		JsonObject msgAsJson = new JsonObject(msgWithoutHeader);	
		msgAsJson.put("body", new JsonObject().put("status", "Std/Err/SocketOverflow"));
		LOG.trace(socketId, "processRejectedZmqMessage - Message rejection:", msgAsJson.encode());
		vertx
			.eventBus()
			.send(
					msgAsJson.getString("replyAddress").replace(socketId + ".", ""),
					msgAsJson.getJsonObject("body"),
					new DeliveryOptions().setSendTimeout(getSendTimeout())
			);
	}

	/**
	 * Recovers a frame that Vert.x could not parse: the address comes from the regex, and when
	 * there is no match the frame is dropped after logging.
	 */
	private void processInvalidZmqFrame(final String msgWithoutHeader) {
		//JSON message is corrupted so extract as much information as possible
		String zmqFrameAddress;
		try {
			Matcher addressMatcher = ADDRESS_CONTENT_PATTERN.matcher(msgWithoutHeader);
			if (addressMatcher.find()) {
				zmqFrameAddress = addressMatcher.group(0);
			} else {
				LOG.error(socketId, "[ZMQ.Dealer -> Vert.x] No vertx address match found in message: ", msgWithoutHeader, null);
				return;
			}
		} catch (IllegalStateException | IndexOutOfBoundsException e) {
			LOG.error(socketId, "[ZMQ.Dealer -> Vert.x] Invalid zmq frame or vertx address: " + e.getMessage(), msgWithoutHeader, e);
			return;
		}

		// This internal-error status is the body that gets sent if mapping the parsed body fails.
		JsonObject body = new JsonObject();
		body.put("status", ForumStatusEnum.STD_ERR_INTERNAL_ERROR.getStatusName());

		try {
			ObjectMapper om = new ObjectMapper();
			// This lets Jackson read NaN, Infinity and -Infinity as numbers.
			om.enable(JsonReadFeature.ALLOW_NON_NUMERIC_NUMBERS.mappedFeature());

			JsonNode msgAsJson = om.readTree(msgWithoutHeader.getBytes());

			body = JsonObject.mapFrom(msgAsJson.get("body"));
			LOG.trace(socketId, "[ZMQ.Dealer -> Vert.x] parsed as Json:", body.toString());
		} catch (IOException | IllegalArgumentException e) {
			LOG.error(socketId, "[ZMQ.Dealer -> Vert.x] Error while parsing Zmq Frame: " + e.getMessage(), msgWithoutHeader, e);
			return;
		} catch (Exception e) {
			LOG.error(socketId, "[ZMQ.Dealer -> Vert.x] Unknown error while parsing Zmq Frame: " + e.getMessage(), msgWithoutHeader, e);
			return;
		} finally {
			// A finally block also runs when a catch above returns, so the frame still goes to the
			// stripped address, then with the default status body.
			String address = zmqFrameAddress.replace(socketId + ".", "");
			LOG.trace(socketId, "[ZMQ.Dealer -> Vert.x] Sending recovered frame:", body.toString());
			vertx
					.eventBus()
					.send(
							address,
							body,
							new DeliveryOptions().setSendTimeout(getSendTimeout())
					);
		}
	}
}
