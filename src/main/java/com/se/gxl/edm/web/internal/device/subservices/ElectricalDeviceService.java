/*
 * Builds and updates the electrical-device view of a device (a breaker with a load) from the forum
 * store by overriding the facet builders of AbstractDeviceEdmService. Most facets are constant
 * empty objects. The electrical facet is built from several forum lookups run in parallel. Each
 * lookup is kept in a map of futures keyed by name, and each one turns a failure into null. The
 * facet is read from that map once they all finish. Updates send one forum write per non-null
 * field, plus a stream-binding step that reads the current Upstream and Downstream datapoints and
 * then binds, unbinds or moves them. A trip-curve change is pushed to mounted datapoints only
 * after that binding step.
 */
package com.se.gxl.edm.web.internal.device.subservices;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.gxl.edm.helpers.EdmException;
import com.se.gxl.edm.helpers.EdmOptions;
import com.se.gxl.edm.web.internal.device.models.devices.BackupFacet;
import com.se.gxl.edm.web.internal.device.models.devices.EdmDevice;
import com.se.gxl.edm.web.internal.device.models.devices.EdmDeviceCommunication;
import com.se.gxl.edm.web.internal.device.models.devices.EdmDeviceElectrical;
import com.se.gxl.edm.web.internal.device.models.devices.EdmDeviceFirmware;
import com.se.gxl.edm.web.internal.device.models.devices.EdmDeviceHardware;
import com.se.gxl.edm.web.internal.device.models.devices.EdmDeviceIdentification;
import com.se.gxl.edm.web.internal.device.models.devices.EdmDevicePanel;
import com.se.gxl.edm.web.internal.device.models.devices.EdmDeviceSensor;
import com.se.gxl.edm.web.internal.devicecommands.DeviceCommandsEdmService;
import com.se.gxl.forum.service.ForumService;
import com.se.gxl.forum.service.device.ElectricalDeviceForumService;
import com.se.gxl.forum.service.device.models.DeviceComponent;
import com.se.gxl.forum.service.device.models.ElectricalLoad;
import com.se.gxl.forum.service.device.models.MountingPosition;
import com.se.gxl.forum.service.models.ForumId;

import io.vertx.core.CompositeFuture;
import io.vertx.core.Future;
import io.vertx.core.Promise;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

public class ElectricalDeviceService extends AbstractDeviceEdmService {
    private static final Logger LOG = LoggerFactory.getLogger(ElectricalDeviceService.class);
    /**
     * Wrapped as unmodifiable because the same static list is handed to every caller of
     * getSupportedFacets.
     */
    private static final List<String> supportedFacets = Collections.unmodifiableList(Arrays.asList("IDENTIFICATION", "ELECTRICAL"));

    /**
     * Passed to the base constructor as this service's short identifier.
     */
    private static final String ELECTRICAL_DEVICE_SHORT_ID = "ed";

    /**
     * Keys into the futures map built in buildElectricalFacet and read back in
     * composeElectricalFacet. Datapoint futures share that map under their id strings, and
     * "Upstream" and "Downstream" are added to it after the join.
     */
    private static final String ELECTRICAL_LOAD = "load";
    private static final String ELECTRICAL_TYPE = "electricalType";
    private static final String IS_INCOMER = "isIncomer";
    private static final String RATED_CURRENT = "ratedCurrent";
    private static final String RATED_VOLTAGE = "ratedVoltage";
    private static final String TRIP_CURVE_TYPE = "tripCurveType";
    private static final String ELECTRICAL_QUALITY = "electricalQuality";

    /**
     * Created in the constructor over the same forumRepository that is given to the base class.
     */
    private final ElectricalDeviceForumService electricalDeviceForumService;

    public ElectricalDeviceService(DeviceCommandsEdmService deviceCommandsEdmService, ForumService forumRepository) {
        super(ELECTRICAL_DEVICE_SHORT_ID, deviceCommandsEdmService, forumRepository);
        this.electricalDeviceForumService = new ElectricalDeviceForumService(forumRepository);
    }

    @Override
    public List<String> getSupportedFacets() {
        return supportedFacets;
    }

    @Override
    protected Future<DeviceComponent> getDeviceComponent(ForumId deviceId, EdmOptions options) {
        return electricalDeviceForumService.getDeviceComponent(deviceId, options);
    }

    @Override
    protected Future<String> buildName(ForumId deviceId, EdmOptions options) {
        return electricalDeviceForumService.getName(deviceId, options);
    }

