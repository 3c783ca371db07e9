/*
 * Converts custom device model update messages between JSON text and their model classes with one
 * shared, static Jackson ObjectMapper. Begin and End messages are read from strings, and Ack
 * messages are written out as Vert.x JsonObjects. The mapper handles Optional and java.time values
 * and writes dates as text.
 */
package com.se.parser;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.datatype.jdk8.Jdk8Module;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;

import custom.model.update.service.CustomModelUpdateAck;
import custom.model.update.service.CustomModelUpdateBegin;
import custom.model.update.service.CustomModelUpdateEnd;

import io.vertx.core.json.JsonObject;

public final class MqttModelParser {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    static {
        MAPPER.registerModule(new Jdk8Module());
        MAPPER.registerModule(new JavaTimeModule());
        // Unknown JSON fields are ignored on read, so a message with extra properties still binds
        // to the model class.
        MAPPER.configure(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS, false)
                .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }

    private MqttModelParser() {
        throw new IllegalStateException("Utility class");
    }

    public static CustomModelUpdateBegin parseCustomDeviceModelUpdateBegin(
                                                                    String message)
                                                                    throws JsonProcessingException {
        return MAPPER.readValue(message, CustomModelUpdateBegin.class);
    }

    /**
     * Serialises the ack into a JsonObject.
     */
    public static JsonObject marshallCustomDeviceModelUpdateAck(CustomModelUpdateAck message)
                                        throws JsonProcessingException {
        // Serialises to a string with the configured mapper and then parses that into a
        // JsonObject, so date and Optional handling follow the mapper's modules.
        return new JsonObject(MAPPER.writeValueAsString(message));
    }

    public static CustomModelUpdateEnd parseCustomDeviceModelUpdateEnd(String message)
                                                                    throws JsonProcessingException {
        return MAPPER.readValue(message, CustomModelUpdateEnd.class);
    }
}
