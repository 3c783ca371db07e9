package com.se.gxl.forum.pdm.mapping;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.BiConsumer;
import java.util.stream.Collectors;

/**
 * Read-only registry of every mapping table, filled once when the class is initialised.
 */
public class PdmMapper {

    /**
     * This maps contains all PDM mapping attributes with classified IOT entries.
     */
    private static final Map<String, List<IotName>> PDM_TO_IOT = new HashMap<>();

    static {
        // Every table is keyed by reduced id, so tables that share a key are merged into one list
        // rather than replaced.
        PdmMapper_ValueWithEnum.getPdmToIot().forEach(mergeFunction());

        PdmMapper_ValueWithoutEnum.getPdmToIot().forEach(mergeFunction());
        PdmMapper_Elements_state_valueWithEnum.getPdmToIot().forEach(mergeFunction());

        PdmMapper_Elements_snapshot_overcurrent_threshold_valueWithoutEnum.getPdmToIot().forEach(mergeFunction());
        PdmMapper_Elements_primary_dns_valueWithoutEnum.getPdmToIot().forEach(mergeFunction());
        PdmMapper_Elements_secondary_dns_valueWithoutEnum.getPdmToIot().forEach(mergeFunction());
        PdmMapper_Elements_assignment_mode_valueWithEnum.getPdmToIot().forEach(mergeFunction());

        PdmMapper_DatetimeWithoutEnum.getPdmToIot().forEach(mergeFunction());

        PdmMapper_QualityWithEnum.getPdmToIot().forEach(mergeFunction());

        PdmMapper_Elements_state_qualityWithEnum.getPdmToIot().forEach(mergeFunction());
        PdmMapper_Elements_frame_format_valueWithEnum.getPdmToIot().forEach(mergeFunction());
        PdmMapper_Elements_dplx_tx_mode_valueWithEnum.getPdmToIot().forEach(mergeFunction());
        PdmMapper_Elements_dplx_tx_spd_mode_valueWithoutEnum.getPdmToIot().forEach(mergeFunction());
        PdmMapper_Elements_dplx_tx_mode_valueWithoutEnum.getPdmToIot().forEach(mergeFunction());
        PdmMapper_Elements_snapshot_rms_current_phs_a_valueWithoutEnum.getPdmToIot().forEach(mergeFunction());
        PdmMapper_Elements_snapshot_rms_current_phs_b_valueWithoutEnum.getPdmToIot().forEach(mergeFunction());
        PdmMapper_Elements_snapshot_rms_current_phs_c_valueWithoutEnum.getPdmToIot().forEach(mergeFunction());
        PdmMapper_Elements_counter_valueWithoutEnum.getPdmToIot().forEach(mergeFunction());
        PdmMapper_Elements_commodity_type_valueWithEnum.getPdmToIot().forEach(mergeFunction());
        PdmMapper_Elements_revision_valueWithoutEnum.getPdmToIot().forEach(mergeFunction());
        PdmMapper_Elements_power_source_bkp_valueWithoutEnum.getPdmToIot().forEach(mergeFunction());
        PdmMapper_Elements_power_source_valueWithEnum.getPdmToIot().forEach(mergeFunction());
        PdmMapper_Elements_usage_type_valueWithEnum.getPdmToIot().forEach(mergeFunction());

        PdmMapper_Elements_baud_rate_valueWithEnum.getPdmToIot().forEach(mergeFunction());
        PdmMapper_Elements_nb_stop_bits_valueWithEnum.getPdmToIot().forEach(mergeFunction());
        PdmMapper_Elements_parity_valueWithEnum.getPdmToIot().forEach(mergeFunction());
        PdmMapper_Elements_maximum_measurable_valueWithoutEnum.getPdmToIot().forEach(mergeFunction());
        PdmMapper_Elements_minimum_measurable_valueWithoutEnum.getPdmToIot().forEach(mergeFunction());

        PdmMapper_Elements_pan_id_valueWithoutEnum.getPdmToIot().forEach(mergeFunction());
        PdmMapper_Elements_lqi_valueWithoutEnum.getPdmToIot().forEach(mergeFunction());
        PdmMapper_Elements_source_id_valueWithoutEnum.getPdmToIot().forEach(mergeFunction());
        PdmMapper_Elements_ieee_address_valueWithoutEnum.getPdmToIot().forEach(mergeFunction());
        PdmMapper_Elements_ntwk_status_valueWithoutEnum.getPdmToIot().forEach(mergeFunction());
        PdmMapper_Elements_per_valueWithoutEnum.getPdmToIot().forEach(mergeFunction());
        PdmMapper_Elements_rssi_valueWithoutEnum.getPdmToIot().forEach(mergeFunction());
        PdmMapper_Elements_channel_valueWithoutEnum.getPdmToIot().forEach(mergeFunction());
        PdmMapper_Elements_trans_power_valueWithoutEnum.getPdmToIot().forEach(mergeFunction());
        PdmMapper_Elements_ntwk_address_valueWithoutEnum.getPdmToIot().forEach(mergeFunction());
    }

