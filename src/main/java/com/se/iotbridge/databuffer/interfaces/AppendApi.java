package com.se.iotbridge.databuffer.interfaces;

import com.se.gxl.forum.service.ForumService;
import com.se.iotbridge.database.RedisDatabase;
import com.se.iotbridge.sampler.SamplerManager;
import com.se.iotbridge.sampler.model.DataSamplingElement;

import io.vertx.core.Future;

/**
 * Append API.
 *
 */
public interface AppendApi {

    /**
     * The type used when saving a value. SAME presumably keeps the incoming type unchanged; how
     * each type is handled is left to the implementation.
     */
    enum DataType {
        FLOAT,
        DOUBLE,
        SAME
    }

    /**
     * Append element to storage.
     *
     * @param timestamp time of the indicated element value
     * @param dataSamplingElement the indicated sampling element identifier
     * @param value the indicated measurement value
     * @param dataType the indicated data type enum - the saving data type
     * @return async result with null if succeeded, otherwise error message.
     */
    Future<Void> asyncEnqueue(long timestamp, DataSamplingElement dataSamplingElement, double value, DataType dataType);

    /**
     * Write interval data to disk.
     *
     * @param systemTime current time.
     * @return Void future
     */
    Future<Void> writeIntervalDataToDisk(long systemTime);

    /**
     * clear all data before restarting process "forum reset need to clear all data before starting".
     *
     * @return ayncresult not null of failure to delete one of the databases under the Samples directory.
     */
    Future<Void> clearAll();

    /**
     * build compatibale forum Api.
     *
     * @param redisDatabase the redis database to read theapp forum info.
     * @param samplerManager the service sampler manager that holds the samples info.
     * @return compatible forum service.
     */
    ForumService buildCompatibleForumService(RedisDatabase redisDatabase, SamplerManager samplerManager);
}
