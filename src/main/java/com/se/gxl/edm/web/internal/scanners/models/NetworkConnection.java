/*
 * Holds the connection settings of one scanner, keyed by an id that is required and fixed. Every
 * other setting is a public, mutable field that starts as null.
 */
package com.se.gxl.edm.web.internal.scanners.models;

import com.se.gxl.forum.service.models.ForumId;

import java.util.Objects;
import java.util.Set;
import java.util.StringJoiner;

public class NetworkConnection
{

    /**
     * Set once in the constructor and never null afterwards.
     */
    public final ForumId id;

    /**
     * Boxed types, so each of these settings can also be null.
     */
    public Boolean       isEnabled;

    public Integer       timeout;

    public Set< String > whiteList;

    public Set< String > blackList;

    public Boolean       autoConf;

    public NetworkConnection( final ForumId scannerId )
    {

        // Passing a null scanner id throws NullPointerException right here.
        id = Objects.requireNonNull( scannerId );

    }

    @Override
    public String toString()
    {

        return new StringJoiner( ", ", NetworkConnection.class.getSimpleName() + "[", "]" )

                      .add( "id=" + id )

                      .add( "isEnabled=" + isEnabled )

                      .add( "timeout=" + timeout )

                      .add( "whiteList=" + whiteList )

                      .add( "blackList=" + blackList )

                      .add( "autoConf=" + autoConf )

                      .toString();

    }

}
