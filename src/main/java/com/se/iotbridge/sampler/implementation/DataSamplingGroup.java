package com.se.iotbridge.sampler.implementation;

import com.se.iotbridge.sampler.model.DataSamplingElement;
import com.se.iotbridge.sampler.model.DataSamplingPeriod;

import java.util.Map;

/**
 * A set of sampling elements that share one period, group ID and group name; members are keyed by
 * forum ID.
 */
public interface DataSamplingGroup {
    /**
     * Stamps the group's period, name and ID onto the element and adds it to the group.
     */
    void associateGroupService(DataSamplingElement dataSamplingElement);

    /**
     * de-associates group service
     *
     * @param dataSamplingElement data sampling element
     */
    void dissociateGroupService(DataSamplingElement dataSamplingElement);

    /**
     * @return Map of the elements in a group, keyed by forum ID
     */
    Map<String, DataSamplingElement> getGroupElements();

    /**
     * @return Group ID of the group
     */
    String getGroupId();

    /**
     * @return Group period of the group
     */
    DataSamplingPeriod getGroupPeriod();

    /**
     * @return Group name of the group
     */
    String getGroupName();
}
