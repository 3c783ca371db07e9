package com.se.gxl.forum.service.datapoints.models;

import com.se.gxl.forum.service.models.ForumId;

import java.util.List;

/**
 * Only the id is final and set by the constructor; every other field starts null until filled in.
 */
public class PowerFactorSignConvention {
    /**
     * Valeurs du paramètre d'adaptation du facteur de puissance signé.
     */
    public List<String> _enum;

    /**
     * Référence externe de l'objet.
     */
    public final ForumId id;

    /**
     * Paramètre verrouillé ou non par un signal logique Boolean.
     */
    public Boolean locked;

    /**
     * Propriété définissant une action sur l’objet.
     */
    public String mode;

    /**
     * Nom du paramètre signé.
     */
    public String name;

    /**
     * Qualité de remonté de donnée. ( "Bon", "Mauvais", "Invalide" ).
     */
    public String quality;

    /**
     * Valeur du paramètre d'adaptation du facteur de puissance signé.
     */
    public String value;

    /**
     * The id is not checked, so a null id is kept as is.
     */
    public PowerFactorSignConvention(ForumId id) {
        this.id = id;
    }

    /**
     * Prints every field in declaration order; null fields print as "null".
     */
    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append("PowerFactorSignConvention [_enum=");
        builder.append(_enum);
        builder.append(", id=");
        builder.append(id);
        builder.append(", locked=");
        builder.append(locked);
        builder.append(", mode=");
        builder.append(mode);
        builder.append(", name=");
        builder.append(name);
        builder.append(", quality=");
        builder.append(quality);
        builder.append(", value=");
        builder.append(value);
        builder.append("]");
        return builder.toString();
    }
}
