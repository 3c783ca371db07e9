/*
 * One sample to insert: its timestamp, the sampling element it belongs to, its numeric value and
 * its data type. Fields are final and set only by the constructor.
 */
package com.se.iotbridge.historization.storage.dto;

import com.se.iotbridge.databuffer.interfaces.AppendApi;
import com.se.iotbridge.historization.common.BaseRequestDTO;
import com.se.iotbridge.sampler.model.DataSamplingElement;

public class InsertDTO extends BaseRequestDTO {

    /**
     * Primitive long, so a missing timestamp cannot be represented; the unit is whatever the
     * caller supplies.
     */
    private final long timeStamp;
    private final DataSamplingElement dataSamplingElement;
    private final double value;
    private final AppendApi.DataType dataType;

    public InsertDTO(long timeStamp, DataSamplingElement dataSamplingElement, double value, AppendApi.DataType dataType){
        this.timeStamp = timeStamp;
        this.dataSamplingElement = dataSamplingElement;
        this.value = value;
        this.dataType = dataType;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public DataSamplingElement getDataSamplingElement() {
        return dataSamplingElement;
    }

    public double getValue() {
        return value;
    }

    public AppendApi.DataType getDataType() {
        return dataType;
    }
}
