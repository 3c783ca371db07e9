package com.se.iotbridge.forum.topology.formatter;

/**
 * Source of the current time.
 */
public interface TimeMachine {

  /**
   * @return current time
   */
  public long getCurrentTime();

}
