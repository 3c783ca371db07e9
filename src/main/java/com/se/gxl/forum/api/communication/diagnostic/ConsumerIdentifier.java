package com.se.gxl.forum.api.communication.diagnostic;

/**
 * Name under which a forum consumer's request counters are reported.
 */
public class ConsumerIdentifier {
    private final String id;

    /**
     * The id is kept as given, null included, and never changes afterwards.
     */
    public ConsumerIdentifier(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
