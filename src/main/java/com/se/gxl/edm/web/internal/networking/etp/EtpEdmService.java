/*
 * Exposes the device's single cloud (ETP) connection as a small EDM resource that can be enabled,
 * listed, read by id and disabled. Each public method accepts only the networking ids
 * "networking.settings" and "networking.applied", treating them alike, and fails with 404 for any
 * other id. The private helpers then read or write the cloud state through one shared
 * EtpForumService. Reads turn the forum's connection status and diagnostic strings into EDM fields
 * such as completion, error code and error message. Results arrive as Vert.x futures, and failures
 * carry an EdmException holding an HTTP status code.
 */
package com.se.gxl.edm.web.internal.networking.etp;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.gxl.edm.helpers.EdmException;
import com.se.gxl.edm.helpers.EdmOptions;
import com.se.gxl.edm.web.internal.networking.models.etp.EtpConnectionSettings;
import com.se.gxl.forum.service.ForumService;
import com.se.gxl.forum.service.models.ForumId;
import com.se.gxl.forum.service.networking.EtpForumService;
import com.se.gxl.forum.service.networking.models.CloudConnectivityInformation;

import io.netty.handler.codec.http.HttpResponseStatus;
import io.vertx.core.Future;
import io.vertx.core.Promise;

import java.util.ArrayList;
import java.util.List;

public class EtpEdmService {

  public static final Logger LOG = LoggerFactory.getLogger(EtpEdmService.class);
  /**
   * Format of the 404 message used by every public method; %s receives the networking id, so
   * "networking.foo" gives "NetworkingId (networking.foo) is not handled (only networking.settings
   * or networking.applied)".
   */
  public static final String NOT_HANDLE = "NetworkingId (%s) is not handled (only networking.settings" +
          " or networking.applied)";
  /**
   * Built once in the constructor from the given ForumService and shared by every read and write
   * below, including the lookup of the single cloud connection id.
   */
  private final EtpForumService etpForumService;

  // PROPERTY
  private static final String PROPERTY_OK = "OK";
  private static final String PROPERTY_NOK = "NOK";

  // FORUM CONNECTION STATUS
  private static final String FORUM_CONNECTION_STATUS_CONNECTED = "Connected";
  /**
   * Connection status strings as the forum reports them; only these two are told apart, and any
   * other status counts as not connected.
   */
  private static final String FORUM_CONNECTION_STATUS_CONNECTION_IN_PROGRESS = "ConnectionInProgress";

  // EDM DIAGNOSTIC MESSAGES
  private static final String EDM_DIAGNOSTIC_DEVICE_DISABLED = "Device Disabled";
  private static final String EDM_DIAGNOSTIC_DEVICE_NOT_REGISTERED = "Device Not Registered";
  private static final String EDM_DIAGNOSTIC_NETWORK_UNREACHABLE = "Network Unreachable";
  private static final String EDM_DIAGNOSTIC_BAD_CREDENTIALS = "Bad Credentials";

  // FORUM DIAGNOSTIC
  private static final String FORUM_DIAGNOSTIC_DEVICE_DISABLED = "DeviceDisabled";
  private static final String FORUM_DIAGNOSTIC_DEVICE_NOT_REGISTERED = "DeviceNotRegistered";
  private static final String FORUM_DIAGNOSTIC_NETWORK_UNREACHABLE = "NetworkUnreachable";
  private static final String FORUM_DIAGNOSTIC_BAD_CREDENTIALS = "BadCredentials";


  private EtpEdmService(final ForumService forumService) {
    this.etpForumService = EtpForumService.create(forumService);
  }

  public static EtpEdmService create(final ForumService forumService) {
    return new EtpEdmService(forumService);
  }

  /**
   * Switches the cloud connection on. The future yields the ForumId returned by the activation
   * write, or fails with 409 when the connection is already up.
   */
  public Future<ForumId> enableEtpConnection(final ForumId networkingId,
                                             final EdmOptions edmOptions) {
    final Promise<ForumId> promise = Promise.promise();
    // Dispatches on the id's string form; both accepted ids fall through to the same branch, so
    // settings and applied behave identically here.
    switch (networkingId.toString()) {
      case "networking.settings":
      case "networking.applied":
        enableCloudActivation(edmOptions).onSuccess(promise::complete)
                                         .onFailure(promise::fail);
        break;
      default:
        promise.fail(new EdmException(HttpResponseStatus.NOT_FOUND.code(),
                String.format(NOT_HANDLE, networkingId)));
        break;
    }
    return promise.future();
  }

