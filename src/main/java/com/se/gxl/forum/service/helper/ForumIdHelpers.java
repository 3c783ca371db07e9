/*
 * Derives the scope prefix of a forum id written as scope:rest.
 */
package com.se.gxl.forum.service.helper;

public class ForumIdHelpers {
    private ForumIdHelpers() {}

    private static final String SCOPE_DELIMITER = ":";

    /**
     * Examples: "fw_up:250" gives "fw_up", while "abc", ":abc" and "abc:" all give "", because
     * split drops trailing empty strings.
     */
    public static String getScopeFromId(String forumId) {
        String[] splitedId = forumId.split(SCOPE_DELIMITER);
        if (splitedId != null && splitedId.length > 1) {
            String deducedScope = splitedId[0];
            if (deducedScope == null || deducedScope.isEmpty()) {
                return "";
            }
            return deducedScope;
        }
        return "";
    }
}
