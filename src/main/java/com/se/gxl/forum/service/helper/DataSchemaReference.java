package com.se.gxl.forum.service.helper;

/**
 * A list of constants related to dataSchemas like keys of json entities.
 * 
 */
@Deprecated
public class DataSchemaReference {
    // Prevent complying a "Utility Classes should not have public constructor" warning
    private DataSchemaReference() {

    }

    /**
     * Key names of an event bus message envelope.
     */
    public static final String ADDRESS_FIELD = "address";
    public static final String REPLY_ADDRESS_FIELD = "replyAddress";
    public static final String HEADERS_FIELD = "headers";
    public static final String BODY_FIELD = "body";

    /**
     * Key for the entity type in json schemas.
     */
    public static final String TYPE_FIELD = "type";

}
