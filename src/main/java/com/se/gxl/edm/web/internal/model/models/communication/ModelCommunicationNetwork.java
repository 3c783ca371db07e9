package com.se.gxl.edm.web.internal.model.models.communication;

/**
 * Network a model port is part of; digitalIO starts as an empty instance, so its fields can be
 * set directly.
 */
public class ModelCommunicationNetwork {
    public String type;
    /**
     * Never null unless reassigned, so callers set digitalIO fields without a null check first.
     */
    public ModelCommunicationDigitalIO digitalIO = new ModelCommunicationDigitalIO();

    @Override
    public String toString() {
        return "ModelCommunicationNetwork{" + "type='" + type + '\'' + ", digitalIO=" + digitalIO + '}';
    }
}
