/*
 * Builds a map from measurement ID to the sampling period of its sampling group by chaining
 * asynchronous forum reads: the data sampling function's outgoing relations give the sampling
 * group IDs, those group objects are read, and each group's period is assigned to every sample it
 * lists. The reader is held in a static field, so setForumObjectReader must run before
 * getMapMeasurementsSamplingPeriod, which dereferences it.
 */
package com.se.iotbridge.databuffer.utilities;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.gxl.forum.api.communication.request.Relation;
import com.se.gxl.forum.api.communication.response.ResponseWithObjects;
import com.se.iotbridge.database.RedisBaseConfigObject;
import com.se.iotbridge.forum.ForumServiceUtility;
import com.se.iotbridge.forum.reader.ForumObjectReader;

import io.vertx.core.Future;
import io.vertx.core.Promise;
import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

public class SamplingUtilities {

    private static final Logger LOGGER = LoggerFactory.getLogger(SamplingUtilities.class);

    /**
     * Shared by every caller in the process; the setter replaces it for all later reads.
     */
    private static ForumObjectReader forumObjectReader;

    public static void setForumObjectReader(ForumObjectReader forumObjectReader) {
        SamplingUtilities.forumObjectReader = forumObjectReader;
    }

    /**
     * Each compose stage runs only if the previous one succeeded, so a failed read or a failed
     * group-ID extraction fails the whole chain without reading the groups.
     */
    public static Future<Map<String, Integer>> getMapMeasurementsSamplingPeriod() {
        return forumObjectReader
            .readObject(RedisBaseConfigObject.DATA_SAMPLING_FUNCTION, Relation.OUT_RELATION)
            .compose(SamplingUtilities::getSamplingGroupsId)
            .compose(samplingGroupIds -> forumObjectReader.readObjects(samplingGroupIds))
            .compose(SamplingUtilities::createMeasurementsIdSamplingPeriodMap);
    }

    /**
     * A null list yields an empty map rather than a failure; otherwise a period that is missing or
     * non-numeric fails the result.
     */
    private static Future<Map<String, Integer>> createMeasurementsIdSamplingPeriodMap(
            List<ResponseWithObjects> groupDetails) {
        if (groupDetails == null) {
            return Future.succeededFuture(Collections.emptyMap());
        }

        // A promise is used so failures inside the stream lambda can be recorded; only the first
        // tryFail takes effect.
        Promise<Map<String, Integer>> promise = Promise.promise();
        Map<String, Integer> measurementsSamplingPeriod = new HashMap<>();
        groupDetails
                .stream()
                .map(response -> response.getValue().getValue())
                .filter(data -> data != null && !data.isEmpty())
                .forEach(function -> {
                    // find all measurements ids from getting samples objects
                    Optional<JsonObject> groupDetailFunction =
                        ForumServiceUtility.findFirstJsonObjectFromJsonObject(function);

                    // The return only skips this group; the remaining groups are still processed,
                    // though the promise is already failed.
                    if (!groupDetailFunction.isPresent()) {
                        promise.tryFail("Fail to get group details");
                        return;
                    }

                    Optional<JsonArray> samplesArray = groupDetailFunction
                            .map(f -> f.getJsonObject("_out_rel"))
                            .map(o -> o.getJsonArray("samples"));

                    // A group without a samples array is skipped silently and does not fail the
                    // result, unlike a group without a period.
                    if (!samplesArray.isPresent()) {
                        return;
                    }
                    Set<String> samples = samplesArray.get().stream()
                        .map(sample -> ((JsonObject) sample).getString("_id"))
                        .collect(Collectors.toSet());

                    Optional<String> period = groupDetailFunction
                            .map(f -> f.getJsonObject("elements"))
                            .map(e -> e.getJsonObject("period"))
                            .map(p -> p.getString("value"));

                    // Example: period value "60" with samples a and b adds a=60 and b=60; if a
                    // sample appears in a later group too, that group's period overwrites the
                    // earlier one.
                    if (period.isPresent()) {
                        samples.forEach(sample -> {
                            try {
                                measurementsSamplingPeriod.put(sample, Integer.valueOf(period.get()));
                            } catch (NumberFormatException e) {
                                // A period such as "1m" fails here; the same failure repeats for
                                // each sample but only the first counts.
                                promise.tryFail("fail to convert period value");
                            }
                        });
                    } else {
                        promise.tryFail("Fail to get samples information");
                    }
                });

        // tryComplete has no effect when any group already failed the promise, so one bad group
        // discards the whole partially built map.
        promise.tryComplete(measurementsSamplingPeriod);
        return promise.future();
    }

    /**
     * get sampling groups from measurement object. with no sampling group then it returns an empty set.
     * @param measurementsSamplingFunction measurements sampling groups relation.
     * @return future of the sampling group IDs
     */
    public static Future<Set<String>> getSamplingGroupsId(JsonObject measurementsSamplingFunction) {
        Optional<JsonObject> samplingFunction =
            ForumServiceUtility.findFirstJsonObjectFromJsonObject(measurementsSamplingFunction);

        if (!samplingFunction.isPresent()) {
            return Future.failedFuture("fail to read measurement function response");
        }

        // A function object without "_out_rel" is treated as a read failure, whereas a missing
        // "has_sampling_group" array below still succeeds.
        JsonObject outRels = samplingFunction.get().getJsonObject("_out_rel");
        if (outRels == null) {
            return Future.failedFuture("Fail to real sampling relations");
        }

        JsonArray samplingGroupObject = outRels.getJsonArray("has_sampling_group");
        if (samplingGroupObject == null) {
            LOGGER.debug("sampling group element is absent: {0}, returning empty sampling group set",
                    "has_sampling_group");
            // The empty set still flows into the next compose stage, which then reads objects for
            // no group IDs.
            return Future.succeededFuture(Collections.emptySet());
        }

        Set<String> samplingGroupIds = samplingGroupObject.stream()
                .map(groupObject -> ((JsonObject) groupObject).getString("_id"))
                .collect(Collectors.toSet());
        // Collecting into a set drops duplicate group IDs, so each group is read only once.
        return Future.succeededFuture(samplingGroupIds);
    }
}
