package com.se.iotbridge.cloud.publicationlegacy.formatter;

import CyvoNex.Topology.ESXEDMLegacyTopologyCcApiTopology;

import com.se.gxl.forum.pdm.mapping.IotName;
import com.se.gxl.forum.pdm.mapping.PdmMapper;
import com.se.iotbridge.forum.ForumServiceUtility;
import com.se.iotbridge.publisher.measure.StorageMeasurementObject;
import com.se.iotbridge.topology.TopologyManager;
import com.se.iotbridge.topology.TopologyManagerImpl;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

/**
 * Converts string measurement values into their mapped names, caching lookups per instance;
 * clearCache must be called when the topology changes or stale mappings keep being returned.
 */
public class NonNumericalValueUtilities {

    /**
     * Measurement identifier to object name in cache.
     */
    private final Map<String, String> mappingObjectIdToName = new HashMap<>();


    /**
     * Iot name to EDM name in cache.
     */
    private Map<String, String> edmNameFromIotName = new HashMap<>();


    /**
     * Current topology build with topologyMangers
     */
    private ESXEDMLegacyTopologyCcApiTopology updatedTopology;

    /**
     * Clear caches of topology related datas.
     */
    public void clearCache(){
        this.mappingObjectIdToName.clear();
        this.edmNameFromIotName.clear();
    }

    /**
     * Constructor
     *
     * @param topologyManager object to support topology
     */
    public NonNumericalValueUtilities(TopologyManager topologyManager) {
        this.updatedTopology = topologyManager.getCurrentTopology();
    }

    /**
     * Constructor
     *
     * @param topology object to support topology
     */
    public NonNumericalValueUtilities(ESXEDMLegacyTopologyCcApiTopology topology) {
        this.updatedTopology = topology;
    }

    /**
     * Update topology
     *
     * @param updatedTopology object to support topology
     */
    public void setUpdatedTopology(ESXEDMLegacyTopologyCcApiTopology updatedTopology) {
        this.updatedTopology = updatedTopology;
    }


    private String getEdmNameFromIotName(String name, String mappingAttribute, String value){
        // The cache key joins name, attribute and value with "||", e.g. "temp||value||ON" becomes
        // "temp||value||ON"; a part that itself contains "||" could collide with another triple.
        String key = String.format("%s||%s||%s",name, mappingAttribute, value);
        if (this.edmNameFromIotName.containsKey(key))
            return this.edmNameFromIotName.get(key);

        // When the mapper finds no name, the raw value is cached and returned, so unmapped values
        // pass through unchanged and are never looked up again.
        String res = PdmMapper.getEdmNameFromIotName(name, mappingAttribute,value).orElse(value);
        this.edmNameFromIotName.put(key, res);
        return res;
    }


    /**
     * Value to be published. Need to fetch mapping object name for measurement.
     *
     * @param measurement measurement to get value for
     * @return measurement value to be published or alias if not numerical
     */
    public synchronized Object readValueRecord(StorageMeasurementObject measurement) {
        // Only strings other than "NaN" are remapped; numbers, null and the "NaN" string fall
        // through and are returned as they are.
        var defaultValue = measurement.getValue();

        // If the value is a non numerical value
        if (defaultValue instanceof String && !defaultValue.equals("NaN")) {

            String measurementId = measurement.getMeasurementId();

            // check if is in cache
            if (mappingObjectIdToName.containsKey(measurementId)) {
                // get mapping name
                // get alias name

                if (!ForumServiceUtility.isDynamicMeasurementId(measurementId)){
                    // Dynamic ids skip the cached mapping and are resolved again from the topology
                    // on every call.
                    measurementId = mappingObjectIdToName.get(measurementId);
                    return getEdmNameFromIotName(measurementId, "value", measurement.getValue().toString());
                }
            }
            // The id itself is passed as the fallback, so an id unknown to the topology is looked
            // up as a PDM name.
            String pdmName = TopologyManagerImpl.getPdmString(measurementId, updatedTopology, measurementId);

            String iotMeasurementName = null;
            Optional<IotName> iotName = PdmMapper.getIotNamesFromPdm(pdmName, "value");
            if (iotName.isPresent()) {
                iotMeasurementName = iotName.get().getName();

            } else {
               // Without an IoT name the PDM name is used directly, so the cache entry is the PDM
               // name.
               iotMeasurementName = pdmName;
            }

            Object edmValue = measurement.getValue();

            // Put a cache entry
            if (iotMeasurementName != null) {
                mappingObjectIdToName.put(measurementId, iotMeasurementName);
            }


            // Returns the raw value only if both the IoT name and the PDM name are null.
            return (iotMeasurementName != null) ? getEdmNameFromIotName(iotMeasurementName, "value", edmValue.toString()) : edmValue;
        }

        return measurement.getValue();
    }
}
