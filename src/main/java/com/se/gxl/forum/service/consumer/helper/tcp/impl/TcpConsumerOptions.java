/*
 * Chainable settings for the TCP consumer: each add method sets one field and returns this.
 */
package com.se.gxl.forum.service.consumer.helper.tcp.impl;

public class TcpConsumerOptions {

    /**
     * Default connect timeout, passed to NetClientOptions.setConnectTimeout, which takes
     * milliseconds.
     */
    private static final int DEFAULT_TIMEOUT_PERIOD = 6000;
    /**
     * Default high watermark: the pending-request count at which new calls start failing.
     */
    private static final int MAX_REQUEST_NUMBER = 300;
    /**
     * A negative value keeps the "timeout" header out of frames.
     */
    private static final int DEFAULT_MESSAGE_TIMEOUT = -1;
    private String address;
    private int port;
    private int socketTimeout = DEFAULT_TIMEOUT_PERIOD;
    private int messageTimeout = DEFAULT_MESSAGE_TIMEOUT;
    private int highWatermark = MAX_REQUEST_NUMBER;
    /**
     * -1 lies outside 0 to high, so the consumer uses the high watermark as its low watermark.
     */
    private int lowWatermark = -1;

    public TcpConsumerOptions(){}

    public String getAddress() {
        return address;
    }

    public int getPort() {
        return port;
    }

    public int getSocketTimeout() {
        return socketTimeout;
    }

    public int getHighWatermark() {
        return this.highWatermark;
    }

    public int getLowWatermark() {
        return lowWatermark;
    }

    public int getMessageTimeout() {
        return messageTimeout;
    }

    public TcpConsumerOptions addAddress(String address) {
        this.address = address;
        return this;
    }

    public TcpConsumerOptions addPort(int port) {
        this.port = port;
        return this;
    }

    public TcpConsumerOptions addSocketConnectionTimeout(int timeout){
        this.socketTimeout = timeout;
        return this;
    }

    public TcpConsumerOptions addHighWatermark(int highWatermark) {
        this.highWatermark = highWatermark;
        return this;
    }

    public TcpConsumerOptions addMessageTimeout(int timeout){
        this.messageTimeout = timeout;
        return this;
    }


    public TcpConsumerOptions addLowWatermark(int lowWatermark) {
        this.lowWatermark = lowWatermark;
        return this;
    }
}
