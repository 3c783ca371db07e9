/*
 * Mutable holder of three activation flags for publisher, sampler and eventing. Each flag is false
 * until its setter is called, and the setters apply no checks.
 */
package com.se.iotbridge.cloud;

public class ConfigurationInformation {

    private boolean publisherActivated;

    private boolean samplerActivated;

    private boolean eventActivated;


    public boolean isPublisherActivated() {
        return publisherActivated;
    }

    public void setPublisherActivated(boolean publisherActivated) {
        this.publisherActivated = publisherActivated;
    }

    public boolean isSamplerActivated() {
        return samplerActivated;
    }

    public void setSamplerActivated(boolean samplerActivated) {
        this.samplerActivated = samplerActivated;
    }

    public boolean isEventActivated() {
        return eventActivated;
    }

    public void setEventActivated(boolean eventActivated) {
        this.eventActivated = eventActivated;
    }
}
