/*
 * Base class for per-device-type EDM services. canHandle picks the service whose deviceShortId
 * matches a Forum id's instance code. getDeviceById first fetches the device component, then
 * starts every field and facet lookup at once, giving each its own fallback, and joins them into
 * one EdmDevice so a single failing part cannot fail the whole device. updateDevice first checks
 * that the device exists, then writes only the name and label that are set. Subclasses supply the
 * abstract hooks, and all Forum access goes through the ForumService passed to the constructor.
 */
package com.se.gxl.edm.web.internal.device.subservices;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.gxl.edm.helpers.EdmException;
import com.se.gxl.edm.helpers.EdmOptions;
import com.se.gxl.edm.helpers.EdmToForumHelper;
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
import com.se.gxl.edm.web.internal.devicecommands.models.fwupdate.FirmwareUpdateData;
import com.se.gxl.edm.web.internal.security.SecurityService;
import com.se.gxl.forum.api.naming.conventions.IoTModelShortIds;
import com.se.gxl.forum.service.ForumService;
import com.se.gxl.forum.service.device.DeviceForumService;
import com.se.gxl.forum.service.device.models.DeviceComponent;
import com.se.gxl.forum.service.models.ForumId;

import io.vertx.core.CompositeFuture;
import io.vertx.core.Future;
import io.vertx.core.Promise;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

public abstract class AbstractDeviceEdmService {
  private static final Logger LOGGER = LoggerFactory.getLogger(AbstractDeviceEdmService.class);
  /**
   * Log templates: {0} is filled with one of the facet names below and {1} with the device id.
   */
  private static final String ERROR_LOG_BUILD_EMPTY_FACET = "Cannot build {0} facet for device {1}, empty facet will be returned";
  private static final String ERROR_LOG_BUILD_DEFAULT_FACET = "Cannot build {0} facet for device {1}, default facet will be returned";
  private static final String ELECTRICAL_FACET = "electrical";
  private static final String IDENTIFICATION_FACET = "identification";
  private static final String HARDWARE_FACET = "hardware";
  private static final String BACKUP_FACET = "backup";
  private static final String FIRMWARE_FACET = "firmware";
  private static final String COMMUNICATION_FACET = "communication";
  private static final String SENSOR_FACET = "sensor";
  private static final String PANEL_FACET = "panel";

  /**
   * The same repository also backs the deviceForumService and securityService built in the
   * constructor.
   */
  protected ForumService forumRepository;
  protected final DeviceForumService deviceForumService;
  protected final DeviceCommandsEdmService deviceCommandsEdmService;
  protected final SecurityService securityService;
  protected final String deviceShortId;

  /**
   * Both helper services are created from the given ForumService, so every Forum read and write in
   * this class uses that one repository.
   */
  protected AbstractDeviceEdmService(String deviceShortId, DeviceCommandsEdmService deviceCommandsEdmService, ForumService forumRepository) {
    this.deviceShortId = deviceShortId;
    this.forumRepository = forumRepository;
    this.deviceForumService = new DeviceForumService(forumRepository);
    this.deviceCommandsEdmService = deviceCommandsEdmService;
    this.securityService = SecurityService.create(forumRepository);
  }

  /**
   * Returns true only when the id's instance code equals deviceShortId, so each service claims one
   * kind of device. A null instance code gives false, and a null deviceId throws.
   */
  public boolean canHandle(ForumId deviceId) {
    return deviceShortId.equals(deviceId.getInstanceCode());
  }

  /**
   * Still used by supportsFacet below.
   */
  @Deprecated
  public abstract List<String> getSupportedFacets();

  /**
   * First step of getDeviceById; unlike the facet builders, a failure here fails the whole device
   * lookup.
   */
  protected abstract Future<DeviceComponent> getDeviceComponent(ForumId id, EdmOptions options);

  protected abstract Future<String> buildName(ForumId id, EdmOptions options);

  protected abstract Future<String> buildLabel(ForumId id, EdmOptions options);

  protected abstract Future<String> buildHealthState(EdmOptions options);

  /**
   * The isSecureWirelessDisabled flag comes from securityService inside buildCommunicationFacet.
   */
  protected abstract Future<List<ForumId>> buildCommNodes(
      DeviceComponent deviceComponent, Boolean isSecureWirelessDisabled, EdmOptions options);

