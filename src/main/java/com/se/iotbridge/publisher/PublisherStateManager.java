/*
 * Lazily created process-wide singleton holding the status string of the last publication. It
 * starts at SUCCESS and reset() returns it there. PublisherDiagnostics reads it when it builds its
 * report.
 */
package com.se.iotbridge.publisher;

import forum.model.data_publication.DiagnosticInformationLastPublicationStatus;

public class PublisherStateManager {
    private String lastPublicationState = DiagnosticInformationLastPublicationStatus.Value.SUCCESS.value();
    private static PublisherStateManager instance;

    /**
     * Synchronized so that concurrent first calls create one instance.
     */
    public synchronized static PublisherStateManager getInstance() {
        if (instance == null) {
            instance = new PublisherStateManager();
        }

        return instance;
    }

    public String getLastPublicationState() {
        return lastPublicationState;
    }

    public synchronized void setLastPublicationStatus(String status) {
        lastPublicationState = status;
    }

    public void reset() {
        lastPublicationState = DiagnosticInformationLastPublicationStatus.Value.SUCCESS.value();
    }
}
