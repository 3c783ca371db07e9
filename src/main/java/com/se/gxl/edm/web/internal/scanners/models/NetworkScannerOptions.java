/*
 * Holds one option entry of a scanner: an address, a secret and a Modbus virtual address. There
 * are no setters, so the values come only from Jackson writing the private fields, and null values
 * are left out of the output.
 */
package com.se.gxl.edm.web.internal.scanners.models;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonInclude;

@JsonInclude( JsonInclude.Include.NON_NULL )
@JsonAutoDetect( fieldVisibility = JsonAutoDetect.Visibility.ANY )
public class NetworkScannerOptions
{

    private String  address;

    private String  secret;

    private Integer modbusVirtualAddress;

    /**
     * Every field starts as null, and only Jackson deserialization fills them.
     */
    public NetworkScannerOptions() {}

    public String getAddress()
    {

        return address;

    }

    public String getSecret()
    {

        return secret;

    }

    /**
     * Boxed, so a missing value reads as null rather than 0.
     */
    public Integer getModbusVirtualAddress()
    {

        return modbusVirtualAddress;

    }

}
