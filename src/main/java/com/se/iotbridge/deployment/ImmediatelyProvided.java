/*
 * Holds the Vert.x instance and the bridge host address in final fields, so deployments fetched
 * from the collection can read both.
 */
package com.se.iotbridge.deployment;

import io.vertx.core.Vertx;

public class ImmediatelyProvided
{
    private final String bridgeHostAddress;
    private final Vertx vertx;

    public ImmediatelyProvided(Vertx vertx, String bridgeHostAddress)
    {
        this.vertx = vertx;
        this.bridgeHostAddress = bridgeHostAddress;
    }

    public Vertx getVertx()
    {
        return this.vertx;
    }

    public String getBridgeHostAddress()
    {
        return this.bridgeHostAddress;
    }
}
