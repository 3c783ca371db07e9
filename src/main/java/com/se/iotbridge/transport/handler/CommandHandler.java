/*
 * Declares an empty handler type with no methods, for command handling.
 */
package com.se.iotbridge.transport.handler;

public interface CommandHandler {
}
