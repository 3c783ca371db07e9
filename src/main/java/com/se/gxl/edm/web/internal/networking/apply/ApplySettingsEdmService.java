/*
 * Starts an asynchronous apply of the networking configuration through the configuration
 * management Forum service, and keeps one status record per apply so the status can be read back
 * later. postApplySettings checks the networking id. manageApplySettings then checks the role,
 * creates and stores a record, and fills it from the service reply or from the error.
 * getAppliedSettings looks the record up by id and turns it into an ApplySettings snapshot. The
 * map is the only state the two paths share, so a status can only be read for an id that
 * postApplySettings returned earlier on this same instance.
 */
package com.se.gxl.edm.web.internal.networking.apply;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.gxl.edm.helpers.EdmException;
import com.se.gxl.edm.helpers.EdmOptions;
import com.se.gxl.edm.web.internal.networking.models.apply.ApplySettings;
import com.se.gxl.forum.api.communication.request.RequestReference;
import com.se.gxl.forum.service.ForumService;
import com.se.gxl.forum.service.models.ForumId;
import com.se.gxl.forum.service.networking.ConfigurationManagementForumService;

import io.netty.handler.codec.http.HttpResponseStatus;
import io.vertx.core.Future;
import io.vertx.core.Promise;

import java.util.HashMap;
import java.util.Map;

/**
 * Classe qui communique avec Forum pour lancer l'application de la configuration r&eacute;seau.
 * <p>
 * L'application de la configuration utilise un syst&egrave;me asynchrone.
 * <p>
 * L'appel &agrave; la m&eacute;thode de conf handle permet de r&eacute;cup&eacute;rer un id et le statut de l'application.
 * <p>
 * L'historique de l'application est stock&eacute; dans une Map qui contient l'id et l'historique associ&eacute;. Cela permet
 * de r&eacute;cup&eacute;rer son statut.
 */
public class ApplySettingsEdmService {
    private static final Logger LOG = LoggerFactory.getLogger(ApplySettingsEdmService.class);

    private final ConfigurationManagementForumService configurationManagementService;

    /**
     * Apply records keyed by each record's own id, which is also the id handed back to the caller.
     * The code here only adds entries, in manageApplySettings, and reads them, in
     * getAppliedSettings.
     */
    private final Map<String, AppliedSettingsHistoricEdmService> appliedInstances = new HashMap<>();

    /**
     * Private so instances are built through create, which gives each instance its own
     * configuration management client and its own empty record map.
     */
    private ApplySettingsEdmService(ForumService consumerHelper) {
        this.configurationManagementService = ConfigurationManagementForumService.create(consumerHelper);
    }

    public static ApplySettingsEdmService create(ForumService consumerHelper) {
        return new ApplySettingsEdmService(consumerHelper);
    }

    public Future<ForumId> postApplySettings(ForumId networkingId, EdmOptions options) {
        Promise<ForumId> promise = Promise.promise();
        final String networkingIdValue = networkingId.toString();
        // Only the exact id networking.settings can be applied, compared on ForumId.toString().
        // Any other id, including networking.applied, fails with 404 and an empty message.
        if ("networking.settings".equals(networkingIdValue)) {
            manageApplySettings(options)
                    .onSuccess(promise::complete)
                    .onFailure(promise::fail);
        } else {
            promise.fail(new EdmException(HttpResponseStatus.NOT_FOUND.code(), ""));
        }
        return promise.future();
    }

    private Future<ForumId> manageApplySettings(EdmOptions options) {
        // A viewer is refused with 403 before any record is created, so a forbidden request leaves
        // nothing in the map.
        if (RequestReference.VIEWER_ROLES.equals(options.getRole())) {
            return Future.failedFuture(new EdmException(HttpResponseStatus.FORBIDDEN.code()));
        }

        Promise<ForumId> promise = Promise.promise();
        final AppliedSettingsHistoricEdmService historic = new AppliedSettingsHistoricEdmService();
        // The record is stored with completion 0 before the service is called. A status read that
        // arrives while the apply is pending therefore finds it with completion 0 and the
        // constructor's remaining time of 5.
        historic.setCompletion(0);
        this.appliedInstances.put(historic.getId(), historic);

        this.configurationManagementService.applySettings(options)
                .map(cmd -> {
                    // On success the record takes the completion, running flag and remaining time
                    // reported by the service, and is marked OK before its id is returned.
                    historic.setCompletion(cmd.completion);
                    historic.setRunning(cmd.isRunning);
                    historic.setRemainingTime(cmd.remainingTime);
                    historic.setErrorCode("OK");
                    historic.setErrorMessage("No error");
                    return new ForumId(historic.getId());
                })
                .onSuccess(promise::complete)
                .onFailure(error -> {
                    // A failed apply does not fail the returned future: the record is marked NOK
                    // with the error message and the id is still returned, so the caller learns of
                    // the failure by reading the status.
                    updateErrorApplyHistoric(historic, error);
                    promise.complete(new ForumId(historic.getId()));
                });
        return promise.future();
    }

    private void updateErrorApplyHistoric(AppliedSettingsHistoricEdmService historic, Throwable error) {
        LOG.error(String.format("Invoke configuration management service has returned an error:" +
                " %s", error.getMessage()));
        // With no record name and an error message of "timeout", the debug line reads "Command:
        // error coming from Forum: Command: timeout". The stored message stays the bare "timeout".
        final String logPrefix = (historic.getName() != null ? historic.getName() + ": " : "Command: ");
        final String errorMsg = logPrefix + error.getMessage();
        if (LOG.isDebugEnabled()) {
            LOG.debug(logPrefix + "error coming from Forum: " + errorMsg);
        }
        // Running is cleared so a later status read shows the failed apply as stopped rather than
        // in progress.
        historic.setRunning(false);
        historic.setErrorCode("NOK");
        historic.setErrorMessage(error.getMessage());
    }

    public Future<ApplySettings> getAppliedSettings(ForumId networkingId, String historicId) {
        Promise<ApplySettings> promise = Promise.promise();
        final String networkingIdValue = networkingId.toString();
        if ("networking.settings".equals(networkingIdValue)) {
            // historicId must be an id returned by postApplySettings. An unknown id fails with 404
            // and no message; a known one yields a new ApplySettings built from the record's
            // current values.
            final AppliedSettingsHistoricEdmService appliedNetworkingStatus = this.appliedInstances.get(historicId);
            if (appliedNetworkingStatus != null) {
                promise.complete(appliedNetworkingStatus.buildObject());
            } else {
                promise.fail(new EdmException(HttpResponseStatus.NOT_FOUND.code()));
            }
        } else {
            // Unlike the unknown-record case above, a wrong networking id fails with a message
            // naming the only accepted id.
            promise.fail(new EdmException(HttpResponseStatus.NOT_FOUND.code(),
                    String.format("NetworkingId (%s) is not handled (only networking.settings)", networkingId)));
        }
        return promise.future();
    }
}
