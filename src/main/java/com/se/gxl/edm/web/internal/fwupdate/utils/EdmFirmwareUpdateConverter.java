/*
 * Converts EdmFirmwareModule values into EdmJsonObject responses. GET_ONE writes every module
 * field under its own key, and GET_ALL writes a list of short entries. Both stamp the low
 * time-to-live constant.
 */
package com.se.gxl.edm.web.internal.fwupdate.utils;

import com.se.gxl.edm.helpers.EdmToForumHelper;
import com.se.gxl.edm.web.internal.core.EdmJsonObject;
import com.se.gxl.edm.web.internal.fwupdate.model.EdmFirmwareModule;

import io.vertx.core.json.JsonObject;

import java.util.List;
import java.util.stream.Collectors;

public class EdmFirmwareUpdateConverter {

    public static class GET_ONE {

        public static EdmJsonObject edmFwModuleToJson(EdmFirmwareModule module) {

            EdmJsonObject output = new EdmJsonObject();

            // _id is taken from module.id, so the single-module response echoes the id the caller
            // asked for.
            output.put("_id", module.id);
            output.put("_timeToLive", EdmToForumHelper.EDM_TIME_TO_LIVE_CONSTANT_LOW);
            output.put("name", module.name);
            output.put("rank", module.rank);
            output.put("version", module.version);
            output.put("type", module.type);
            output.put("standard", module.standard);
            output.put("cryptAlgorithm", module.cryptAlgorithm);
            output.put("signature", module.signature);
            output.put("maxInstallTime", module.maxInstallTime);
            return output;

        }

    }

    public static class GET_ALL {

        /**
         * Each list entry carries only _id and name, and _id is always "fw_up:250" whatever the
         * module's own id. An empty input list still produces a response: an empty "modules" array
         * alongside _timeToLive.
         */
        public static EdmJsonObject edmFwModulesToJson(List<EdmFirmwareModule> modules) {

            EdmJsonObject edmJsonFwModules = new EdmJsonObject();
            edmJsonFwModules.put("_timeToLive", EdmToForumHelper.EDM_TIME_TO_LIVE_CONSTANT_LOW);

            List<JsonObject> jsonFwModules = modules
                    .stream()
                    .map(item -> {
                        JsonObject jsonFwModule = new JsonObject();
                        jsonFwModule.put("_id", "fw_up:250");
                        jsonFwModule.put("name", item.name);
                        return jsonFwModule;
                    })
                    .collect(Collectors.toList());

            edmJsonFwModules.put("modules", jsonFwModules);
            return edmJsonFwModules;

        }

    }

}
