/*
 * Fills the CSV export deployment's fields from the DeploymentCollection and runs its deploy. It
 * needs Vert.x, the time-series storage and the web server, the last because startupComplete
 * registers a router on it. It adds nothing back to the collection, so its provided set is empty.
 */
package com.se.iotbridge.deployment;

import com.se.gxl.forum.web.deployment.WebServerVerticle;
import com.se.iotbridge.databuffer.AbstractTimeSeriesStorage;
import com.se.iotbridge.deployment.api.Deployable;
import com.se.iotbridge.deployment.api.DeploymentCollection;

import io.vertx.core.Future;
import io.vertx.core.Vertx;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * {@link Deployable} implementation for deploying the CSV export web API
 * endpoints and their dependencies.
 */
public class CSVExportManagerDeploymentFactory extends CSVExportManagerDeployment implements Deployable {

	
	/**
	 * {@inheritDoc}.
	 */
	@Override
	public Future<Void> deploy(DeploymentCollection dc) {
		this.vertx = dc.getDeployedObject(Vertx.class);
		this.dataBuffer = dc.getDeployedObject(AbstractTimeSeriesStorage.class);
		this.webServer =  dc.getDeployedObject(WebServerVerticle.class);

		
		// The compose passes success through unchanged; a failed deploy, such as a missing
		// exporter, is returned as is.
		return deploy().compose(done -> {
			return Future.succeededFuture();
		});
	}

	public Set<Class> getRequiredDependencies() {
		return new HashSet<>(Arrays.asList(Vertx.class, AbstractTimeSeriesStorage.class, WebServerVerticle.class));
	}

	
	public Set<Class> getProvidedDependencies() {
		return new HashSet<>(Arrays.asList());
	}

	@Override
	public void startupComplete() {
		super.startupComplete();
	}

	@Override
	public void shutDown() {

	}

}