    @Override
    protected Future<String> buildLabel(ForumId deviceId, EdmOptions options) {
        return electricalDeviceForumService.getLabel(deviceId, options);
    }

    @Override
    protected Future<String> buildHealthState(EdmOptions options) {
        // Completes successfully with a null value, so no health state is reported for this kind
        // of device.
        return Future.succeededFuture();
    }

    @Override
    protected Future<EdmDeviceCommunication> buildCommunicationFacet(DeviceComponent deviceComponent, EdmOptions options) {
        // An empty communication facet, built fresh on each call.
        return Future.succeededFuture(new EdmDeviceCommunication.Builder().build());
    }

    @Override
    protected Future<List<ForumId>> buildCommNodes(DeviceComponent deviceComponent, Boolean isSecureWirelessDisabled, EdmOptions options) {
        return null;
    }

    @Override
    protected Future<EdmDeviceIdentification> buildIdentificationFacet(ForumId deviceId, EdmOptions options) {
        // Delegates to the base overload, passing false as its flag.
        return buildIdentificationFacet(deviceId, false, options);
    }

    @Override
    protected Future<EdmDeviceSensor> buildSensorFacet(List<ForumId> deviceFunctions) {
        // The sensor, firmware and hardware facets are always empty objects here and never come
        // from the forum store.
        return Future.succeededFuture(new EdmDeviceSensor());
    }

    @Override
    protected Future<EdmDeviceFirmware> buildFirmwareFacet(ForumId deviceId, EdmOptions options) {
        return Future.succeededFuture(new EdmDeviceFirmware());
    }

    @Override
    protected Future<EdmDeviceHardware> buildHardwareFacet(ForumId deviceId, EdmOptions options) {
        return Future.succeededFuture(new EdmDeviceHardware());
    }

    @Override
    protected Future<BackupFacet> buildBackupFacet(List<ForumId> deviceFunctions, EdmOptions options) {
        // Completes with a null backup facet.
        return Future.succeededFuture();
    }

