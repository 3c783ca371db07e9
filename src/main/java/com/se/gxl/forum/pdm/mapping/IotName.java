/*
 * Holds one immutable mapping entry that links an IOT object name and attribute path to a PDM
 * short name id. It also carries a reduced id, an optional alias and description, and a map from
 * IOT enumeration values to EDM names. Equality and hashing use only the name and attribute kind,
 * while compareTo, which PdmMapper's TreeSet merge relies on, answers 0 only when nearly every
 * field matches.
 */
package com.se.gxl.forum.pdm.mapping;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

/**
 * Access mapping data between IOT model and PDM model
 */
public class IotName implements Comparable<IotName> {

    /**
     * Replaceable string characters
     */
    public static final String ID_PLACEHOLDER = "{{id}}";
    public static final String PROTOCOL_PLACEHOLDER = "{{protocol}}";

    /**
     * IOT attribute type name
     */
    public enum IotAttribute {
        VALUE,
        DATETIME;
    }

    private final String name;
    private final IotAttribute attribute;
    private final String attributePath;
    private final String reducedId;
    private final String alias;
    private final String pdmShortNameId;
    private final Optional<String> description;
    /**
     * Keys are IOT enumeration values and values are EDM names; PdmMapper.getEdmNameFromIotName
     * looks an IOT value up here, and a missing key yields an empty result.
     */
    private final Map<String, String> enumerationMapping;

    public String getName() {
        return name;
    }

    public IotAttribute getIotAttribute() {
        return attribute;
    }

    public String getAttributePath() {
        return attributePath;
    }

    public String getReducedId() {
        return reducedId;
    }

    public String getAlias() {
        return alias;
    }

    public String getPdmShortNameId() {
        return pdmShortNameId;
    }

    public Optional<String> getDescription() {
        return description;
    }

    public Map<String, String> getEnumerationMapping() {
        return enumerationMapping;
    }

    public IotName(final String name, final String shortNameId, final String attributeNamePath, final String reducedId, final String alias, final String description, final Map<String,String> enumerationMapping) {
        IotAttribute iotAttribute = IotAttribute.VALUE;
        // Only a path equal to "datetime" in any letter case gives DATETIME, so
        // "elements.baud_rate.value" stays VALUE; a null path throws NullPointerException.
        if(attributeNamePath.equalsIgnoreCase("datetime")) {
            iotAttribute = IotAttribute.DATETIME;
        }
        this.name = name;
        this.pdmShortNameId = shortNameId;
        this.attribute = iotAttribute;
        this.attributePath = attributeNamePath;
        this.reducedId = reducedId;
        this.alias = alias;
        this.description = Optional.ofNullable(description);
        // The caller's map itself is stored rather than copied; null becomes an empty map, so
        // lookups never hit null.
        if(enumerationMapping != null)
            this.enumerationMapping = enumerationMapping;
        else
            this.enumerationMapping = new HashMap<>();

    }

    /**
     * Same as the full constructor, but the enumeration map is always empty.
     */
    public IotName(final String name, final String shortNameId, final String attributeNamePath, final String reducedId, final String alias, final String description) {
        IotAttribute iotAttribute = IotAttribute.VALUE;
        if(attributeNamePath.equalsIgnoreCase("datetime")) {
            iotAttribute = IotAttribute.DATETIME;
        }
        this.name = name;
        this.pdmShortNameId = shortNameId;
        this.attribute = iotAttribute;
        this.attributePath = attributeNamePath;
        this.reducedId = reducedId;
        this.alias = alias;
        this.description = Optional.ofNullable(description);
        this.enumerationMapping = new HashMap<>();
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof IotName)) {
            return false;
        }  
        final IotName i = (IotName) obj;
        // Entries with the same name and kind are equal even when their short names differ, e.g.
        // the two Ethernet.PortSet entries for Port1ANegMod and Port1DplxMod.
        return name.equals(i.name) && attribute.equals(i.attribute);
    }

    @Override
    public int hashCode() {
        return name.hashCode() + attribute.hashCode();
    }

    public String getForumId(final String nodeId, final String moduleName, final String type) {
        String forumId = null;
        if(moduleName.equals("zd")) {
            // The "zd" protocol uses the reduced id instead of the type and name
            forumId = nodeId + "_" + moduleName + "_" + reducedId;
        } else {
            // E.g. nodeId "n1", module "mb", type "t" and name "IoBlock.PinCounter" give
            // "n1_mb_t_iot_measurement.IoBlock.PinCounter"; a null moduleName throws at the check
            // above.
            forumId = nodeId + "_" + moduleName + "_" + type + "_iot_measurement." + name;
        }
        return forumId;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("IotName{");
        sb.append("name='").append(name).append('\'');
        sb.append(", attribute=").append(attribute);
        sb.append(", attributePath='").append(attributePath).append('\'');
        sb.append(", reducedId='").append(reducedId).append('\'');
        sb.append(", alias='").append(alias).append('\'');
        sb.append(", pdmShortNameId='").append(pdmShortNameId).append('\'');
        // Prints the Optional form, e.g. Optional[Modbus settings] or Optional.empty; the
        // enumeration map is left out.
        sb.append(", description='").append(description).append('\'');
        sb.append('}');
        return sb.toString();
    }

    @Override
    public int compareTo(final IotName obj) {
        if (this == obj) {
            return 0;
        }
        if (getClass() != obj.getClass()) {
            return -1;
        }
        // Every field except the enumeration map is compared; alias is compared null-safely, while
        // name, short name id and reduced id must be non-null or this throws.
        if (name.equals(obj.name) && attribute.equals(obj.attribute) && attributePath.equals(obj.attributePath) && pdmShortNameId.equals(obj.pdmShortNameId) &&
                reducedId.equals(obj.reducedId) && description.equals(obj.description) &&
                ((alias == null && obj.alias == null) || (alias != null && obj.alias != null && alias.equals(obj.alias)))) {
            return 0;
        }
        // Any mismatch gives -1 and never a positive value, so a TreeSet drops an entry only when
        // every compared field matches.
        return -1;
    };
}
