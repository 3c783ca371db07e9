package com.se.gxl.forum.service.datetime.models;

import com.se.gxl.forum.service.models.ForumId;

/**
 * Holds the date-time synchronization mode (value) of one forum object. Only id is final; every
 * other field stays null until a caller assigns it.
 */
public class DateTimeSynchroMode {
  public final ForumId id;
  public ForumId hasSettings;
  public Boolean isLocked;
  public String name;
  public String value;

  public DateTimeSynchroMode(ForumId id) {
    this.id = id;
  }

  /**
   * A null name or value prints as 'null' inside the quotes, the same as the text null; ids print
   * through ForumId.toString().
   */
  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder("DateTimeSynchroMode{");
    sb.append("id=").append(id);
    sb.append(", hasSettings=").append(hasSettings);
    sb.append(", isLocked=").append(isLocked);
    sb.append(", name='").append(name).append('\'');
    sb.append(", value='").append(value).append('\'');
    sb.append('}');
    return sb.toString();
  }
}
