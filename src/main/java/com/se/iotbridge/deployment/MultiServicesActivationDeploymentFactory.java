/*
 * Adapts MultiServicesActivationDeployment to Deployable. It takes the publisher and sampler
 * managers from the collection, runs the base deploy, and publishes the created forum service
 * under its implementation class.
 */
package com.se.iotbridge.deployment;

import com.se.iotbridge.deployment.api.Deployable;
import com.se.iotbridge.deployment.api.DeploymentCollection;
import com.se.iotbridge.publisher.PublisherManager;
import com.se.iotbridge.publisher.forumservice.MultiServicesActivationForumServiceImpl;
import com.se.iotbridge.sampler.SamplerManager;

import io.vertx.core.Future;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class MultiServicesActivationDeploymentFactory extends MultiServicesActivationDeployment implements Deployable
{
    @Override
    public Future<Void> deploy(DeploymentCollection dc)
    {
        // Must happen before deploy(), which passes these two managers into the forum service
        // constructor.
        this.publisherManager = dc.getDeployedObject(PublisherManager.class);
        this.samplerManager = dc.getDeployedObject(SamplerManager.class);

        return this.deploy()
                .compose(done ->
                {
                    // Registered under the implementation class, so consumers must request
                    // MultiServicesActivationForumServiceImpl.class, not an interface.
                    dc.addDeployedObject(multiServicesActivationForumService, MultiServicesActivationForumServiceImpl.class);
                    return Future.succeededFuture();
                });
    }

    @Override
    public Set<Class> getRequiredDependencies()
    {
        return new HashSet<>(Arrays.asList(PublisherManager.class, SamplerManager.class));
    }

    @Override
    public Set<Class> getProvidedDependencies()
    {
        return new HashSet<>(Arrays.asList(MultiServicesActivationForumServiceImpl.class));
    }

    @Override
    public void startupComplete()
    {
        super.startupComplete();
    }

    /**
     * Shutdown does nothing here; the forum service stays registered.
     */
    @Override
    public void shutDown()
    {

    }
}
