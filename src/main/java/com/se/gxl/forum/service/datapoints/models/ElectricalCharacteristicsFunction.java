package com.se.gxl.forum.service.datapoints.models;

import com.se.gxl.forum.service.models.ForumId;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds the function reference plus its information and settings references; the list fields are
 * never null after construction.
 */
public class ElectricalCharacteristicsFunction {

    /**
     * Objet Forum de fonction contenant la composition (ensemble d'objets Forum)
     * de bloc fonctionnel réalisée par MT et ses paramètres (samplage)
     * d'une/plusieurs section(s) rack(s) Main TBUS.
     * 0..1
     */
    public ForumId hasFunction;

    /**
     * Ensemble d'objets Forum d'informations relatives aux données des
     * automates.
     * 0..*
     */
    public List<ForumId> hasInformation;

    /**
     * Ensemble d'objets Forum de paramètres de configuration propres à la
     * fonction avec gestion du pouvoir Auto/Local et Remote du FEP.
     * 0..*
     */
    public List<ForumId> hasSettings;

    public ElectricalCharacteristicsFunction(ForumId hasFunction, List<ForumId> hasInformation, List<ForumId> hasSettings) {
        this.hasFunction = hasFunction;
        // The lists are copied, so later changes to the caller's list are not seen here; a null
        // list becomes an immutable empty list, so adding to it throws
        // UnsupportedOperationException.
        this.hasInformation = hasInformation != null ? new ArrayList<>(hasInformation) : Collections.emptyList();
        this.hasSettings = hasSettings != null ? new ArrayList<>(hasSettings) : Collections.emptyList();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("ElectricalCharacteristicsFunction{");
        sb.append("hasFunction=").append(hasFunction);
        sb.append(", hasInformation=").append(hasInformation);
        sb.append(", hasSettings=").append(hasSettings);
        sb.append('}');
        return sb.toString();
    }
}
