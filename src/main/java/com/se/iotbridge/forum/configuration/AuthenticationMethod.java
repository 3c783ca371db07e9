package com.se.iotbridge.forum.configuration;

/**
 * The Authentication Method property of a node.
 *
 */
public enum AuthenticationMethod {
    PASSWORD("Password"),
    KEY("Key");

    private final String value;

    /**
     * The value is the text recorded in the Forum, not the constant name.
     */
    AuthenticationMethod(String value) {
        this.value = value;
    }

    /**
     * Finds the declared authentication mechanism to which the specified value (registered as Authentication Method recorded in the Forum) maps or null.
     * @param value register as Authentication Method recorded in the Forum
     * @return the declared authentication mechanism to which the specified value (registered as Authentication Method recorded in the Forum) maps or null
     */
    public static AuthenticationMethod findByValue(String value) {
        // Matching ignores case, so "password" and "KEY" both resolve; an unknown value, or a null
        // one, returns null.
        AuthenticationMethod result = null;
        for (AuthenticationMethod authentication: AuthenticationMethod.values()) {
            if (authentication.value.equalsIgnoreCase(value)) {
                result = authentication;
                break;
            }
        }
        return result;
    }

}
