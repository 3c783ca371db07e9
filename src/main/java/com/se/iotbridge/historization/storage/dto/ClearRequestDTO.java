/*
 * Request with no fields beyond those of the base request type.
 */
package com.se.iotbridge.historization.storage.dto;

import com.se.iotbridge.historization.common.BaseRequestDTO;

public class ClearRequestDTO extends BaseRequestDTO {
}
