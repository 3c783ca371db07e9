/*
 * Maps each relation direction to the short code used in requests and resolves incoming codes back
 * to constants, with NONE_RELATION as the default.
 */
package com.se.gxl.forum.api.communication.request;

public enum Relation {
    NONE_RELATION("none"),
    IN_RELATION("in_ref"),
    OUT_RELATION("out_ref"),
    IN_OUT_RELATION("ref");

    private final String relationDirectionCode;

    Relation(String relationInclusionCode) {
        this.relationDirectionCode = relationInclusionCode;
    }

    /**
     * Matches case-insensitively, so "IN_REF" resolves to IN_RELATION; a null or unrecognised code
     * matches nothing and ends in IllegalArgumentException.
     */
    public static Relation getRelation(String relationName){
        if(IN_RELATION.getRelationDirectionCode().equalsIgnoreCase(relationName)) return IN_RELATION;
        if(OUT_RELATION.getRelationDirectionCode().equalsIgnoreCase(relationName)) return OUT_RELATION;
        if(IN_OUT_RELATION.getRelationDirectionCode().equalsIgnoreCase(relationName)) return IN_OUT_RELATION;
        if(NONE_RELATION.getRelationDirectionCode().equalsIgnoreCase(relationName)) return NONE_RELATION;
        throw new IllegalArgumentException("Invalid relation code");
    }

    public static Relation getDefaultRelation() {
        return NONE_RELATION;
    }

    public String getRelationDirectionCode() {
        return relationDirectionCode;
    }



}
