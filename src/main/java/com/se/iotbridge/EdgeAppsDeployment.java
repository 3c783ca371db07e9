/*
 * Starts the edge bridge. It opens the system D-Bus connection, registers a JVM shutdown hook and
 * collects the deployment factories into a set for DependencyAwareDeployment, which is given the
 * Vert.x instance and host address, then checked for dependencies and deployed. The result is
 * reported through a promise kept in a field, which the asynchronous success and failure callbacks
 * settle. On success the process claims its systemd service name on the bus and logs the boot
 * time; on failure it closes the bus and shuts down what was deployed. The shutdown hook shuts
 * down every deployable, releases the bus name and closes Vert.x.
 */
package com.se.iotbridge;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.gxl.systemd.runtime.helpers.SystemDHelpers;
import com.se.iotbridge.deployment.AlarmManagerDeploymentFactory;
import com.se.iotbridge.deployment.CSVExportManagerDeploymentFactory;
import com.se.iotbridge.deployment.CloudDeploymentFactory;
import com.se.iotbridge.deployment.CustomDeviceModelManagerDeploymentFactory;
import com.se.iotbridge.deployment.DataBufferDeploymentFactory;
import com.se.iotbridge.deployment.DefaultForumServiceDeploymentFactory;
import com.se.iotbridge.deployment.DependencyAwareDeployment;
import com.se.iotbridge.deployment.DeviceIdLocateDeploymentFactory;
import com.se.iotbridge.deployment.DiagnosticDeploymentFactory;
import com.se.iotbridge.deployment.EventManagerDeploymentFactory;
import com.se.iotbridge.deployment.ForumServiceCollectionDeploymentFactory;
import com.se.iotbridge.deployment.HealthStateDeploymentFactory;
import com.se.iotbridge.deployment.ImmediatelyProvided;
import com.se.iotbridge.deployment.MqttClientDeploymentFactory;
import com.se.iotbridge.deployment.MultiServicesActivationDeploymentFactory;
import com.se.iotbridge.deployment.PublisherManagerDeploymentFactory;
import com.se.iotbridge.deployment.RedisDeploymentFactory;
import com.se.iotbridge.deployment.SamplerManagerDeploymentFactory;
import com.se.iotbridge.deployment.SubscriptionDeploymentFactory;
import com.se.iotbridge.deployment.TopologyManagerDeploymentFactory;
import com.se.iotbridge.deployment.TransportDeploymentFactory;
import com.se.iotbridge.deployment.VertxDeploymentFactory;
import com.se.iotbridge.deployment.WebServerDeploymentFactory;
import com.se.iotbridge.deployment.ZmqDeploymentFactory;
import com.se.iotbridge.deployment.api.Deployable;
import com.se.iotbridge.utilities.monitoring.MonitoringLogger;

import io.vertx.core.Future;
import io.vertx.core.Promise;
import io.vertx.core.Vertx;

import java.io.IOException;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

import org.freedesktop.dbus.connections.impl.DBusConnection;
import org.freedesktop.dbus.exceptions.DBusException;

/**
 * Handles high-level edge application deployment/startup. Ensures all required verticles/components have started correctly.
 */
public class EdgeAppsDeployment {

    /**
     * The edge apps logger.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(EdgeAppsDeployment.class);
    /**
     * Loopback fallback used when BRIDGE_HOST_ADDRESS is not set; a variable that is set but empty
     * is taken as it is, since only null is checked.
     */
    public static final String DEFAULT_ADDRESS = "127.0.0.1";

    /**
     *  Bridge host address, overridable through the BRIDGE_HOST_ADDRESS environment variable
     */
    private static final String BRIDGE_HOST_ADDRESS = (System.getenv("BRIDGE_HOST_ADDRESS") != null) ? System.getenv("BRIDGE_HOST_ADDRESS") : DEFAULT_ADDRESS;

    /**
     *  DBUS
     */
    private static final String DBUS_NAME = "org.freedesktop.DBus";
    private static final String DBUS_OBJECT_PATH = "/org/freedesktop/DBus";

    /**
     * The vertx instance.
     */
    private Vertx vertx;
    /**
     * Settled from the deployAll callbacks, which run after deploy has returned.
     */
    private Promise<Void> deployPromise;
    /**
     * Opened at the start of deploy and used later to claim the service name; it is closed in the
     * failure path and in the shutdown hook.
     */
    private DBusConnection systemBusConnection;

    /**
     * Read by the shutdown hook, so it must be the same set that was deployed.
     */
    Set<Deployable> deployables;

    /**
     * Deploy the application.
     *
     * @param args Unused command line arguments.
     */
    public static void main(String[] args) {
        // Sets Netty's process id property to a random value from 0 to 32766 before anything else
        // starts.
        System.setProperty("io.netty.processId", Long.toString(new Random().nextInt(32767)));
        new EdgeAppsDeployment().deploy();
    }

    /**
     * Deploy the app.
     */
    private void deploy() {
        // Uses a fresh promise, so the outcome shows only in the logs; the vertx field is passed
        // as it stands.
        deploy(Promise.promise(), vertx);
    }

    /**
     * Edge bridge deployment.
     *
     * @param vertx The vertx instance.
     * @return Nothing useful.
     */
    public Future<Void> deploy(Vertx vertx) {
        deploy(Promise.promise(), vertx);
        // The returned future has already succeeded before deployment ends; the real outcome is
        // only in the promise created on the line above.
        return Future.succeededFuture();
    }

