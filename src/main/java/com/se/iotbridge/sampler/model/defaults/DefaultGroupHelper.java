/*
 * Resolves the ID of the default sampling group, creating the group through the forum create-group
 * service when groupInfo reports that none exists. Creation requests a ten-minute period, sent in
 * seconds, under the DefaultSamplingGroup name, and the new ID is read from the group_id field of
 * the service return. DefaultElementsHelper waits for this ID before associating elements.
 */
package com.se.iotbridge.sampler.model.defaults;

import com.se.gxl.forum.api.communication.response.ResponseWithServiceReturn;
import com.se.gxl.forum.api.naming.conventions.IoTModelIds;
import com.se.iotbridge.sampler.GroupInfo;
import com.se.iotbridge.sampler.model.DataSamplingPeriod;

import io.vertx.core.Future;
import io.vertx.core.Promise;
import io.vertx.core.json.JsonObject;

public class DefaultGroupHelper {

    public static final String GROUP_ID = "group_id";
    public static final String DEFAULT_SAMPLING_GROUP = "DefaultSamplingGroup";

    private DefaultGroupHelper() {
    }

    public static Future<String> checkDefaultGroupAndAddIfDoesNotExist(GroupInfo groupInfo) {
        Promise<String> pr = Promise.promise();
        if (!groupInfo.doesDefaultGroupExist()) {
            createDefaultSamplingGroup().onSuccess(response -> {
                // A successful reply that lacks group_id completes the future with null.
                String defaultGroupID = response.getServiceReturn().getString(GROUP_ID);
                pr.tryComplete(defaultGroupID);
            }).onFailure(pr::tryFail);
        } else {
            pr.tryComplete(groupInfo.getDefaultGroupId());
        }
        return pr.future();
    }

    private static Future<ResponseWithServiceReturn> createDefaultSamplingGroup() {
        Promise<ResponseWithServiceReturn> pr = Promise.promise();

        // The service takes the period in seconds: 600000 / 1000 = 600.
        JsonObject params = new JsonObject()
                .put("period",
                        DataSamplingPeriod.TEN_MINUTES.getPeriod() / 1000)
                .put("name", DEFAULT_SAMPLING_GROUP);
        DefaultElementsHelper.callService(IoTModelIds.DATA_SAMPLING_CREATE_GROUP_SERVICE.getId(), pr, params);
        return pr.future();
    }
}
