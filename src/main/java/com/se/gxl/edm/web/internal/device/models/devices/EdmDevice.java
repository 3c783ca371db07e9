/*
 * Mutable device record filled in by the device services: the id is fixed and required, while
 * every other field is public and set after construction. Each facet starts as an empty object
 * except backupFacet, which stays null until createBackupFacet receives at least one non-null
 * value.
 */
package com.se.gxl.edm.web.internal.device.models.devices;

import com.se.gxl.forum.service.models.ForumId;

import java.util.Objects;
import java.util.StringJoiner;

public class EdmDevice {
    public final ForumId id;
    public Integer timeToLive;
    public Integer linksTimeToLive;
    public String name;
    public String label;
    public String healthState;
    public String quality;
    public EdmDeviceCommunication communicationFacet = new EdmDeviceCommunication.Builder().build();
    public EdmDeviceIdentification identificationFacet = new EdmDeviceIdentification.Builder().build();
    public EdmDeviceSensor sensorFacet = new EdmDeviceSensor();
    public EdmDeviceFirmware firmwareFacet = new EdmDeviceFirmware();
    public EdmDeviceHardware hardwareFacet = new EdmDeviceHardware();
    public BackupFacet backupFacet;
    public EdmDeviceElectrical electricalFacet = new EdmDeviceElectrical();
    public EdmDevicePanel panelFacet = new EdmDevicePanel();

    public EdmDevice(ForumId deviceId) {
        // A null id throws NullPointerException here, so code dispatching on device.id can rely on
        // it being set.
        this.id = Objects.requireNonNull(deviceId);
    }

    public void createBackupFacet(String createdAt, String restoredAt) {
        // Only two nulls leave the facet null; blank strings still create one, e.g.
        // createBackupFacet(" ", null) yields a facet whose two fields are both null after
        // BackupFacet's normalisation.
        this.backupFacet = createdAt == null && restoredAt == null ? null : new BackupFacet(createdAt, restoredAt);
    }

    public BackupFacet getBackupFacet() {
        return this.backupFacet;
    }

    @Override
    public String toString() {
        return new StringJoiner(", ", EdmDevice.class.getSimpleName() + "[", "]")
                .add("id=" + id)
                .add("timeToLive=" + timeToLive)
                .add("linksTimeToLive=" + linksTimeToLive)
                .add("name='" + name + "'")
                .add("label='" + label + "'")
                .add("healthState='" + healthState + "'")
                .add("quality='" + quality + "'")
                .add("communicationFacet=" + communicationFacet)
                .add("identificationFacet=" + identificationFacet)
                .add("sensorFacet=" + sensorFacet)
                .add("firmwareFacet=" + firmwareFacet)
                .add("hardwareFacet=" + hardwareFacet)
                .add("backupFacet=" + backupFacet)
                .add("electricalFacet=" + electricalFacet)
                .add("panelFacet=" + panelFacet)
                .toString();
    }
}
