package com.se.parser;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.datatype.jdk8.Jdk8Module;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;

import forum.model.data_sampling.sampling_configuration.service.SamplingConfigurationServiceIotDataSamplingSamplingConfigurationServiceParameters;
import forum.model.event.last.events.query.service.LastEventsQueryServiceReturn;
import forum.model.event.query.service.EventsQueryServiceEvent;

import io.vertx.core.json.JsonObject;

/**
 * Converts between JSON text and the forum model classes using one shared Jackson ObjectMapper.
 * The mapper is set up at class load with the Jdk8 and JavaTime modules, and dates are written as
 * text rather than numeric timestamps. Serialization writes a JSON string and re-parses it into a
 * Vert.x JsonObject. The three read methods each bind a string to one model type and pass
 * Jackson's JsonProcessingException through to the caller.
 */
public final class ForumModelParser {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    static {
        MAPPER.registerModule(new Jdk8Module());
        MAPPER.registerModule(new JavaTimeModule());
        // FAIL_ON_UNKNOWN_PROPERTIES keeps its Jackson default here, so incoming JSON with a field
        // the target class lacks makes readValue throw.
        MAPPER.configure(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS, false);
    }

    private ForumModelParser() {
        // Throwing here means even reflective instantiation fails, which keeps access to the
        // static methods only.
        throw new IllegalStateException("Utility class");
    }

    public static JsonObject parseJavaObjectToJson(Object message) throws JsonProcessingException {
        // Going through a string means JsonObject sees only the mapper's output, for example ISO
        // date text instead of raw Java time objects.
        return new JsonObject(MAPPER.writeValueAsString(message));
    }

    public static EventsQueryServiceEvent parseStringToEventsQueryService(String message)
                                                            throws JsonProcessingException {
        return MAPPER.readValue(message, EventsQueryServiceEvent.class);
    }

    public static LastEventsQueryServiceReturn parseStringToLastEventsQueryService(String message)
            throws JsonProcessingException {
        return MAPPER.readValue(message, LastEventsQueryServiceReturn.class);
    }

    public static SamplingConfigurationServiceIotDataSamplingSamplingConfigurationServiceParameters parseStringToSamplingConfigurationService(
                String message) throws JsonProcessingException {
        return MAPPER.readValue(message,
                        SamplingConfigurationServiceIotDataSamplingSamplingConfigurationServiceParameters.class);
    }
}
