/*
 * Fetches stored records of one measurement over a time range, reduced by an aggregation function.
 */
package com.se.iotbridge.historization.storage;

public interface IAggregateFetch {
    /**
     * HeartBeat treats a null result as a missing database file.
     */
    public String[] fetchDBRecordsForAnAggregationFunction(final String from,
                                                           final String to,
                                                           final String step,
                                                           final String forumId,
                                                           final AggregationFunctions functionName,
                                                           final int samplingInterval);
}