    @Override
    protected Future<EdmDeviceElectrical> buildElectricalFacet(DeviceComponent deviceComponent, EdmOptions options) {
        // Collects every lookup under a key so that composeElectricalFacet can fetch each result
        // by name after the join.
        Map<String, Future<?>> futures = new HashMap<>();

        // electricalType
        Future<String> electricalTypeF = electricalDeviceForumService
                .getElectricalType(deviceComponent.id, options)
                .otherwise(error -> {
                    // Turning a failure into null keeps one missing attribute from failing the
                    // whole join, and the field simply stays null in the facet.
                    return null;
                });

        // isIncomer
        Future<Boolean> isIncomerF = electricalDeviceForumService
                .getIsIncomer(deviceComponent.id, options)
                .otherwise(error -> {
                    return null;
                });

        // ratedCurrent

        Future<Number> ratedCurrentF =
                deviceComponent.providesMeasurementsTo != null && !deviceComponent.providesMeasurementsTo.isEmpty() ?
                        electricalDeviceForumService.getNominalCurrent(deviceComponent.providesMeasurementsTo.get(0), options).otherwise(error -> {
                            // With measurement datapoints, the current is the nominal current of
                            // the first datapoint only. A failure there gives null and does not
                            // fall back to the device's static rated current.
                            return null;
                        }) :
                        // For ELECTRICAL_DEVICE, static ratedCurrent is used
                        electricalDeviceForumService.getRatedCurrent(deviceComponent.id, options).otherwise(error -> {
                            return null;
                        });

        // ratedVoltage
        Future<Number> ratedVoltageF = electricalDeviceForumService
                .getRatedVoltage(deviceComponent.id, options)
                .otherwise(error -> {
                    return null;
                });

        // tripCurve
        Future<String> tripCurveTypeF =
                deviceComponent.providesMeasurementsTo != null && !deviceComponent.providesMeasurementsTo.isEmpty() ?
                        electricalDeviceForumService.getTripCurveType(deviceComponent.providesMeasurementsTo.get(0), options).otherwise(error -> {
                            // The trip curve is read from the first measurement datapoint only.
                            // Without datapoints it completes with null.
                            return null;
                        }) :
                        Future.succeededFuture();
        // electricalQuality
        Future<String> electricalQualityF = electricalDeviceForumService.getRatedCurrentQuality(deviceComponent.id, options)
                .map(String::toUpperCase)
                .otherwise(error -> {
                    // If the lookup succeeds with a null value, toUpperCase throws inside map, and
                    // otherwise turns that failure into null too. A value such as "good" becomes
                    // "GOOD".
                    return null;
                });

        // load
        Future<ElectricalLoad> loadF = electricalDeviceForumService.getLoad(deviceComponent.id, options).otherwise(error -> {
            // A null load leaves the three load fields of the facet unset.
            return null;
        });

        // Upstream and Downstream Datapoint
        Promise<ForumId> upstreamDatapointP = Promise.promise();
        // Each promise takes the first datapoint whose mounting lookup finishes with its position.
        // A promise with no match is completed with null after the join.
        Promise<ForumId> downstreamDatapointP = Promise.promise();

        if (deviceComponent.providesMeasurementsTo != null) {
            for (ForumId dpId : deviceComponent.providesMeasurementsTo) {
                // Each datapoint's mounting position is looked up in parallel. A failed lookup is
                // treated as Downstream, so with [A upstream, B failing], B is offered as the
                // downstream datapoint.
                Future<ForumId> measurementsF = electricalDeviceForumService
                        .getMountingPosition(dpId, options)
                        .otherwise(throwable -> {
                            String logMessage = "Cannot get mounting position for electrical device {0}, considering as {1}";
                            LOG.warn(logMessage, dpId, "Downstream");
                            LOG.debug(logMessage, throwable, dpId, "Downstream");
                            return new MountingPosition("Downstream", null);
                        })
                        .map(mountingPosition -> composeUpstreamAndDownstreamDatapoint(upstreamDatapointP,
                                downstreamDatapointP, dpId, mountingPosition));
                // These entries exist only so the join waits for every mounting lookup.
                // composeElectricalFacet never reads them.
                futures.put(dpId.toString(), measurementsF);
            }
        }


        // The attribute futures are added after the datapoint entries, and the join list is copied
        // from the map values at this point.
        futures.put(ELECTRICAL_TYPE, electricalTypeF);
        futures.put(IS_INCOMER, isIncomerF);
        futures.put(RATED_CURRENT, ratedCurrentF);
        futures.put(RATED_VOLTAGE, ratedVoltageF);
        futures.put(TRIP_CURVE_TYPE, tripCurveTypeF);
        futures.put(ELECTRICAL_QUALITY, electricalQualityF);
        futures.put(ELECTRICAL_LOAD, loadF);

        // Join
        return CompositeFuture.join(new ArrayList<>(futures.values())).onComplete(ignore -> {
            // ensure promises are completed in any case
            if (!upstreamDatapointP.future().isComplete()) {
                // This handler is registered before map, so it runs first. It completes any
                // still-open promise with null and adds the Upstream and Downstream entries that
                // composeElectricalFacet reads. If the join fails, map is skipped and the failure
                // is returned.
                upstreamDatapointP.complete();
            }
            if (!downstreamDatapointP.future().isComplete()) {
                downstreamDatapointP.complete();
            }
            futures.put("Upstream", upstreamDatapointP.future());
            futures.put("Downstream", downstreamDatapointP.future());
        }).map(compositeFuture -> composeElectricalFacet(futures));
    }

    /**
     * Uses tryComplete, so a second datapoint reporting the same position is ignored. The first
     * lookup to finish wins. It returns dpId only so that the map step yields a value.
     */
    private ForumId composeUpstreamAndDownstreamDatapoint(Promise<ForumId> upstreamDatapointP, Promise<ForumId> downstreamDatapointP, ForumId dpId, MountingPosition mountingPosition) {
        if ("Upstream".equals(mountingPosition.getValue())) {
            upstreamDatapointP.tryComplete(dpId);
        } else if ("Downstream".equals(mountingPosition.getValue())) {
            downstreamDatapointP.tryComplete(dpId);
        } else {
            // A position other than Upstream or Downstream is logged, and the datapoint is left
            // out of both promises.
            LOG.warn("Unknown mounting position {0}", mountingPosition.getValue());
        }
        return dpId;
    }

