/*
 * Callback through which a WebServerRouterConfigurator is handed over to be registered.
 */
package com.se.gxl.webserver.api;

public interface ConfiguratorRegistrar {
    void registerConfigurator(WebServerRouterConfigurator configurator);
}
