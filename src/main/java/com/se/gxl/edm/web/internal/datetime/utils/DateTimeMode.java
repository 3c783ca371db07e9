package com.se.gxl.edm.web.internal.datetime.utils;

/**
 * EDM date-time modes, each carrying the forum spelling used when writing the mode back.
 */
public enum DateTimeMode {
  NTP("Ntp"),
  MANUAL("Manual"),
  ETP("Cloud");

  private final String forumValue;

  private DateTimeMode(String forumValue) {
    this.forumValue = forumValue;
  }

  /**
   * Get FORUM value for given dateTime EDM mode.
   * @param edmValue EDM value
   * @return corresponding forum value. null if given edm value is null or blank.
   */
  public static String getForumValue(String edmValue) {
    // Null or blank input gives null, but any other name not declared here, or not exactly in
    // uppercase, makes valueOf throw IllegalArgumentException.
    return edmValue == null || edmValue.trim().isEmpty() ? null : DateTimeMode.valueOf(edmValue).forumValue;
  }
}