    private EdmDeviceElectrical composeElectricalFacet(Map<String, Future<?>> futures) {
        // Every lookup has already been completed by the join, so result() returns a value here,
        // null where the lookup failed. The casts depend on the types each key was stored with.
        String electricalType = (String) futures.get(ELECTRICAL_TYPE).result();
        Boolean isIncomer = (Boolean) futures.get(IS_INCOMER).result();
        Number ratedCurrent = (Number) futures.get(RATED_CURRENT).result();
        Number ratedVoltage = (Number) futures.get(RATED_VOLTAGE).result();
        String tripCurveType = (String) futures.get(TRIP_CURVE_TYPE).result();
        String electricalQuality = (String) futures.get(ELECTRICAL_QUALITY).result();
        ForumId upstreamDataPoint = (ForumId) futures.get("Upstream").result();
        ForumId downstreamDataPoint = (ForumId) futures.get("Downstream").result();
        ElectricalLoad electricalLoad = (ElectricalLoad) futures.get(ELECTRICAL_LOAD).result();

        EdmDeviceElectrical electricalFacet = new EdmDeviceElectrical();
        // Only the forum value "BreakerWithLoad" is mapped. Any other value, including null,
        // leaves the type null.
        electricalFacet.type = "BreakerWithLoad".equals(electricalType) ? "BREAKER_WITH_LOAD" : null;
        electricalFacet.isIncomer = isIncomer;
        // Widens or narrows to float, so an integer 16 becomes 16.0f, and null stays null.
        electricalFacet.ratedCurrent = ratedCurrent != null ? ratedCurrent.floatValue() : null;
        electricalFacet.ratedVoltage = ratedVoltage != null ? ratedVoltage.floatValue() : null;
        electricalFacet.tripCurveType = tripCurveType;
        electricalFacet.quality = electricalQuality;
        electricalFacet.upstreamDataPointId = upstreamDataPoint;
        electricalFacet.downstreamDataPointId = downstreamDataPoint;
        // Load fields are copied only when a load was found. Otherwise they keep the defaults of a
        // new EdmDeviceElectrical.
        if (electricalLoad != null) {
            electricalFacet.loadName = electricalLoad.loadName;
            electricalFacet.loadZone = electricalLoad.loadZone;
            electricalFacet.loadWorksWhenPowerGreaterThan = electricalLoad.loadOperatingThreshold;
        }
        return electricalFacet;
    }


    @Override
    protected Future<EdmDevicePanel> buildPanelFacet(EdmOptions options) {
        return Future.succeededFuture(new EdmDevicePanel());
    }

    public Future<ForumId> createDevice(EdmOptions options) {
        // Delegates creation to the forum wrapper, which returns the new device's id.
        return electricalDeviceForumService.createElectricalDevice(options);
    }

    @Override
    protected Future<Void> assertDeviceExist(ForumId deviceId, EdmOptions options) {
        // Drops the component so that only success or failure of the lookup matters to the caller.
        return electricalDeviceForumService.getDeviceComponent(deviceId, options).map(result -> null);
    }

