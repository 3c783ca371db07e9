/*
 * Groups one network's properties, each as a ForumElement of string or integer type, in public
 * mutable fields.
 */
package com.se.gxl.forum.service.networking.models.wifi.infrastructure;

import com.se.gxl.forum.service.models.ForumElement;

import java.util.StringJoiner;

public class InfrastructureElements
{
    public ForumElement<String> authenticationMode;
    public ForumElement<String> channel;
    public ForumElement<Integer> signalLevel;
    public ForumElement<String> ssid;
    public ForumElement<String> authenticationKey;


    @Override
    public String toString() {
        // authenticationKey is left out of this string; the other four fields appear in
        // declaration order.
        return new StringJoiner(", ", InfrastructureElements.class.getSimpleName() + "[", "]")
                .add("authenticationMode=" + authenticationMode)
                .add("channel=" + channel)
                .add("signalLevel=" +  signalLevel)
                .add("ssid=" + ssid)
                .toString();
    }
}
