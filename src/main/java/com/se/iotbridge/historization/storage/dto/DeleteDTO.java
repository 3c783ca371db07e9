/*
 * Delete request that targets either one measurement or one whole device, never both. Each
 * constructor fills one field and leaves the other empty, so a handler checks which Optional is
 * present.
 */
package com.se.iotbridge.historization.storage.dto;

import com.se.iotbridge.historization.common.BaseRequestDTO;
import com.se.iotbridge.historization.common.DeviceId;
import com.se.iotbridge.historization.common.MeasurementId;

import java.util.Optional;

public class DeleteDTO extends BaseRequestDTO {

    private final Optional<MeasurementId> measurementId;

    private final Optional<DeviceId> deviceId;

    public DeleteDTO(MeasurementId measurementId) {
        // A null argument leaves both fields empty.
        this.measurementId = Optional.ofNullable(measurementId);
        this.deviceId = Optional.empty();
    }

    public DeleteDTO(DeviceId deviceId) {
        this.deviceId = Optional.ofNullable(deviceId);
        this.measurementId = Optional.empty();
    }

    public Optional<MeasurementId> getMeasurementId() {
        return measurementId;
    }

    public Optional<DeviceId> getDeviceId() {
        return deviceId;
    }
}
