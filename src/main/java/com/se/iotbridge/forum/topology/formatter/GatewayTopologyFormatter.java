/*
 * Builds and refreshes the gateway entry of a topology from Forum properties. readGateway sets
 * both gateway ids from the certificate thumbprint. It then attaches an identification facet read
 * as one batch of six physical identification properties, each mapped onto one facet field.
 * updateGatewayNameAndLabel later copies the user application name onto the first gateway of an
 * existing topology and resets its ids. Reads go through the generator's shared object reader, and
 * values are pulled out through its getInfoFromResponseWithObjects.
 */
package com.se.iotbridge.forum.topology.formatter;

import CyvoNex.Topology.ESXEDMLegacyTopologyCcApiGateway;
import CyvoNex.Topology.ESXEDMLegacyTopologyCcApiIdentificationFacet;
import CyvoNex.Topology.ESXEDMLegacyTopologyCcApiTopology;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.gxl.forum.api.communication.request.Relation;
import com.se.gxl.forum.api.communication.response.ResponseWithObjects;
import com.se.gxl.forum.api.naming.conventions.IoTModelIds;
import com.se.iotbridge.forum.topology.TopologyGenerator;

import io.vertx.core.Future;
import io.vertx.core.Promise;
import io.vertx.core.json.JsonObject;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class GatewayTopologyFormatter {

    private static final Logger LOGGER = LoggerFactory.getLogger(GatewayTopologyFormatter.class);

    private final TopologyGenerator topologyGenerator;

    public GatewayTopologyFormatter(TopologyGenerator topologyGenerator) {
        this.topologyGenerator = topologyGenerator;
    }

    public Future<ESXEDMLegacyTopologyCcApiGateway> readGateway() {
        final ESXEDMLegacyTopologyCcApiGateway gateway = new ESXEDMLegacyTopologyCcApiGateway();

        // Local and temporary ids both come from the certificate thumbprint, so they are equal on
        // a freshly read gateway.
        gateway.setLocalId(topologyGenerator.getDeviceIdLocator().getCertificateThumbprint());
        gateway.setTemporaryId(topologyGenerator.getDeviceIdLocator().getCertificateThumbprint());

        return readGatewayIdentificationFacet()
                .map(identificationFacet -> {
                    gateway.setIdentification(identificationFacet);
                    return gateway;
                });
    }

    public Future<ESXEDMLegacyTopologyCcApiIdentificationFacet> readGatewayIdentificationFacet() {
        final ESXEDMLegacyTopologyCcApiIdentificationFacet identificationFacet = new ESXEDMLegacyTopologyCcApiIdentificationFacet();

        final String productCode = IoTModelIds.PHYSICAL_IDENTIFICATION_PRODUCT_CODE.getId();
        final String familyId = IoTModelIds.PHYSICAL_IDENTIFICATION_PRODUCT_FAMILY.getId();
        final String modelId = IoTModelIds.PHYSICAL_IDENTIFICATION_PRODUCT_MODEL.getId();
        final String rangeId = IoTModelIds.PHYSICAL_IDENTIFICATION_PRODUCT_RANGE.getId();
        final String serialNumberId = IoTModelIds.PHYSICAL_IDENTIFICATION_SERIAL_NUMBER.getId();
        final String vendorName = IoTModelIds.PHYSICAL_IDENTIFICATION_VENDOR_NAME.getId();

        // All six properties are requested in one batch read keyed by these ids, and the responses
        // are matched back by forum id.
        final Set<String> forumIds = Stream.of(productCode, familyId, modelId, rangeId, serialNumberId, vendorName)
                .collect(Collectors.toSet());

        final Promise<ESXEDMLegacyTopologyCcApiIdentificationFacet> identificationFacetPromise = Promise.promise();
        topologyGenerator.getWatermarkObjectReader().readObjects(forumIds)
                .compose(responseWithObjectsList -> getEsxedmLegacyTopologyCcApiIdentificationFacetFuture(identificationFacet, productCode, familyId, modelId, rangeId, serialNumberId, vendorName, responseWithObjectsList))
                .onComplete(complete -> identificationFacetPromise.tryComplete(identificationFacet));

        return identificationFacetPromise.future();
    }

    /**
     * Each field is taken from the first response whose forum id matches. A property with no
     * response leaves its field unset, and one whose value can't be read is set to an empty
     * string. Vendor name maps to brand, and product code maps to commercial reference.
     */
    private Future<ESXEDMLegacyTopologyCcApiIdentificationFacet> getEsxedmLegacyTopologyCcApiIdentificationFacetFuture(
            ESXEDMLegacyTopologyCcApiIdentificationFacet identificationFacet,
            String productCode,
            String familyId,
            String modelId,
            String rangeId,
            String serialNumberId,
            String vendorName,
            List<ResponseWithObjects> responseWithObjectsList) {
        // Set brand info
        responseWithObjectsList.stream()
                .filter(rWOs -> rWOs.getForumId().equals(vendorName))
                .findFirst()
                .ifPresent(value -> identificationFacet.setBrand(topologyGenerator.getInfoFromResponseWithObjects(value)));
        // Set commercial reference info
        responseWithObjectsList.stream()
                .filter(rWOs -> rWOs.getForumId().equals(productCode))
                .findFirst()
                .ifPresent(value -> identificationFacet.setCommercialReference(topologyGenerator.getInfoFromResponseWithObjects(value)));

        responseWithObjectsList.stream()
                .filter(rWOs -> rWOs.getForumId().equals(familyId))
                .findFirst()
                .ifPresent(value -> identificationFacet.setFamily(topologyGenerator.getInfoFromResponseWithObjects(value)));

        responseWithObjectsList.stream()
                .filter(rWOs -> rWOs.getForumId().equals(rangeId))
                .findFirst()
                .ifPresent(value -> identificationFacet.setRange(topologyGenerator.getInfoFromResponseWithObjects(value)));

        responseWithObjectsList.stream()
                .filter(rWOs -> rWOs.getForumId().equals(modelId))
                .findFirst()
                .ifPresent(value -> identificationFacet.setModel(topologyGenerator.getInfoFromResponseWithObjects(value)));

        responseWithObjectsList.stream()
                .filter(rWOs -> rWOs.getForumId().equals(serialNumberId))
                .findFirst()
                .ifPresent(value -> identificationFacet.setSerialNumber(topologyGenerator.getInfoFromResponseWithObjects(value)));
        return Future.succeededFuture(identificationFacet);
    }


    public Future<JsonObject> updateGatewayNameAndLabel(final ESXEDMLegacyTopologyCcApiTopology currentTopology) {
        // The returned future is the raw read result; the callbacks only change the topology and
        // log.
        return topologyGenerator.getWatermarkObjectReader().readObject(IoTModelIds.PHYSICAL_IDENTIFICATION_USER_APPLICATION_NAME.getId(), Relation.NONE_RELATION).onSuccess(name -> {
            // The name object is looked up under '$' plus the property id, first at the top level
            // of the response and then inside its 'value' object.
            JsonObject valueObject = name.getJsonObject(TopologyGenerator.PREFIX_FORUM_ID + IoTModelIds.PHYSICAL_IDENTIFICATION_USER_APPLICATION_NAME.getId());
            if (valueObject == null && name.getJsonObject("value") != null)
                valueObject = name.getJsonObject("value").getJsonObject(TopologyGenerator.PREFIX_FORUM_ID + IoTModelIds.PHYSICAL_IDENTIFICATION_USER_APPLICATION_NAME.getId());
            // Only the first gateway is updated. A missing name object leaves the topology
            // unchanged, while a name object without 'value' sets an empty name.
            if (valueObject != null && currentTopology.getGateways().isPresent()) {
                currentTopology.getGateways().get().get(0).setName(valueObject.getString("value", ""));
                currentTopology.getGateways().get().get(0).setLocalId(topologyGenerator.getDeviceIdLocator().getCertificateThumbprint());
                currentTopology.getGateways().get().get(0).setTemporaryId(topologyGenerator.getDeviceIdLocator().getCertificateThumbprint());
            }
        }).onFailure(fail -> LOGGER.debug("Failed to update Gateway name and label"));
    }

}
