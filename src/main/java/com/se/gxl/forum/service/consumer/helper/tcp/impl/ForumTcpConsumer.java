/*
 * Joins the forum service calls and a Vert.x write stream of buffers into one type.
 */
package com.se.gxl.forum.service.consumer.helper.tcp.impl;

import com.se.gxl.forum.service.ForumService;

import io.vertx.core.buffer.Buffer;
import io.vertx.core.streams.WriteStream;

public interface ForumTcpConsumer extends ForumService, WriteStream<Buffer> {
}
