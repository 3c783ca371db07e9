/*
 * Translates antenna choices between the enum constant names and the labels used by the forum
 * service, in both directions, using a reverse lookup map filled once when the class loads.
 */
package com.se.gxl.edm.web.internal.network.subservices.zigbee;

import java.util.HashMap;
import java.util.Map;

public enum ZigBeeAntenna {
  DUAL("Both"), EXTERNAL("External"), INTERNAL("Internal"), ;

  private final String forumValue;

  private static final Map<String, ZigBeeAntenna> BY_FORUM_VALUE = new HashMap<>();

  static {
    for (ZigBeeAntenna zigBeeAntenna : values()) {
      BY_FORUM_VALUE.put(zigBeeAntenna.forumValue, zigBeeAntenna);
    }
  }

  ZigBeeAntenna(String forumValue) {
    this.forumValue = forumValue;
  }

  public static String getForumValue(String edmValue) {
    // Blank or null gives null, but valueOf throws IllegalArgumentException for non-blank text
    // that is not an exact constant name, such as "dual".
    return edmValue == null || edmValue.trim().isEmpty() ? null : valueOf(edmValue).forumValue;
  }

  public static String getEdmValue(String forumValue) {
    ZigBeeAntenna zigBeeAntenna = BY_FORUM_VALUE.get(forumValue);
    // Lookup is exact and an unknown label gives null rather than an exception: "Both" maps to
    // DUAL, "both" gives null.
    return forumValue == null || forumValue.trim().isEmpty() || zigBeeAntenna == null ? null : zigBeeAntenna.name();
  }
}
