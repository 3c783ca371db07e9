/*
 * Creates the transport from the Redis client, the transport health state and Vert.x. It then
 * registers SFTP and HTTPS forum services that share that transport with the base forum service
 * collection. Nothing here waits, so deploy() returns an already-succeeded future, and any
 * exception from the constructors is thrown directly instead of failing the future.
 */
package com.se.iotbridge.deployment;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.gxl.systemd.journal.jni.SystemDAuditLogFactory;
import com.se.iotbridge.database.RedisDatabase;
import com.se.iotbridge.forum.ForumServiceCollection;
import com.se.iotbridge.transport.Transport;
import com.se.iotbridge.transport.TransportImpl;
import com.se.iotbridge.transport.https.HttpsForumServiceImpl;
import com.se.iotbridge.transport.https.HttpsPasswordManager;
import com.se.iotbridge.transport.sftp.SftpForumServiceImpl;
import com.se.iotbridge.transport.sftp.SftpPasswordManager;

import io.vertx.core.Future;
import io.vertx.core.Vertx;

public class TransportDeployment {

    private static final Logger LOGGER = LoggerFactory.getLogger(TransportDeployment.class);
    protected Vertx vertx;
    protected RedisDatabase redisClient;
    protected HealthStates healthStates;

    protected Transport transport;

    public Future<Void> deploy() {
        LOGGER.debug("Deploying Transport");

        // healthStates must already be set; the transport is built first because both forum
        // services below take it.
        transport = new TransportImpl(redisClient, healthStates.getTransportHealthState(), vertx);

        ForumServiceCollection forumInstance = ForumServiceCollection.getBaseForumService();
        // Both services are registered at the same MEDIUM priority, each with its own password
        // manager and the audit log writer.
        forumInstance.registerForumService(new SftpForumServiceImpl(redisClient, transport, new SftpPasswordManager(), SystemDAuditLogFactory.getLogWriter()), ForumServiceCollection.ServicePriority.MEDIUM);
        forumInstance.registerForumService(new HttpsForumServiceImpl(redisClient, transport, new HttpsPasswordManager(), SystemDAuditLogFactory.getLogWriter()), ForumServiceCollection.ServicePriority.MEDIUM);

        return Future.succeededFuture();
    }

    public void startupComplete() {
        LOGGER.debug("Deployed Transport");
    }

}
