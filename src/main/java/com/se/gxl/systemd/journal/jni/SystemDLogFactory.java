/*
 * Vert.x log delegate factory that gives each requested name a new SystemDLogWriter. All writers
 * share one native logger, fetched once in the constructor using the systemd.service.name
 * property.
 */
package com.se.gxl.systemd.journal.jni;

import io.vertx.core.spi.logging.LogDelegate;
import io.vertx.core.spi.logging.LogDelegateFactory;

/**
 * Factory to configure and create the instances of {@link SystemDLogWriter} loggers.
 */
public class SystemDLogFactory implements LogDelegateFactory {

    public static final String DEFAULT_SERVICE_NAME = "unknown.java.service";

    private final NativeSystemdLog logWriter;

    public SystemDLogFactory(){
        String serviceName = System.getProperty("systemd.service.name", DEFAULT_SERVICE_NAME);
        // If the singleton was already created elsewhere, that instance is returned and this
        // service name has no effect.
        logWriter = NativeSystemdLog.getNativeSystemdSingleton(serviceName);
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public LogDelegate createDelegate(String classname) {
        return new SystemDLogWriter(logWriter, classname);
    }
}