    /**
     * On a key collision the two lists are passed through a TreeSet that uses IotName.compareTo.
     * Entries that compare as 0 collapse into one, and the result is a fresh list.
     */
    private static BiConsumer<String, List<IotName>> mergeFunction() {
        return (k, v) -> PDM_TO_IOT.merge(k, v, (v1, v2) -> {
                    final Set<IotName> listValues = new TreeSet<>(v1);
                    listValues.addAll(v2);
                    return new ArrayList<>(listValues);
                });
    }

    /**
     * Get a list of iot models corresponding to the given pdmShortNameId mapping
     *
     * @param pdmShortName pdm short name mapping
     * @return list of one or more IOT mapping models.
     */
    public static List<IotName> getIotNamesFromPdm(final String pdmShortName) {
        // A null short name yields an empty list instead of matching nothing through equals.
        if(pdmShortName == null)
            return Collections.emptyList();

        // Scans every entry of every key, because the map is keyed by reduced id, not by short
        // name.
        return PDM_TO_IOT.values().parallelStream()
                .flatMap(Collection::stream)
                .filter(entry -> pdmShortName.equals(entry.getPdmShortNameId()))
                .collect(Collectors.toList());
    }

    /**
     * Get the list of iot models corresponding to the given pdmShortNameId mapping and the given attribute path
     *
     * @param pdmShortName pdm short name mapping
     * @param mappingAttribute attribute path mapping to distinguish multiples keys from a map
     * @return list of one or more IOT mapping models.
     */
    public static List<IotName> getIotNamesFromPdmWithAttributes(final String pdmShortName, final String mappingAttribute) {
        if(pdmShortName == null)
            return Collections.emptyList();

        // A null mappingAttribute matches only entries whose attribute path is also null.
        return PDM_TO_IOT.values().parallelStream()
                .flatMap(Collection::stream)
                .filter(entry -> Objects.equals(pdmShortName, entry.getPdmShortNameId()))
                .filter(entry -> Objects.equals(mappingAttribute, entry.getAttributePath()))
                .collect(Collectors.toList());
    }

    /**
     * Get the IOT model corresponding to the given pdmShortNameId mapping and the given attribute path
     *
     * @param pdmShortName pdm short name mapping
     * @param mappingAttribute attribute path mapping to distinguish multiples keys from a map
     * @return one or zero IOT mapping models.
     */
    public static Optional<IotName> getIotNamesFromPdm(final String pdmShortName, final String mappingAttribute) {
        if(pdmShortName == null)
            return Optional.empty();
        // If several entries match, findFirst on the parallel stream still returns the first one
        // in encounter order.
        return PDM_TO_IOT.values().parallelStream()
                .flatMap(Collection::stream)
                .filter(entry -> Objects.equals(pdmShortName, entry.getPdmShortNameId()))
                .filter(entry -> Objects.equals(mappingAttribute, entry.getAttributePath()))
                .findFirst();
    }

    /**
     * Get the pdmShortNameId corresponding to the given reducedId mapping and the given alias name
     * @param reducedId value mapping
     * @param alias alias mapping
     * @return pdmShortNameId, or reducedId and alias joined by '_' if none is found
     */
    public static String getPdmShortNameIdByAlias(final String reducedId, final String alias) {
        // This is a direct key lookup, so only entries stored under this reducedId are considered.
        // For example, ("2c7", null) with no match returns "2c7_null".
        return PDM_TO_IOT.getOrDefault(reducedId, Collections.emptyList()).stream()
                .filter(entry -> Objects.equals(reducedId, entry.getReducedId()))
                .filter(entry -> Objects.equals(alias, entry.getAlias()))
                .findAny()
                .map(IotName::getPdmShortNameId)
                .orElse(reducedId + "_" + alias);
    }

