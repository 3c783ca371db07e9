/*
 * Stamps each request with its creation time in epoch milliseconds.
 */
package com.se.iotbridge.historization.common;

public class BaseRequestDTO {

  private long createTime;

  public BaseRequestDTO() {
    this.createTime = System.currentTimeMillis();
  }

  public long getCreateTime() {
    return createTime;
  }
}
