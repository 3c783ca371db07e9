/*
 * Holds a usage's links: data points under the JSON key hasDataPoints and custom metadata under
 * hasMetadata. Null fields are omitted, and toString prints only the data points.
 */
package com.se.gxl.edm.web.internal.usages.models;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.StringJoiner;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class EdmUsageLink {
  @JsonProperty("hasDataPoints")
  public List<EdmUsageLinkDataPoint> dataPointsIds;
  @JsonProperty("hasMetadata")
  public EdmCustomUsageMetadata metadata;

  @Override
  public String toString() {
    return new StringJoiner(", ", EdmUsageLink.class.getSimpleName() + "[", "]")
      .add("dataPointsIds=" + dataPointsIds)
      .toString();
  }
}
