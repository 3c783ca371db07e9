/*
 * Base for publication orchestrators: it holds the timestamp repository, data buffer, transport
 * and timezone that subclasses share, plus a cancel flag. The state listener raises the flag when
 * the state manager reports IN_PROGRESS, and shouldContinuePublication turns the publisher state,
 * the busy state and that flag into a failed or succeeded future.
 */
package com.se.iotbridge.cloud.publication.orchestrator;

import com.se.iotbridge.cloud.publication.LastPublicationTimestampRepository;
import com.se.iotbridge.databuffer.interfaces.DequeueApi;
import com.se.iotbridge.state.StateManager;
import com.se.iotbridge.transport.MessageTransport;

import io.vertx.core.Future;

import java.util.Map;

public abstract class AbstractPublicationOrchestrator {
    protected LastPublicationTimestampRepository lastPublicationTimestampRepository;
    protected DequeueApi buffer;
    protected String timezone;
    protected MessageTransport transport;
    protected boolean isCanceled = false;

    StateManager.Listener stateListener = new StateManager.Listener() {
        @Override
        public void onStateChanged(StateManager.Action action, StateManager.State state) {
            // Only IN_PROGRESS raises the flag; other states leave it as it is.
            if (state == StateManager.State.IN_PROGRESS) {
                isCanceled = true;
            }
        }
    };

    AbstractPublicationOrchestrator(String timezone,
                                    LastPublicationTimestampRepository lastPublicationTimestampRepository,
                                    DequeueApi buffer,
                                    MessageTransport transport) {
        this.lastPublicationTimestampRepository = lastPublicationTimestampRepository;
        this.buffer = buffer;
        this.timezone = timezone;
        this.transport = transport;
    }

    /**
     * Check in the stateManager that we can continue the ongoing publication
     */
    protected Future<Void> shouldContinuePublication() {
        // This check comes first and does not set the flag, so a disabled publisher ends the
        // publication as a plain failure.
        if (!StateManager.getInstance().isPublisherActive()) {
            return Future.failedFuture("Publisher disabled, stop publication");
        }

        if (StateManager.getInstance().isBusy() || isCanceled) {
            // Setting the flag on busy keeps later checks failing even after busy clears, and lets
            // the CSV subclass report a maintenance stop as false instead of an error.
            isCanceled = true;
            return Future.failedFuture("Maintenance mode, stop publication");
        }

        return Future.succeededFuture();
    }

    public abstract Future<Boolean> publish(Map<String, Integer> measurements, long endPublicationTimestamp);

    public abstract Integer getNbSentFile();
}
