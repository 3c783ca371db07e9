package com.se.gxl.forum.api.communication.request;

/**
 * Direction of the relations asked by a get-related request; the code is the URL path segment of
 * the matching REST route.
 */
public enum Direction {
    IN_RELATION("in_rel"),
    OUT_RELATION("out_rel"),
    IN_OUT_RELATION("rel");

    /**
     * Fixed per constant; changing a code changes which route a request reaches.
     */
    private final String relationDirectionCode;

    Direction(String relationDirectionCode) {
        this.relationDirectionCode = relationDirectionCode;
    }

    public String getRelationDirectionCode() {
        return relationDirectionCode;
    }
}
