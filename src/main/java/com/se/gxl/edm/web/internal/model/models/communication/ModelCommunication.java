/*
 * Holds a model's communication nodes for JSON mapping. Jackson writes the list under the key
 * hasNodes and leaves the key out when the list is null or empty. The list starts empty rather
 * than null.
 */
package com.se.gxl.edm.web.internal.model.models.communication;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

public class ModelCommunication {
    @JsonProperty("hasNodes")
    @JsonInclude( JsonInclude.Include.NON_EMPTY )
    public List<ModelCommunicationNode> nodes = new ArrayList<>();

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder( "ModelCommunication{" );
        // The label edmDeviceModelCommunicationNodes is not the field name, so searches through
        // logged text must use this label.
        sb.append( "edmDeviceModelCommunicationNodes=" ).append( nodes );
        sb.append( '}' );
        return sb.toString();
    }
}
