/*
 * Resolves a measure's PDM short name id by trying, in order: the reduced id itself for
 * custom-model forum ids, a direct PdmMapper lookup, a reverse IoT-name lookup, and finally a
 * match on measure name and alias, retried with a null alias. The asynchronous form reads the
 * measure object from the forum to get its name and fails the future when nothing matches; the
 * synchronous form takes the name from the caller and returns an empty string instead.
 */
package com.se.iotbridge.utilities;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.gxl.forum.api.communication.request.Relation;
import com.se.gxl.forum.pdm.mapping.IotName;
import com.se.gxl.forum.pdm.mapping.PdmMapper;
import com.se.iotbridge.forum.ForumServiceUtility;
import com.se.iotbridge.forum.reader.ForumObjectReader;

import io.vertx.core.Future;
import io.vertx.core.json.JsonObject;

import java.util.Optional;

public class PdmUtils {

    public static final Logger LOGGER = LoggerFactory.getLogger(PdmUtils.class);
    public static final String ATTRIBUTE_DATETIME = "DT";

    /**
     * retrieve Pdm ShortName Id mapping from measure object passed in parameter
     *
     * @param forumObjectReader forumObjectReader
     * @param reducedId         reduced measure id
     * @param forumId           measure forum id
     * @param alias             measure alias
     * @return future with the pdm short name id
     */
    public static Future<String> getPdmShortNameId(ForumObjectReader forumObjectReader, String reducedId, String forumId, String alias) {

        // Only a NullPointerException raised while the chain is being built is caught here; errors
        // inside the compose step reach the caller through the returned future.
        try {
            if (ForumServiceUtility.isCustomModelId(forumId)) {
                return Future.succeededFuture(reducedId);
            }

            // An empty result means no direct mapping, so the lookup falls through to the next
            // source.
            String pdmShortNameId = PdmMapper.getPdmShortNameId(reducedId, "value", "");
            if (!pdmShortNameId.isEmpty()) {
                return Future.succeededFuture(pdmShortNameId);
            }

            Optional<IotName> res = PdmMapper.getIotNamesFromPdm(reducedId, "value");

            if (res.isPresent()) {
                return Future.succeededFuture(res.get()
                        .getPdmShortNameId());
            }

            // The forum is read only when every local mapping has missed.
            return forumObjectReader.readObject(forumId, Relation.NONE_RELATION)
                    .compose(measureObject -> {
                        Optional<JsonObject> measure = ForumServiceUtility.findFirstJsonObjectFromJsonObject(measureObject);

                        if (measure.isEmpty()) {
                            return Future.failedFuture(
                                    "No pdmShortNameId found because no measure found on forum with forumId " + forumId);
                        }

                        // orElse evaluates its argument eagerly, so the null-alias lookup always
                        // runs; its result is used only when the alias lookup is empty, and ""
                        // when both are empty.
                        String pdmName = PdmMapper.getPdmShortNameIdByNameAndAlias(measure.get().getString("name"), "value", alias)
                                .orElse(PdmMapper.getPdmShortNameIdByNameAndAlias(measure.get().getString("name"), "value", null).orElse(""));
                        if ("".equals(pdmName)) {
                            return Future.failedFuture("No pdmShortnameId found for " + forumId + " and alias " + alias);
                        }

                        return Future.succeededFuture(pdmName);
                    }).onFailure(fail -> LOGGER.debug("Error when getting pdmShortNameId:" + fail.getMessage() + " - forumId:" + forumId));
        } catch (NullPointerException exception) {
            return Future.failedFuture("Exception when retrieve pdmShortNameId : " + exception.getMessage());
        }
    }

    /**
     * Same lookup order as the asynchronous form, but with no forum read, because the caller
     * supplies measurementName.
     */
    public static String getPdmShortNameId(String reducedId, String forumId, String alias, String measurementName) {
        if (ForumServiceUtility.isCustomModelId(forumId)) {
            return reducedId;
        }

        String pdmShortNameId = PdmMapper.getPdmShortNameId(reducedId, "value", "");
        if (!pdmShortNameId.isEmpty()) {
            return pdmShortNameId;
        }

        Optional<IotName> res = PdmMapper.getIotNamesFromPdm(reducedId, "value");

        if (res.isPresent()) {
            return res.get()
                    .getPdmShortNameId();
        }

        String pdmName = PdmMapper.getPdmShortNameIdByNameAndAlias(measurementName, "value", alias)
                .orElse(PdmMapper.getPdmShortNameIdByNameAndAlias(measurementName, "value", null).orElse(""));
        // An empty string is the not-found signal; callers must check for it.
        if ("".equals(pdmName)) {
            LOGGER.info("No pdmShortnameId found for {0} and alias {1}", forumId, alias);
            return "";
        }

        return pdmName;
    }

}
