package com.se.gxl.forum.service.metadata.models;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;

import java.util.function.Predicate;

/**
 * Accepts any non-null Boolean; mitigation keeps a Boolean and parses a string.
 */
public class BooleanMetadata extends AbstractMetadata<Boolean> {

    private final static Logger LOGGER = LoggerFactory.getLogger(BooleanMetadata.class);

    public BooleanMetadata(final String id, final Integer timeToLive, final Access readOnly, final Required isRequired) {
        super(id, timeToLive, "BOOLEAN", readOnly, isRequired);
    }

    @Override
    protected Predicate<Boolean> getPredicate() {
        return Boolean.class::isInstance;
    }

    @Override
    public Boolean mitigateValue(final String logPrefix, final Object value, final AbstractMetadata<?> metadata) {

        Boolean output = null;
        // A Boolean is kept as it is; any other input that is not a String yields null.
        if (value instanceof Boolean) {
            output = (Boolean) value;
        } else if (value instanceof String){
            final String valueAsString = (String) value;

            // Case-insensitive, so "TRUE" and "False" both parse.
            if ("true".equalsIgnoreCase(valueAsString)) {
                output = Boolean.TRUE;
            } else if ("false".equalsIgnoreCase(valueAsString)) {
                output = Boolean.FALSE;
            }else {
                LOGGER.debug("Value {0} for metadata {1} is not a boolean, setting it to null", valueAsString, metadata.id);
            }
        }
        return output;
    }
    
}
