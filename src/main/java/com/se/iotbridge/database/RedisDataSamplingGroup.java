/*
 * Turns a loaded configuration object into a DataSamplingGroup. Once the config sections are
 * filled through setValue, loadGroupInfoFromLoadedJson copies the group name, id and period into
 * fields. toDataSamplingGroup then builds the group, converts the period from seconds to a
 * DataSamplingPeriod through a fixed table, and attaches one DataSamplingElement per sample
 * relation. The three-argument constructor can set the same fields directly without loading them
 * from JSON.
 */
package com.se.iotbridge.database;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.iotbridge.sampler.implementation.DataSamplingGroup;
import com.se.iotbridge.sampler.implementation.DataSamplingGroupImpl;
import com.se.iotbridge.sampler.model.DataSamplingElement;
import com.se.iotbridge.sampler.model.DataSamplingPeriod;

import io.vertx.core.json.JsonArray;

import java.util.HashMap;
import java.util.stream.IntStream;

public class RedisDataSamplingGroup extends RedisBaseConfigObject {

    /**
     * Maps periods in seconds to enum values. Any period not listed, such as 90, gives null from
     * both lookup methods.
     */
    private static final HashMap<Integer, DataSamplingPeriod> samplingPeriodConversionTable;

    private static final Logger LOGGER = LoggerFactory.getLogger(RedisDataSamplingGroup.class);

    static {
        samplingPeriodConversionTable = new HashMap<>();
        samplingPeriodConversionTable.put(60, DataSamplingPeriod.ONE_MINUTE);
        samplingPeriodConversionTable.put(120, DataSamplingPeriod.TWO_MINUTES);
        samplingPeriodConversionTable.put(180, DataSamplingPeriod.THREE_MINUTES);
        samplingPeriodConversionTable.put(300, DataSamplingPeriod.FIVE_MINUTES);
        samplingPeriodConversionTable.put(360, DataSamplingPeriod.SIX_MINUTES);
        samplingPeriodConversionTable.put(600, DataSamplingPeriod.TEN_MINUTES);
        samplingPeriodConversionTable.put(720, DataSamplingPeriod.TWELVE_MINUTES);
        samplingPeriodConversionTable.put(900, DataSamplingPeriod.FIFTEEN_MINUTES);
        samplingPeriodConversionTable.put(1200, DataSamplingPeriod.TWENTY_MINUTES);
        samplingPeriodConversionTable.put(1800, DataSamplingPeriod.THIRTY_MINUTES);
        samplingPeriodConversionTable.put(3600, DataSamplingPeriod.SIXTY_MINUTES);
    }

    private Integer period;
    private String groupId;
    private String groupName;

    public RedisDataSamplingGroup() {
    }

    public static DataSamplingPeriod getSamplingPeriod(Integer period) {
        return samplingPeriodConversionTable.get(period);
    }

    public RedisDataSamplingGroup(String groupName, String groupId, Integer period) {
        this();
        this.groupName = groupName;
        this.groupId = groupId;
        this.period = period;
    }

    public DataSamplingPeriod getSamplingPeriodValue() {
        return samplingPeriodConversionTable.get(period);
    }

    // The enum string holds minutes; the period is kept in seconds
    public void setSamplingPeriodValue(DataSamplingPeriod samplingPeriod) {
        // For example, an enum string of "2" gives a period of 120, and a non-numeric string
        // throws NumberFormatException.
        this.period = 60 * Integer.valueOf(samplingPeriod.getEnumString());
    }

    private JsonArray getElementIdsJsonObject() {
        if (config.getJsonObject(OUT_REL_TAG) != null) {
            // Returns null when there is no _out_rel section or it has no samples array.
            return config.getJsonObject(OUT_REL_TAG).getJsonArray(SAMPLES_TAG);
        } else return null;
    }

    public boolean loadGroupInfoFromLoadedJson() {
        try {
            // Each field is assigned as soon as it is read, so a false result can still leave some
            // fields updated.
            groupName = getGroupNameFromJson();
            groupId = getGroupIDFromJson();
            period = getPeriodFromJson();
            // Returns false when any value is missing. A wrongly typed value throws inside a
            // reader and is also reported as false.
            if (groupName == null || groupId == null || period == null) return false;
            else return true;
        } catch (Exception e) {
            return false;
        }
    }

    public DataSamplingGroup toDataSamplingGroup() {
        try {
            DataSamplingGroup group = new DataSamplingGroupImpl(groupId, groupName, getSamplingPeriodValue());
            if (getElementIdsJsonObject() != null) {
                JsonArray elementIds = getElementIdsJsonObject();
                if (elementIds != null) {
                    // Each samples entry must be an object holding an _id string. The ids are
                    // sorted in natural string order, so "e10" comes before "e9", and are
                    // associated in that order.
                    IntStream.range(0, elementIds.size())
                            .mapToObj(elementIds::getJsonObject)
                            .map(elementId -> elementId.getString(ID_TAG))
                            .sorted()
                            .forEach(idTag -> group.associateGroupService(new DataSamplingElement(idTag)));
                }
            }

            // An incomplete group gives null instead of a partial group.
            if (group.getGroupName() == null || group.getGroupPeriod() == null || group.getGroupId() == null) {
                return null;
            }
            return group;
        } catch (Exception e) {
            // Any failure, such as a non-object entry in the samples array, is logged and turned
            // into null.
            LOGGER.error(e);
            return null;
        }
    }

    public Integer getPeriod() {
        return period;
    }

    public void setPeriod(Integer period) {
        this.period = period;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

}
