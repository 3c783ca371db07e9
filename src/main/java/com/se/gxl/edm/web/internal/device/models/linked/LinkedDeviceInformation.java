/*
 * Holds one linked device entry. It has a Forum id, written to JSON under the key "_id", plus an
 * optional commercial reference and address. Jackson leaves out any field that is null or empty.
 * The constructors fill more fields as they take more arguments, and the copy constructor is how
 * LinkedDevices builds its own entries from the ones it is given.
 */
package com.se.gxl.edm.web.internal.device.models.linked;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.se.gxl.forum.service.models.ForumId;

import java.util.StringJoiner;

@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class LinkedDeviceInformation {
  @JsonProperty("_id")
  public ForumId id;
  public String commercialReference;
  public String address;

  public LinkedDeviceInformation(ForumId deviceId) {
    this.id = deviceId;
  }

  public LinkedDeviceInformation(ForumId deviceId, String address) {
    this.id = deviceId;
    this.address = address;
  }

  public LinkedDeviceInformation(ForumId deviceId, String address, String commercialReference) {
    this.id = deviceId;
    this.address = address;
    this.commercialReference = commercialReference;
  }

  public LinkedDeviceInformation(LinkedDeviceInformation linkedDeviceInformation) {
    // Rebuilds the id through cloneWithNewShortId, passing the source's own short id, so the short
    // id stays the same; a source whose id is null throws NullPointerException.
    this.id = linkedDeviceInformation.id.cloneWithNewShortId(linkedDeviceInformation.id.getShortId());
    this.commercialReference = linkedDeviceInformation.commercialReference;
    this.address = linkedDeviceInformation.address;
  }

  @Override
  public String toString() {
    return new StringJoiner(", ", LinkedDeviceInformation.class.getSimpleName() + "[", "]")
        .add("id=" + id)
        .add("commercialReference='" + commercialReference + "'")
        .add("address='" + address + "'")
        .toString();
  }
}
