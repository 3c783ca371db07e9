package com.se.gxl.edm.web.internal.usages.models;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Metadata id of a custom usage name, written as {"_id": ...}.
 */
public class EdmCustomUsageMetadataName {
  /**
   * The JSON key is _id, not the field name.
   */
  @JsonProperty("_id")
  public String id;
}
