package com.se.gxl.forum.zmq.bridge.utils;

/**
 * Defining a couple variables that compose the data transfer schema between Vert.x and ZMQ.
 */
public class DataSchemaReference {
    /**
     * address is used to define where the message is being send to.
     */
    public static final String ADDRESS_FIELD = "address";
    /**
     * replyAddress is used to define the address in which the reply will be send.
     */
    public static final String REPLY_ADDRESS_FIELD = "replyAddress";
    /**
     * headers contains useful information about the request such as "action".
     */
    public static final String HEADERS_FIELD = "headers";
    /**
     * body is used to transfer the request / response in json.
     */
    public static final String BODY_FIELD = "body";
    /**
     * type is "send" or "publish". This is useful for using als the "message.reply" method.
     */
    public static final String TYPE_FIELD = "type";

    /**
     * Constants-only holder; the private constructor keeps it from being instantiated. The field
     * names match the keys the listener and connector read and write as string literals.
     */
    private DataSchemaReference() {}
}
