/*
 * Caches the gateway's serial number and user application name, read through the forum object
 * reader. update() reads the serial number first and only then the application name, storing each
 * value as its reply arrives. The getters return whatever was last stored, so they return null
 * until an update() succeeds, and callers should wait on its future before reading them.
 */
package com.se.iotbridge.eventing.notification.application;

import com.se.iotbridge.forum.reader.ForumObjectReader;

import io.vertx.core.Future;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Obtaining details about the gateway related to the notifications.
 */
public class GatewayDetailProvider {

    private static final Log LOGGER = LogFactory.getLog(GatewayDetailProvider.class.getName());

    private final ForumObjectReader forumObjectReader;
    private String gatewayName;
    private String serialNumber;

    public GatewayDetailProvider(ForumObjectReader forumObjectReader) {
        this.forumObjectReader = forumObjectReader;
    }

    public Future<Void> update() {
        // If the serial number read fails, the chain stops there, so the name is not read and both
        // fields keep their earlier values.
        return forumObjectReader.readObject("iot.phys_ident.SerialNumber")
                .compose(serialNumberReply -> {
                    serialNumber = serialNumberReply.getJsonObject("$iot.phys_ident.SerialNumber").getString("value");
                    return forumObjectReader.readObject("iot.phys_ident.UserApplicationName");
                }).compose(gatewayNameReply -> {
                    gatewayName = gatewayNameReply.getJsonObject("$iot.phys_ident.UserApplicationName").getString("value");
                    return Future.succeededFuture();
                });
    }

    public String getGatewayName() {
        return this.gatewayName;
    }

    public String getSerialNumber() {
        return this.serialNumber;
    }
}
