/*
 * Holds one contextualisation setting as a string-keyed map, plus an id and a list of bound data
 * point ids kept as fields outside the map. The constructor pre-fills the eight position keys with
 * null, so a fresh instance lists every position and callers overwrite values with put. Equality
 * and hashing combine the map contents with both fields.
 */
package com.se.gxl.forum.service.contextualisationsettings.models;

import com.se.gxl.forum.service.models.ForumId;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.StringJoiner;

/**
 * Represents a contextualisation setting as a map of position keys to values.
 */
@SuppressWarnings("java:S116")
public class ContextualisationSettings extends HashMap<String, Object> {
  private static final long serialVersionUID = -2296339305073139237L;

  public static final String MONITORED_EQUIPMENT_KEY = "monitored_equipment";
  public static final String SENSOR_LOCATION_KEY = "sensor_location";
  public static final String MEASURED_POINT_KEY = "measured_point";
  public static final String CUBICLE_IDENTIFIER_KEY = "cubicle_identifier";
  public static final String FEEDER_IDENTIFIER_KEY = "feeder_identifier";
  public static final String DRAWER_IDENTIFIER_KEY = "drawer_identifier";
  public static final String CUBICLE_TYPE_KEY = "cubicle_type";
  public static final String CIRCUIT_BREAKER_IDENTIFIER_KEY = "circuit_breaker_identifier";

  /**
   * Being transient, default Java serialization keeps the map entries but not this field or the
   * bound ids.
   */
  public transient ForumId id;
  /**
   * Starts as an empty list rather than null.
   */
  public transient List<ForumId> boundedDataPointsIds = new ArrayList<>();

  public ContextualisationSettings() {
    super();
    init();
  }

  /**
   * Initializes the current map by the default fields.
   */
  private void init() {
    // A key mapped to null still counts as present, so containsKey returns true and equals
    // compares it as an entry.
    this.put(MONITORED_EQUIPMENT_KEY, null);
    this.put(SENSOR_LOCATION_KEY, null);
    this.put(MEASURED_POINT_KEY, null);
    this.put(CUBICLE_IDENTIFIER_KEY, null);
    this.put(FEEDER_IDENTIFIER_KEY, null);
    this.put(DRAWER_IDENTIFIER_KEY, null);
    this.put(CUBICLE_TYPE_KEY, null);
    this.put(CIRCUIT_BREAKER_IDENTIFIER_KEY, null);
  }

  @Override
  public String toString() {
    // Only id and the bound ids appear here; the position values in the map are left out of this
    // text.
    return new StringJoiner(", ", ContextualisationSettings.class.getSimpleName() + "[", "]")
        .add("id=" + id)
        .add("boundedDataPointsIds=" + boundedDataPointsIds)
        .toString();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Comparing classes means a plain HashMap with the same entries is not equal from this side.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    if (!super.equals(o)) {
      return false;
    }
    ContextualisationSettings that = (ContextualisationSettings) o;
    return Objects.equals(id, that.id) && Objects.equals(boundedDataPointsIds, that.boundedDataPointsIds);
  }

  @Override
  public int hashCode() {
    return Objects.hash(super.hashCode(), id, boundedDataPointsIds);
  }
}
