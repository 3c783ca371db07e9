package com.se.gxl.systemd.journal.jni;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.ILoggerFactory;
import org.slf4j.Logger;
import org.slf4j.helpers.NOPLoggerFactory;

public class SystemDLoggerSlf4jFactory implements ILoggerFactory {

    /**
     * This is a plain HashMap with a check-then-put, so getLogger is synchronized to keep
     * concurrent calls from creating duplicate adapters or corrupting the map.
     */
    Map<String, Logger> adapters = new HashMap<>();
    /**
     * These are exact name matches only. Child logger names under these prefixes are still logged.
     */
    List<String> classNamesNotToLog = Arrays.asList("org.apache.hc.client5.http.wire", "org.apache.hc.client5.http.headers");

    @Override
    public synchronized Logger getLogger(String classname) {
        // Adapters are cached per name, so repeated lookups return the same instance.
        if (!adapters.containsKey(classname)){
            //check if a logger name has to be excluded from log
            if(classNamesNotToLog.contains(classname)){
                //use no-op logger for excluded logger names
                adapters.put(classname, new NOPLoggerFactory().getLogger(classname));
            } else {
                adapters.put(classname, new SystemDLoggerSlf4jAdapter(classname));
            }
        }
        return adapters.get(classname);
    }
}