    @Override
    public Future<Void> doUpdateDevice(EdmDevice newDevice, EdmOptions options) {
        // Both identificationFacet and electricalFacet of newDevice are dereferenced directly, so
        // both must be non-null. A null field means "leave unchanged", and each non-null one
        // becomes its own parallel write.
        Promise<Void> outputPromise = Promise.promise();
        List<Future> futures = new ArrayList<>();

        // The base update runs in parallel with the electrical-specific writes below, with no
        // ordering between them.
        futures.add(super.doUpdateDevice(newDevice, options));

        if (newDevice.identificationFacet.brand != null) {
            futures.add(electricalDeviceForumService.updateBrand(newDevice.id, newDevice.identificationFacet.brand, options));
        }

        if (newDevice.identificationFacet.commercialReference != null) {
            futures.add(electricalDeviceForumService.updateCommercialReference(newDevice.id, newDevice.identificationFacet.commercialReference, options));
        }

        if (newDevice.identificationFacet.serialNumber != null) {
            futures.add(electricalDeviceForumService.updateSerialNumber(newDevice.id, newDevice.identificationFacet.serialNumber, options));
        }

        if (newDevice.identificationFacet.range != null) {
            futures.add(electricalDeviceForumService.updateRange(newDevice.id, newDevice.identificationFacet.range, options));
        }

        if (newDevice.identificationFacet.model != null) {
            futures.add(electricalDeviceForumService.updateModel(newDevice.id, newDevice.identificationFacet.model, options));
        }

        if (newDevice.identificationFacet.family != null) {
            futures.add(electricalDeviceForumService.updateFamily(newDevice.id, newDevice.identificationFacet.family, options));
        }

        if (newDevice.electricalFacet.isIncomer != null) {
            futures.add(electricalDeviceForumService.updateIsIncomer(newDevice.id, newDevice.electricalFacet.isIncomer, options));
        }

        if (newDevice.electricalFacet.ratedVoltage != null) {
            futures.add(electricalDeviceForumService.updateRatedVoltage(newDevice.id, newDevice.electricalFacet.ratedVoltage, options));
        }

        if (newDevice.electricalFacet.ratedCurrent != null) {
            futures.add(electricalDeviceForumService.updateRatedCurrent(newDevice.id, newDevice.electricalFacet.ratedCurrent, options));
        }

        // The load is written as a whole when any of its three fields is set, so a request with
        // only loadName "Heater" sends a load with null zone and null threshold.
        if (newDevice.electricalFacet.loadName != null || newDevice.electricalFacet.loadZone != null || newDevice.electricalFacet.loadWorksWhenPowerGreaterThan != null) {
            ElectricalLoad newLoad = new ElectricalLoad();
            newLoad.loadName = newDevice.electricalFacet.loadName;
            newLoad.loadZone = newDevice.electricalFacet.loadZone;
            newLoad.loadOperatingThreshold = newDevice.electricalFacet.loadWorksWhenPowerGreaterThan;
            futures.add(electricalDeviceForumService.updateLoad(newDevice.id, newLoad, options));
        }
        Future<Void> updateStreamBindingsF;
        // The has-flags tell an absent datapoint apart from one explicitly set to null. With
        // neither present, no bindings are read or written.
        if (!newDevice.electricalFacet.hasDownstreamDataPointId && !newDevice.electricalFacet.hasUpstreamDataPointId) {
            updateStreamBindingsF = Future.succeededFuture();
        } else {
            updateStreamBindingsF = getDatapointByStreamType(
                    newDevice.id, options)
                    .compose(streamMap -> updateStreamBindings(newDevice, streamMap, options));
        }
        // The binding future is kept separately because the trip-curve propagation below is
        // chained on it.
        futures.add(updateStreamBindingsF);

        // If the binding step fails, compose skips the propagation and this future fails with the
        // same cause.
        if (newDevice.electricalFacet.tripCurveType != null) {
            // Propagate the trip curve type to the data points mounted on this device,
            // once the stream bindings are updated
            futures.add(updateStreamBindingsF.compose(ignore -> updateBoundDataPoints(newDevice, options)));
        }


        // Failures are logged; once every write has finished, the returned future fails if any
        // write failed.
        CompositeFuture.join(futures).onComplete(ignore -> {
            // Every failed write is logged with its cause before the result is reported, so
            // partial failures are visible even though only one cause is returned.
            for (Future visitorF : futures) {
                if (visitorF.cause() != null) {
                    LOG.error("Error while updating electrical device", visitorF.cause());
                }
            }
            // join waits for all writes, so the returned future settles only after every write has
            // finished, and it fails if any of them failed.
            if (ignore.failed()) {
                outputPromise.fail(ignore.cause());
            } else {
                outputPromise.complete();
            }
        });

        return outputPromise.future();
    }

