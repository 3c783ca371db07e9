package com.se.iotbridge.databuffer.web.interfaces;

import io.vertx.core.Handler;
import io.vertx.core.buffer.Buffer;
import io.vertx.core.streams.ReadStream;

/**
 * Interfaces allowing to stream a query response.
 * <p>
 * Opposed to the http streaming responses this should stream the response one
 * time series value at a time.
 */
public interface StreamingFormatter extends ReadStream<Buffer> {

	/**
	 * Stream status values; the three constants are distinct so a single int field can hold the
	 * state.
	 */
	int STATUS_PAUSED = 0;

	/**
	 * Active means batches may be pushed to the handler.
	 */
	int STATUS_ACTIVE = 1;

	/**
	 * Closed is terminal relative to paused and active; no further data is expected after it.
	 */
	int STATUS_CLOSED = 2;

	/**
	 * {@inheritDoc}
	 */
	@Override
	ReadStream<Buffer> handler(Handler<Buffer> handler);

	/**
	 * Requests the given amount of elements from the stream.
	 */
	ReadStream<Buffer> fetch(long amount);

	/**
	 * {@inheritDoc}
	 */
	@Override
	ReadStream<Buffer> endHandler(Handler<Void> endHandler);

	/**
	 * {@inheritDoc}
	 */
	@Override
	ReadStream<Buffer> pause();

	/**
	 * {@inheritDoc}
	 */
	@Override
	ReadStream<Buffer> resume();

	/**
	 * {@inheritDoc}
	 */
	@Override
	ReadStream<Buffer> exceptionHandler(Handler<Throwable> exceptionHandler);

	/**
	 * Checks the progress of the streamed query as a percentage or
	 * <code>null</code> if this can not be determined, e.g. for live
	 * measurement values, not storable values, processed values or calculated
	 * values.
	 * <p>
	 * Should be called regularly.
	 *
	 * @return the progress of the query as a percentage or <code>null</code>.
	 */
	Double getProgress();

	/**
	 * Is used to set the state to failed.
	 *
	 * @param failed
	 *            flag that sets the failed state
	 */
	void setIsFailed(boolean failed);
}
