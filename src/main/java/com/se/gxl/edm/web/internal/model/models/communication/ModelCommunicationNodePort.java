/*
 * Describes one node port: its type, whether it is master, and the network it belongs to. The
 * network holder is created eagerly, so the chain port.partOfNetwork.network is non-null by
 * default.
 */
package com.se.gxl.edm.web.internal.model.models.communication;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ModelCommunicationNodePort {
    public String type;
    /**
     * This is a primitive boolean, so it defaults to false and can never be absent.
     */
    public boolean isMaster;
    /**
     * Jackson maps this field to the JSON key isPartOfNetwork instead of the field name.
     */
    @JsonProperty("isPartOfNetwork")
    public ModelCommunicationPartOfNetwork partOfNetwork = new ModelCommunicationPartOfNetwork();

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder( "ModelCommunicationNodePort{" );
        sb.append( "type='" ).append( type ).append( '\'' );
        sb.append( ", isMaster=" ).append( isMaster );
        sb.append( ", partOfNetwork=" ).append( partOfNetwork );
        sb.append( '}' );
        return sb.toString();
    }
}
