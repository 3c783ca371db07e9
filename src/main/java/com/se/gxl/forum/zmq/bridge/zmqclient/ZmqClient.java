/*
 * Runs a ZeroMQ loop, on the thread that calls start(), around a DEALER socket connected to a
 * router, plus a PAIR socket that receives the dealer's connection events. The constructor creates
 * the context and a poller, and, only when diagnostics are given, creates both sockets and
 * registers them: the dealer at poller index 0 and the monitor at index 1. start() loops on poll,
 * refresh and a flush of the write stream until stop() clears the running flag or the context is
 * terminated, then closes the context. Subclasses decide what to do with each incoming frame and
 * with a new connection; sendTcpFrame and sendTcpError write through the same write stream.
 */
package com.se.gxl.forum.zmq.bridge.zmqclient;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.gxl.forum.api.communication.diagnostic.ConsumerDiagnostics;
import com.se.gxl.forum.zmq.bridge.utils.ZmqSocketWriteStream;

import io.vertx.core.buffer.Buffer;
import io.vertx.core.eventbus.ReplyException;
import io.vertx.core.json.JsonObject;
import io.vertx.core.streams.WriteStream;
import io.vertx.ext.eventbus.bridge.tcp.impl.protocol.FrameHelper;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.zeromq.ZContext;
import org.zeromq.ZMQ;
import org.zeromq.ZMQException;

public abstract class ZmqClient {

	private static final Logger LOG = LoggerFactory.getLogger(ZmqClient.class);

	/**
	 * This poll timeout also bounds how long the loop can take to notice a stop() call.
	 */
	public static final long POLLIN_TIME_IN_MS = 20;

	protected final String routerAddress;
	protected final String socketId;
	private final ConsumerDiagnostics diagnostic;
	/**
	 * Read by the loop and by both send methods; once it is false, outgoing frames are dropped.
	 */
	protected AtomicBoolean isRunning = new AtomicBoolean(true);

	private final AtomicInteger receivedMessages = new AtomicInteger(0);
	private final AtomicInteger receivedMonitorMessages = new AtomicInteger(0);
	protected ZContext context;

	protected ZMQ.Poller poller;
	private ZMQ.Socket zmqDealerSocket;
	private ZMQ.Socket monitorSocket;
	private ZmqSocketWriteStream zmqWriteStream;

	protected ZmqClient(final String routerAddress, final String socketId, final ConsumerDiagnostics diagnostic) {
		this.routerAddress = routerAddress;
		this.socketId = socketId;
		this.diagnostic = diagnostic;
		context = new ZContext();
		poller = context.createPoller(getPollerSize());

		// Without diagnostics, no sockets are created or registered, so the poller stays empty.
		if (diagnostic != null) {
			createSockets();
			registerSocketsToPoller();
		}

	}

	private void createSockets() {
		createSocketConnectedToRouter();
	}

	private void createSocketConnectedToRouter() {
		zmqDealerSocket = context.createSocket(ZMQ.DEALER);
		// The router sees this identity, which is the bytes of socketId, as the sender of every
		// frame from this dealer.
		zmqDealerSocket.setIdentity(socketId.getBytes());
		LOG.debug(socketId, "[ZMQ Stats][ZMQ.Dealer]: HWM=" + zmqDealerSocket.getHWM() + ", RcvHWM=" + zmqDealerSocket.getRcvHWM() + ", SndHWM=" + zmqDealerSocket.getSndHWM(), null);

		zmqWriteStream = new ZmqSocketWriteStream(zmqDealerSocket);

		final String monitorUrl = "inproc://zmqsocket.monitor";
		// Only EVENT_CONNECTED events are published to the inproc endpoint that the PAIR socket
		// reads.
		zmqDealerSocket.monitor(monitorUrl, ZMQ.EVENT_CONNECTED);
		monitorSocket = context.createSocket(ZMQ.PAIR);
		monitorSocket.connect(monitorUrl);
		LOG.info("ZMQ_Socket[{0}] connecting to address: {1}", socketId, routerAddress);
		// Connecting after the monitor is attached means the first connection event is reported.
		zmqDealerSocket.connect(routerAddress);
	}

	/**
	 * This must cover the registered sockets; refresh relies on registration order for indices 0
	 * and 1.
	 */
	protected int getPollerSize() {
		return 2;
	}

