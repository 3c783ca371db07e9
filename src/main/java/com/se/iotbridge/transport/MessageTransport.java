package com.se.iotbridge.transport;

import com.se.gxl.forum.api.communication.response.ResponseWithServiceReturn;
import com.se.iotbridge.forum.configuration.TransportConnectionSettings;
import com.se.iotbridge.transport.handler.CommandHandler;
import com.se.iotbridge.transport.handler.ConfirmationHandler;

import io.vertx.core.Future;

/**
 * Abstracts message transport to the cloud
 */
public interface MessageTransport {

   /**
    * Setup a new connection to the MessageTransport, releasing and eventually overriding any preexisting one
    *
    * @param override          whether to override a pre-existing session,  without waiting its termination
    * @param connectivityId    the connection record id
    * @param targetSubscribers the transport connection settings
    * @return a future with ResponseWithServiceReturn indicating success or failure in establishing a connection to the MessageTransport
    */
   Future<ResponseWithServiceReturn> setUpConnection(boolean override, String connectivityId, TransportConnectionSettings targetSubscribers);

   /**
    * Send a message through the transport currently in use.
    *
    * @param msg message to send
    * @return the future for sending the given message
    */
   Future<Void> sendMessage(Message msg);

   /**
    * Upload a file to the cloud
    *
    * @param sourceFile source file to upload.
    * @return a future indicating success or failure in uploading the file through the MessageTransport
    */
   Future<Void> uploadFile(String sourceFile);

   /**
    * registerConfirmationHandler has to be used to attach a provided handler, to be called at reception of a message confirmation
    *
    * @param confirmationHandler handler called on message confirmation
    */
   void registerConfirmationHandler(ConfirmationHandler confirmationHandler);

   /**
    * registerCommandHandler has to be used to attach a provided handler,
    * to be called at reception of commands coming from cloud
    *
    * @param commandHandler handler called on incoming commands
    */
   void registerCommandHandler(CommandHandler commandHandler);

   /**
    * close all connections to the MessageTransport
    */
   void closeConnections();

   /**
    * Indicate whether at least a connection to the MessageTransport is established
    *
    * @return true if a connection to the MessageTransport is established, false if not
    */
   boolean isActive();

   /**
    * Obtain default time (in milliseconds) to wait for a message confirmation before a new delivery attempt
    *
    * @return value of time after which a new attempt to deliver a message may be made (in milliseconds)
    */
   int getDefaultTimeoutPeriod();

   /**
    * Obtain the maximum number of attempts to deliver a message which does not receive an acknowledgement
    *
    * @return maximum number of attempts
    */
   int getMaxAttempts();

}
