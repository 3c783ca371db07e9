package com.se.gxl.forum.service.consumer.helper.tcp.impl;

import io.vertx.serviceproxy.ServiceException;

/**
 * Failure of a request sent through the TCP consumer, with the bridge failure code.
 */
public class TcpConsumerException extends ServiceException {
    /**
     * ServiceException is Serializable, so a fixed version id is declared.
     */
    private static final long serialVersionUID = 1L;

    public TcpConsumerException(int failureCode, String message) {
        super(failureCode, message);
    }
}
