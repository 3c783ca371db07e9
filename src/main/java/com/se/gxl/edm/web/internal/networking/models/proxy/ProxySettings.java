/*
 * Holds proxy settings as public mutable fields, with separate HTTP and HTTPS blocks of
 * EdmHttpSettings that toString nests through their own toString.
 */
package com.se.gxl.edm.web.internal.networking.models.proxy;

import com.se.gxl.forum.service.models.ForumId;

import java.util.StringJoiner;

public class ProxySettings {
    public ForumId id;
    public Integer timeToLive             = 5;
    public Integer linksTimeToLive        = 15;
    /**
     * Both blocks are created per instance, so they are non-null on a fresh object unless a caller
     * assigns null.
     */
    public EdmHttpSettings http   = new EdmHttpSettings();
    public EdmHttpSettings https  = new EdmHttpSettings();

    public ProxySettings() {
    }

    @Override
    public String toString() {
        return new StringJoiner(", ", ProxySettings.class.getSimpleName() + "[", "]")
                .add("id=" + id)
                .add("timeToLive=" + timeToLive)
                .add("linksTimeToLive=" + linksTimeToLive)
                .add("http=" + http)
                .add("https=" + https)
                .toString();
    }
}
