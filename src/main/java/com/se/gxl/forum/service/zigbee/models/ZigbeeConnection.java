/*
 * Holds one connection's signal figures as public mutable fields: lqi, per and rssi, each with a
 * matching link field, plus id, name, qualityLevel and status, rendered as one line by toString.
 */
package com.se.gxl.forum.service.zigbee.models;

import com.se.gxl.forum.service.models.ForumElement;
import com.se.gxl.forum.service.models.ForumId;

public class ZigbeeConnection  {
    public ForumId id;
    /**
     * The six ForumElement fields start as fresh empty instances, not null, while id, name,
     * qualityLevel and status start null until assigned.
     */
    public ForumElement<Integer> lqi = new ForumElement<>();
    public ForumElement<Integer> lqiLink = new ForumElement<>();
    public String name;
    public ForumElement<Integer> per = new ForumElement<>();
    public ForumElement<Integer> perLink = new ForumElement<>();
    public String qualityLevel;
    public ForumElement<Integer> rssi = new ForumElement<>();
    public ForumElement<Integer> rssiLink = new ForumElement<>();
    public String status;

    @Override
    public String toString() {
        // The %s placeholders print null fields as "null", and the link fields get snake-case
        // labels, so lqiLink appears as lqi_link.
        return String.format("ZigbeeConnection [id=%s, lqi=%s, lqi_link=%s, name=%s, per=%s, per_link=%s, qualityLevel=%s, rssi=%s, rssi_link=%s, status=%s]", id, lqi, lqiLink, name, per, perLink, qualityLevel, rssi, rssiLink, status);
    }
}
