/*
 * Holds one sampling group: its id, its name, its period and a concurrent map of member elements
 * keyed by each element's forum ID. Associating an element stamps the group's period, name and id
 * onto the element before storing it, so a stored member carries its group's settings.
 * Dissociating only removes the element by forum ID and leaves those stamped fields as they were.
 */
package com.se.iotbridge.sampler.implementation;

import com.se.iotbridge.sampler.model.DataSamplingElement;
import com.se.iotbridge.sampler.model.DataSamplingPeriod;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DataSamplingGroupImpl implements DataSamplingGroup {
    final DataSamplingPeriod period;
    final String groupId;
    private final String groupName;
    final Map<String, DataSamplingElement> groupElements = new ConcurrentHashMap<>();

    public DataSamplingGroupImpl(String groupId, String groupName, DataSamplingPeriod period) {
        this.period = period;
        this.groupId = groupId;
        this.groupName = groupName;
    }

    @Override
    public void associateGroupService(DataSamplingElement dataSamplingElement) {
        dataSamplingElement.setTimeSlot(this.period);
        dataSamplingElement.setGroupName(this.groupName);
        dataSamplingElement.setGroupId(this.groupId);
        // An element whose forum ID is already present replaces the earlier entry, so no duplicate
        // is added.
        this.groupElements.put(dataSamplingElement.getForumID(), dataSamplingElement);
    }

    @Override
    public void dissociateGroupService(DataSamplingElement dataSamplingElement) {
        this.groupElements.remove(dataSamplingElement.getForumID());

    }

    @Override
    public Map<String, DataSamplingElement> getGroupElements() {
        // Returns the live concurrent map rather than a copy, so callers see later membership
        // changes and can alter membership directly.
        return this.groupElements;
    }

    @Override
    public String getGroupId() {
        return this.groupId;
    }

    @Override
    public DataSamplingPeriod getGroupPeriod() {
        return this.period;
    }

    @Override
    public String getGroupName() {
        return this.groupName;
    }
}
