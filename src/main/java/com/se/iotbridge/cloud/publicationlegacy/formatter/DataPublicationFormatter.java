/*
 * Contract for formatters that turn stored measurements into a publication message asynchronously.
 * The topology they read device details from can be replaced between calls.
 */
package com.se.iotbridge.cloud.publicationlegacy.formatter;

import CyvoNex.Topology.ESXEDMLegacyTopologyCcApiTopology;

import com.se.iotbridge.cloud.publicationlegacy.PublicationMessageInformation;
import com.se.iotbridge.publisher.measure.StorageMeasurementObject;

import io.vertx.core.Future;

import java.util.Iterator;

public interface DataPublicationFormatter {
    Future<PublicationMessageInformation> formatData(String targetDeviceId,
                                                     long maxOldTimestamp,
                                                     String timeZone,
                                                     String connectivityTarget,
                                                     Iterator<StorageMeasurementObject> measurementsObjectList);

    /**
     * Implementations read device and gateway data from the topology given here on later
     * formatData calls.
     */
    void setUpdatedTopology(ESXEDMLegacyTopologyCcApiTopology updatedTopology);
}
