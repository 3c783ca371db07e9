package com.se.gxl.forum.service.networking.models.proxy;

import io.vertx.core.json.JsonObject;

import java.util.List;

/**
 * Settings of one proxy transfer protocol (HTTP or HTTPS). authenticationMode is "Enabled" or
 * "Disabled"; the credentials matter only when it is "Enabled".
 */
public class TransferProtocol {
    public String address;
    public Integer port;
    public List<String> nonProxyHosts;
    public String authenticationMode;
    public String userLogin;
    public String userPassword;

    /**
     * JSON text, so that Logger.obfuscatePassword can mask the "userPassword" value before logging.
     */
    @Override
    public String toString() {
        // Null fields are kept as JSON null keys; the password is still in this text until the
        // logger masks it.
        return new JsonObject().put("address", address).put("port", port).put("nonProxyHosts", nonProxyHosts)
                .put("authenticationMode", authenticationMode).put("userLogin", userLogin)
                .put("userPassword", userPassword).encode();
    }
}