    private Future<Void> updateStreamBindings(EdmDevice device, Map<String, ForumId> streamMap, EdmOptions options) {
        Promise<Void> promise = Promise.promise();
        // get stream binding
        ForumId oldDownstream = streamMap.get("Downstream");
        ForumId oldUpstream = streamMap.get("Upstream");
        ForumId requestedDownstream = device.electricalFacet.downstreamDataPointId;
        ForumId requestedUpstream = device.electricalFacet.upstreamDataPointId;
        // A side absent from the request keeps its binding, unless the other side takes that datapoint.
        ForumId newDownstream = device.electricalFacet.hasDownstreamDataPointId ? requestedDownstream
                : (Objects.equals(oldDownstream, requestedUpstream) ? null : oldDownstream);
        // Example: old Downstream A and Upstream B, request with only upstream A. newUpstream
        // becomes A, and newDownstream becomes null because A is taken by the other side.
        ForumId newUpstream = device.electricalFacet.hasUpstreamDataPointId ? requestedUpstream
                : (Objects.equals(oldUpstream, requestedDownstream) ? null : oldUpstream);
        // A position string is set only when its datapoint is non-null, so each id travels with a
        // matching position or with null.
        String oldDownstreamMountingPosition = oldDownstream != null ? "Downstream" : null;
        String oldUpstreamMountingPosition = oldUpstream != null ? "Upstream" : null;
        String newDownstreamMountingPosition = newDownstream != null ? "Downstream" : null;
        String newUpstreamMountingPosition = newUpstream != null ? "Upstream" : null;

        // Asking for one datapoint on both sides is logged and completed successfully with no
        // write, so the caller sees success.
        if (newDownstream != null && Objects.equals(newDownstream, newUpstream)) {
            LOG.info("Cannot bind the same device to different mounting positions");
            promise.complete();
        } else if (Objects.equals(oldDownstream, newDownstream) && Objects.equals(oldUpstream, newUpstream)) {
            LOG.info("Already bound to this mounting positions, skipping");
            promise.complete();
        } else if (oldDownstream == null && oldUpstream == null) {
            Future<Void> bindNewDownstreamF = bindStream(device, newDownstream, newDownstreamMountingPosition, options);
            Future<Void> bindNewUpstreamF = bindStream(device, newUpstream, newUpstreamMountingPosition, options);
            CompositeFuture.join(bindNewDownstreamF, bindNewUpstreamF)
                    .onSuccess((e) -> promise.complete())
                    .onFailure(promise::fail);
        } else {
            // The list order is fixed: index 0 old downstream, 1 old upstream, 2 new downstream, 3
            // new upstream. rebindStreams reads them by these indices.
            List<ForumId> streams = Arrays.asList(oldDownstream, oldUpstream, newDownstream, newUpstream);
            List<String> mountingPositions = Arrays.asList(oldDownstreamMountingPosition, oldUpstreamMountingPosition, newDownstreamMountingPosition, newUpstreamMountingPosition);
            rebindStreams(device.id, streams, mountingPositions, options)
                    .onSuccess(promise::complete)
                    .onFailure(promise::fail);
        }
        return promise.future();
    }

    /**
     * Handles changes to existing bindings, either by moving one datapoint between positions or by
     * unbinding and binding each side separately.
     */
    private Future<Void> rebindStreams(ForumId forumId, List<ForumId> streams, List<String> mountingPositions, EdmOptions options) {
        ForumId oldDownstream = streams.get(0);
        ForumId oldUpstream = streams.get(1);
        ForumId newDownstream = streams.get(2);
        ForumId newUpstream = streams.get(3);
        String oldDownstreamMountingPosition = mountingPositions.get(0);
        String oldUpstreamMountingPosition = mountingPositions.get(1);
        String newDownstreamMountingPosition = mountingPositions.get(2);
        String newUpstreamMountingPosition = mountingPositions.get(3);
        Future<Void> result;
        // The old downstream datapoint becomes the new upstream. It is checked with
        // changeMountingPositionAllowed and then has its position rewritten instead of being
        // unbound and rebound. In this branch only that datapoint is written.
        if (newUpstream != null && Objects.equals(oldDownstream, newUpstream)) {
            result = electricalDeviceForumService.changeMountingPositionAllowed(newUpstream, newUpstreamMountingPosition, options)
                    .compose(event -> electricalDeviceForumService.updateMountingPosition(newUpstream, newUpstreamMountingPosition, options));
        } else if (newDownstream != null && Objects.equals(oldUpstream, newDownstream)) {
            // The mirror case: the old upstream datapoint becomes the new downstream, with the
            // same check-then-update order.
            result = electricalDeviceForumService.changeMountingPositionAllowed(newDownstream, newDownstreamMountingPosition, options)
                    .compose(event -> electricalDeviceForumService.updateMountingPosition(newDownstream, newDownstreamMountingPosition, options));
        } else { //TODO: fix no consider the case of undefined mounting position
            // Each side is handled independently. If it is unchanged, nothing happens. If it is
            // replaced, the old datapoint is unbound before the new one is bound. If it is
            // removed, the old one is only unbound.
            Future<Void> rebindDownstreamF;
            if (Objects.equals(oldDownstream, newDownstream)) {
                rebindDownstreamF = Future.succeededFuture();
            } else if (newDownstream != null) {
                rebindDownstreamF = electricalDeviceForumService.unbindStream(forumId, oldDownstream, oldDownstreamMountingPosition, options)
                        .compose(event -> electricalDeviceForumService.bindStream(forumId, newDownstream, newDownstreamMountingPosition, options));
            } else {
                rebindDownstreamF = electricalDeviceForumService.unbindStream(forumId, oldDownstream, newDownstreamMountingPosition, options);
            }
            Future<Void> rebindUpstreamF;
            if (Objects.equals(oldUpstream, newUpstream)) {
                rebindUpstreamF = Future.succeededFuture();
            } else if (newUpstream != null) {
                rebindUpstreamF = electricalDeviceForumService.unbindStream(forumId, oldUpstream, oldUpstreamMountingPosition, options)
                        .compose(event -> electricalDeviceForumService.bindStream(forumId, newUpstream, newUpstreamMountingPosition, options));
            } else {
                rebindUpstreamF = electricalDeviceForumService.unbindStream(forumId, oldUpstream, newUpstreamMountingPosition, options);
            }
            // Waits for both sides, then maps the composite result to a Void success.
            result = CompositeFuture.join(rebindDownstreamF, rebindUpstreamF).compose(success -> Future.succeededFuture());
        }
        return result;
    }

