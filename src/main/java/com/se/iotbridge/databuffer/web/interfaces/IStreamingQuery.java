package com.se.iotbridge.databuffer.web.interfaces;

import io.vertx.core.Handler;

/**
 * Interface for streaming queries.
 */
public interface IStreamingQuery {

	/**
	 * Fetches a collection of JsonObject encoded strings.
	 */
	String fetch();

	/**
	 * Number of records the query reports in total, as a long so large result sets do not overflow
	 * an int.
	 */
	long getTotalRecords();

	/**
	 * Header describing the measurements, returned as a string ahead of the batched data.
	 */
	String getMeasurementsHeader();

	/**
	 * Queries the data from the database with the specified parameters. This is
	 * asynchronous and can be awaited through the handler defined in the
	 * interface.
	 * 
	 * @param params
	 *            query parameters
	 */
	void queryData(Void params);

	/**
	 * Returns the size of the data batches.
	 */
	int size();

	/**
	 * Sets the data handler that will handle the data batched.
	 * 
	 * @param handler
	 *            handler to handle data batches. Each batch is a JSON object
	 *            encoded as a string.
	 */
	void setHandler(Handler<String> handler);

	/**
	 * Reports whether the query has delivered all its data; paired with setCompleted.
	 */
	boolean isComplete();

	/**
	 * Marks the query as finished or not; callers read the result back through isComplete.
	 */
	void setCompleted(boolean isCompleted);
}
