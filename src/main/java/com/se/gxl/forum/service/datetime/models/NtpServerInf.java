/*
 * Holds the primary and secondary NTP server addresses and ports reported for one forum object.
 * The id is fixed at construction and a related id goes in hasInformation. All other fields are
 * public and may stay null.
 */
package com.se.gxl.forum.service.datetime.models;

import com.se.gxl.forum.service.models.ForumId;

public class NtpServerInf {
  public final ForumId id;
  public ForumId hasInformation;
  public String primaryServerAddress;
  public String secondaryServerAddress;

  public Integer primaryServerPort;

  public Integer secondaryServerPort;

  public NtpServerInf(ForumId id) {
    this.id = id;
  }

  @Override

  public String toString() {
    final StringBuilder sb = new StringBuilder("NtpServerInf{");
    sb.append("id=").append(id);
    sb.append(", hasInformation=").append(hasInformation);
    // Each address is printed just before its port, unlike the order of the field declarations.
    sb.append(", primaryServerAddress='").append(primaryServerAddress).append('\'');
    sb.append(", primaryServerPort=").append(primaryServerPort);
    sb.append(", secondaryServerAddress='").append(secondaryServerAddress).append('\'');
    sb.append(", secondaryServerPort=").append(secondaryServerPort);
    sb.append('}');
    return sb.toString();
  }
}
