package com.se.iotbridge.cloud.publication;

import java.time.ZonedDateTime;

/**
 * This class provide the next publication date.
 * Input is the current date and publication period.
 * It returns calculating and returning the next publication date.
 */
public class NextPublicationDate {

  /**
   * @constructor
   * @param period between two publications
   * @param currentDate actual date
   * @param startDate initial publication date
   */
  public NextPublicationDate(int period, ZonedDateTime currentDate, ZonedDateTime startDate) {
    this.period = period;
    // Seconds and nanos are truncated so that schedule steps land on whole minutes.
    this.currentDate = currentDate.withSecond(0).withNano(0);
    this.startDate = startDate;

    // A start date still in the future is used as it is. Otherwise, day, hour and minute are
    // aligned on the start date, in that order.
    if (this.startDate.isAfter(this.currentDate)) {
      next = startDate;
    } else {
      next = currentDate.withSecond(0).withNano(0);
    
      computeDay();
      computeHour();
      computeMinute();
    }

    // This compares against the truncated currentDate, so a run on the current minute moves one
    // period ahead.
    if (next.equals(this.currentDate)) {
      next = next.plusSeconds(period);
    }
  }

  public ZonedDateTime getDate() {
    return next;
  }  

  private void computeMinute() {
    // Periods shorter than an hour step to the next minute whose last digit matches the start
    // date's. It is always 1 to 10 minutes ahead. For example, start :07 and current :13 give diff
    // -6+10=4, so :17.
    if (period >= 3600) {
      next = next.withMinute(startDate.getMinute());
    }  else {
      int startMinuteUnit = startDate.getMinute() % 10;
      int currentMinuteUnit = currentDate.getMinute() % 10;
      int diff = startMinuteUnit - currentMinuteUnit;
      // A diff of 0 becomes 10, so the next run is always strictly in the future.
      diff = diff <= 0 ? diff + 10 : diff;
      next = next.plusMinutes(diff);
    }
  }

  private void computeHour() {
    if (period < 3600) {
      return;
    }

    // Weekly and longer periods take the start hour directly. The day is moved by computeDay.
    if (period >= 168 * 3600) {
      next = next.withHour(startDate.getHour());
    } else if (period >= 3600 * 24) {
      // Daily: if the start hour has already passed today, the run moves to tomorrow. An equal
      // hour stays on today unless the start minute has passed.
      if (currentDate.getHour() > startDate.getHour()
          || (currentDate.getHour() == startDate.getHour() && currentDate.getMinute() > startDate.getMinute())) {
        next = next.plusDays(1);
      }
      next = next.withHour(startDate.getHour());
    } else {
      int periodInHour = period / 3600;
      // Hourly multiples: the number of hours until the next hour on the start's grid. For
      // example, a 6-hour period with start 2 and current 9 gives (2+24-9)%6=5, so 14:00.
      int diff = (startDate.getHour() + 24 - currentDate.getHour()) % periodInHour;
      if (diff == 0 && currentDate.getMinute() >= startDate.getMinute()) {
        diff += periodInHour;
      }
      next = next.plusHours(diff);
    }
  }

  private void computeDay() {
    if (period < 168 * 3600) {
      return;
    }

    // Days until the start's weekday, from 0 to 7. The same weekday gives 7, meaning the next
    // week, once the start time has passed today.
    int diffDay = (startDate.getDayOfWeek().compareTo(currentDate.getDayOfWeek()) + 7) % 7;
    boolean startPassedToday = currentDate.getHour() * 60 + currentDate.getMinute()
        > startDate.getHour() * 60 + startDate.getMinute();
    diffDay = diffDay <= 0 && startPassedToday ? diffDay + 7 : diffDay;
    next = next.plusDays(diffDay);   
  }

  int period;
  private ZonedDateTime currentDate;
  private ZonedDateTime startDate;
  private ZonedDateTime next;
}