    /**
     * Deploys all edge application components and settles the given promise once startup has finished.
     *
     * @param deployPromise Completed when deployment succeeds, failed otherwise.
     * @param vertx         The vertx instance.
     */
    public void deploy(Promise<Void> deployPromise, Vertx vertx) {

        this.vertx = vertx;
        // Both are kept in fields because the shutdown hook and the deployAll callbacks read them
        // after this method returns.
        this.deployPromise = deployPromise;
        // Monitor bootTime duration
        MonitoringLogger.logEvent("BootTime", "Start");
        // Started here and logged by logDuration once deployment succeeds, so the measured boot
        // time runs from opening the bus to claiming the service name.
        MonitoringLogger.startDuration("BootTime");
        // Without the system bus the method fails the promise and returns before anything is
        // deployed.
        try {
            systemBusConnection = DBusConnection.getConnection(DBusConnection.DBusBusType.SYSTEM);
        } catch (DBusException e) {
            LOGGER.error("Opening Dbus connection failed, deployment aborted", e);
            this.deployPromise.fail(e);
            return;
        }
        // Registered only after the bus connection exists, so the hook has a connection to release
        // and close.
        initShutdownHook();
        LOGGER.info("Starting Edge Applications");
        // A HashSet keeps no insertion order, so the order of the adds below does not decide the
        // start order.
        deployables = new HashSet<>();
        //===system service ===
        deployables.add(new AlarmManagerDeploymentFactory());
        deployables.add(new CloudDeploymentFactory());
        deployables.add(new CustomDeviceModelManagerDeploymentFactory());
        deployables.add(new DataBufferDeploymentFactory());
        deployables.add(new DeviceIdLocateDeploymentFactory());
        deployables.add(new DiagnosticDeploymentFactory());
        deployables.add(new EventManagerDeploymentFactory());
        deployables.add(new HealthStateDeploymentFactory());
        deployables.add(new MqttClientDeploymentFactory());
        deployables.add(new PublisherManagerDeploymentFactory());
        deployables.add(new RedisDeploymentFactory());
        deployables.add(new SamplerManagerDeploymentFactory());
        deployables.add(new TopologyManagerDeploymentFactory());
        deployables.add(new TransportDeploymentFactory());
        deployables.add(new MultiServicesActivationDeploymentFactory());
        deployables.add(new DefaultForumServiceDeploymentFactory());
        deployables.add(new SubscriptionDeploymentFactory());
        deployables.add(new VertxDeploymentFactory());
        deployables.add(new WebServerDeploymentFactory());
        deployables.add(new ZmqDeploymentFactory());
        //========
        deployables.add(new CSVExportManagerDeploymentFactory());
        deployables.add(new ForumServiceCollectionDeploymentFactory());
        DependencyAwareDeployment deployment = new DependencyAwareDeployment(deployables);
        // Vert.x and the host address are supplied before the dependency check and before
        // deployAll.
        deployment.deployImmediate(new ImmediatelyProvided(vertx, BRIDGE_HOST_ADDRESS));


        // When a dependency cannot be resolved, the promise fails with a message and deployAll is
        // never called.
        if (!deployment.checkDependencies()) {
            this.deployPromise.fail("Unresolved startup dependencies.");
        } else {

            // On failure, the promise is failed first; then the bus connection is closed and
            // everything already deployed is shut down.
            deployment.deployAll().onFailure(failure -> {
                LOGGER.error("Unrecoverable startup failure.  Shutting down.", failure);
                this.deployPromise.fail(failure);

                try {
                    systemBusConnection.close();
                } catch (IOException e) {
                    LOGGER.error("failed to close Dbus connection", e);
                }

                //Shut down everything deployed so far
                deployment.shutDown();

            }).onSuccess(success -> {
                // startupComplete runs before the promise completes, and a failure to claim the
                // bus name is only logged, because the promise has already completed.
                deployment.startupComplete();
                this.deployPromise.complete();

                String serviceName = System.getProperty(SystemDHelpers.SYSTEMD_SERVICE_NAME_JAVA_PROPERTY);
                try {
                    systemBusConnection.requestBusName(serviceName);
                } catch (DBusException e) {
                    LOGGER.error("Fail to get system bus name: {0}", e, serviceName);
                }

                // The boot time is logged only on the success path; on failure the duration
                // started above is never logged.
                MonitoringLogger.logDuration("BootTime");
                MonitoringLogger.logEvent("BootTime", "End");
                LOGGER.info("Started Edge Applications");

            });
        }
    }

    /**
     * Hook order: each deployable is shut down, then the bus name is released and the connection
     * is disconnected and closed, and finally Vert.x is closed whether or not the D-Bus steps
     * threw.
     */
    private void initShutdownHook() {
        // Adding shutdown hook to close vertx instance properly
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            try {

                deployables.forEach(d -> d.shutDown());
                LOGGER.info("Try to close dbus connection");
                if (systemBusConnection != null) {
                    String serviceName = System.getProperty(SystemDHelpers.SYSTEMD_SERVICE_NAME_JAVA_PROPERTY);
                    systemBusConnection.releaseBusName(serviceName);
                    systemBusConnection.disconnect();
                    LOGGER.info("systemBusCoonnection disconnected");
                    systemBusConnection.close();
                    LOGGER.info("systemBusCoonnection closed");
                }
            } catch (IOException ex) {
                LOGGER.error("DBus connection failed to clean up properly", ex);
            } catch (DBusException e) {
                LOGGER.error("Fail to close dbus connection", e);
            } finally {
                LOGGER.info("Closing vertx");
                // Vert.x may be null when deploy() was started from main with the unset field; any
                // exception from close is ignored so the final log line still runs.
                if (vertx != null) {
                    try {
                        vertx.close();
                    } catch (Exception ex) {
                        // no action
                    }
                }
            }

            LOGGER.info("Shutdown hook ok.");

        }));
    }

}
