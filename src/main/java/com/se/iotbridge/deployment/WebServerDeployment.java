/*
 * Reads the file upload configurations from the Vert.x file system, creates the web server
 * verticle from them and the MQTT sender, and deploys it. startupComplete then sends a first
 * request through the server to build its HTTP cache. startupComplete must run only after deploy()
 * has set webServer.
 */
package com.se.iotbridge.deployment;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.gxl.fileupload.web.FileUploadConfig;
import com.se.gxl.fileupload.web.FileUploadConfigReader;
import com.se.gxl.forum.mqtt.MqttMessageSender;
import com.se.gxl.forum.web.deployment.WebServerVerticle;
import com.se.iotbridge.databuffer.AbstractTimeSeriesStorage;

import io.vertx.core.DeploymentOptions;
import io.vertx.core.Future;
import io.vertx.core.Vertx;

import java.util.List;

public class WebServerDeployment {

    private static final Logger LOGGER = LoggerFactory.getLogger(WebServerDeployment.class);
    protected Vertx vertx;
    protected MqttMessageSender mqttMessageSender;
    protected AbstractTimeSeriesStorage dataBuffer;

    protected WebServerVerticle webServer;

    public Future<Void> deploy() {
        LOGGER.debug("Deploying WebServerVerticle");

        // Load all file upload configs
        List<FileUploadConfig> fileUploadConfigs = new FileUploadConfigReader(vertx.fileSystem()).read();

        webServer = new WebServerVerticle(fileUploadConfigs, mqttMessageSender);

        DeploymentOptions options = new DeploymentOptions();
        options.setWorker(true);
        return vertx.deployVerticle(webServer).mapEmpty();
    }

    public void startupComplete() {
        webServer.createHttpCacheBySendingAFirstRequest();
        LOGGER.debug("Deployed WebServerVerticle");
    }
}
