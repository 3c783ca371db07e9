/*
 * Front service for device operations that routes each request to one of five per-kind
 * subservices, all built in the constructor around a shared forum repository and command service.
 * Single-device operations ask each subservice, in list order, whether it handles the id and
 * delegate to the first that does, failing with 404 otherwise. Listing starts from the bridge
 * component's children, wraps the ids into devices, then applies an optional facet filter and an
 * optional datapoint filter as chained futures.
 */
package com.se.gxl.edm.web.internal.device;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.gxl.edm.helpers.EdmException;
import com.se.gxl.edm.helpers.EdmOptions;
import com.se.gxl.edm.web.internal.device.models.devices.EdmDevice;
import com.se.gxl.edm.web.internal.device.subservices.AbstractDeviceEdmService;
import com.se.gxl.edm.web.internal.device.subservices.BridgeDeviceService;
import com.se.gxl.edm.web.internal.device.subservices.ElectricalDeviceService;
import com.se.gxl.edm.web.internal.device.subservices.IoDeviceService;
import com.se.gxl.edm.web.internal.device.subservices.ModbusDeviceService;
import com.se.gxl.edm.web.internal.device.subservices.ZigbeeDeviceService;
import com.se.gxl.edm.web.internal.devicecommands.DeviceCommandsEdmService;
import com.se.gxl.forum.service.ForumService;
import com.se.gxl.forum.service.device.BridgeForumService;
import com.se.gxl.forum.service.device.DeviceForumService;
import com.se.gxl.forum.service.models.ForumId;

