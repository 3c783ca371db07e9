package com.se.iotbridge.cloud.parser;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.jdk8.Jdk8Module;
import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;

import io.vertx.core.json.JsonObject;

import java.util.Optional;

public class CEWSMessageParserToJson {

  /**
   * Shared by all instances. The Jdk8Module lets Optional fields serialize as their contents.
   */
  private static ObjectMapper mapper = new ObjectMapper();

  private static final Logger LOGGER = LoggerFactory.getLogger(CEWSMessageParserToJson.class);

  /**
  * parseObjectToJson
  * Parsed CEWS object to jsonObject
  * @param cewsMessage an object cews to parse to a jsonObject
  * @return an optional Json
  */
  public Optional<JsonObject> parseObjectToJson(Object cewsMessage) {
    try {
      // The module is registered again on every call, before each write.
      mapper.registerModule(new Jdk8Module());
      // A serialization failure is logged and returns empty rather than throwing.
      return Optional.of(new JsonObject(mapper.writeValueAsString(cewsMessage)));
    } catch (JsonProcessingException e) {
      LOGGER.error("Fail to parse object in json format : " + e.getMessage());
    }
    return Optional.empty();
  }

  /**
   * parseObjectToString
   * Parsed CEWS object to string
   * @param cewsMessage an object cews to parse to a string
   * @return an optional String
   */
  public Optional<String> parseObjectToString(Object cewsMessage) {
    try {
      mapper.registerModule(new Jdk8Module());
      // ofNullable covers a null result, so the caller always gets an Optional.
      return Optional.ofNullable(mapper.writeValueAsString(cewsMessage));
    } catch (JsonProcessingException e) {
      LOGGER.error("Fail to parse object in string format : " + e.getMessage());
    }
    return Optional.empty();
  }
}
