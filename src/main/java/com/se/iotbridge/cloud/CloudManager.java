package com.se.iotbridge.cloud;

import forum.model.data_sampling.sampling_configuration.service.SamplingConfigurationServiceIotDataSamplingSamplingConfigurationServiceParameters;

import io.vertx.core.Future;
import io.vertx.core.json.JsonObject;

import java.util.List;

/**
 * Interface of cloud manager.
 */
public interface CloudManager {


    /**
     * Gets latest sampling parameters.
     * @return : latest sampling parameters.
     */
    JsonObject getAssociateParameters();

    /**
     * Sets the sampling parameters.
     * @param associateParameters : sampling parameters.
     */
    void setAssociateParameters(JsonObject associateParameters);

    /**
     * @return : list of unknown measurements.
     */
    List<String> getUnknownMeasurement();

    /**
     * Sets the list of unknown measurements.
     * @param unknownMeasurement : list of unknown measurements.
     */
    void setUnknownMeasurement(List<String> unknownMeasurement);
    /**
     * Associate multiple Measurement.
     * @param parameters sampling configuration service parameters
     * @return : return async handler.
     */
    Future<Void> associateMultipleMeasurement(final SamplingConfigurationServiceIotDataSamplingSamplingConfigurationServiceParameters parameters);

    /**
     * Called when remote configuration begins and ends; Stop is expected after Start.
     */
    void handleRemoteConfigurationStart();

    void handleRemoteConfigurationStop();
}
