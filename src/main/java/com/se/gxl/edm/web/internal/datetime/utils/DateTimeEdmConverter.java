package com.se.gxl.edm.web.internal.datetime.utils;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.gxl.edm.web.internal.datetime.models.EdmNtp;
import com.se.gxl.forum.service.datetime.models.NtpSet;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Static helpers that map date, time and NTP values between the forum and EDM vocabularies; the
 * class is never instantiated.
 */
public class DateTimeEdmConverter {

  private static final Logger LOG = LoggerFactory.getLogger(DateTimeEdmConverter.class);
  private static final String CONVERT_MESSAGE = "Convert value %s into %s";

  private DateTimeEdmConverter() {

  }

  /**
   * Convert ntp from NtpSet to EdmNtp.
   * 
   * @param ntpSet : NtpSet.
   * @return Edm ntp set.
   */
  public static EdmNtp convertForumNtpToEdm(NtpSet ntpSet) {
    EdmNtp ntp = null;
    if (ntpSet != null) {
      ntp = new EdmNtp();
      // The NTP mode goes through the generic mode mapping, so "Static" becomes MANUAL and "Dhcp"
      // becomes AUTOMATIC here, unlike convertForumToEdm.
      ntp.mode = convertForumModeToEdm(ntpSet.serverAddressMod);
      ntp.primaryServerAddress = ntpSet.primaryServerAddress;
      ntp.secondaryServerAddress = ntpSet.secondaryServerAddress;
      ntp.pollInterval = ntpSet.pollingInterval;
    }
    return ntp;
  }

  /**
   * Convert forum mode to EDM mode. In case of no mode have an association in HTTP EDM, use the
   * original mode.
   * 
   * @param input forum mode
   * @return EDM mode
   */
  public static String convertForumModeToEdm(String input) {
    String output = null;
    if (input != null) {
      // Both "Static" and "Manual" map to MANUAL, so the mapping cannot be reversed uniquely; any
      // unlisted mode passes through unchanged.
      switch (input) {
        case "Static":
          output = "MANUAL";
          break;
        case "Dhcp":
          output = "AUTOMATIC";
          break;
        case "Ntp":
          output = "NTP";
          break;

        case "Manual":
          output = "MANUAL";
          break;
        case "Cloud":
          output = "ETP";
          break;
        default:
          output = input;
          break;
      }
    }
    return output;
  }

  /**
   * Convert dayRank in EDM to forum dayRank.
   * 
   * @param edmDayRank Edm Day in RRule String.
   * @return forum dayRank, null if unknown.
   */
  public static final String convertEdmDayRankToForum(String edmDayRank) {
    if (edmDayRank == null) {
      return null;
    }
    String forumDayRank = null;
    // The table is rebuilt on every call; any key outside the five ranks, including lowercase,
    // yields null.
    Map<String, String> ranks = new HashMap<>();
    ranks.put("FIRST", "First");
    ranks.put("SECOND", "Second");
    ranks.put("THIRD", "Third");
    ranks.put("FOURTH", "Fourth");
    ranks.put("LAST", "Last");
    if (ranks.containsKey(edmDayRank)) {
      forumDayRank = ranks.get(edmDayRank);
    }
    if (LOG.isDebugEnabled()) {
      LOG.debug(String.format(CONVERT_MESSAGE, edmDayRank, forumDayRank));
    }
    return forumDayRank;
  }

  /**
   * Convert edmDayWeek to forumDayWeek.
   * 
   * @param edmDay Edm Day in RRule String.
   * @return ForumDayWeek
   */
  public static final String convertEdmDayToForum(String edmDay) {
    if (edmDay == null) {
      return null;
    }
    // Unknown days return an empty string rather than null, unlike the other day and month
    // converters.
    String forumDay = "";
    switch (edmDay) {
      case "MONDAY":
        forumDay = "Mon";
        break;
      case "TUESDAY":
        forumDay = "Tue";
        break;
      case "WEDNESDAY":
        forumDay = "Wed";
        break;
      case "THURSDAY":
        forumDay = "Thu";
        break;
      case "FRIDAY":
        forumDay = "Fri";
        break;
      case "SATURDAY":
        forumDay = "Sat";
        break;
      case "SUNDAY":
        forumDay = "Sun";
        break;

      default:
        break;
    }
    return forumDay;
  }

