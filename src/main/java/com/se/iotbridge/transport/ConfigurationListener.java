package com.se.iotbridge.transport;

/**
 * Allow to listen to any configuration update.
 */
public interface ConfigurationListener {

   /**
    * Method triggered when at least one profile configuration has been successfully updated.
    * @param oldTarget Old target
    * @param newTarget New target
    */
   void updateConfiguration(ConnectivityTarget oldTarget, ConnectivityTarget newTarget);
}
