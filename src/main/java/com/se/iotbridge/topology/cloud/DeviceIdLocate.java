/*
 * Declares one accessor for the device's certificate-based identifier.
 */
package com.se.iotbridge.topology.cloud;

public interface DeviceIdLocate {

   String getCertificateThumbprint();

}
