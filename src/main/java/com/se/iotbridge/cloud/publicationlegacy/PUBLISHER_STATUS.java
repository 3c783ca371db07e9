/*
 * Legacy publisher flag: HAS_DATA during a read-and-send pass, IDLE otherwise.
 */
package com.se.iotbridge.cloud.publicationlegacy;

public enum PUBLISHER_STATUS {IDLE, HAS_DATA}
