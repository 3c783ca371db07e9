/*
 * Tracks, as a lazily created process-wide singleton, whether event sending is still in its
 * initial phase or in normal operation, together with a retry counter and the time the initial
 * phase was last entered. Callers switch states through requestState, which resets the counter and
 * timestamp every time INIT_EVENT is requested, and read or bump the counter between such
 * requests.
 */
package com.se.iotbridge.eventing.notification.state;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;

import java.time.OffsetDateTime;

public class EventStateManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(EventStateManager.class);
    public static final int MAX_RETRY_SENDING_INIT_EVENT = 5;

    public enum EventState {
        INIT_EVENT, EVENT
    }

    public static synchronized EventStateManager getInstance(){
        if (instance == null){
            instance = new EventStateManager();
        }
        return instance;
    }

    private static EventStateManager instance;

    private EventState currentEventState = EventState.INIT_EVENT;
    private int retrySendingInitEvent = 0;
    /**
     * Stays null until requestState(INIT_EVENT) is first called, even though the starting state is
     * already INIT_EVENT.
     */
    private OffsetDateTime dateInitEvent;

    public EventState getCurrentState() {
        LOGGER.trace("[EventStateManager] getState : {0}", currentEventState);
        return currentEventState;
    }

    public synchronized void requestState(EventState newState){
        if (currentEventState != newState){
            LOGGER.debug("[EventStateManager] requestState : {0} -> {1}", currentEventState, newState);
            currentEventState = newState;
        }
        if (newState.equals(EventState.INIT_EVENT)){
            retrySendingInitEvent = 0;
            dateInitEvent = OffsetDateTime.now();
        }
    }

    public int getRetrySendingInitEvent() {
        return retrySendingInitEvent;
    }

    public void incrementRetrySendingInitEvent() {
        retrySendingInitEvent++;
    }

    public OffsetDateTime getDateInitEvent() {
        return dateInitEvent;
    }
}