	protected final void registerSocketsToPoller() {
		poller.register(zmqDealerSocket, ZMQ.Poller.POLLIN);
		poller.register(monitorSocket, ZMQ.Poller.POLLIN);
	}

	public void stop() {
		isRunning.set(false);
	}

	public final void start() {
		isRunning.set(true);
		while (isRunning.get()) {
			try {
				poll();
				refresh();
				zmqWriteStream.flush();
			} catch (ZMQException e) {
				if (e.getErrorCode() == ZMQ.Error.ETERM.getCode()) {
					LOG.info("ZMQ_Socket[{0}] ZmqClient shutdown gracefully on thread {1}", socketId, Thread.currentThread().getName());
					break;
				}
				LOG.error("ZMQ_Socket[{0}] ZmqClient ErrorCode: {1}, ZMQException:", e, socketId, e.getErrorCode());
			} catch (Exception e) {
				LOG.error("ZMQ_Socket[{0}] ZmqClient Exception:", e, socketId);
			}
		}
		LOG.info("ZMQ_Socket[{0}] ZMQ Client loop exit on thread {1}", socketId, Thread.currentThread().getName());
		// Closing the context also closes the sockets it created.
		context.close();
	}

	protected void refresh() {
		// Index 0 is the dealer and index 1 is the monitor, following the order in
		// registerSocketsToPoller.
		if (poller.pollin(0)) {
			receiveFrames();
		}
		if (poller.pollin(1)) {
			receiveMonitorFrames();
		}
	}

	private void poll() {
		poller.poll(POLLIN_TIME_IN_MS);
	}

	private void receiveFrames() {
		byte[] zmqMsg;
		// Capping a pass at 50 frames keeps a busy dealer from delaying monitor events and the
		// rest of refresh.
		int maxRequestToProcess = 50;
		while (maxRequestToProcess-- > 0 && (zmqMsg = zmqDealerSocket.recv(ZMQ.DONTWAIT)) != null) {
			if (diagnostic != null) {
				diagnostic.incrementRequests();
			}
			if (LOG.isTraceEnabled()) {
				// substring(4) skips the 4-byte frame header, as processIncomingZmqFrame does.
				LOG.trace("ZMQ_Socket[{0}] ZMQ -> VertX - received: {1}", socketId, new String(zmqMsg).substring(4));
				LOG.trace("ZMQ_Socket[{0}][ZMQ Stats] ZMQ.Dealer: received={1} ", socketId, receivedMessages.addAndGet(1));
			}
			processIncomingZmqFrame(zmqMsg);
		}
	}

	private void receiveMonitorFrames() {
		ZMQ.Event event;
		while ((event = ZMQ.Event.recv(monitorSocket, ZMQ.DONTWAIT)) != null) {
			LOG.debug("ZMQ_Socket[{0}] New event from zmqSocket: address={1}, code={2}", socketId, event.getAddress(), event.getEvent());
			if (LOG.isTraceEnabled()) {
				LOG.trace("ZMQ_Socket[{0}][ZMQ Stats] ZMQ.Dealer(Monitor): received={1} ", socketId, receivedMonitorMessages.addAndGet(1));
			}

			// Only connection events trigger the callback; any other event is only logged.
			if (event.getEvent() == ZMQ.EVENT_CONNECTED) {
				onConnectionToRouter();
			}
		}
	}

	protected abstract void onConnectionToRouter();

	protected abstract void processIncomingZmqFrame(byte[] zmqMessage);

	/**
	 * Frames written here reach the dealer when start() flushes the write stream after refresh.
	 */
	protected void sendTcpError(final String busAddress, final String replyAddress, final ReplyException exception) {
		if (isRunning.get()) {
			FrameHelper.sendErrFrame(busAddress, replyAddress, exception, zmqWriteStream);
		}
	}

	protected void sendTcpFrame(final String address, final JsonObject body) {
		if (isRunning.get()) {
			FrameHelper.sendFrame("send", address, body, zmqWriteStream);
		}
	}

	public ZMQ.Socket getZmqDealerSocket() {
		return zmqDealerSocket;
	}

	public WriteStream<Buffer> getZmqWriteStream() {
		return zmqWriteStream;
	}

}
