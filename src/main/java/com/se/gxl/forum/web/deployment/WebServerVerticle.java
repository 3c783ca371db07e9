package com.se.gxl.forum.web.deployment;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.gxl.authentication.web.AuthenticationWebServerConfigurator;
import com.se.gxl.backup.web.BackupWebServerConfigurator;
import com.se.gxl.cae.web.CaeWebServerConfigurator;
import com.se.gxl.edm.web.EdmWebServerConfigurator;
import com.se.gxl.fileupload.web.FileUploadConfig;
import com.se.gxl.fileupload.web.FileUploadConfigurator;
import com.se.gxl.firmware.web.FirmwareWebServerConfigurator;
import com.se.gxl.forum.mqtt.MqttMessageSender;
import com.se.gxl.forum.web.ForumWebServerConfigurator;
import com.se.gxl.webserver.api.ConfiguratorRegistrar;
import com.se.gxl.webserver.api.WebServerRouterConfigurator;

import io.vertx.core.AbstractVerticle;
import io.vertx.core.Future;
import io.vertx.core.Promise;
import io.vertx.core.http.HttpServer;
import io.vertx.core.http.HttpServerOptions;
import io.vertx.ext.web.Router;
import io.vertx.ext.web.client.WebClient;

import java.util.List;

/**
 * Represent the web server verticle in charge of exposing UI and REST API.
 */
public class WebServerVerticle extends AbstractVerticle implements ConfiguratorRegistrar
{
    /** HTTP port environment key {@value WEB_SERVER_PORT_KEY}. */
    private static final String WEB_SERVER_PORT_KEY = "webserver.port";
    /** Default HTTP port */
    private static final int DEFAULT_WEB_SERVER_PORT = 8080;
    /** Default HTTP host */
    private static final String DEFAULT_WEB_SERVER_HOST = "[::1]";
    /** Default HTTP host */
    private static final String HOST = DEFAULT_WEB_SERVER_HOST;
    /** Router configurator */
    private Router router;
    /** List of configured file upload configurations */
    private final List<FileUploadConfig> fileUploadConfigs;
    /** MQTT sender used by upload */
    private final MqttMessageSender messageSender;
    /** HTTP port */
    private Integer port = DEFAULT_WEB_SERVER_PORT;
    /** HTTP web server */
    private HttpServer webServer;
    /** Internal logger */
    private static final Logger LOGGER = LoggerFactory.getLogger(WebServerVerticle.class);

    /**
     * Constructor with specific configuration.
     * @param theFileUploadConfigs list of file upload configurations, may be null.
     * @param theMessageSender MQTT message sender
     */
    public WebServerVerticle(final List<FileUploadConfig> theFileUploadConfigs, final MqttMessageSender theMessageSender)
    {
        // fileUploadConfigs may be null. In that case start() adds no upload routes.
        fileUploadConfigs = theFileUploadConfigs;
        messageSender = theMessageSender;
    }

    @Override
    public void start(final Promise<Void> startPromise) throws Exception
    {
        super.start();

        HttpServerOptions options = new HttpServerOptions();
        // This enables HTTP response compression when the client accepts it.
        options.setCompressionSupported(true);
        webServer = vertx.createHttpServer(options);

        // The key "webserver.port" is read with System.getenv. If it is unset or not an integer,
        // the port falls back to 8080.
        port = HttpConfigHelper.getEnvValueAsIntegerOrDefault(WEB_SERVER_PORT_KEY, DEFAULT_WEB_SERVER_PORT);

        /* Configure REST API: the configurators order their handlers themselves (authorization
           before an upload's body handler), which Vert.x Web 4.5 accepts in lenient mode only */
        System.setProperty("io.vertx.web.router.setup.lenient", "true");
        router = Router.router(vertx);

        /* Configure authentication routes */
        AuthenticationWebServerConfigurator.create(vertx).applyConfiguration(router);

        /* Configure File uploads */
        if (fileUploadConfigs != null)
        {
            // Vert.x matches routes in the order they are added. Upload routes come after the
            // authentication route, which sets the user they check, and before the default failure
            // handler, so that their own failure handler runs.
            fileUploadConfigs.forEach(config -> new FileUploadConfigurator(vertx, config, messageSender).applyConfiguration(router));
        }

        /* Configure default http failure handler */
        router.route().failureHandler(new DefaultHttpFailureHandler());

        /* Configure backup download routes */
        BackupWebServerConfigurator.create(vertx).applyConfiguration(router);

        /* Configure firmware routes */
        FirmwareWebServerConfigurator.create(vertx).applyConfiguration(router);

        /* Configure forum routes */
        ForumWebServerConfigurator.create(vertx).applyConfiguration(router);

        /* Configure EDM routes */
        EdmWebServerConfigurator.create(vertx).applyConfiguration(router);

        /* Configure CAE routes */
        CaeWebServerConfigurator.create(vertx).applyConfiguration(router);

        /* Configure Web route */
        HttpConfigHelper.configStaticWebResource(router);

        // HOST is the IPv6 loopback [::1], so the server only accepts connections from the local
        // machine.
        LOGGER.info("Webserver will start on {0} and port {1}",HOST, port);

        // The start promise completes or fails only after the bind result is known. Deployment of
        // this verticle waits for that result.
        webServer.requestHandler(router)
        .listen(port, HOST, ar -> {
            if (ar.succeeded())
            {
                LOGGER.info("Forum webserver start with success");
                startPromise.complete();
            }
            else
            {
                LOGGER.error("Forum web server stop with error ", ar.failed());
                startPromise.fail(ar.cause());
            }
        });

        // This is registered as soon as listen is issued, without waiting for it to succeed. The
        // handler applies to uncaught exceptions anywhere on this Vert.x instance, not only in
        // this verticle.
        LOGGER.info("Register exception handler for web server verticle");
        vertx.exceptionHandler(ar -> {
           LOGGER.error("Exception handler called on vertx", ar);
        });
    }

    /**
     * Create http cache for EDM module by sending a first request.
     * @return future completed once the request has succeeded.
     */
    public Future<Void> createHttpCacheBySendingAFirstRequest()
    {
        // Call this only after start has succeeded. It sends a GET to this server's own port on
        // HOST.
        final Promise<Void> promise = Promise.promise();
        LOGGER.info("Web server HTTP : Create cache");
        WebClient client = WebClient.create(vertx);
        client.get(port, HOST, "/em-edm/server-settings")
        .send()
        .onSuccess(sent -> {
            LOGGER.info("Web server HTTP : Cache created with success");
            promise.complete();
        })
        .onFailure(error -> {
            // The failure is logged here and is also passed on to the caller through the returned
            // future.
            LOGGER.error("Web server HTTP : Cache creation has failed, next EDM request will create the cache", error.getCause());
            promise.fail(error);
        });

        return promise.future();
    }

    @Override
    public void registerConfigurator(final WebServerRouterConfigurator configurator)
    {
        configurator.applyConfiguration(router);
    }

    @Override
    public void stop(final Promise<Void> stopPromise)
    {
        // This requires start() to have run first, because webServer is null until then.
        webServer.close(ar -> {
            if (ar.succeeded())
            {
                stopPromise.complete();
            }
            else
            {
                stopPromise.fail(ar.cause());
            }
        });
    }
}