  /**
   * buildDevice calls this two-argument form; the three-argument helper further down is a separate
   * overload that also takes a read-only flag.
   */
  protected abstract Future<EdmDeviceIdentification> buildIdentificationFacet(ForumId deviceId, EdmOptions options);

  /**
   * buildDevice calls this one-argument form; the helper below that also takes a quality is a
   * separate overload.
   */
  protected abstract Future<EdmDeviceSensor> buildSensorFacet(List<ForumId> deviceFunctions);

  protected abstract Future<BackupFacet> buildBackupFacet(List<ForumId> deviceFunctions, EdmOptions options);

  protected abstract Future<EdmDeviceElectrical> buildElectricalFacet(DeviceComponent deviceComponent, EdmOptions options);

  protected abstract Future<EdmDevicePanel> buildPanelFacet(EdmOptions options);

  /**
   * Checks the name against the list from getSupportedFacets.
   */
  public boolean supportsFacet(String facetName) {
    return getSupportedFacets().contains(facetName);
  }

  /**
   * If the component lookup or the device build fails, the error is logged with the device id. The
   * returned future then fails as well.
   */
  public Future<EdmDevice> getDeviceById(ForumId deviceId, EdmOptions options) {
    return getDeviceComponent(deviceId, options)
               .compose(deviceComponent -> buildDevice(deviceComponent, options))
               .onFailure(throwable -> LOGGER.error(
                   "An error occurred while building device {0}",
                   EdmException.fromForumException(throwable),
                   deviceId));
  }

  /**
   * Every future is started before the join, so the lookups run at the same time instead of one
   * after another.
   */
  private Future<EdmDevice> buildDevice(DeviceComponent deviceComponent, EdmOptions options) {
    // We don't want the failure of one of the fields to make the whole device fail.
    // The field is set to null if failure occurs
    Future<String> nameF = buildName(deviceComponent.id, options).otherwise((Throwable error) -> null);
    Future<String> labelF = buildLabel(deviceComponent.id, options).otherwise((Throwable error) -> null);
    Future<String> healthStateF = buildHealthState(options).otherwise((Throwable error) -> null);

    // The sensor facet falls back to an empty EdmDeviceSensor without logging anything, unlike the
    // other facets.
    Future<EdmDeviceSensor> sensorFacetF = buildSensorFacet(deviceComponent.hasFunctions)
                                               .otherwise((Throwable error) -> new EdmDeviceSensor());
    // The base buildCommunicationFacet already recovers with a default-only facet, so this
    // fallback catches failures that still escape it, for example from an override.
    Future<EdmDeviceCommunication> communicationFacetF = buildCommunicationFacet(deviceComponent, options)
                                                             .otherwise(error -> {
                                                               LOGGER.error(
                                                                   ERROR_LOG_BUILD_EMPTY_FACET,
                                                                   error,
                                                                   COMMUNICATION_FACET,
                                                                   deviceComponent.id);
                                                               return new EdmDeviceCommunication.Builder().build();
                                                             });
    // On failure the identification facet becomes an empty builder result, and the error is logged
    // with the device id.
    Future<EdmDeviceIdentification> identificationFacetF = buildIdentificationFacet(deviceComponent.id, options)
                                                               .otherwise((Throwable error) -> {
                                                                 LOGGER.error(
                                                                     ERROR_LOG_BUILD_EMPTY_FACET,
                                                                     error,
                                                                     IDENTIFICATION_FACET,
                                                                     deviceComponent.id);
                                                                 return new EdmDeviceIdentification.Builder().build();
                                                               });
    Future<EdmDeviceFirmware> firmwareFacetF = buildFirmwareFacet(deviceComponent.id, options)
                                                   .otherwise((Throwable error) -> {
                                                     LOGGER.error(
                                                         ERROR_LOG_BUILD_EMPTY_FACET,
                                                         error,
                                                         FIRMWARE_FACET,
                                                         deviceComponent.id);
                                                     return new EdmDeviceFirmware();
                                                   });
    Future<EdmDeviceHardware> hardwareFacetF = buildHardwareFacet(deviceComponent.id, options)
                                                   .otherwise(error -> {
                                                     LOGGER.error(
                                                         ERROR_LOG_BUILD_EMPTY_FACET,
                                                         error,
                                                         HARDWARE_FACET,
                                                         deviceComponent.id);
                                                     return new EdmDeviceHardware();
                                                   });
    Future<EdmDeviceElectrical> electricalFacetF = buildElectricalFacet(deviceComponent, options)
                                                       .otherwise(error -> {
                                                         LOGGER.error(
                                                             ERROR_LOG_BUILD_EMPTY_FACET,
                                                             error,
                                                             ELECTRICAL_FACET,
                                                             deviceComponent.id);
                                                         return new EdmDeviceElectrical();
                                                       });

    Future<EdmDevicePanel> panelFacetFuture = buildPanelFacet(options)
                                                  .otherwise((Throwable error) -> {
                                                    LOGGER.error(
                                                        ERROR_LOG_BUILD_EMPTY_FACET,
                                                        error,
                                                        PANEL_FACET,
                                                        deviceComponent.id);
                                                    return new EdmDevicePanel();
                                                  });

    // Backup is the only facet whose fallback is null rather than an empty object, so
    // device.backupFacet can be null even when the device is built.
    Future<BackupFacet> backupFacetFuture = buildBackupFacet(deviceComponent.hasFunctions, options)
                                                .otherwise((Throwable error) -> {
                                                  LOGGER.error(
                                                      ERROR_LOG_BUILD_EMPTY_FACET,
                                                      error,
                                                      BACKUP_FACET,
                                                      deviceComponent.id);
                                                  return null;
                                                });

    // join waits for every future, even after one fails. Every input here already has an otherwise
    // fallback, so the join normally succeeds and each result() below reads a completed value,
    // which may be null.
    return CompositeFuture.join(Arrays.asList(
                              nameF,
                              labelF,
                              healthStateF,
                              communicationFacetF,
                              identificationFacetF,
                              sensorFacetF,
                              firmwareFacetF,
                              hardwareFacetF,
                              backupFacetFuture,
                              electricalFacetF,
                              panelFacetFuture))
               .map(compositeFuture -> {

                 EdmDevice device = new EdmDevice(deviceComponent.id);
                 // Both the device time-to-live and the links time-to-live use the same high
                 // constant from EdmToForumHelper.
                 device.timeToLive = EdmToForumHelper.EDM_LINKS_TIME_TO_LIVE_CONSTANT_HIGH;
                 device.linksTimeToLive = EdmToForumHelper.EDM_LINKS_TIME_TO_LIVE_CONSTANT_HIGH;
                 device.name = nameF.result();
                 device.label = labelF.result();
                 device.healthState = healthStateF.result();
                 // Quality is always set to "GOOD", even when some facets fell back to empty or
                 // null values.
                 device.quality = "GOOD";
                 device.communicationFacet = communicationFacetF.result();
                 device.identificationFacet = identificationFacetF.result();
                 device.sensorFacet = sensorFacetF.result();
                 device.firmwareFacet = firmwareFacetF.result();
                 device.hardwareFacet = hardwareFacetF.result();
                 device.backupFacet = backupFacetFuture.result();
                 device.electricalFacet = electricalFacetF.result();
                 device.panelFacet = panelFacetFuture.result();
                 return device;
               })
               .onFailure(EdmException::fromForumException);
  }

