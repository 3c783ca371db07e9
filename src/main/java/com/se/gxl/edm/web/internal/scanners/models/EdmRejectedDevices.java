/*
 * Holds the rejected devices of a scanner for JSON output, under "rejects", next to a
 * "_timeToLive" value. Null fields are left out when written.
 */
package com.se.gxl.edm.web.internal.scanners.models;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;
import java.util.stream.Collectors;

@JsonInclude( JsonInclude.Include.NON_NULL )
public class EdmRejectedDevices
{

    @JsonProperty( "_timeToLive" )
    public int timeToLive = 5;

    @JsonProperty( "rejects" )
    public List< EdmRejectedDevice >  rejectedDevices;

    /**
     * Starts with an empty, non-null list, so "rejects" is written as an empty array rather than
     * being omitted.
     */
    public EdmRejectedDevices()
    {

        rejectedDevices = new ArrayList<>();

    }

    /**
     * Builds a fresh list by passing each element through EdmRejectedDevice's constructor, so
     * later changes to the caller's list do not reach this one. A null argument throws
     * NullPointerException from devices.stream().
     */
    public EdmRejectedDevices( final List< EdmRejectedDevice > devices )
    {

        rejectedDevices = devices.stream()

                                 .map( EdmRejectedDevice::new )

                                 .collect( Collectors.toList() );

    }

    @Override
    public String toString()
    {

        // Prints only the device list, not timeToLive.
        return new StringJoiner( ", ", EdmRejectedDevices.class.getSimpleName() + "[", "]" )

                      .add( "rejectedDevices" + rejectedDevices )

                      .toString();

    }

}
