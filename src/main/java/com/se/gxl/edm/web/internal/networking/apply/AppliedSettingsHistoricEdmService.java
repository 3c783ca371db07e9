package com.se.gxl.edm.web.internal.networking.apply;

import com.se.gxl.edm.web.internal.devicecommands.models._base.CommandHistoric;
import com.se.gxl.edm.web.internal.networking.models.apply.ApplyErrorSettings;
import com.se.gxl.edm.web.internal.networking.models.apply.ApplySettings;
import com.se.gxl.forum.service.models.ForumId;

import io.vertx.core.json.JsonObject;

/**
 * R&eacute;ponse &agrave; la requ&ecirc;te de config handle. Elle permet de retourner les informations sur le statut de l'application de
 * la configuration.
 * <p>
 * Status de l'application ainsi que les erreurs sont disponibles.
 */
public class AppliedSettingsHistoricEdmService extends CommandHistoric {
    /**
     * Upper bound of the remaining time reported by a new entry; it is the value seen before any
     * Forum answer arrives.
     */
    public static final Integer NETWORKING_APPLY_REMAINING_TIME_MAX = 5;

    public AppliedSettingsHistoricEdmService() {
        // The parent receives null, so no command name is set; the error log prefix then falls
        // back to "Command: ".
        super(null);
        this.remainingTime = NETWORKING_APPLY_REMAINING_TIME_MAX;
    }

    /**
     * Copies the current state into the REST model. A fresh error object is built every time, so
     * code and message stay null until the Forum call ends.
     */
    public ApplySettings buildObject() {
        final var applyJson = new ApplySettings();
        applyJson.id = new ForumId(this.id);
        applyJson.createdAt = this.createdAt;
        applyJson.isRunning = this.isRunning;
        applyJson.completion = this.completion;
        applyJson.remainingTime = this.remainingTime;
        applyJson.error = new ApplyErrorSettings();
        applyJson.error.code = this.errorCode;
        applyJson.error.message = this.errorMessage;

        return applyJson;
    }

    @Override
    public JsonObject buildJsonObject() {
        // The generic command body carries a parameters entry that has no meaning for an apply
        // status, so it is dropped.
        JsonObject response = createGenericCmdJsonObject();
        //Enleve l'objet parameters.
        response.remove("parameters");
        return response;
    }
}
