/*
 * Models a network scanner as JSON, with getters and the nested Builder as the only ways to read
 * or set its fields. Jackson builds instances through the no-argument constructor by writing the
 * private fields directly, and it writes fields only when they are not null. The Builder copies
 * ids and sets as they come in, and the id, whitelist and blacklist getters return fresh copies.
 * options is the exception: it is returned as the stored set itself. Fields the Builder never set
 * stay null.
 */
package com.se.gxl.edm.web.internal.scanners.models;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.se.gxl.forum.service.models.ForumId;

import java.util.HashSet;
import java.util.Set;
import java.util.StringJoiner;

/**
 * Null fields are left out of the JSON output.
 */
@JsonInclude( JsonInclude.Include.NON_NULL )
@JsonAutoDetect( fieldVisibility = JsonAutoDetect.Visibility.ANY )
public class NetworkScanner
{

    private ForumId                  scannerId;

    private Integer                  timeToLive;

    private ForumId                  networkId;

    private String                   createdAt;

    private Boolean                  isRunning;

    private Integer                  configCompletion;

    private Integer                  scanCompletion;

    private Integer                  discoveryTimeout;

    private Boolean                  autoConfiguration;

    private Set< String >            whitelist;

    private Set< String >            blacklist;

    private Set< NetworkScannerOptions > options;

    /**
     * Every field starts as null. Jackson fills them afterwards.
     */
    public NetworkScanner() {}

    /**
     * Takes the Builder's values as they are. The Builder has already copied them, but two
     * scanners built from one Builder share the same set objects.
     */
    private NetworkScanner( final Builder builder )
    {

        scannerId = builder.scannerId;

        timeToLive = builder.timeToLive;

        networkId = builder.networkId;

        createdAt = builder.createdAt;

        isRunning = builder.isRunning;

        configCompletion = builder.configCompletion;

        scanCompletion = builder.scanCompletion;

        discoveryTimeout = builder.discoveryTimeout;

        autoConfiguration = builder.autoConfiguration;

        whitelist = builder.whitelist;

        blacklist = builder.blacklist;

        options = builder.options;

    }

    /**
     * Written to JSON as "_id".
     */
    @JsonGetter( "_id" )
    public ForumId getScannerId()
    {

        // Builds a new ForumId from the string form of the stored id, so callers never hold the
        // internal object. Null stays null.
        return scannerId != null ? new ForumId( scannerId.toString() ) : null;

    }

    /**
     * Written to JSON as "_timeToLive".
     */
    @JsonGetter( "_timeToLive" )
    public Integer getTimeToLive()
    {

        return timeToLive;

    }

    public ForumId getNetworkId()
    {

        // Copies the id in the same way as getScannerId.
        return networkId != null ? new ForumId( networkId.toString() ) : null;

    }

    public String getCreatedAt()
    {

        return createdAt;

    }

    /**
     * The property name is set explicitly. The method returns a Boolean wrapper, which Jackson
     * does not detect as an "is" getter on its own.
     */
    @JsonGetter( "isRunning" )
    public Boolean isRunning()
    {

        return isRunning;

    }

    public Integer getConfigCompletion()
    {

        return configCompletion;

    }

    public Integer getScanCompletion()
    {

        return scanCompletion;

    }

    public Integer getDiscoveryTimeout()
    {

        return discoveryTimeout;

    }

    public Boolean getAutoConfiguration()
    {

        return autoConfiguration;

    }

    public Set< String > getWhitelist()
    {

        // A new set on every call, so changing the result leaves the scanner unchanged. Null stays
        // null.
        return whitelist != null ? new HashSet<>( whitelist ) : null;

    }

    public Set< String > getBlacklist()
    {

        // Copied in the same way as getWhitelist.
        return blacklist != null ? new HashSet<>( blacklist ) : null;

    }

    public Set< NetworkScannerOptions > getOptions()
    {

        // Returned without a copy, so a caller's changes to this set show up in the scanner.
        return options;

    }

    @Override
    public String toString()
    {

        // Prints the raw fields rather than the getter copies, with createdAt in single quotes.
        return new StringJoiner( ", ", NetworkScanner.class.getSimpleName() + "[", "]" )

                      .add( "scannerId=" + scannerId )

                      .add( "timeToLive=" + timeToLive )

                      .add( "networkId=" + networkId )

                      .add( "createdAt='" + createdAt + "\'" )

                      .add( "isRunning=" + isRunning )

                      .add( "configCompletion=" + configCompletion )

                      .add( "scanCompletion=" + scanCompletion )

                      .add( "discoveryTimeout=" + discoveryTimeout )

                      .add( "autoConfiguration=" + autoConfiguration )

                      .add( "whitelist=" + whitelist )

                      .add( "blacklist=" + blacklist )

                      .add( "options=" + options )

                      .toString();

    }

    /**
     * Each setter stores its value and returns this for chaining. A value that is never set stays
     * null in the built scanner.
     */
    public static class Builder
    {

        private ForumId                  scannerId;

        private Integer                  timeToLive;

        private ForumId                  networkId;

        private String                   createdAt;

        private Boolean                  isRunning;

        private Integer                  configCompletion;

        private Integer                  scanCompletion;

        private Integer                  discoveryTimeout;

        private Boolean                  autoConfiguration;

        private Set< String >            whitelist;

        private Set< String >            blacklist;

        /**
         * This field is public, so assigning it directly skips the copy that options() makes.
         */
        public Set< NetworkScannerOptions > options;

        public Builder networkId( final ForumId networkId )
        {

            // Stores a new ForumId rebuilt from the string form, so later changes to the caller's
            // object cannot reach the scanner.
            this.networkId = networkId != null ? new ForumId( networkId.toString() ) : null;

            return this;

        }

        public Builder scannerId( final ForumId scannerId )
        {

            this.scannerId = scannerId != null ? new ForumId( scannerId.toString() ) : null;

            return this;

        }

        public Builder timeToLive( final Integer timeToLive )
        {

            this.timeToLive = timeToLive;

            return this;

        }

        public Builder createdAt( final String createdAt )
        {

            this.createdAt = createdAt;

            return this;

        }

        public Builder isRunning( final Boolean isRunning )
        {

            this.isRunning = isRunning;

            return this;

        }

        public Builder configCompletion( final Integer configCompletion )
        {

            this.configCompletion = configCompletion;

            return this;

        }

        public Builder scanCompletion( final Integer scanCompletion )
        {

            this.scanCompletion = scanCompletion;

            return this;

        }

        public Builder discoveryTimeout( final Integer discoveryTimeout )
        {

            this.discoveryTimeout = discoveryTimeout;

            return this;

        }

        public Builder autoConfiguration( final Boolean autoConfiguration )
        {

            this.autoConfiguration = autoConfiguration;

            return this;

        }

        public Builder whitelist( final Set< String > whitelist )
        {

            // Copies the set, so later changes to the caller's set are not seen. Null stays null.
            this.whitelist = whitelist != null ? new HashSet<>( whitelist ) : null;

            return this;

        }

        public Builder blacklist( final Set< String > blacklist )
        {

            this.blacklist = blacklist != null ? new HashSet<>( blacklist ) : null;

            return this;

        }

        public Builder options( final Set< NetworkScannerOptions > options )
        {

            // Copies only the set. The NetworkScannerOptions elements inside are the same objects
            // as the caller's.
            this.options = options != null ? new HashSet<>( options ) : null;

            return this;

        }

        public NetworkScanner build()
        {

            // build() can be called repeatedly, and the scanners it produces share the Builder's
            // set objects.
            return new NetworkScanner( this );

        }

    }

}