  /**
   * Convert edmMonth to forum Month.
   * 
   * @param edmMonth Edm Month in RRule String.
   * @return ForumMonth
   */
  public static final Integer convertEdmMonthToForum(String edmMonth) {
    if (edmMonth == null) {
      return null;
    }
    Integer forumMonth = null;
    // Matching is exact and case-sensitive; "january" or "Jan" gives null.
    switch (edmMonth) {
      case "JANUARY":
        forumMonth = 1;
        break;
      case "FEBRUARY":
        forumMonth = 2;
        break;
      case "MARCH":
        forumMonth = 3;
        break;
      case "APRIL":
        forumMonth = 4;
        break;
      case "MAY":
        forumMonth = 5;
        break;
      case "JUNE":
        forumMonth = 6;
        break;
      case "JULY":
        forumMonth = 7;
        break;
      case "AUGUST":
        forumMonth = 8;
        break;
      case "SEPTEMBER":
        forumMonth = 9;
        break;
      case "OCTOBER":
        forumMonth = 10;
        break;
      case "NOVEMBER":
        forumMonth = 11;
        break;
      case "DECEMBER":
        forumMonth = 12;
        break;

      default:
        break;
    }
    if (LOG.isDebugEnabled()) {
      LOG.debug(String.format(CONVERT_MESSAGE, edmMonth, forumMonth));
    }
    return forumMonth;
  }

  /**
   * Convert forum Month into edm Month.
   * 
   * @param forumMonth month number, starting at 1
   * @return edmMonth
   */
  public static String convertForumMonthToEdm(Integer forumMonth) {
    String edmMonth = null;
    if (forumMonth != null) {
      // Month 1 reads index 0, so 3 gives "MARCH"; values below 1 or above 12 index outside the
      // twelve real month names.
      edmMonth = new DateFormatSymbols(Locale.ENGLISH).getMonths()[forumMonth - 1].toUpperCase();
    }
    if (LOG.isDebugEnabled()) {
      LOG.debug(String.format(CONVERT_MESSAGE, forumMonth, edmMonth));
    }
    return edmMonth;
  }

  /**
   * Convert forum Day Rank to Edm Day Rank.
   * 
   * @param forumDayRank forum day rank
   * @return Edm day rank, null if unknown.
   */
  public static String convertForumDayRankToEdm(String forumDayRank) {
    String edmDayRank = null;
    List<String> ranks = new ArrayList<>();
    ranks.add("First");
    ranks.add("Second");
    ranks.add("Third");
    ranks.add("Fourth");
    ranks.add("Last");
    // A null rank fails the contains check and yields null; only the five exact capitalised forms
    // are accepted, e.g. "Last" becomes "LAST".
    if (ranks.contains(forumDayRank)) {
      edmDayRank = forumDayRank.toUpperCase();
    }
    if (LOG.isDebugEnabled()) {
      LOG.debug(String.format(CONVERT_MESSAGE, forumDayRank, edmDayRank));
    }
    return edmDayRank;
  }

  /**
   * Convert forum Day to Edm Day.
   * 
   * @param forumDay forum day
   * @return Edm day, null if unknown.
   */
  public static final String convertForumDayToEdm(String forumDay) {
    String edmDay = null;
    // Switching on a null string throws NullPointerException, so callers must pass a non-null day.
    switch (forumDay) {
      case "Mon":
        edmDay = "MONDAY";
        break;
      case "Tue":
        edmDay = "TUESDAY";
        break;
      case "Wed":
        edmDay = "WEDNESDAY";
        break;
      case "Thu":
        edmDay = "THURSDAY";
        break;
      case "Fri":
        edmDay = "FRIDAY";
        break;
      case "Sat":
        edmDay = "SATURDAY";
        break;
      case "Sun":
        edmDay = "SUNDAY";
        break;
      default:
        break;
    }
    if (LOG.isDebugEnabled()) {
      LOG.debug(String.format(CONVERT_MESSAGE, forumDay, edmDay));
    }
    return edmDay;
  }

  /**
   * Convert from forum to edm value.
   * 
   * @param forumValue forum value
   * @return edm value
   */
  public static String convertForumToEdm(String forumValue) {
    String edmValue = null;
    if (forumValue != null) {
      // Here "Static" maps to AUTOMATIC, whereas convertForumModeToEdm maps it to MANUAL; the two
      // must not be swapped between callers.
      switch (forumValue) {
        case "Manual":
          edmValue = "MANUAL";
          break;
        case "Static":
          edmValue = "AUTOMATIC";
          break;
        case "Ntp":
          edmValue = "NTP";
          break;
        default:
          edmValue = forumValue;
          break;
      }
    }
    if (LOG.isDebugEnabled()) {
      LOG.debug(String.format(CONVERT_MESSAGE, forumValue, edmValue));
    }
    return edmValue;
  }

  /**
   * Convert from edm to forum value for ntp.
   * 
   * @param edmValue edm value
   * @return forum value
   */
  public static String convertNtpEdmToForum(String edmValue) {
    String forumValue = null;
    if (edmValue != null) {
      // Only MANUAL and AUTOMATIC are renamed; NTP, ETP and any other value pass through
      // unchanged.
      switch (edmValue) {
        case "MANUAL":
          forumValue = "Static";
          break;
        case "AUTOMATIC":
          forumValue = "Dhcp";
          break;
        default:
          forumValue = edmValue;
          break;
      }
    }
    if (LOG.isDebugEnabled()) {
      LOG.debug(String.format(CONVERT_MESSAGE, edmValue, forumValue));
    }
    return forumValue;
  }

}
