package com.se.iotbridge.transport;

import com.fasterxml.jackson.annotation.JsonValue;

import java.util.Arrays;
import java.util.Optional;

public enum ConnectivityTarget {

   CLOUD("Cloud"),
   SFTP("SFTP"),
   HTTPS("HTTPS"),
   NONE("None");

   private final String value;

   ConnectivityTarget(String value) {
      this.value = value;
   }

   /**
    * Matching ignores case, so "cloud" and "CLOUD" both map to CLOUD. An unknown or null value
    * gives an empty Optional.
    */
   public static Optional<ConnectivityTarget> get(String type) {
      return Arrays.stream(ConnectivityTarget.values()).filter(env -> env.value.equalsIgnoreCase(type)).findFirst();
   }

   @Override
   public String toString() {
      return value;
   }

   /**
    * Returns the value in JSON.
    * Jackson uses this method when serializing the enum.
    *
    * @return The value
    */
   @JsonValue
   public String value() {
      return value;
   }

}
