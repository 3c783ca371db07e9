/*
 * Mutable holder for one proxy scheme, read and set through public fields; nothing here checks one
 * field against another.
 */
package com.se.gxl.edm.web.internal.networking.models.proxy;

import java.util.List;
import java.util.StringJoiner;

/**
 * Proxy settings of one scheme (http or https). Every field starts null.
 */
public class EdmHttpSettings {
    public Boolean isEnabled;
    public String address;
    /**
     * Boxed, so it can be null, and no range is checked here.
     */
    public Integer port;
    /**
     * Stored as the given reference; toString prints it in the list's own format, such as [a, b].
     */
    public List<String> nonProxyHosts;
    public Boolean isAuthenticationEnabled;
    /**
     * Both credentials start null, as isAuthenticationEnabled does.
     */
    public String userLogin;
    public String userPassword;

    public EdmHttpSettings() {
    }

    @Override
    public String toString() {
        // The password is not printed.
        return new StringJoiner(", ", EdmHttpSettings.class.getSimpleName() + "[", "]")
                .add("isEnabled=" + isEnabled)
                .add("address='" + address + "'")
                .add("port=" + port)
                .add("nonProxyHosts=" + nonProxyHosts)
                .add("isAuthenticationEnabled=" + isAuthenticationEnabled)
                .add("userLogin='" + userLogin + "'")
                .toString();
    }
}
