/*
 * Result for an insert request, linked to it through the base class.
 */
package com.se.iotbridge.historization.storage.dto;

import com.se.iotbridge.historization.common.BaseResultDTO;

public class InsertResultDTO extends BaseResultDTO {

    public InsertResultDTO(InsertDTO insertDTO){
        super(insertDTO);
    }
}
