package com.se.gxl.forum.service.helper;

import io.vertx.core.eventbus.MessageCodec;
import io.vertx.core.eventbus.impl.codecs.JsonObjectMessageCodec;
import io.vertx.core.json.JsonObject;

/**
 * Variant of {@link JsonObjectMessageCodec} that hands the same json object to local consumers instead of a copy.
 * Senders should therefore not modify a json object once it has been sent.
 */
public class JsonObjectImmutableCodec extends JsonObjectMessageCodec {
    /**
     * The name under which this codec must be registered and requested on the event bus.
     */
    public static final String ZERO_COPY_CODEC_NAME = "jzc0";
    public static final MessageCodec ZERO_COPY_MESSAGE_CODEC = new JsonObjectImmutableCodec();

    @Override
    public JsonObject transform(JsonObject jsonObject) {
        // No copy is made, so local consumers share the sender's object and any change after
        // sending is seen by them.
        return jsonObject;
    }

    @Override
    public String name() {
        return ZERO_COPY_CODEC_NAME;
    }

    @Override
    public byte systemCodecID() {
        // -1 marks a user codec rather than a built-in system codec.
        return -1;
    }
}