import io.netty.handler.codec.http.HttpResponseStatus;
import io.vertx.core.CompositeFuture;
import io.vertx.core.Future;
import io.vertx.core.Promise;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class DevicesEdmService {
    private static final Logger LOG = LoggerFactory.getLogger(DevicesEdmService.class);
    /**
     * Dispatch order for every lookup below: the first subservice whose canHandle accepts an id
     * takes the request, so the order of the add calls in the constructor decides which one wins
     * when two claim the same id.
     */
    private List<AbstractDeviceEdmService> subservices = new ArrayList<>();
    private BridgeForumService bridgeForumService;
    private DeviceForumService deviceForumService;
    /**
     * The electrical and io subservices are kept here as well as in the list, as the same
     * instances, because createDevice calls them directly instead of dispatching by id.
     */
    private ElectricalDeviceService electricalDeviceService;
    private IoDeviceService ioDeviceService;
    protected final DeviceCommandsEdmService deviceCommandsEdmService;

    public DevicesEdmService(ForumService forumRepository, DeviceCommandsEdmService deviceCommandsEdmService) {
        this.deviceCommandsEdmService = deviceCommandsEdmService;
        this.bridgeForumService = new BridgeForumService(forumRepository);
        this.deviceForumService = new DeviceForumService(forumRepository);
        this.electricalDeviceService = new ElectricalDeviceService(deviceCommandsEdmService, forumRepository);
        this.ioDeviceService = new IoDeviceService(deviceCommandsEdmService, forumRepository);
        // Registration order is Bridge, Electrical, Io, Modbus, Zigbee; reordering these lines
        // changes routing for any id that more than one subservice can handle.
        subservices.add(new BridgeDeviceService(deviceCommandsEdmService, forumRepository));
        subservices.add(electricalDeviceService);
        subservices.add(ioDeviceService);
        subservices.add(new ModbusDeviceService(deviceCommandsEdmService, forumRepository));
        subservices.add(new ZigbeeDeviceService(deviceCommandsEdmService, forumRepository));
    }

    /**
     * Returns true when at least one subservice claims the id; when none does, getDeviceById,
     * updateDevice and deleteDevice all fail with 404 for that id.
     */
    public boolean canHandle(ForumId deviceId) {
        for (AbstractDeviceEdmService visitor : subservices) {
            if (visitor.canHandle(deviceId)) {
                return true;
            }
        }
        return false;
    }


    /**
     * Any non-null ioModel, even an empty string, picks the io subservice, and null falls back to
     * the electrical subservice; no other subservice can create a device through this method.
     */
    public Future<ForumId> createDevice(String ioModel, EdmOptions options) {
        if (ioModel != null) {
            return ioDeviceService.createDevice(ioModel, options);
        } else {
            return electricalDeviceService.createDevice(options);
        }
    }

    /**
     * @param includeFacet   if specified, only return those devices having the requested facet.
     * @param hasDatapoint   optional. If specified, return only those devices which are bound to this datapoint and/or contain this datapoint.
     */
    public Future<List<EdmDevice>> getDevices(String includeFacet, ForumId hasDatapoint, EdmOptions options) {
        // The result comes from a separate promise so that a failure at any stage of the chain is
        // converted by EdmException.fromForumException before it reaches the caller.
        final Promise<List<EdmDevice>> outputPromise = Promise.promise();
        bridgeForumService.getDeviceComponent(options).compose(deviceComponent -> {
            // create a list with the bridge id and its children ids
            List<ForumId> deviceList = new ArrayList<>();
            // The bridge itself is always listed first under a fixed id, followed by its children;
            // for example, children a and b with no filters give bridge_component, a, b.
            deviceList.add(new ForumId("bridge_component"));
            // A component with no children yields just the bridge entry.
            if (deviceComponent.hasChilds != null) {
                deviceList.addAll(deviceComponent.hasChilds);
            }
            return buildDeviceListWithCommercialReference(deviceList, options);
        }).compose(deviceList -> {
            // Facet filtering runs before the datapoint filter, so forum lookups are only made for
            // devices that passed the facet check.
            return filterByHasFacet(deviceList, includeFacet);
        }).compose(deviceList -> {
            return filterByHasDatapoint(deviceList, hasDatapoint, options);
        }).onSuccess(com -> {
            outputPromise.complete(com);
        }).onFailure(error -> {
            outputPromise.fail(EdmException.fromForumException(error));
        });
        return outputPromise.future();
    }

    /**
     * Only wraps each id in a fresh EdmDevice with default facets; no lookup is made, the future
     * is already complete and input order is kept.
     */
    public Future<List<EdmDevice>> buildDeviceListWithCommercialReference(List<ForumId> deviceIdList, EdmOptions options) {
        return Future.succeededFuture(deviceIdList.stream().map(deviceId -> new EdmDevice(deviceId)).collect(Collectors.toList()));
    }

    public Future<List<EdmDevice>> filterByHasFacet(List<EdmDevice> deviceList, String hasFacet) {
        Promise<List<EdmDevice>> outputPromise = Promise.promise();
        // Null means no filtering, and the same list instance is passed on.
        if (hasFacet == null) { // no facet given in input of this function
            outputPromise.complete(deviceList);
        } else {
            List<EdmDevice> filteredList = new ArrayList<>();
            for (EdmDevice deviceVisitor : deviceList) {
                computeDeviceList(hasFacet, deviceVisitor, filteredList);
            }

            outputPromise.complete(filteredList);
        }
        return outputPromise.future();
    }

    /**
     * Appends the device when a subservice both recognises its id and reports support for the
     * facet; a device that no subservice recognises is dropped.
     */
    private void computeDeviceList(String hasFacet, EdmDevice deviceVisitor, List<EdmDevice> filteredList) {
        for (AbstractDeviceEdmService deviceService : subservices) {
            if (deviceService.canHandle(deviceVisitor.id) && deviceService.supportsFacet(hasFacet)) {
                filteredList.add(deviceVisitor);
            }
        }
    }

    public Future<List<EdmDevice>> filterByHasDatapoint(List<EdmDevice> deviceList, ForumId hasDatapoint, EdmOptions options) {
        Promise<List<EdmDevice>> outputPromise = Promise.promise();
        // Null skips filtering and passes the list through unchanged, with no forum lookups.
        if (hasDatapoint == null) {
            outputPromise.complete(deviceList);
        } else {
            List<EdmDevice> filteredList = new ArrayList<>();
            // Raw Future type because CompositeFuture.join takes a List<Future>; one lookup per
            // device is started at once rather than in sequence.
            List<Future> futures = new ArrayList<>();
            for (EdmDevice deviceVisitor : deviceList) {
                futures.add(deviceForumService.getDeviceComponent(deviceVisitor.id, options).compose(deviceComponent -> {
                    // A device matches if the datapoint is one of its own functions or one it
                    // provides measurements to; a null list counts as no match instead of failing.
                    boolean hasDatapointOfInterest = deviceComponent.hasFunctions != null && deviceComponent.hasFunctions.contains(hasDatapoint);
                    boolean isBindedToDatapointOfInterest = deviceComponent.providesMeasurementsTo != null && deviceComponent.providesMeasurementsTo.contains(hasDatapoint);
                    if (hasDatapointOfInterest || isBindedToDatapointOfInterest) {
                        filteredList.add(deviceVisitor);
                    }
                    return Future.succeededFuture();
                }));
            }
            // join waits for every lookup to finish, successful or not, unlike all, which stops at
            // the first failure. A failed lookup is logged and its device left out, the result
            // always succeeds, and an empty device list gives an empty result.
            CompositeFuture.join(futures).onComplete(ar -> {
                for (Future f : futures) {
                    if (f.cause() != null) {
                        LOG.error(f.cause());
                    }
                }
                outputPromise.complete(filteredList);
            });
        }
        return outputPromise.future();
    }

    /**
     * Delegates to the first subservice that handles the id, in registration order; with no match
     * the caller gets a failed future carrying a 404 EdmException, not a thrown exception.
     */
    public Future<EdmDevice> getDeviceById(ForumId deviceId, EdmOptions options) {
        for (AbstractDeviceEdmService visitor : subservices) {
            if (visitor.canHandle(deviceId)) {
                return visitor.getDeviceById(deviceId, options);
            }
        }
        return Future.failedFuture(new EdmException(HttpResponseStatus.NOT_FOUND.code(), "getDeviceById - no handler found for " + deviceId));
    }

    /**
     * Routes by newDevice.id with the same first-match rule, so the id alone decides the
     * subservice, whatever facets are filled in.
     */
    public Future<Void> updateDevice(EdmDevice newDevice, EdmOptions options) {
        for (AbstractDeviceEdmService visitor : subservices) {
            if (visitor.canHandle(newDevice.id)) {
                return visitor.updateDevice(newDevice, options);
            }
        }
        return Future.failedFuture(new EdmException(HttpResponseStatus.NOT_FOUND.code(), "updateDevice - no handler found for " + newDevice.id));

    }

    /**
     * Same first-match routing; isForceDelete is passed through unchanged, null included.
     */
    public Future<Void> deleteDevice(ForumId deviceId, Boolean isForceDelete, EdmOptions options) {
        for (AbstractDeviceEdmService visitor : subservices) {
            if (visitor.canHandle(deviceId)) {
                return visitor.deleteDevice(deviceId, isForceDelete, options);
            }
        }
        return Future.failedFuture(new EdmException(HttpResponseStatus.NOT_FOUND.code(), "deleteDevice - no handler found for " + deviceId));

    }
}
