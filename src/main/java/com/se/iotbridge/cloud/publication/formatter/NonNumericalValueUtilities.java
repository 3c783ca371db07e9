package com.se.iotbridge.cloud.publication.formatter;

import com.se.gxl.forum.api.naming.conventions.IoTModelShortIds;
import com.se.gxl.forum.pdm.mapping.PdmMapper;
import com.se.iotbridge.forum.ForumServiceUtility;
import com.se.iotbridge.topology.TopologyCacheManager;

import java.util.HashMap;
import java.util.Map;

/**
 * This class has the aim to retrieve the original value of a non nunerical value of a measurement
 */
public class NonNumericalValueUtilities {

    /**
     * Memo of mapped names keyed by "name||mappingAttribute||value"; it only grows until
     * clearCache is called, and is guarded by readValueRecord being synchronized.
     */
    private final Map<String, String> edmNameFromIotName = new HashMap<>();

    private final TopologyCacheManager topologyCacheManager;

    public NonNumericalValueUtilities(final TopologyCacheManager topologyCacheManager) {
        this.topologyCacheManager = topologyCacheManager;
    }

    public void clearCache() {
        edmNameFromIotName.clear();
    }

    private String getEdmNameFromIotName(final String name, final String mappingAttribute, final String value) {
        // Example: name "Mode", attribute "value", value "2" gives the key "Mode||value||2".
        final String key = String.format("%s||%s||%s", name, mappingAttribute, value);
        if (edmNameFromIotName.containsKey(key)) {
            return edmNameFromIotName.get(key);
        }
        // When the mapper finds no match the raw value is cached and returned, so a miss is also
        // remembered and not looked up again.
        final String res = PdmMapper.getEdmNameFromIotName(name, mappingAttribute, value).orElse(value);
        edmNameFromIotName.put(key, res);
        return res;
    }

    /**
     * Read the raw value in a measurement point and retrieve the original value before transformation into double.
     * @param measurementId the measurement id that is formatted as <deviceId>:<measurementId>.
     * @param value original value.
     * @return the original string value.
     */
    public synchronized Object readValueRecord(final String measurementId, final Object value) {
        // Non-string values and the string "NaN" pass through unchanged; only other strings are
        // mapped back.
        if (!(value instanceof String) || value.equals("NaN")) {
            return value;
        }

        // The device key is the measurement id prefix plus the device component short id; a
        // missing prefix gives only the short id.
        final String device = ForumServiceUtility.getDeviceIdPrefix(measurementId)
            .orElse("")
            .concat(IoTModelShortIds.DEVICE_COMPONENT.getShortId());
        // This chain assumes the device and the measurement are both in the topology cache; a
        // missing entry makes get return null and the call after it throws.
        final String pdmName = topologyCacheManager.getDevicesParameter()
            .get(device)
            .getMeasurements()
            .get(ForumServiceUtility.getForumLocalIdFromEDMLocalId(measurementId))
            .getPdmShortNameId();
        final String iotMeasurementName = topologyCacheManager.getDevicesParameter()
            .get(device)
            .getMeasurements()
            .get(ForumServiceUtility.getForumLocalIdFromEDMLocalId(measurementId))
            .getMeasurementName();
        // With no IoT measurement name the value is returned unmapped; an empty name falls back to
        // the PDM short name instead.
        if (iotMeasurementName == null) {
            return value;
        }

        final String name = iotMeasurementName.isEmpty() ? pdmName : iotMeasurementName;
        return getEdmNameFromIotName(name, "value", value.toString());
    }
}
