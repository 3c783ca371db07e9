/*
 * Holds the network a port belongs to. It is initialized eagerly, so the field is non-null unless
 * it is reassigned.
 */
package com.se.gxl.edm.web.internal.model.models.communication;

public class ModelCommunicationPartOfNetwork {
    public ModelCommunicationNetwork network = new ModelCommunicationNetwork();

    @Override
    public String toString() {
        return "ModelCommunicationPartOfNetwork{" + "edmDeviceModelNetwork=" + network + '}';
    }
}
