/*
 * Pairs two time-to-live constants with the integers 0 and 1 in its public value field.
 */
package com.se.gxl.edm.web.internal.scanners.utils;

public enum ScannerEnum {
  TIME_TO_LIVE_0(0),
  TIME_TO_LIVE_1(1);

  public final int value;

  private ScannerEnum(int value) {
    this.value = value;
  }
}
