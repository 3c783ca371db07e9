package com.se.gxl.edm.web.internal.usages.models;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.se.gxl.forum.service.models.ForumId;

/**
 * A data point bound to a usage, written as {"_id": ...}.
 */
public class EdmUsageLinkDataPoint {
  @JsonProperty("_id")
  public ForumId id;

  @Override
  public String toString() {
    // A null id prints as "null".
    return "EdmUsageLinkDataPoint[id=" + id + "]";
  }
}