  /**
   * Runs three Forum lookups and the communication-node lookup in parallel, and each yields null
   * on failure. The node lookup runs in two steps: it first asks securityService whether wireless
   * networks are disabled, then passes that flag to buildCommNodes. A failure in either step gives
   * a null node list.
   */
  protected Future<EdmDeviceCommunication> buildCommunicationFacet(
      DeviceComponent deviceComponent, EdmOptions options) {

    Future<String> pdmIdentifierF = deviceForumService.getPdmIdentifier(
        deviceComponent.id, options).otherwise((Throwable error) -> null);
    Future<String> vendorUrlF = deviceForumService.getVendorUrl(
        deviceComponent.id, options).otherwise((Throwable error) -> null);
    Future<Integer> identifyTimerF = deviceForumService.getIdentifyTimer(
        deviceComponent.id, options).otherwise((Throwable error) -> null);
    Future<List<ForumId>> communicationNodesF = securityService.isWirelessNetworksDisabled(options)
                                                .compose(isSecureWirelessDisabled -> buildCommNodes(
                                                    deviceComponent,
                                                    isSecureWirelessDisabled,
                                                    options))
                                                .otherwise((Throwable error) -> null);

    // The builder is created before the join, so the success path and the fallback path both start
    // from the same fixed defaults: on, quality GOOD, not root, health NOMINAL.
    EdmDeviceCommunication.Builder builder = new EdmDeviceCommunication.Builder()
                          .withIsOn(true)
                          .withQuality("GOOD")
                          .withIsRoot(false)
                          .withHealthState("NOMINAL");
    return CompositeFuture.join(Arrays.asList(
                              pdmIdentifierF,
                              vendorUrlF,
                              identifyTimerF,
                              communicationNodesF))
               .map(compositeFuture -> builder
                                           .withPdmIdentifier(getPdmIdentifier(pdmIdentifierF.result()))
                                           .withVendorUrl(vendorUrlF.result())
                                           .withIdentifyTimer(identifyTimerF.result())
                                           .withNodesIds(communicationNodesF.result())
                                           .build())
               .otherwise(error -> {
                 LOGGER.error(
                     ERROR_LOG_BUILD_DEFAULT_FACET,
                     error,
                     COMMUNICATION_FACET,
                     deviceComponent.id);
                 return builder.build();
               });
  }

