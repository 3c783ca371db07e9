package com.se.iotbridge.forum;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;

import io.vertx.core.Handler;
import io.vertx.core.Vertx;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Vertx Timer used to control next retry to connect
 */
public class RetryTimer {
    private static final Logger LOGGER = LoggerFactory.getLogger(RetryTimer.class);
    /**
     * The retry delays in milliseconds. Their count, five, caps the number of retries for each
     * RetryTimer.
     */
    private static final List<Integer> RETRY_FALLBACK_TIME = new ArrayList<Integer>();

    static {
        RETRY_FALLBACK_TIME.add(1000);
        RETRY_FALLBACK_TIME.add(3000);
        RETRY_FALLBACK_TIME.add(5000);
        RETRY_FALLBACK_TIME.add(10000);
        RETRY_FALLBACK_TIME.add(15000);
    }

    private final Vertx vertx;
    protected Iterator<Integer> it;

    /**
     * Initialisation of vertx retry timer
     *
     * @param vertx vertx instance
     */
    public RetryTimer(Vertx vertx) {
        this.vertx = vertx;
        // Each instance iterates the shared list independently, so every RetryTimer starts again
        // from 1 s.
        it = RETRY_FALLBACK_TIME.iterator();
    }

    /**
     * Check if retry can still handle new retry
     * The number of retries is limited to the fixed list of delays
     *
     * @return True if retry more if needed
     */
    public boolean hasNext() {
        return it.hasNext();
    }

    /**
     * Manage the timing of a new retry in specific delayment timing
     * 1 s then 3 s then 5 s then 10 s then 15 s
     */
    public void delay(Handler<Long> hndlr) {
        if (vertx != null) {
            // Callers must check hasNext() first, because once the five delays are used up next()
            // throws NoSuchElementException.
            int delay = it.next();
            vertx.setTimer(delay, hndlr);
        } else {
            LOGGER.error("Retry not supported without vertx instance.");
            // Still uses up a retry slot without vertx, so the retry count stays the same and the
            // handler runs at once with 0.
            it.next();
            hndlr.handle(0L);
        }
    }
}
