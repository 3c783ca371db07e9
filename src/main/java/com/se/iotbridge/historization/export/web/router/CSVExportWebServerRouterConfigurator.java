/*
 * Registers a GET route on /csv whose handlers run in order: an authorization check, then a
 * handler that wraps the routing context in a CSVRequest and publishes it on the event bus address
 * CSV_REQUEST. The route itself writes no response.
 */
package com.se.iotbridge.historization.export.web.router;

import com.se.gxl.webserver.api.WebServerRouterConfigurator;
import com.se.iotbridge.historization.export.csv.request.CSVRequest;

import io.vertx.core.Vertx;
import io.vertx.ext.web.Router;
import io.vertx.ext.web.RoutingContext;

/**
 * Implementation of {@link WebServerRouterConfigurator} configuring the CSV export route
 *
 */

public class CSVExportWebServerRouterConfigurator implements WebServerRouterConfigurator {

    private static final String PATH_DELIMITER = "/";
    private static final String CSV_KEYWORD = "csv";
    private static final String CSV_DOWNLOAD_PATH = PATH_DELIMITER + CSV_KEYWORD;

    /**
     * Event bus address that receives the CSV export requests.
     */
    public static final String EVENTBUS_CSV_REQUEST = "CSV_REQUEST";

    private Vertx vertx;


    public CSVExportWebServerRouterConfigurator(Vertx vertx) {
        super();
        this.vertx = vertx;
    }

    @Override
    public void applyConfiguration(Router router) {
        // The second handler runs only if the authorization handler passes the request on to the
        // next handler.
        router.get(CSV_DOWNLOAD_PATH).handler(this::isUserAuthorized).handler(this::handleCSVDownload);

    }

    /**
     * Route handler publishing the CSV export request on the event bus.
     *
     * @param context
     */
    protected void handleCSVDownload(RoutingContext context) {

        // Publish sends the request to every consumer registered on the address and waits for no
        // reply.
        vertx.eventBus().publish(EVENTBUS_CSV_REQUEST, new CSVRequest(context));

    }

}
