/*
 * Groups a coordinator function's relations as six lists of ForumId references, one per relation
 * kind, with no id or values of its own. toString prints each list in declaration order.
 */
package com.se.gxl.forum.service.zigbee.models;

import com.se.gxl.forum.service.models.ForumId;

import java.util.List;
import java.util.StringJoiner;

public class ZigbeeCoordinatorFunction {
    /**
     * None of the lists is initialised, so each starts null rather than empty. toString prints a
     * null list as "null" and a filled one as [a, b] through each ForumId's own toString.
     */
    public List<ForumId> isLinkedTo;
    public List<ForumId> hasActivationMode;
    public List<ForumId> hasDeviceIdentification;
    public List<ForumId> hasFunction;
    public List<ForumId> hasInformation;
    public List<ForumId> hasSettings;

    @Override
    public String toString() {
        return new StringJoiner(", ", ZigbeeCoordinatorFunction.class.getSimpleName() + "[", "]")
                .add("isLinkedTo=" + isLinkedTo)
                .add("hasActivationMode=" + hasActivationMode)
                .add("hasDeviceIdentification=" + hasDeviceIdentification)
                .add("hasFunction=" + hasFunction)
                .add("hasInformation=" + hasInformation)
                .add("hasSettings=" + hasSettings)
                .toString();
    }
}