  /**
   * Lists cloud connections: an empty list unless the forum reports "Connected", in which case a
   * one-element list holding the cloud connection id.
   */
  public Future<List<ForumId>> getEtpConnections(final ForumId networkingId,
                                                 final EdmOptions edmOptions) {
    final Promise<List<ForumId>> promise = Promise.promise();
    switch (networkingId.toString()) {
      case "networking.settings":
      case "networking.applied":
        getAllConnections(edmOptions).onSuccess(promise::complete)
                                     .onFailure(promise::fail);
        break;
      default:
        promise.fail(new EdmException(HttpResponseStatus.NOT_FOUND.code(),
                String.format(NOT_HANDLE, networkingId)));
        break;
    }
    return promise.future();
  }

  /**
   * Reads the settings view of one connection; connectionId must equal the cloud connection id, or
   * the future fails with 404.
   */
  public Future<EtpConnectionSettings> getEtpConnectionById(final ForumId networkingId,
                                                            final ForumId connectionId,
                                                            final EdmOptions edmOptions) {
    final Promise<EtpConnectionSettings> promise = Promise.promise();
    switch (networkingId.toString()) {
      case "networking.settings":
      case "networking.applied":
        getOneConnection(connectionId, edmOptions).onSuccess(promise::complete)
                                                  .onFailure(promise::fail);
        break;
      default:
        promise.fail(new EdmException(HttpResponseStatus.NOT_FOUND.code(),
                String.format(NOT_HANDLE, networkingId)));
        break;
    }
    return promise.future();
  }

  /**
   * Switches the cloud connection off when connectionId matches the cloud connection id; any other
   * id fails with 404 and nothing is written.
   */
  public Future<Void> disableEtpConnectionById(final ForumId networkingId,
                                               final ForumId connectionId, final EdmOptions edmOptions) {
    final Promise<Void> promise = Promise.promise();
    switch (networkingId.toString()) {
      case "networking.settings":
      case "networking.applied":
        disableCloudActivation(connectionId, edmOptions).onSuccess(promise::complete)
                                                        .onFailure(promise::fail);
        break;
      default:
        promise.fail(new EdmException(HttpResponseStatus.NOT_FOUND.code(),
                String.format(NOT_HANDLE, networkingId)));
        break;
    }
    return promise.future();
  }

  /**
   * Reads connectivity first and writes activation mode "Enabled" only when the status is not
   * "Connected"; a status of "ConnectionInProgress" or any other value still triggers the write.
   */
  private Future<ForumId> enableCloudActivation(final EdmOptions edmOptions) {
    final Promise<ForumId> promise = Promise.promise();
    etpForumService.readCloudConnectivityInformation(edmOptions)
                   .compose(cloudConnectivityInformation -> {
                     final Promise<ForumId> connectionPromise = Promise.promise();
                     // When already connected, enabling again is reported as a conflict (409)
                     // rather than rewriting the mode.
                     if (FORUM_CONNECTION_STATUS_CONNECTED.equals(cloudConnectivityInformation.connectionStatus)) {
                       connectionPromise.fail(new EdmException(HttpResponseStatus.CONFLICT.code(),
                               "Cloud activation is already up."));
                     } else {
                       etpForumService.writeActivationMode("Enabled", edmOptions)
                                      .onSuccess(connectionPromise::complete)
                                      .onFailure(connectionPromise::fail);
                     }
                     return connectionPromise.future();
                   }).onSuccess(promise::complete)
                     .onFailure(promise::fail);
    return promise.future();
  }

  /**
   * Unlike enabling, no connectivity read happens here: the id check is the only guard before
   * writing "Disabled", and the write's result is dropped, so the future completes with no value.
   */
  private Future<Void> disableCloudActivation(final ForumId connectionId, final EdmOptions edmOptions) {
    final Promise<Void> promise = Promise.promise();
    if (etpForumService.getCloudConnectionId().equals(connectionId)) {
      etpForumService.writeActivationMode("Disabled", edmOptions)
                     .onSuccess(s -> promise.complete())
                     .onFailure(promise::fail);
    } else {
      promise.fail(new EdmException(HttpResponseStatus.NOT_FOUND.code(),
              String.format("Wrong connection id : %s.", connectionId.toString())));
    }
    return promise.future();
  }

  private Future<List<ForumId>> getAllConnections(final EdmOptions edmOptions) {
    final Promise<List<ForumId>> promise = Promise.promise();
    etpForumService.readCloudConnectivityInformation(edmOptions)
                   .map(cloudConnectivityInformation -> {
                     final List<ForumId> forumIds = new ArrayList<>();
                     // Only a "Connected" status adds the id, so "ConnectionInProgress" still
                     // yields an empty list and a connection being set up is not listed. A failed
                     // read fails the returned future.
                     if (FORUM_CONNECTION_STATUS_CONNECTED.equals(cloudConnectivityInformation.connectionStatus)) {
                       forumIds.add(etpForumService.getCloudConnectionId());
                     }
                     return forumIds;
                   })
                   .onSuccess(promise::complete)
                   .onFailure(e -> {
                     promise.fail(e);
                   });
    return promise.future();
  }

