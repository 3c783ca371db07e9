/*
 * Builds, once during class initialization, a read-only map from reduced id to the two IotName
 * entries for "elements.primary_dns.value". The secondary-DNS mapper follows the same pattern,
 * using the SecSrv ids in place of the PriSrv ids.
 */
package com.se.gxl.forum.pdm.mapping;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * PDM mapping for "elements.primary_dns.value"
 */
class PdmMapper_Elements_primary_dns_valueWithoutEnum {

    private static final Map<String, List<IotName>> PDM_TO_IOT;

    static {
        final List<IotName> iotNames = new ArrayList<>();

        // The two entries differ only in their second argument, the IPv4 id here and the IPv6 id
        // below.
        iotNames.add(new IotName(
            "IpInterface.DnsSet", "DNSC_LIPC1_PriSrvIPv4Addr", "elements.primary_dns.value",
            "2c7", null, "DNS settings", null
        ));
        iotNames.add(new IotName(
            "IpInterface.DnsSet", "DNSC_LIPC1_PriSrvIPv6Addr", "elements.primary_dns.value",
            "2c7", null, "DNS settings", null
        ));

        // If both ids reduce to the same key, that key's list holds the IPv4 entry first, then the
        // IPv6 entry; a null id would throw during class initialization.
        PDM_TO_IOT = Collections.unmodifiableMap(iotNames.stream().collect(Collectors.groupingBy(
            IotName::getReducedId, Collectors.mapping(Function.identity(), Collectors.toList()))
        ));
    }

    private PdmMapper_Elements_primary_dns_valueWithoutEnum() {

    }

    public static Map<String, List<IotName>> getPdmToIot() {
        return PDM_TO_IOT;
    }

}