    private Future<Void> bindStream(EdmDevice device, ForumId streamId, String streamMountingPosition, EdmOptions options) {
        // bind the stream datapoint
        // tolerate undefined stream datapoint.
        return streamId != null ?
                electricalDeviceForumService.bindStream(device.id, streamId, streamMountingPosition, options) :
                Future.succeededFuture();
    }

    /**
     * Reads the device's measurement datapoints and maps each one by its mounting position. A
     * device with no datapoint list yields an empty map, and forum errors are converted with
     * EdmException.fromForumException.
     */
    public Future<Map<String, ForumId>> getDatapointByStreamType(ForumId baseId, EdmOptions options) {
        return electricalDeviceForumService.getDeviceComponent(baseId, options)
                .map(deviceComponent -> deviceComponent.providesMeasurementsTo)
                .compose(dpList -> dpList != null ?
                        buildMountingPositionsDatapointMap(options, dpList) :
                        Future.succeededFuture(Collections.emptyMap()))
                .recover(error -> Future.failedFuture(EdmException.fromForumException(error)));
    }

    private Future<Map<String, ForumId>> buildMountingPositionsDatapointMap(EdmOptions options, List<ForumId> dpList) {
        Map<String, ForumId> outputMap = new HashMap<>();
        List<Future> futures = dpList.stream()
                .map(datapointId -> electricalDeviceForumService.getMountingPosition(datapointId, options).onSuccess(mountingPosition -> {
                    // put overwrites, so if two datapoints report the same position, the lookup
                    // that finishes last wins. A failed lookup makes the join fail, which fails
                    // the whole map.
                    final ForumId id = outputMap.put(mountingPosition.getValue(), datapointId);
                })).collect(Collectors.toList());

        return CompositeFuture.join(futures)
                .map(ignore -> outputMap);
    }

    /**
     * Writes the requested trip curve to every datapoint mounted on the device. The returned
     * future always succeeds, and failures are only logged.
     */
    private Future<Void> updateBoundDataPoints(final EdmDevice device, EdmOptions options) {
        Promise<Void> outputPromise = Promise.promise();

        electricalDeviceForumService.getDataPointsMountedOnDevice(device.id, options).compose(boundDataPoints -> {

            List<Future> updateBoundFutures = new ArrayList<>();

            if (boundDataPoints != null) {
                for (ForumId dpId : boundDataPoints) {
                    if (device.electricalFacet.tripCurveType != null) {
                        updateBoundFutures.add(electricalDeviceForumService.updateTripCurveType(dpId, device.electricalFacet.tripCurveType, options));
                    }
                }
            }
            // An empty list of datapoints gives an empty join, which succeeds at once.
            return CompositeFuture.join(updateBoundFutures);
        }).onComplete(compositeOutput -> {
            if (compositeOutput.failed()) {
                LOG.error("updateBoundDataPoints: ", compositeOutput.cause());
            }
            // Completed even after a failure, so propagation errors never fail doUpdateDevice.
            outputPromise.complete();
        });

        return outputPromise.future();
    }

    @Override
    public Future<Void> deleteDevice(ForumId deviceId, Boolean isForceDelete, EdmOptions options) {
        Promise<Void> outputPromise = Promise.promise();

        // Forum errors are converted to EdmException before the returned future fails.
        electricalDeviceForumService.deleteDevice(deviceId, options)
                .onSuccess(outputPromise::complete)
                .onFailure(error -> outputPromise.fail(EdmException.fromForumException(error)));

        return outputPromise.future();
    }
}
