package com.se.gxl.forum.api.communication.diagnostic;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Request counters of one forum consumer: requests pending now, requests since start, the highest
 * pending count seen and the request counts of the last periods (one per storeCountSinceLastCheck
 * call). Consumers built with updatesGlobals also count into the global diagnostics.
 */
public class ConsumerDiagnostics {

    /**
     * Number of period counts kept.
     */
    private static final int MAX_STORED_COUNTS = 60;
    /**
     * Built with updatesGlobals false, so its own increments do not recurse into itself. It is not
     * listed in CONSUMERS.
     */
    private static final ConsumerDiagnostics GLOBAL = new ConsumerDiagnostics(new ConsumerIdentifier("Global"), false);
    /**
     * Registration and reporting may run on different threads. Entries are never removed.
     */
    private static final List<ConsumerDiagnostics> CONSUMERS = new CopyOnWriteArrayList<>();

    private final ConsumerIdentifier consumerIdentifier;
    private final boolean updatesGlobals;
    private final AtomicLong activeRequests = new AtomicLong();
    private final AtomicLong totalRequests = new AtomicLong();
    private final AtomicLong requestsMax = new AtomicLong();
    /**
     * Read and written only inside the synchronized storeCountSinceLastCheck.
     */
    private long totalAtLastCheck;
    private final Deque<Number> countSinceLastCheck = new ConcurrentLinkedDeque<>();

    private ConsumerDiagnostics(ConsumerIdentifier consumerIdentifier, boolean updatesGlobals) {
        this.consumerIdentifier = consumerIdentifier;
        this.updatesGlobals = updatesGlobals;
    }

    /**
     * Creates the diagnostics of a consumer and registers it in the list reported by
     * getConsumerDiagnostics.
     */
    public static ConsumerDiagnostics buildAndTrack(ConsumerIdentifier consumerIdentifier, boolean updatesGlobals) {
        ConsumerDiagnostics diagnostics = new ConsumerDiagnostics(consumerIdentifier, updatesGlobals);
        CONSUMERS.add(diagnostics);
        return diagnostics;
    }

    public static ConsumerDiagnostics getGlobal() {
        return GLOBAL;
    }

    public static Collection<ConsumerDiagnostics> getConsumerDiagnostics() {
        // A read-only view of the live list, so later registrations show up in it.
        return Collections.unmodifiableList(CONSUMERS);
    }

    public void incrementRequests() {
        totalRequests.incrementAndGet();
        // The max is compared with the pending count after this increment. For example, with 2
        // pending, a new request records 3 if it is above the old max.
        requestsMax.accumulateAndGet(activeRequests.incrementAndGet(), Math::max);
        if (updatesGlobals) {
            GLOBAL.incrementRequests();
        }
    }

    public void decrementRequests() {
        // Not bounded at zero: a decrement without a matching increment leaves a negative count.
        activeRequests.decrementAndGet();
        if (updatesGlobals) {
            GLOBAL.decrementRequests();
        }
    }

    /**
     * Stores the number of requests made since the previous call, dropping the oldest count
     * beyond MAX_STORED_COUNTS.
     */
    public synchronized void storeCountSinceLastCheck() {
        long total = totalRequests.get();
        // Example: total 150 now and 120 at the last check stores 30.
        countSinceLastCheck.addLast(total - totalAtLastCheck);
        totalAtLastCheck = total;
        // At most 60 counts are kept; the oldest is dropped first.
        if (countSinceLastCheck.size() > MAX_STORED_COUNTS) {
            countSinceLastCheck.removeFirst();
        }
    }

    public Iterable<Number> getCountSinceLastCheck() {
        // Returns a snapshot copy, unaffected by later stores.
        return new ArrayList<>(countSinceLastCheck);
    }

    public ConsumerIdentifier getConsumerIdentifier() {
        return consumerIdentifier;
    }

    public long getActiveRequests() {
        return activeRequests.get();
    }

    public long getTotalRequests() {
        return totalRequests.get();
    }

    public long getRequestsMax() {
        return requestsMax.get();
    }
}
