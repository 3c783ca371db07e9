package com.se.iotbridge.cloud;

import CyvoNex.Topology.ESXEDMLegacyTopologyCcApiTopology;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.iotbridge.cloud.parser.CEWSMessageParserToJson;

import forum.model.data_sampling.sampling_configuration.service.SamplingConfigurationServiceIotDataSamplingSamplingConfigurationServiceParameters;

import io.vertx.core.Future;

/**
 * Interface of cloud configurable modules.
 */
public interface CloudConfigurable {

    /**
     * Shared by all implementations, since interface fields are static.
     */
    Logger LOGGER = LoggerFactory.getLogger(CloudConfigurable.class);
    CEWSMessageParserToJson CEWS_PARSER = new CEWSMessageParserToJson();

    /**
     * Associate list of measurements with data sampling service.
     * @param parameters : Sampling Configuration service parameters.
     * @param currentTopology : Current forum topology.
     * @return return empty future once association terminates.
     */
    default Future<Void> associateMultipleMeasurement(final SamplingConfigurationServiceIotDataSamplingSamplingConfigurationServiceParameters parameters,
                                                      final ESXEDMLegacyTopologyCcApiTopology currentTopology) {
        // The default only logs and succeeds; implementations that do real association override
        // it.
        LOGGER.warn("Nothing to do !");
        return Future.succeededFuture();
    }

}
