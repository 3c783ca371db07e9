/*
 * Assembles a composite diagnostics collector from five labelled sections: sampling, publication,
 * topology, forum client and cloud. Each section is given the managers it reads from. The
 * collector is then wrapped in a diagnostics forum service that also takes the Redis client and a
 * file content saver, and that service is registered on the shared base forum service at MEDIUM
 * priority. All fields must be set before deploy is called.
 */
package com.se.iotbridge.deployment;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.iotbridge.cloud.CloudManager;
import com.se.iotbridge.cloud.diagnostics.CloudDiagnostics;
import com.se.iotbridge.database.RedisDatabase;
import com.se.iotbridge.databuffer.AbstractTimeSeriesStorage;
import com.se.iotbridge.diagnostics.CompositeDiagnostics;
import com.se.iotbridge.diagnostics.DiagnosticsForumServiceImpl;
import com.se.iotbridge.diagnostics.file.ContentSaverToFile;
import com.se.iotbridge.forum.ForumServiceCollection;
import com.se.iotbridge.forum.reader.ForumClientDiagnostics;
import com.se.iotbridge.publisher.PublisherManager;
import com.se.iotbridge.publisher.diagnostic.PublisherDiagnostics;
import com.se.iotbridge.sampler.SamplerManager;
import com.se.iotbridge.sampler.diagnostic.SamplerDiagnostics;
import com.se.iotbridge.topology.TopologyCacheManager;
import com.se.iotbridge.topology.TopologyManager;
import com.se.iotbridge.topology.diagnostic.TopologyDiagnostics;

import io.vertx.core.Future;
import io.vertx.core.Vertx;

public class DiagnosticDeployment {
    private static final Logger LOGGER = LoggerFactory.getLogger(DiagnosticDeployment.class);
    protected Vertx vertx;
    protected SamplerManager samplerManager;
    protected PublisherManager publisherManager;
    protected RedisDatabase redisClient;
    protected TopologyManager topologyManager;
    protected TopologyCacheManager topologyCacheManager;
    protected AbstractTimeSeriesStorage dataBuffer;
    protected CloudManager cloudManager;

    public Future<Void> deploy(){

        LOGGER.debug("Deploying Diagnostic");

        // Each section receives a label string plus the services it reports on; the vertx,
        // redisClient and other fields are passed as they are at this point.
        CompositeDiagnostics collector = new CompositeDiagnostics();

        collector.add(new SamplerDiagnostics("DataSampling.Information", samplerManager, dataBuffer));

        collector.add(new PublisherDiagnostics("DataPublication.Information", publisherManager, redisClient, vertx));

        collector.add(new TopologyDiagnostics("DataTopology.Information", topologyManager,  topologyCacheManager));

        collector.add(new ForumClientDiagnostics("Forum.Information", vertx));

        collector.add(new CloudDiagnostics("Cloud.Information", redisClient, cloudManager));

        // Uses the same base forum service instance as the other deployments that call
        // getBaseForumService.
        ForumServiceCollection forumInstance = ForumServiceCollection.getBaseForumService();

        forumInstance.registerForumService(new DiagnosticsForumServiceImpl(redisClient, collector, new ContentSaverToFile()), ForumServiceCollection.ServicePriority.MEDIUM);
        // All the work is synchronous, so errors from the constructors or the registration are
        // thrown to the caller rather than returned as a failed future.
        return Future.succeededFuture();
    }


    public void startupComplete(){
        LOGGER.debug("Deployed Diagnostic");
    }
}
