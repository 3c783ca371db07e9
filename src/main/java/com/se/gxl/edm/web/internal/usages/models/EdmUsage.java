/*
 * Jackson-mapped usage model: NON_EMPTY drops null and empty values from the output, forumId stays
 * out of JSON entirely, and underscore-prefixed keys carry the id, the time-to-live values and the
 * links. toString lists every field, including forumId.
 */
package com.se.gxl.edm.web.internal.usages.models;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.se.gxl.forum.service.models.ForumId;

import java.util.StringJoiner;

@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class EdmUsage {
  /**
   * Never filled from JSON; UsagesEdmService.updateUsage dispatches on it, so callers must set it
   * themselves.
   */
  @JsonIgnore
  public ForumId forumId;
  @JsonProperty("_id")
  public String id;
  @JsonProperty("_timeToLive")
  public Integer timeToLive;
  @JsonProperty("_linksTimeToLive")
  public Integer linksTimeToLive;
  @JsonProperty("name")
  public String name;
  @JsonProperty("type")
  public String type;
  @JsonProperty("rank")
  public Integer rank;
  @JsonProperty("_links")
  public EdmUsageLink links;

  @Override
  public String toString() {
    return new StringJoiner(", ", EdmUsage.class.getSimpleName() + "[", "]")
      .add("forumId=" + forumId)
      .add("id='" + id + "'")
      .add("timeToLive=" + timeToLive)
      .add("linksTimeToLive=" + linksTimeToLive)
      .add("name='" + name + "'")
      .add("type='" + type + "'")
      .add("rank=" + rank)
      .add("links=" + links)
      .toString();
  }
}
