/*
 * Value object built through its nested Builder or copied from another instance. Its three fields
 * are set only in the constructors, and there are no setters. equals and hashCode are not
 * overridden, so two instances with the same fields are not equal.
 */
package com.se.gxl.edm.web.internal.scanners.models;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.StringJoiner;

/**
 * A device the network refused to join. Jackson reads the private fields directly and omits null
 * ones.
 */
@JsonInclude( JsonInclude.Include.NON_NULL )
@JsonAutoDetect( fieldVisibility = JsonAutoDetect.Visibility.ANY )
public class EdmRejectedDevice
{

    private String address;

    private String error;

    private String reason;

    /**
     * Takes the builder's current values; builder calls made after build() do not change this
     * instance.
     */
    private EdmRejectedDevice( final Builder builder )
    {

        address = builder.address;

        error = builder.error;

        reason = builder.reason;

    }

    /**
     * Copy constructor; a null argument throws.
     */
    public EdmRejectedDevice( final EdmRejectedDevice device )
    {

        // The copy shares the same String references; Strings are immutable, so neither object can
        // change the other.
        address = device.address;

        error = device.error;

        reason = device.reason;

    }

    @Override
    public String toString()
    {

        // A null field is printed inside the quotes, as address='null'.
        return new StringJoiner( ", ", EdmRejectedDevice.class.getSimpleName() + "[", "]" )

                      .add( "address='" + address + "'" )

                      .add( "error='" + error + "'" )

                      .add( "reason='" + reason + "'" )

                      .toString();

    }

    public static class Builder
    {

        private String address;

        private String error;

        private String reason;

        /**
         * Returns the builder itself for chaining; a field that is never set stays null and is
         * omitted from the JSON.
         */
        public Builder address( final String address )
        {

            this.address = address;

            return this;

        }

        public Builder error( final String error )
        {

            this.error = error;

            return this;

        }

        public Builder reason( final String reason )
        {

            this.reason = reason;

            return this;

        }

        /**
         * Each call makes a new instance, so one builder can produce several devices.
         */
        public EdmRejectedDevice build()
        {

            return new EdmRejectedDevice( this );

        }

    }

}
