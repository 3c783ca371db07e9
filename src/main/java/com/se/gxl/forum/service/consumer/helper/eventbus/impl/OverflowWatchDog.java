/*
 * Counts requests sent and answered on one socket and derives back-pressure from their difference.
 * When pending requests reach the high watermark it enters a draining state and calls the overflow
 * handler once. When pending falls to the low watermark it leaves that state and calls the ending
 * handler. Each messageSent must be matched by one receivedMessage, since pending is only their
 * running difference.
 */
package com.se.gxl.forum.service.consumer.helper.eventbus.impl;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.gxl.forum.api.communication.diagnostic.ConsumerDiagnostics;

import io.vertx.core.Handler;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The overflow watchdog will monitor the difference between request received (i.e answered) and  sent request. If the drift increase over a certain point then the socket is considered in overflow
 */
public class OverflowWatchDog {

  private static final Logger LOG = LoggerFactory.getLogger(OverflowWatchDog.class);

  /**
   * Also acts as an exclusive upper bound: setWatermarkLevels accepts only high values from 1 to
   * 999.
   */
  private final static int DEFAULT_HIGH_WATERMARK_LEVEL = 1000;
  
  private final ConsumerDiagnostics diagnostics;

  private Handler<Void> overflowHandler;
  private Handler<Void> overflowEndingHandler;
  /**
   * True between an overflow trigger and the matching drainage end; read without locking by
   * isDraining.
   */
  private boolean isDraining = false;

  private final AtomicInteger nbrOfPendingRequest = new AtomicInteger(0);
  private final AtomicInteger sentMessages = new AtomicInteger(0);
  private final AtomicInteger receivedMessages = new AtomicInteger(0);

  private int highWatermark = DEFAULT_HIGH_WATERMARK_LEVEL;
  private int lowWatermark = 0;
  private final String socketId;

  protected OverflowWatchDog(String socketId, final ConsumerDiagnostics diagnostics) {
    this.socketId = socketId;
    this.diagnostics = diagnostics;
  }

  public void setWatermarkLevels(final int lowWatermark, final int highWatermark) {
    // An out-of-range value, including 1000 itself, leaves the current high watermark unchanged
    // rather than resetting it.
    if (highWatermark > 0 && highWatermark < DEFAULT_HIGH_WATERMARK_LEVEL) {
      this.highWatermark = highWatermark;
    } else {
      LOG.warn("ZMQ_Socket[{0}] Invalid watermark level, setting to default value ({1})", socketId,
          DEFAULT_HIGH_WATERMARK_LEVEL);
    }

    // Keeps low at or below high, e.g. low 50 with high 20 becomes 19. A low equal to high is kept
    // as is.
    if (lowWatermark > this.highWatermark) {
      this.lowWatermark = this.highWatermark - 1;
    } else {
      this.lowWatermark = lowWatermark;
    }

    // Clamps negatives, e.g. low -5 becomes 0, which means drainage ends only when nothing is
    // pending.
    if (this.lowWatermark < 0) {
      this.lowWatermark = 0;
    }

  }

  /**
   * Synchronized so the counter updates and the state check in refreshWaterLevel happen as one
   * step per message.
   */
  public synchronized void messageSent() {
    
    if(diagnostics != null) {
      diagnostics.incrementRequests();
    }
    sentMessages.addAndGet(1);
    nbrOfPendingRequest.addAndGet(1);
    refreshWaterLevel();
  }

  public synchronized void receivedMessage() {
    if(diagnostics != null) {
      diagnostics.decrementRequests();
    }
    receivedMessages.addAndGet(1);
    nbrOfPendingRequest.decrementAndGet();
    refreshWaterLevel();
  }

  /**
   * Register the handler to execute when the quantity of messages being handled
   * reach the high limit {@link #highWatermark}
   * 
   * @param overflowHandler
   */
  public void onSocketOverflow(Handler<Void> overflowHandler) {
    this.overflowHandler = overflowHandler;
  }

  /**
   * Register the handler to execute when, after an overflow, the quantity of
   * messages being handled falls to the low limit {@link #lowWatermark}
   * 
   * @param overflowEndingHandler
   */
  public void onOverflowEnding(Handler<Void> overflowEndingHandler) {
    this.overflowEndingHandler = overflowEndingHandler;
  }

  public boolean isDraining() {
    return isDraining;
  }

  private void refreshWaterLevel() {
    LOG.trace("ZMQ_Socket[{0}][ZMQ Stats] Message overflow watchdog: sent={1}, received={2}, pending={3}", socketId, sentMessages.get(),
        receivedMessages.get(), nbrOfPendingRequest.get());
    // Both checks run in the same call. With low equal to high, e.g. 5 and 5, reaching 5 pending
    // fires overflow and then ending immediately.
    if (isOverflowing()) {
      triggerOverflow();
    }
    if (drainageIsOver()) {
      triggerOverflowEnding();
    }
  }

  private boolean isOverflowing() {
    return nbrOfPendingRequest.intValue() >= highWatermark;
  }

  private void triggerOverflow() {
    // Guards against repeated handler calls while pending stays at or above the high mark; only
    // the first crossing fires.
    if (!isDraining) {
      LOG.debug("ZMQ_Socket[{0}] Overflow triggered: watermark={1}, pending={2}", socketId, highWatermark,
          nbrOfPendingRequest.get());
      isDraining = true;
      if (overflowHandler != null) {
        overflowHandler.handle(null);
      }
    }
  }

  private boolean drainageIsOver() {
    // With high 3 and low 1, draining starts at 3 pending and ends only once pending drops back to
    // 1.
    return isDraining && nbrOfPendingRequest.intValue() <= lowWatermark;
  }

  private void triggerOverflowEnding() {

    if (isDraining) {
      isDraining = false;
      LOG.debug("ZMQ_Socket[{0}] Drainage ended: Watermark={1}, pending={2}", socketId, highWatermark,
          nbrOfPendingRequest.get());
      if (overflowEndingHandler != null) {
        overflowEndingHandler.handle(null);
      }
    }

  }

}
