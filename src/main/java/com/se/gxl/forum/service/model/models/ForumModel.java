/*
 * Holds a model's id, which must be non-null at construction, and a name.
 */
package com.se.gxl.forum.service.model.models;

import java.util.Objects;

public class ForumModel {
  public String id;
  public String name;

  public ForumModel(String id) {
    this.id = Objects.requireNonNull(id);
  }
}
