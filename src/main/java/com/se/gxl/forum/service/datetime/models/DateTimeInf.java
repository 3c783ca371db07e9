/*
 * Holds date and time details for one forum object. The id is fixed at construction, and a related
 * id goes in hasInformation. Four text fields and two nullable Integer values are public and set
 * directly by callers.
 */
package com.se.gxl.forum.service.datetime.models;

import com.se.gxl.forum.service.models.ForumId;

public class DateTimeInf {
  public final ForumId id;
  public ForumId hasInformation;
  public String currentDateTime;
  public String dayOfWeek;
  public String dstPeriod;
  public String lastSynchronization;

  public Integer utcOffset;
  public Integer weekOfYear;

  public DateTimeInf(ForumId id) {
    this.id = id;
  }

  @Override
  public String toString() {
    // Text fields are quoted and the rest are not, so a null string prints as 'null' and a null
    // number as null.
    final StringBuilder sb = new StringBuilder("DateTimeInf{");
    sb.append("id=").append(id);
    sb.append(", hasInformation=").append(hasInformation);
    sb.append(", currentDateTime='").append(currentDateTime).append('\'');
    sb.append(", dayOfWeek='").append(dayOfWeek).append('\'');
    sb.append(", dstPeriod='").append(dstPeriod).append('\'');
    sb.append(", lastSynchronization='").append(lastSynchronization).append('\'');
    sb.append(", utcOffset=").append(utcOffset);
    sb.append(", weekOfYear=").append(weekOfYear);
    sb.append('}');
    return sb.toString();
  }
}
