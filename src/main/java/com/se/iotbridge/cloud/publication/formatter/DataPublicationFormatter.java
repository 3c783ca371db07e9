package com.se.iotbridge.cloud.publication.formatter;

import com.se.iotbridge.cloud.publication.PublicationMessageInformation;
import com.se.iotbridge.publisher.measure.MeasurementPoint;

import io.vertx.core.Future;

import java.util.List;

/**
 * Formatters buffer measurements, build one publication from them and drop the buffer.
 */
public interface DataPublicationFormatter {

    /**
     * First uniform access to data.
     * May be overriden depending on each formatter
     */
    Future<PublicationMessageInformation> addData(List<MeasurementPoint> measurement);

    /**
     * Format data to string in CSV file
     *
     * @return string of data
     * @see PublicationMessageInformation
     */
    Future<PublicationMessageInformation> formatData();

    /**
     * Clear the previous cached data
     */
    void clear();

}
