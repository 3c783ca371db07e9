package com.se.gxl.forum.zmq.bridge.utils;

import io.vertx.core.buffer.Buffer;
import io.vertx.core.json.JsonObject;

/**
 * Abstraction of the method in order to build a ZMQ frame.
 */
public class ZmqFrameBuilder {
    /**
     * Static-only helper, not meant to be instantiated.
     */
    private ZmqFrameBuilder() {

    }

    /**
     * builds ZMQ frame from a json object.
     */
    public static byte[] buildZmqFrame(JsonObject payload) {
        return buildZmqFrame(payload.encode());
    }

    /**
     * builds ZMQ from a string.
     */
    public static byte[] buildZmqFrame(String payload) {
        // Building the frame, leaving the first 4 bytes for the length prefix.
        Buffer sendBuffer = Buffer.buffer();
        // Writing at index 4 grows the buffer, so bytes 0..3 are reserved for the length prefix
        // that is set below.
        sendBuffer.setString(4, payload);

        // Writing the length of the frame.
        sendBuffer.setInt(0, sendBuffer.length() - 4);
        // Layout is a 4-byte big-endian length then the UTF-8 payload, e.g. "{}" gives 00 00 00 02
        // 7B 7D.
        return sendBuffer.getBytes();
    }
}
