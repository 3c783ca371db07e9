/*
 * Result of a create request that also reports whether a migration was processed.
 */
package com.se.iotbridge.historization.storage.dto;

import com.se.iotbridge.historization.common.BaseResultDTO;

public class CreationResultDTO extends BaseResultDTO {

    /**
     * Package-private, so classes in this package can change it after construction.
     */
    boolean isMigrationProcessed;
    public CreationResultDTO(CreateDTO createRequest, boolean isMigrationProcessed){
        super(createRequest);
        this.isMigrationProcessed = isMigrationProcessed;
    }

    public boolean isMigrationProcessed() {
        return isMigrationProcessed;
    }
}