  /**
   * Runs six identification lookups in parallel, and any that fails becomes null. The caller sets
   * isReadOnly, while quality is always "GOOD".
   */
  protected Future<EdmDeviceIdentification> buildIdentificationFacet(
      ForumId deviceId, boolean isReadOnly, EdmOptions options) {

    Future<String> brandF = deviceForumService.getBrand(deviceId, options).otherwise((Throwable error) -> null);

    Future<String> commercialReferenceF = deviceForumService.getCommercialReference(
        deviceId, options).otherwise((Throwable error) -> null);

    Future<String> serialNumberF = deviceForumService.getSerialNumber(
        deviceId, options).otherwise((Throwable error) -> null);


    Future<String> rangeF = deviceForumService.getRange(deviceId, options).otherwise((Throwable error) -> null);
    Future<String> modelF = deviceForumService.getModel(deviceId, options).otherwise((Throwable error) -> null);
    Future<String> familyF = deviceForumService.getFamily(deviceId, options).otherwise((Throwable error) -> null);

    return CompositeFuture.join(brandF, commercialReferenceF, serialNumberF, rangeF, modelF, familyF)
               .map(compositeFuture -> new EdmDeviceIdentification.Builder()
                                           .withIsReadOnly(isReadOnly)
                                           .withBrand(brandF.result())
                                           .withCommercialReference(commercialReferenceF.result())
                                           .withSerialNumber(serialNumberF.result())
                                           .withRange(rangeF.result())
                                           .withModel(modelF.result())
                                           .withFamily(familyF.result())
                                           .withQuality("GOOD")
                                           .build());
  }

  /**
   * Keeps only the functions whose short id equals the measurement-point or diagnostic function
   * short id. For example, functions with short ids [measurement point, some other kind,
   * diagnostic] leave two data points. A null list gives an empty list, and a null element in the
   * list throws. The result is always an already-succeeded future carrying the caller's quality.
   */
  protected Future<EdmDeviceSensor> buildSensorFacet(List<ForumId> deviceFunctions, String quality) {
    List<ForumId> datapointIds = Collections.emptyList();
    if (deviceFunctions != null) {
      datapointIds = deviceFunctions.stream().filter(functionId -> IoTModelShortIds.MEASUREMENT_POINT_FUNCTION
                                                                       .getShortId()
                                                                       .equals(functionId.getShortId())
                                                                   || IoTModelShortIds.DIAGNOSTIC_FUNCTION
                                                                          .getShortId()
                                                                          .equals(functionId.getShortId()))
                         .collect(Collectors.toList());
    }
    EdmDeviceSensor deviceSensor = new EdmDeviceSensor();
    deviceSensor.dataPointsIds = datapointIds;
    deviceSensor.quality = quality;
    return Future.succeededFuture(deviceSensor);
  }

  /**
   * Only the revision, taken from the firmware module, is read from the Forum, and it becomes null
   * on failure. The update protocol "IP" and the quality "GOOD" are constants wrapped as
   * already-succeeded futures so all three values go through one join.
   */
  protected Future<EdmDeviceFirmware> buildFirmwareFacet(ForumId deviceId, EdmOptions options) {

    Future<String> fwRevisionF = deviceForumService.getFirmwareModule(deviceId, options)
                                         .map(fwModule -> fwModule.revision)
                                         .otherwise((Throwable error) -> null);

    Future<String> updateProtocolF = io.vertx.core.Future.succeededFuture("IP");
    Future<String> firmwareQualityF = io.vertx.core.Future.succeededFuture("GOOD");

    return CompositeFuture.join(fwRevisionF, updateProtocolF, firmwareQualityF)
               .map(compositeFuture -> composeFirmwareFacet(
                   deviceId,
                   fwRevisionF.result(),
                   updateProtocolF.result(),
                   firmwareQualityF.result()));
  }

