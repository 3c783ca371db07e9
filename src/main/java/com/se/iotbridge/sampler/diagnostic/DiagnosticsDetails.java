package com.se.iotbridge.sampler.diagnostic;

/**
 * A class that helps storing reference to {@link DiagnosticsMeasurementObject} Objects and separately retrieve them.
 * {@link DiagnosticsDetails#currentDiagnosticsMeasurementObject} hold the currently running processing interval and
 * are used for calculating and updating diagnostics for that interval.
 * {@link DiagnosticsDetails#lastDiagnosticsMeasurementObject} hold the diagnostics of the most recent
 * (before the currently running) processing interval (usable for logging purposes).
 */
public class DiagnosticsDetails {

    /**
     * Final: Diagnostics keeps using this one instance across intervals, resetting it instead of
     * swapping it.
     */
    private final DiagnosticsMeasurementObject currentDiagnosticsMeasurementObject;
    private DiagnosticsMeasurementObject lastDiagnosticsMeasurementObject;

    /**
     * Not final, but no setter exists here, so it is fixed once the object is built.
     */
    private DiagnosticsOverConfigurationObject diagnosticsOverConfigurationObject;
    public DiagnosticsDetails(final DiagnosticsMeasurementObject currentDiagnosticsMeasurementObject,
                              final DiagnosticsMeasurementObject lastDiagnosticsMeasurementObject,
                              final DiagnosticsOverConfigurationObject diagnosticsOverConfigurationObject) {

        this.currentDiagnosticsMeasurementObject = currentDiagnosticsMeasurementObject;
        this.lastDiagnosticsMeasurementObject = lastDiagnosticsMeasurementObject;
        this.diagnosticsOverConfigurationObject = diagnosticsOverConfigurationObject;
    }

    public DiagnosticsMeasurementObject getCurrentDiagnosticsMeasurementObject() {
        return currentDiagnosticsMeasurementObject;
    }

    public DiagnosticsMeasurementObject getLastDiagnosticsMeasurementObject() {
        return lastDiagnosticsMeasurementObject;
    }

    /**
     * Callers that hold the old last object keep stale data after this swap.
     */
    public void setLastDiagnosticsMeasurementObject(DiagnosticsMeasurementObject lastDiagnosticsMeasurementObject) {
        this.lastDiagnosticsMeasurementObject = lastDiagnosticsMeasurementObject;
    }

    public DiagnosticsOverConfigurationObject getDiagnosticsOverConfigurationObject() {
        return diagnosticsOverConfigurationObject;
    }

}
