/*
 * Holds NTP settings for one forum object: primary and secondary server addresses and ports, a
 * polling interval and a serverAddressMod text. The id is fixed at construction, and the related
 * id goes in hasSettings rather than hasInformation.
 */
package com.se.gxl.forum.service.datetime.models;

import com.se.gxl.forum.service.models.ForumId;

public class NtpSet {
  public final ForumId id;
  public ForumId hasSettings;
  public String primaryServerAddress;
  public String secondaryServerAddress;

  public String serverAddressMod;

  public Integer pollingInterval;


  public Integer primaryServerPort;

  public Integer secondaryServerPort;

  public NtpSet(ForumId id) {
    this.id = id;
  }

  @Override

  public String toString() {
    final StringBuilder sb = new StringBuilder("NtpSet{");
    sb.append("id=").append(id);
    sb.append(", hasSettings=").append(hasSettings);
    // Fields after the two ids print in alphabetical order, so pollingInterval comes first and
    // serverAddressMod last.
    sb.append(", pollingInterval=").append(pollingInterval);
    sb.append(", primaryServerAddress='").append(primaryServerAddress).append('\'');
    sb.append(", primaryServerPort=").append(primaryServerPort);
    sb.append(", secondaryServerAddress='").append(secondaryServerAddress).append('\'');
    sb.append(", secondaryServerPort=").append(secondaryServerPort);
    sb.append(", serverAddressMod='").append(serverAddressMod).append('\'');
    sb.append('}');
    return sb.toString();
  }
}
