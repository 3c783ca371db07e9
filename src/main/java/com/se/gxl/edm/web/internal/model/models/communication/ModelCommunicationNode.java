/*
 * Wraps a single port, which starts as an empty port object so that callers can fill its fields
 * without a null check.
 */
package com.se.gxl.edm.web.internal.model.models.communication;

public class ModelCommunicationNode {
    public ModelCommunicationNodePort port = new ModelCommunicationNodePort();

    @Override
    public String toString() {
        return "ModelCommunicationNode{" + "edmDeviceModelCommunicationNodePort=" + port + '}';
    }
}
