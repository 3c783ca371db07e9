/*
 * Holds wifi configuration as public mutable fields: mode, country code, antenna, an enabled flag,
 * and nested infrastructure and access-point blocks. toString embeds the nested blocks' own
 * renderings.
 */
package com.se.gxl.edm.web.internal.networking.models.wifi;

import com.se.gxl.forum.service.models.ForumId;

import java.util.StringJoiner;

public class WifiSettings {
    public ForumId id;
    /**
     * Primitive ints, unlike the boxed Integer used for the same fields in IpSettings and
     * ProxySettings, so they cannot be null.
     */
    public int timeToLive                 = 5;
    public int linksTimeToLive            = 15;
    public String mode;
    public String countryCode;
    public String antenna;
    /**
     * Boxed, so it is null on a fresh instance and prints as isEnabled=null until set.
     */
    public Boolean isEnabled;
    public InfrastructureSettings infrastructure;
    public AccessPointSettings accessPointSettings;

    public WifiSettings() {
    }

    @Override
    public String toString() {
        return new StringJoiner(", ", WifiSettings.class.getSimpleName() + "[", "]")
                .add("id=" + id)
                .add("timeToLive=" + timeToLive)
                .add("linksTimeToLive=" + linksTimeToLive)
                .add("mode='" + mode + "'")
                .add("countryCode='" + countryCode + "'")
                .add("antenna='" + antenna + "'")
                .add("isEnabled=" + isEnabled)
                .add("infrastructure=" + infrastructure)
                .add("accessPointSettings=" + accessPointSettings)
                .toString();
    }
}
