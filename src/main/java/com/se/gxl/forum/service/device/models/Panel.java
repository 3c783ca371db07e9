package com.se.gxl.forum.service.device.models;

import com.se.gxl.forum.service.models.ForumId;

import java.util.Objects;

/**
 * DTO representing a panel
 */
public class Panel {

    /**
     * forum id of the panel
     */
    public final ForumId id;

    /**
     * brand attribute value
     */
    public String brand;
    
    /**
     * commercial reference attribute value
     */
    public String commercialReference;
    
    /**
     * electrical type value
     */
    public String electricalType;
    
    /**
     * label attribute value
     */
    public String label;
    
    /**
     * model attribute value
     */
    public String model;
    
    /**
     * name attribute value
     */
    public String name;
    
    /**
     * range attribute value
     */
    public String range;
    
    /**
     * uuid attribute value
     */
    public String uuid;
    
    
    /**
     * A panel cannot be built without an id; a null id throws NullPointerException at once.
     */
    public Panel(ForumId id) {
        this.id = Objects.requireNonNull(id);
    }
    


    /**
     * The id is left out of this text, so two panels with equal attributes print the same.
     */
    @Override
    public String toString() {
        return String.format("Panel [brand=%s, commercialReference=%s, electricalType=%s, label=%s, model=%s, name=%s, range=%s, uuid=%s]", brand, commercialReference,
                electricalType, label, model, name, range, uuid);
    }
}
