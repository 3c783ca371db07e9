package com.se.iotbridge.deployment.api;

import io.vertx.core.Future;

import java.util.Set;

/**
 * All classes used to deploy a verticle / or several should implement this
 */
public interface Deployable {

	/**
	 * Used to configure correctly when this deployable should run, depending on
	 * configuration
	 * 
	 * @return the required deployment to run this deployable
	 */
	public Set<Class> getRequiredDependencies();

	/**
	 * Used to configure correctly when this deployable can run, depending on
	 * configuration
	 * 
	 * @return the provided deployment to run other deployable
	 */
	public Set<Class> getProvidedDependencies();

	/**
	 * Should be called once and only once
	 * 
	 * @param dc
	 *            contains shared deployed object / verticle
	 * @return a future completed once the deployment is done
	 */
	public Future<Void> deploy(DeploymentCollection dc);

	/**
	 * Called when all {@link Deployable} are done with their deployment method,
	 * this method should return once the initialization has completed without
	 * any calls to an async method. This is to ensure that everything is
	 * UP&RUNNING so we can safely assume in the workflow that everything is in
	 * place
	 */
	public void startupComplete();

	/**
	 * Must cleanly shutdown any verticle created by this deploy method
	 */
	public void shutDown();
}