    /**
     * Get the pdmShortNameId corresponding to the given reducedId mapping and the given attribute path
     * @param reducedId value mapping
     * @param attribute register mapping
     * @param defaultValue value returned when no mapping is found; reducedId is returned if it is null
     * @return pdmShortNameId
     */
    public static String getPdmShortNameId(final String reducedId, final String attribute, final String defaultValue) {
        // If nothing matches, defaultValue is returned when it is non-null; otherwise reducedId is
        // returned.
        return PDM_TO_IOT.getOrDefault(reducedId, Collections.emptyList()).stream()
                .filter(entry -> Objects.equals(reducedId, entry.getReducedId()))
                .filter(entry -> Objects.equals(attribute, entry.getAttributePath()))
                .findAny()
                .map(IotName::getPdmShortNameId)
                .orElse((defaultValue != null) ? defaultValue : reducedId);
    }


    /**
     * Get the pdmShortNameId corresponding to the given unique name, mapping register and the given alias name
     * @param name unique name mapping
     * @param attribute register mapping
     * @param alias alias mapping
     * @return pdmShortNameId
     */
    public static Optional<String> getPdmShortNameIdByNameAndAlias(final String name, final String attribute, final String alias) {
        // All three fields are compared null-safely, so a null argument matches only a null field.
        return PDM_TO_IOT.values().parallelStream()
                .flatMap(Collection::stream)
                .filter(entry -> Objects.equals(name, entry.getName()))
                .filter(entry -> Objects.equals(alias, entry.getAlias()))
                .filter(entry -> Objects.equals(attribute, entry.getAttributePath()))
                .findFirst()
                .map(IotName::getPdmShortNameId);
    }

    /**
     * Get the EDM enumeration name corresponding to the consistent IOT model's name mapping
     * @param iotName IOT unique name mapping
     * @param mappingAttribute register mapping
     * @param iotEnumValue current iot value to map to EDM enumeration name counterpart
     * @return EDM component name
     */
    public static Optional<String> getEdmNameFromIotName(final String iotName, final String mappingAttribute, final String iotEnumValue) {
        // A null mappingAttribute disables the path filter. An empty result means no entry matched
        // or the value is absent from the first entry's enumeration.
        return PDM_TO_IOT.values().parallelStream()
                .flatMap(Collection::stream)
                .filter(entry -> Objects.equals(iotName, entry.getName()))
                .filter(entry -> mappingAttribute != null ? Objects.equals(mappingAttribute, entry.getAttributePath()) : true)
                .findFirst()
                .map(IotName::getEnumerationMapping)
                .map(map -> map.get(iotEnumValue));
    }

    /**
     * Get the EDM enumeration name corresponding to the consistent IOT model's name mapping
     * @param iotName IOT unique name mapping
     * @param iotEnumValue current iot value to map to EDM enumeration name counterpart
     * @return EDM component name
     */
    public static Optional<String> getEdmNameFromIotName(final String iotName, final String iotEnumValue) {
        // Looks up by name only, across all attribute paths.
        return PdmMapper.getEdmNameFromIotName(iotName, null, iotEnumValue);
    }

    /**
     * Get pdmShortNameId from the given iot object name mapping
     * @param iotName iot object name mapping
     * @return pdmShortNameId
     */
    public static String getPdmShortNameFromIotName(final String iotName) {
        return PdmMapper.getPdmShortNameFromIotName(iotName, null);
    }

    /**
     * Get pdmShortNameId from the given iot object name mapping
     * @param iotName iot object name mapping
     * @param mappingAttribute register mapping to distinguish multiples keys belonging to a map
     * @return pdmShortNameId
     */
    public static String getPdmShortNameFromIotName(final String iotName, final String mappingAttribute) {
        // Returns null rather than an empty Optional when nothing matches.
        return PDM_TO_IOT.values().parallelStream()
                .flatMap(Collection::stream)
                .filter(entry -> Objects.equals(iotName, entry.getName()))
                .filter(entry -> mappingAttribute != null ? Objects.equals(mappingAttribute, entry.getAttributePath()) : true)
                .findFirst()
                .map(IotName::getPdmShortNameId)
                .orElse(null);
    }
}
