/*
 * Adds a bounded hand-off queue, so that other threads can submit outgoing frames that the ZMQ
 * loop thread then writes to the dealer. send() only enqueues; each refresh first runs the base
 * socket handling and then drains the queue, sending each frame without blocking. Frames the
 * dealer does not accept are passed to the registered VertxZmqConnector as rejections.
 */
package com.se.gxl.forum.zmq.bridge.zmqclient;

import com.se.gxl.forum.api.communication.diagnostic.ConsumerDiagnostics;
import com.se.gxl.forum.zmq.bridge.utils.ZmqLogger;

import java.util.Objects;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.atomic.AtomicInteger;

import org.zeromq.ZMQ;

/**
 * ZMQ client which send any message to Zmq and deliveries them into the vertx event bus.
 */
public abstract class ZmqClientWithInproc extends ZmqClient {

	private static final ZmqLogger LOGGER = new ZmqLogger(ZmqClientWithInproc.class);
	public static final long POLLIN_TIME_IN_MS = 200;
		public static final String INPROC_ADDRESS = "inproc://zmq-async-backend-";

	private VertxZmqConnector vertxZmqConnector;
	/**
	 * A thread-safe deque capped at 5 000 frames; Queue.add throws IllegalStateException when it
	 * is full.
	 */
	Queue<byte[]> queue = new LinkedBlockingDeque<>(5_000);
	private final AtomicInteger fromPullToDealer = new AtomicInteger(0);

	protected ZmqClientWithInproc(String routerAddress, String socketId, ConsumerDiagnostics diagnostics) {
		super(routerAddress, socketId, diagnostics);
	}
	
	public void setVertxZmqConnector(final VertxZmqConnector vertxZmqConnector) {
		Objects.requireNonNull(vertxZmqConnector);
		this.vertxZmqConnector = vertxZmqConnector;
	}
		
	@Override
	protected void refresh() {
		// Manage zmq sockets
		super.refresh();
		
		// Manage the message queue
		flushInprocIntoZmq();
	}

	/**
	 * Drains until poll returns null, so frames added during the drain are sent in the same pass.
	 */
	private void flushInprocIntoZmq() {
		byte[] inprocMsg;
		while ((inprocMsg = queue.poll()) != null) {
			// forward the message to the ZMQ Dealer
			if (LOGGER.isTraceEnabled()) {
				LOGGER.trace("startRouting.inprocSocket - Received internal message to forward to ZMQ: ", new String(inprocMsg).substring(4));
				LOGGER.trace("ZMQ_Socket[" + Thread.currentThread().getName() + " - {1}][ZMQ Stats][ZMQ.Pull(<-) -> ZMQ.Dealer]: sent={2}", socketId, fromPullToDealer.addAndGet(1));
			}
			// With DONTWAIT, send returns false instead of blocking when the dealer cannot take
			// the frame, for example at its send high-water mark.
			final boolean sent = getZmqDealerSocket().send(inprocMsg, ZMQ.DONTWAIT);
			if (!sent) {
				LOGGER.error(socketId, "[ZMQ.Pull(<-) -> ZMQ.Dealer]: Cannot send message to Dealer: ", new String(inprocMsg).substring(4), null);
				this.vertxZmqConnector.processRejectedZmqMessage(inprocMsg);
			}
		}
	}

	/**
	 * Returns true whenever add succeeds; a full queue shows up as the exception from add instead.
	 */
	public boolean send(final byte[] zmqMessage) {
		queue.add(zmqMessage);
		return true;
	}

}
