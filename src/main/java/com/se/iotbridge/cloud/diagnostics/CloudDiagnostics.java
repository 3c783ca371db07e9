/*
 * Collects cloud-related diagnostic state into one JSON object. The associate parameters and
 * unknown measurements are read straight from the cloud manager. The email-activated and
 * cloud-configured flags are then fetched asynchronously through a Connectivity built on the Redis
 * database. The two lookups run one after the other, and each writes into the same shared object.
 */
package com.se.iotbridge.cloud.diagnostics;

import com.se.iotbridge.cloud.CloudManager;
import com.se.iotbridge.database.RedisDatabase;
import com.se.iotbridge.diagnostics.DiagnosticsCollector;
import com.se.iotbridge.transport.connectivity.Connectivity;

import io.vertx.core.Future;
import io.vertx.core.json.JsonObject;

public class CloudDiagnostics implements DiagnosticsCollector {
  public static final String EMAIL_ACTIVATED = "EmailActivated";
  public static final String CLOUD_CONFIGURED = "CloudConfigured";
  public static final String ASSOCIATE_PARAMETER = "AssociateParameter";
  public static final String UNKNOWN_MEASUREMENTS = "UnknownMeasurements";
  private final CloudManager cloudManager;
  private final String name;
  private final Connectivity connectivity;

  public CloudDiagnostics(String name, final RedisDatabase redis, CloudManager cloudManager) {
    this.name = name;
    this.cloudManager = cloudManager;
    connectivity = new Connectivity(redis);
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public Future<JsonObject> collect() {
    final JsonObject stateInfo = new JsonObject();
    stateInfo.put(ASSOCIATE_PARAMETER, cloudManager.getAssociateParameters());
    stateInfo.put(UNKNOWN_MEASUREMENTS, cloudManager.getUnknownMeasurement());

    // The cloud lookup starts only after the email lookup succeeds; if either fails, the returned
    // future fails and the partly filled object is dropped. JsonObject.put returns the object
    // itself, so the last map completes the future with stateInfo.
    return connectivity.isEmailActivated()
      .map(emailActivated -> stateInfo.put(EMAIL_ACTIVATED, emailActivated))
      .compose(success -> connectivity.isCloudConfigured())
      .map(cloudConfigured -> stateInfo.put(CLOUD_CONFIGURED, cloudConfigured));
  }
}
