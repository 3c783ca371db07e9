/*
 * Checked exception with no fields, message or constructors of its own.
 */
package com.se.iotbridge.historization.storage.exception;

public class RRDException extends Exception {
}
