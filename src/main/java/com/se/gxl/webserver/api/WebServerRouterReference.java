/*
 * Names of the user principal fields that carry the user name and the roles.
 */
package com.se.gxl.webserver.api;

public class WebServerRouterReference {

    //User
    public static final String USERNAME = "sub";
    public static final String ROLES = "roles";

    WebServerRouterReference() {
    }
}
