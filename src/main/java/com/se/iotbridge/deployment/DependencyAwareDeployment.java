/*
 * Starts a set of Deployable units asynchronously in dependency order using Vert.x futures. Each
 * provided dependency class gets a Promise in dependenciesDeploying. A deployable waits on the
 * promises for its required classes, deploys into the shared DeploymentCollection, then completes
 * or fails the promises for the classes it provides, which releases its dependents. Calls go in
 * the order deployImmediate, checkDependencies, deployAll, so that every required class has a
 * promise before any lookup.
 */
package com.se.iotbridge.deployment;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.iotbridge.deployment.api.Deployable;
import com.se.iotbridge.deployment.api.DeploymentCollection;

import io.vertx.core.CompositeFuture;
import io.vertx.core.Future;
import io.vertx.core.Promise;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class DependencyAwareDeployment {
    private static final Logger LOGGER = LoggerFactory.getLogger(DependencyAwareDeployment.class);
    private final Set<Deployable> deployables;
    private final DeploymentCollection dc;
    /**
     * Promise per dependency class, settled once that class is available; shared by every
     * deployable's wait and by deployAll's combined result.
     */
    private final Map<Class, Promise<Void>> dependenciesDeploying = new HashMap<>();
    /**
     * Union of the classes provided by deployables and the runtime classes of immediate items,
     * used only for the presence check.
     */
    private final Set<Class> allProvidedDependencies = new HashSet<>();

    public DependencyAwareDeployment(Set<Deployable> deployables){
        this.deployables = deployables;
        this.dc = new DeploymentCollection();
    }

    /**
     * Returns false at the first required class missing from the provided set, after logging it;
     * returns true when every requirement is met, including for an empty deployable set. It checks
     * presence only, not order.
     */
    public boolean checkDependencies(){
        //fill allProvidedDependencies set
        deployables.forEach(deployable
                -> allProvidedDependencies.addAll(deployable.getProvidedDependencies()));

        //check if all required dependencies have been provided
        for (Deployable deployable : deployables){
            for (Class c : deployable.getRequiredDependencies()) {
                if (!allProvidedDependencies.contains(c)) {
                    LOGGER.error("Required dependency {0} for {1} are not provided.",
                            c.getSimpleName(), deployable.getClass().getSimpleName());
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * The promise is keyed by the item's exact runtime class, so only a requirement naming that
     * same class matches it; the promise is completed at once, so dependents on it can deploy
     * immediately.
     */
    public void deployImmediate(Object item) {
        dc.addDeployedObject(item);
        allProvidedDependencies.add(item.getClass());
        Promise<Void> deployImmediatePromise = Promise.promise();
        deployImmediatePromise.complete();
        this.dependenciesDeploying.put(item.getClass(), deployImmediatePromise);
    }

    public Future<Void> deployAll() {
        //register a pending promise for every provided dependency
        deployables.stream()
                .map(Deployable::getProvidedDependencies)
                .flatMap(Collection::stream)
                .forEach(x -> {
                    // put replaces any earlier entry for the class, including a completed one from
                    // deployImmediate, with a new pending promise.
                    Promise promise = dependenciesDeploying.put(x, Promise.promise());
                });

        // Runs only after every provided class has a promise, so each lookup for a required class
        // finds an entry.
        deployReady();

        // Succeeds when every registered promise succeeds and fails on the first failure; map(x ->
        // null) turns the composite into a Future<Void>.
        return CompositeFuture.all(dependenciesDeploying.values().stream().map(Promise::future).collect(Collectors.toList())).map(x -> null);
    }

    private void deployReady() {
        deployables.forEach(this::ifMyDependenciesAreMetIDeploy);
    }

    /**
     * With no required classes the join is over an empty list and succeeds at once, so the unit
     * deploys immediately. If any required promise fails, onSuccess never runs and this unit is
     * not deployed.
     */
    private void ifMyDependenciesAreMetIDeploy(Deployable deployable) {
        List<Future> myDependencies = deployable.getRequiredDependencies().stream()
                .map(dependenciesDeploying::get)
                .map(Promise::future)
                .collect(Collectors.toList());
        LOGGER.trace("for deployable {0} myDependencies size is {1}", deployable.getClass().getSimpleName(), myDependencies.size());
        CompositeFuture.join(myDependencies)
                .onSuccess(x -> deployingDeployable(deployable));
    }

    private void deployingDeployable(Deployable deployable) {
        LOGGER.info("Deploy {0} started", deployable.getClass().getSimpleName());
        // onComplete logs "finished" on both success and failure; only one of the next two
        // handlers runs.
        deployable.deploy(dc)
                .onComplete(r -> LOGGER.info("Deploy {0} finished", deployable.getClass().getSimpleName()))
                .onSuccess(x -> markProvidedComplete(deployable))
                .onFailure(y -> markProvidedFailed(deployable, y));
    }

    /**
     * Completing these promises releases dependents waiting in ifMyDependenciesAreMetIDeploy and
     * counts toward deployAll's result.
     */
    private void markProvidedComplete(Deployable deployable){
        deployable.getProvidedDependencies()
                .stream()
                .map(dependenciesDeploying::get)
                .forEach(Promise::complete);
    }

    /**
     * Every provided promise fails with the same throwable, which fails deployAll's combined
     * future.
     */
    private void markProvidedFailed(Deployable deployable, Throwable throwable){
        LOGGER.error("Failure deploying {0}: {1}", deployable.getClass().getSimpleName(), throwable.getMessage());
        deployable.getProvidedDependencies()
                .stream()
                .map(dependenciesDeploying::get)
                .forEach(x -> x.fail(throwable));
    }

    /**
     * Iterates in set order, not in dependency order.
     */
    public void shutDown(){
        deployables.forEach(Deployable::shutDown);
    }

    /**
     * Iterates in set order, not in dependency order.
     */
    public void startupComplete() {
        deployables.forEach(Deployable::startupComplete);
    }
}