  private Future<EtpConnectionSettings> getOneConnection(final ForumId connectionId,
                                                         final EdmOptions edmOptions) {
    // The id is checked before any forum read, so a wrong id fails at once without touching the
    // device.
    if (!etpForumService.getCloudConnectionId().equals(connectionId)) {
      return Future.failedFuture(new EdmException(HttpResponseStatus.NOT_FOUND.code(),
              String.format("Wrong connection id : %s.", connectionId)));
    }
    final Promise<EtpConnectionSettings> promise = Promise.promise();
    etpForumService.readCloudConnectivityInformation(edmOptions)
                   .map(information -> {
                     final EtpConnectionSettings connection = new EtpConnectionSettings(connectionId);
                     // Every field comes from the one connectivity read. For example, status
                     // "ConnectionInProgress" with diagnostics "NetworkUnreachable" gives
                     // isRunning true, completion 50, errorCode "NOK" and errorMessage "Network
                     // Unreachable", while "Connected" gives false, 100 and "OK".
                     connection.isRunning = getRunningStatus(information);
                     connection.completion = getCompletion(information.connectionStatus);
                     connection.errorCode = getErrorCode(information.connectionStatus);
                     connection.errorMessage = getErrorMessage(information);
                     // Guarded so the message string is formatted only when debug output is on.
                     if (LOG.isDebugEnabled()) {
                       LOG.debug(String.format("Get %s return %s.", connectionId, connection));
                     }
                     return connection;
                   })
                   .onSuccess(promise::complete)
                   .onFailure(promise::fail);

    return promise.future();
  }

  /**
   * True only while the connection is being set up; a "Connected" status yields false.
   */
  private boolean getRunningStatus(final CloudConnectivityInformation information) {
    return FORUM_CONNECTION_STATUS_CONNECTION_IN_PROGRESS.equals(information.connectionStatus);
  }

  /**
   * Maps the status to a percentage: "Connected" gives 100, "ConnectionInProgress" gives 50, and
   * any other value gives 0.
   */
  private int getCompletion(final String connectionStatus) {
    final int completion;
    switch (connectionStatus) {
      case FORUM_CONNECTION_STATUS_CONNECTED:
        completion = 100;
        break;
      case FORUM_CONNECTION_STATUS_CONNECTION_IN_PROGRESS:
        completion = 50;
        break;
      default :
        completion = 0;
        break;
    }
    return completion;
  }

  /**
   * Returns PROPERTY_OK only for "Connected". In-progress, unknown and null statuses all give
   * PROPERTY_NOK, because equals is called on the constant.
   */
  private String getErrorCode(final String connectionStatus) {
    return FORUM_CONNECTION_STATUS_CONNECTED.equals(connectionStatus) ? PROPERTY_OK : PROPERTY_NOK;
  }

  /**
   * Yields the EDM text for a known diagnostic and an empty string otherwise, including when
   * diagnostics is null or unrecognised.
   */
  private String getErrorMessage(final CloudConnectivityInformation information) {
    final String diagnosticErrorMsg = getDiagnosticError(information.diagnostics);
    final String errorMsg;
    if (diagnosticErrorMsg.isEmpty()) {
      errorMsg = "";
    } else {
      errorMsg = diagnosticErrorMsg;
    }
    return errorMsg;
  }

  /**
   * Translates each of the four forum diagnostic codes to its EDM text, e.g. "BadCredentials"
   * becomes "Bad Credentials"; unknown codes give an empty string.
   */
  private String getDiagnosticError(final String diagnostic) {
    // Needed because a switch on a null String throws NullPointerException; a missing diagnostic
    // therefore means no error message.
    if (diagnostic == null) {
      return "";
    }
    final String message;
    switch (diagnostic) {
      case FORUM_DIAGNOSTIC_DEVICE_DISABLED:
        message = EDM_DIAGNOSTIC_DEVICE_DISABLED;
        break;
      case FORUM_DIAGNOSTIC_DEVICE_NOT_REGISTERED:
        message = EDM_DIAGNOSTIC_DEVICE_NOT_REGISTERED;
        break;
      case FORUM_DIAGNOSTIC_NETWORK_UNREACHABLE:
        message = EDM_DIAGNOSTIC_NETWORK_UNREACHABLE;
        break;
      case FORUM_DIAGNOSTIC_BAD_CREDENTIALS:
        message = EDM_DIAGNOSTIC_BAD_CREDENTIALS;
        break;
      default:
        message = "";
    }
    return message;
  }

}
