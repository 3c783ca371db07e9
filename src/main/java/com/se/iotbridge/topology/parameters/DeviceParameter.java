/*
 * A mutable holder for one device's cached name and type, plus a map of its measurements that
 * callers fill and read through the getter.
 */
package com.se.iotbridge.topology.parameters;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Cached device name and type, with its measurements keyed by forum measurement id.
 */
public class DeviceParameter {
    private String name;
    private String typeId;
    private String typeName;
    /**
     * Final and returned as is, so callers add and remove entries directly; ConcurrentHashMap
     * rejects null keys and values and allows concurrent updates.
     */
    private final Map<String, MeasurementParameter> measurements = new ConcurrentHashMap<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public Map<String, MeasurementParameter> getMeasurements() {
        return measurements;
    }
}