  /**
   * Besides copying the three values, this makes a synchronous lookup for firmware update data
   * using the id's string form. The mode is set only when such data exists; otherwise it keeps
   * EdmDeviceFirmware's default.
   */
  protected EdmDeviceFirmware composeFirmwareFacet(
      ForumId deviceId,
      String fwRevision,
      String updateProtocol,
      String fwQuality) {
    EdmDeviceFirmware deviceFirmware = new EdmDeviceFirmware();
    deviceFirmware.version = fwRevision;
    deviceFirmware.updateProtocol = updateProtocol;
    deviceFirmware.quality = fwQuality;

    FirmwareUpdateData fwUpdateData = deviceCommandsEdmService.getFirmwareUpdateDataByDeviceId(deviceId.toString());
    if (fwUpdateData != null) {
      deviceFirmware.mode = fwUpdateData.getMode();
    }

    return deviceFirmware;
  }

  /**
   * Only the hardware version comes from the Forum, and it becomes null on failure. The type
   * "Engineering Prototype" and the quality "GOOD" are constants.
   */
  protected Future<EdmDeviceHardware> buildHardwareFacet(ForumId deviceId, EdmOptions options) {

    Future<String> hardwareVersionF =
        deviceForumService
            .getHardwareVersion(deviceId, options)
            .otherwise((Throwable error) -> null);

    Future<String> hardwareTypeF = Future.succeededFuture("Engineering Prototype");
    Future<String> hardwareQualityF = Future.succeededFuture("GOOD");
    return CompositeFuture.join(hardwareVersionF, hardwareTypeF, hardwareQualityF)
               .map(compositeFuture -> new EdmDeviceHardware(hardwareVersionF.result(), hardwareQualityF.result(),
                                                             hardwareTypeF.result()));
  }

  /**
   * Runs the existence check before any write, so a device that is not found is never updated.
   * Failures from either step are converted with EdmException.fromForumException before the
   * returned future fails.
   */
  public Future<Void> updateDevice(EdmDevice newDevice, EdmOptions options) {
    Promise<Void> outputPromise = Promise.promise();
    assertDeviceExist(newDevice.id, options)
        .compose(
            deviceExists -> doUpdateDevice(newDevice, options))
        .onSuccess(outputPromise::complete)
        .onFailure(error -> outputPromise.fail(EdmException.fromForumException(error)));
    return outputPromise.future();
  }

  /**
   * Must fail when the device is missing; that failure stops updateDevice before doUpdateDevice
   * runs.
   */
  protected abstract Future<Void> assertDeviceExist(ForumId deviceId, EdmOptions options);

  /**
   * Sends updates only for the fields that are set: a null name or label leaves that Forum value
   * as it is. The two updates run in parallel, and join waits for both, so one update may already
   * be applied when the other fails. If both fields are null, the list is empty and join succeeds
   * at once.
   */
  protected Future<Void> doUpdateDevice(EdmDevice newDevice, EdmOptions options) {
    List<Future> futures = new ArrayList<Future>();
    if (newDevice.name != null) {
      futures.add(deviceForumService.updateName(newDevice.id, newDevice.name, options));
    }
    if (newDevice.label != null) {
      futures.add(deviceForumService.updateLabel(newDevice.id, newDevice.label, options));
    }
    return CompositeFuture.join(futures).mapEmpty();
  }

  public abstract Future<Void> deleteDevice(ForumId deviceId, Boolean isForced, EdmOptions options);

  /**
   * Returns null for a null or blank value, and otherwise the parsed Integer; for example, "42"
   * gives 42. The blank check trims the value but the parse does not, so " 42 " throws
   * NumberFormatException, which is logged as a warning and turned into null, just as "abc" is.
   */
  protected Integer getPdmIdentifier(String pdmIdentifier) {
    try {
      return pdmIdentifier != null && !pdmIdentifier.trim().isEmpty() ? Integer.valueOf(pdmIdentifier) : null;
    } catch (NumberFormatException e) {
      LOGGER.warn("Cannot parse Pdm identifier '{0}', returning null", e, pdmIdentifier);
      return null;
    }
  }
}
