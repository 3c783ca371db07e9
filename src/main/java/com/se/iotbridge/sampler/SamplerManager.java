/*
 * Declares what a sampler manager offers: turning sampling on and off, creating, finding and
 * removing sampling groups, binding measurement ids to groups, and reaching diagnostics, storage
 * and the forum service. Lookups and counters answer at once. Work that touches databases or other
 * services returns a Vert.x Future, so callers chain on its completion instead of blocking;
 * flushService reports through a handler instead.
 */
package com.se.iotbridge.sampler;

import com.se.gxl.forum.api.communication.response.ResponseWithServiceReturn;
import com.se.gxl.forum.service.ForumService;
import com.se.iotbridge.databuffer.AbstractTimeSeriesStorage;
import com.se.iotbridge.sampler.diagnostic.Diagnostics;
import com.se.iotbridge.sampler.implementation.DataSamplingGroup;
import com.se.iotbridge.sampler.model.DataSamplingElement;
import com.se.iotbridge.sampler.model.DataSamplingPeriod;

import io.vertx.core.AsyncResult;
import io.vertx.core.Future;
import io.vertx.core.Handler;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public interface SamplerManager {
    String getConfigStatus();

    void setConfigStatus(String currentConfig);

    void disableSampling();

    void enableSampling();

    /**
     * Returns a Set, so no element appears twice in the result for the given period.
     */
    Set<DataSamplingElement> getAllElementsToSample(DataSamplingPeriod timeSlot);

    ForumService getForumService();

    void addDataSamplingGroup(DataSamplingGroup dataSamplingGroup);

    List<String> getGroupIds();

    List<DataSamplingGroup> getAllSamplingGroups();

    List<String> getSampledElementsForDevice(String deviceId);

    boolean removeDataSamplingGroup(String groupId);

    int getNumberOfSamplesPerHour();

    int getTotalNumberOfSamples();

    boolean doesGroupNameAlreadyExist(String datasamplingGroupName);

    boolean doesPeriodAlreadyExist(DataSamplingPeriod configuration);

    /**
     * Returns an Optional, so a measurement that belongs to no group shows as an empty result
     * rather than null.
     */
    Optional<String> getGroupIdForMeasurement(String measurementId);
    boolean doesGroupIdAlreadyExist(String dataSamplingGroupId);

    Diagnostics getDiagnostics();

    AbstractTimeSeriesStorage getTsdb();

    Future<Void> removeGroup(String dataSamplingGroupId);

    Future<Boolean> removeAllGroups(Set<String> groupsIds);

    Future<String> createGroup(int configurationPeriod);

    @Deprecated
    Future<Boolean> associateElementsHelper(List<String> elementsList, String associatedSamplingGroupId);
    Future<Void> updateSamplingStatus(String samplingStatus);

    Future<Set<String>> getSamplingGroupsId();

    String getSamplingGroupIdByFrequency(Integer frequency);

    /**
     * Unlike the Future-returning methods, hands its outcome to the given handler as an
     * AsyncResult, which either succeeded with a ResponseWithServiceReturn or failed.
     */
    void flushService(Handler<AsyncResult<ResponseWithServiceReturn>> immutableQueryMsgHandler);

    String getCommunicationDiagnostics();

    Future<Void> createOrMigrateDatabases(String samplingGroupName, List<String> measurementIds);

    Future<Void> associateAndBindMeasurement(String measurementId, String newSamplingGroupId);

    Future<Void> associateAndBindMeasurements(String measurementId, List<String> remainingMeasurementIds);

    /**
     * Takes the group id first and the measurement ids second, the reverse of
     * associateAndBindMeasurement.
     */
    Future<Void> dissociateAndUnbindMeasurements(String removedSamplingGroupId,
                                                        List<String> remainingMeasurementIds);

    boolean isElementsAlreadyAssignedToGroup(List<String> measurementIdList, String associatedSamplingGroupId);

    boolean isMeasurementAlreadyAssociated(String listElement);

    Map<String, String> getCurrentMeasurementIdsGroupMap(List<String> measurementIdList);

    void removeInMemoryElements(String removedSamplingGroupId, List<String> groupElementList);


    Future<Void> deleteRemovedDatabase();

    /**
     * Receives the group id sets from before and after a change, so both states reach the method
     * together.
     */
    Future<Void> computeAndSendSamplingGroupsUpdatesNotification(Set<String> previousSamplingGroupsIdList,
                                                                Set<String> newSamplingGroupsIdList);

    Map<String, List<String>> getGroupsByElementIds(List<String> measurementIds);

    String getMigrationStatus();

}
