package com.se.iotbridge.forum;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;

import java.util.concurrent.ThreadFactory;

/**
 * Factory to generate thread for binder on forum bus
 */
class ForumThreadFactory implements ThreadFactory {

    private static final Logger LOGGER = LoggerFactory.getLogger(ForumThreadFactory.class);

    /**
     * Replaced by the constructor argument. Every thread made by this factory shares the same
     * name.
     */
    String name = "Forum Thread";

    /**
     * Initiate threadfactory
     *
     * @param name name for new thread
     */
    ForumThreadFactory(String name) {
        LOGGER.info("Created new thread factory with name: " + name);
        this.name = name;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        LOGGER.info("Creating new thread with name: " + name);
        return new Thread(runnable, name);
    }

}
