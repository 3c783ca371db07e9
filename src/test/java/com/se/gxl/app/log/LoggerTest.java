package com.se.gxl.app.log;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;

import org.junit.jupiter.api.Test;

class LoggerTest {

    @Test
    void formatsParametersKeepsThrowableAndMasksPasswords() {
        Logger logger = LoggerFactory.getLogger(LoggerTest.class);
        List<LogRecord> records = new ArrayList<>();
        // A handler on the underlying JUL logger collects each record the wrapper publishes, so
        // the test can look at the raw LogRecord.
        java.util.logging.Logger.getLogger(LoggerTest.class.getName()).addHandler(new Handler() {
            @Override
            public void publish(LogRecord logRecord) {
                records.add(logRecord);
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        Exception cause = new IllegalStateException("boom");

        // The order is pattern, then throwable, then the parameters that fill {0}, {1}, and so on.
        logger.error("Write on {0} failed", cause, "edge_application:75");

        // formatMessage applies the record's parameters, which proves the parameter was stored on
        // the record and not merged into the text beforehand.
        assertEquals("Write on edge_application:75 failed", new SimpleFormatter().formatMessage(records.get(0)));
        assertSame(cause, records.get(0).getThrown());
        assertEquals("{\"user\":\"admin\",\"password\":\"********\"}",
                logger.obfuscatePassword("{\"user\":\"admin\",\"password\":\"s3cret\"}"));
    }
}
