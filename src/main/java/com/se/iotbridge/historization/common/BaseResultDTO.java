/*
 * Holds the milliseconds between the given request's creation and this result's construction.
 */
package com.se.iotbridge.historization.common;

public class BaseResultDTO {

  private long duration;

  public BaseResultDTO(BaseRequestDTO request) {
    this.duration = System.currentTimeMillis() - request.getCreateTime();
  }

  public long getDuration() {
    return duration;
  }
}
