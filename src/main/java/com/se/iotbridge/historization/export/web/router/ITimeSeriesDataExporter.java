package com.se.iotbridge.historization.export.web.router;

/**
 * Gives the progress of the current download
 *
 */
public interface ITimeSeriesDataExporter {
    /**
     * Progress of the export currently in progress; may be null.
     */
    Double getDownloadProgress();
}
