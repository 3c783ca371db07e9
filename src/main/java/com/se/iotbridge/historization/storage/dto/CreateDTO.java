/*
 * Request to create a measurement store, holding a measurement name, a group name and a creation
 * time in epoch seconds. The time is either given by the caller or, with the two-argument
 * constructor, read from the UTC clock when the object is built.
 */
package com.se.iotbridge.historization.storage.dto;

import com.se.iotbridge.historization.common.BaseRequestDTO;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;

public class CreateDTO extends BaseRequestDTO {

    private final String measurementName;
    private final String groupName;
    /**
     * Seconds since the epoch, not milliseconds; boxed, so the three-argument constructor can
     * store null.
     */
    private final Long creationTime;

    public CreateDTO(String measurementName, String groupName){
        this.measurementName = measurementName;
        this.groupName = groupName;
        this.creationTime = getCurrentTimeInSeconds();
    }

    public CreateDTO(String measurementName, String groupName, Long creationTime){
        this.measurementName = measurementName;
        this.groupName = groupName;
        this.creationTime = creationTime;
    }

    public String getMeasurementName(){
        return measurementName;
    }

    public String getGroupName(){
        return groupName;
    }

    public Long getCreationTime() {
        return creationTime;
    }

    /**
     * Reads the current UTC time and converts it to epoch seconds; 10:37:45 becomes 10:37:00
     * before conversion.
     */
    private Long getCurrentTimeInSeconds(){
        // Using UTC both for reading and for converting keeps the result independent of the host's
        // time zone.
        LocalDateTime startTime = LocalDateTime.now(ZoneOffset.UTC);
        startTime = startTime.truncatedTo(ChronoUnit.MINUTES);
        return startTime.toEpochSecond(ZoneOffset.UTC);
    }

}
