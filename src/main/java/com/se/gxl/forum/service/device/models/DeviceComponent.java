package com.se.gxl.forum.service.device.models;

import com.se.gxl.forum.service.models.ForumId;

import java.util.List;
import java.util.Objects;

/**
 * DTO representing a device component
 */

public class DeviceComponent {

    /**
     * Forum id of the device component
     */
    public final ForumId id;

    /**
     * Component the virtualize relation points to
     */
    public List<ForumId> virtualize;

    /**
     * Forum id of the functions
     */
    public List<ForumId> hasFunctions;

    /**
     * Forum id of the components this component provides measurements to
     */
    public List<ForumId> providesMeasurementsTo;

    /**
     * Forum id of the childs
     */
    public List<ForumId> hasChilds;

    /**
     * The id is required and final; the relation lists start null until a caller sets them.
     */
    public DeviceComponent(ForumId id) {
        this.id = Objects.requireNonNull(id);
    }

    /**
     * Lists are printed as they stand, so a relation never set shows as null.
     */
    @Override
    public String toString() {
        return String.format("DeviceComponent [hasChilds=%s, hasFunctions=%s, id=%s, providesMeasurementsTo=%s, virtualize=%s]", hasChilds,
                hasFunctions, id, providesMeasurementsTo, virtualize);
    }
}
