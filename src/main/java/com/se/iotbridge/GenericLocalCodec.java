package com.se.iotbridge;

import io.vertx.core.buffer.Buffer;
import io.vertx.core.eventbus.MessageCodec;

/**
 * Event-bus codec for local delivery only: consumers receive the sender's object itself, so it
 * must not be modified once sent. Messages of this type cannot cross the wire.
 */
public class GenericLocalCodec<T> implements MessageCodec<T, T> {
    private final String name;

    public GenericLocalCodec(Class<T> clazz) {
        // One codec per class is registered, and codec names must be unique on the event bus.
        this.name = GenericLocalCodec.class.getSimpleName() + ":" + clazz.getName();
    }

    @Override
    public void encodeToWire(Buffer buffer, T t) {
        // Any send of this type that needs the wire fails here, with this codec's name in the
        // message.
        throw new UnsupportedOperationException("Local codec " + name + " cannot encode to wire");
    }

    @Override
    public T decodeFromWire(int pos, Buffer buffer) {
        throw new UnsupportedOperationException("Local codec " + name + " cannot decode from wire");
    }

    @Override
    public T transform(T t) {
        return t;
    }

    @Override
    public String name() {
        return name;
    }

    @Override
    public byte systemCodecID() {
        // -1 marks a user-defined codec; Vert.x keeps the other ids for its built-in codecs.
        return -1;
    }
}
