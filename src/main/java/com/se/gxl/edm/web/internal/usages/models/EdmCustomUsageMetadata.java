package com.se.gxl.edm.web.internal.usages.models;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Metadata links of a custom usage: only its name has metadata.
 */
public class EdmCustomUsageMetadata {
  /**
   * Written as {"name": {"_id": ...}}.
   */
  @JsonProperty("name")
  public EdmCustomUsageMetadataName name;
}
