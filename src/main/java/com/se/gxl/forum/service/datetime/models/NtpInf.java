/*
 * Holds NTP status for one forum object as public fields. The id is fixed at construction and a
 * related id goes in hasInformation. The service status, current server, error, received and
 * transmitted messages are text, and consecutiveSync is a nullable count.
 */
package com.se.gxl.forum.service.datetime.models;

import com.se.gxl.forum.service.models.ForumId;

public class NtpInf {
  public final ForumId id;
  public ForumId hasInformation;
  public String statusService;
  public String ntpCurrentServer;
  public String msgError;
  public String msgReceived;
  public String msgTransmitted;

  public Integer consecutiveSync;

  public NtpInf(ForumId id) {
    this.id = id;
  }

  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder("NtpInf{");
    sb.append("id=").append(id);
    sb.append(", hasInformation=").append(hasInformation);
    // After the two ids, toString puts consecutiveSync first and then the text fields in
    // alphabetical order, not in declaration order.
    sb.append(", consecutiveSync=").append(consecutiveSync);
    sb.append(", msgError='").append(msgError).append('\'');
    sb.append(", msgReceived='").append(msgReceived).append('\'');
    sb.append(", msgTransmitted='").append(msgTransmitted).append('\'');
    sb.append(", ntpCurrentServer='").append(ntpCurrentServer).append('\'');
    sb.append(", statusService='").append(statusService).append('\'');
    sb.append('}');
    return sb.toString();
  }
}
