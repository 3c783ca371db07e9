/*
 * Wraps a list of linked device entries together with a time-to-live, written to JSON as
 * "_timeToLive". The time-to-live is 5 unless the two-argument constructor sets it, and Jackson
 * omits any field that is null.
 */
package com.se.gxl.edm.web.internal.device.models.linked;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;
import java.util.stream.Collectors;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class LinkedDevices {
  @JsonProperty("_timeToLive")
  public Integer timeToLive = 5;
  public List<LinkedDeviceInformation> devices;

  public LinkedDevices() {
    this.devices = new ArrayList<>();
  }

public LinkedDevices(List<LinkedDeviceInformation> devices) {
    // Each non-null entry is replaced by a copy made with the copy constructor, and null entries
    // stay null in their positions; a null list throws NullPointerException.
    this.devices = devices.stream().map(device -> {
        if(device != null) return new LinkedDeviceInformation(device);
        else return null;
    }).collect(Collectors.toList());
  }

  public LinkedDevices(int timeToLive, List<LinkedDeviceInformation> devices) {
    this.timeToLive = timeToLive;
    this.devices = devices.stream().map(device -> {
          if(device != null) return new LinkedDeviceInformation(device);
          else return null;
    }).collect(Collectors.toList());
  }

  @Override
  public String toString() {
    return new StringJoiner(", ", LinkedDevices.class.getSimpleName() + "[", "]")
        .add("timeToLive=" + timeToLive)
        .add("devices=" + devices)
        .toString();
  }
}
