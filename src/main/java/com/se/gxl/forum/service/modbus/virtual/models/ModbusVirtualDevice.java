/*
 * Pairs a forum id with a Modbus unit id, and the constructor rejects a null for either.
 */
package com.se.gxl.forum.service.modbus.virtual.models;

import com.se.gxl.forum.service.models.ForumId;

import java.util.Objects;

public class ModbusVirtualDevice {
  public final ForumId id;
  public Integer unitId;

  public ModbusVirtualDevice(ForumId id, Integer unitId) {
    this.id = Objects.requireNonNull(id);
    this.unitId = Objects.requireNonNull(unitId);
  }

  @Override
  public String toString() {
    // Prints the id labelled virtualize, after the unit id.
    return String.format("VirtualDevice [unitId=%s, virtualize=%s]", unitId,
        id);
  }
}
