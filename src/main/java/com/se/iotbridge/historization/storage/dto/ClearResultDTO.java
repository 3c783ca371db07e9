/*
 * Result for a clear request, tied to that request by the base class.
 */
package com.se.iotbridge.historization.storage.dto;

import com.se.iotbridge.historization.common.BaseRequestDTO;
import com.se.iotbridge.historization.common.BaseResultDTO;

public class ClearResultDTO extends BaseResultDTO {
    public ClearResultDTO(BaseRequestDTO request){
        super(request);
    }
}
