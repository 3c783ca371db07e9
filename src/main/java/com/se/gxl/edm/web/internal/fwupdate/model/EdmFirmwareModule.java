package com.se.gxl.edm.web.internal.fwupdate.model;

import com.se.gxl.forum.service.models.ForumId;

/**
 * Firmware module of a device. Only id is fixed at construction; the other fields are set
 * directly.
 */
public class EdmFirmwareModule {
    /**
     * The id cannot change. The other fields are boxed, so unset ones stay null.
     */
    public final ForumId id;
    public String name;
    public Integer rank;
    public String version;
    public String type;
    public String standard;
    public String cryptAlgorithm;
    public String signature;
    public Integer maxInstallTime;

    public EdmFirmwareModule(ForumId id) {
        this.id = id;
    }

    @Override
    public String toString() {
        // Unset fields print as "null".
        return String.format("EdmFirmwareModule [id=%s, name=%s, rank=%s, version=%s, type=%s, standard=%s, cryptAlgorithm=%s, signature=%s, maxInstallTime=%s]",
                id, name, rank, version, type, standard, cryptAlgorithm, signature, maxInstallTime);
    }
}
