/*
 * Reads and writes the electrical configuration of a zigbee measurement point through the forum
 * services. That configuration covers the slot phases with their current flow sign, the neutral
 * and external neutral voltage settings, the power factor sign, and which measurements apply. A
 * read checks the device component for an electrical characteristics function and uses that
 * function's settings and information to start separate Vert.x fetches. Their results are joined
 * into one ElectricalCharacteristics with a combined quality and a measurement list pruned to the
 * configured phases. A write parses slot strings such as "+A" back into a flow sign and phase
 * letters, then updates flow, sequence, neutral voltage and power factor sign in parallel.
 */
package com.se.gxl.edm.web.internal.datapoints.subservices.electrical;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.gxl.edm.helpers.EdmOptions;
import com.se.gxl.edm.helpers.EdmToForumHelper;
import com.se.gxl.edm.web.internal.datapoints.models.DataPoint;
import com.se.gxl.edm.web.internal.datapoints.models.DataPointInformation;
import com.se.gxl.edm.web.internal.datapoints.models.DataPointType;
import com.se.gxl.edm.web.internal.datapoints.models.ElectricalCharacteristics;
import com.se.gxl.edm.web.internal.datapoints.models.ExternalNeutralVoltage;
import com.se.gxl.edm.web.internal.datapoints.models.NeutralVoltage;
import com.se.gxl.edm.web.internal.datapoints.subservices.AbstractDataPointsService;
import com.se.gxl.edm.web.internal.measurements.models.EdmMeasurement;
import com.se.gxl.edm.web.internal.utilities.PdmUtils;
import com.se.gxl.forum.api.naming.conventions.IoTModelShortIds;
import com.se.gxl.forum.service.ForumService;
import com.se.gxl.forum.service.alarms.models.AlarmFunction;
import com.se.gxl.forum.service.datapoints.DataPointsForumService;
import com.se.gxl.forum.service.datapoints.models.ElectricalCharacteristicsFunction;
import com.se.gxl.forum.service.datapoints.models.ForumSlotPhaseSequence;
import com.se.gxl.forum.service.device.DeviceForumService;
import com.se.gxl.forum.service.models.ForumElement;
import com.se.gxl.forum.service.models.ForumId;

import io.vertx.core.CompositeFuture;
import io.vertx.core.Future;
import io.vertx.core.Promise;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Holds no per-request state: each read or write builds its own futures, and only the forum
 * services created in the constructor are shared, so one instance can serve concurrent calls.
 */
public class ElectricalZigbeeEdmService extends AbstractDataPointsService {

    private static final Logger LOG = LoggerFactory.getLogger(ElectricalZigbeeEdmService.class);

    /**
     * Used for every electrical read and write below, including external neutral voltage, neutral
     * slot availability, phase sequence, current flow and power factor sign; it is built from the
     * same repository that the superclass receives.
     */
    private final DataPointsForumService dataPointsForumService;

    /**
     * Instantiates a new electrical zigbee edm service.
     *
     * @param forumRepository
     *            the forum repository
     */
    public ElectricalZigbeeEdmService(final ForumService forumRepository) {
        super(forumRepository);
        dataPointsForumService = DataPointsForumService.create(forumRepository);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.se.gxl.edm.web.internal.datapoints.subservices.
     * AbstractDataPointsService
     * #canHandle(com.se.gxl.edm.web.internal.datapoints.models.
     * DataPointInformation)
     */
    @Override
    public boolean canHandle(final DataPointInformation information) {
        // All four checks must hold: the product family maps to ELECTRICAL, the id extension is
        // "zigbee", the short id is the measurement point function, and measurements is non-null,
        // which processMeasurements later relies on for its starting set.
        return DataPointType.ELECTRICAL.equals(DataPointType.getDataPointTypeFromProductFamily(information.productFamily))
                && "zigbee".equals(information.dataPointId.getExtension())
                && IoTModelShortIds.MEASUREMENT_POINT_FUNCTION.getShortId().equals(information.dataPointId.getShortId())
                && information.measurements != null;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.se.gxl.edm.web.internal.datapoints.subservices.
     * AbstractDataPointsService #getDataPointById(com.se.gxl.edm.web.internal.
     * datapoints.models.DataPointInformation,
     * com.se.gxl.edm.helpers.EdmOptions)
     */
    @Override
    public Future<DataPoint> getDataPointById(final DataPointInformation information, final EdmOptions options) {

        // The characteristics and the alarm function are fetched in parallel; alarmForumService is
        // inherited from the superclass.
        final Future<ElectricalCharacteristics> electricalCharacteristicsFuture = getElectricalCharacteristics(information.dataPointId, information, options);
        final Future<AlarmFunction> alarmsFuture = alarmForumService.getAlarmFunction(information.dataPointId, options);

        // CompositeFuture.join waits for both futures to finish and fails if either failed, so the
        // results are read inside map only when both succeeded.
        return CompositeFuture.join(electricalCharacteristicsFuture, alarmsFuture)
                .map(joined -> buildDataPoint(information, electricalCharacteristicsFuture.result(), alarmsFuture.result()));

    }

    private DataPoint buildDataPoint(final DataPointInformation information, final ElectricalCharacteristics electricalCharacteristics,
            final AlarmFunction alarmFunction) {

        // The measurement ids come from the already pruned characteristics, not from the raw
        // information, so phase and external neutral filtering is reflected in the data point.
        final List<EdmMeasurement> measurements = getMeasurements(electricalCharacteristics.getMeasurements());
        final List<ForumId> alarms = alarmFunction.hasAlarm;

        return getDataPoint(DataPointType.ELECTRICAL, information, electricalCharacteristics, measurements, alarms);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.se.gxl.edm.web.internal.datapoints.subservices.
     * AbstractDataPointsService
     * #getMeasurements(java.util.List)
     */
    @Override
    public List<EdmMeasurement> getMeasurements(final List<ForumId> measurements) {
        // A null input yields an empty list rather than null; each id is paired with its PDM short
        // name computed by PdmUtils.
        List<EdmMeasurement> edmMeasurements = new ArrayList<>();
        if (measurements != null) {
            edmMeasurements = measurements.stream().map(
                    measurementId -> new EdmMeasurement(measurementId, PdmUtils.getPdmShortName(measurementId, false)))
                    .collect(Collectors.toList());
        }
        return edmMeasurements;
    }

    /**
     * Resolves the electrical characteristics function if the device component lists it, otherwise
     * continues with a null function; every helper reached from getCharacteristics accepts a null
     * function and falls back to defaults.
     */
    private Future<ElectricalCharacteristics> getElectricalCharacteristics(final ForumId dataPointId, final DataPointInformation information, final EdmOptions options) {

        // A new DeviceForumService is built per call over the inherited forumRepository.
        final DeviceForumService deviceForumService = new DeviceForumService(forumRepository);
        // The function id is derived from the data point id by swapping in the electrical
        // characteristics short id, and its presence in hasFunctions decides whether the function
        // is fetched.
        return deviceForumService.getDeviceComponent(dataPointId, options)
                .map(deviceComponent -> deviceComponent.hasFunctions
                        .contains(dataPointId.cloneWithNewShortId(IoTModelShortIds.ELECTRICAL_CHARACTERISTICS_FUNCTION.getShortId())))
                .compose(hasElectricalCharacteristics -> Boolean.TRUE.equals(hasElectricalCharacteristics)
                        ? dataPointsForumService.getElectricalCharacteristicsFunction(dataPointId, options)
                        : Future.succeededFuture())
                .compose(electricalCharacteristicsFunction -> getCharacteristics(dataPointId, information, electricalCharacteristicsFunction, options));

    }

    /**
     * Starts three independent fetches and joins them; the neutral branch is sequential because
     * slot mapping depends on whether the neutral current slot is available.
     */
    private Future<ElectricalCharacteristics> getCharacteristics(final ForumId dataPointId, final DataPointInformation information,
            final ElectricalCharacteristicsFunction function, final EdmOptions options) {

        final Future<ExternalNeutralVoltage> externalNeutralVoltageFuture = getExternalNeutralVoltage(dataPointId, function, options);
        final Future<NeutralVoltage> neutralVoltageFuture = getNeutralAvailability(dataPointId, function, options)
                .compose(isAvailable -> getNeutralCurrentSlotInformation(dataPointId, isAvailable, function, options));
        // Without a function the power factor sign is not requested, and an empty ForumElement
        // stands in so the join and builder still have a value.
        final Future<ForumElement<String>> powerFactorSignFuture = function != null
                ? dataPointsForumService.getPowerFactorSignConvention(dataPointId, options)
                : Future.succeededFuture(new ForumElement<>());

        return CompositeFuture.join(neutralVoltageFuture, externalNeutralVoltageFuture, powerFactorSignFuture).map(joined -> buildElectricalCharacteristics(information,
                externalNeutralVoltageFuture.result(), neutralVoltageFuture.result(), powerFactorSignFuture.result()));
    }

    private ElectricalCharacteristics buildElectricalCharacteristics(final DataPointInformation information,
            final ExternalNeutralVoltage externalNeutralVoltage, final NeutralVoltage neutralVoltage, final ForumElement<String> powerFactorSign) {

        // Null qualities become empty strings so getGlobalQuality can call equals without null
        // checks; an empty quality counts as neither Bad nor Questionable.
        final String externalQuality = externalNeutralVoltage.getQuality() != null ? externalNeutralVoltage.getQuality() : "";
        final String neutralQuality = neutralVoltage.getQuality() != null ? neutralVoltage.getQuality() : "";
        final String powerFactorQuality = powerFactorSign.quality != null ? powerFactorSign.quality : "";
        final String globalQuality = getGlobalQuality(externalQuality, neutralQuality, powerFactorQuality);

        // specific treatment - choose right measurement depending on
        // neutral voltage config.
        final List<ForumId> processedMeasurements = processMeasurements(information.measurements, externalNeutralVoltage, neutralVoltage);

        // isNeutralVT takes the external neutral voltage availability, not the neutral current
        // slot availability; slot phases come from the neutral voltage, already shifted when the
        // neutral slot exists.
        return new ElectricalCharacteristics.Builder().slot1Phase(neutralVoltage.getSlot1Phase()).slot2Phase(neutralVoltage.getSlot2Phase())
                .slot3Phase(neutralVoltage.getSlot3Phase()).slot4Phase(neutralVoltage.getSlot4Phase()).measurements(processedMeasurements)
                .isNeutralVT(externalNeutralVoltage.isAvailable()).powerFactorSign(powerFactorSign.value).quality(globalQuality).build();

    }

    /**
     * Returns the information measurements minus those that do not apply to the current wiring;
     * the HashSet drops duplicates and the returned order is not the input order.
     */
    private List<ForumId> processMeasurements(final List<ForumId> dataPointInformationMeasurements, final ExternalNeutralVoltage externalNeutralVoltage,
            final NeutralVoltage neutralVoltage) {

        final Set<ForumId> measurements = new HashSet<>();
        if (dataPointInformationMeasurements != null) {
            measurements.addAll(dataPointInformationMeasurements);
        }

        // handle external voltage
        if (externalNeutralVoltage.getEnablesMeasurement() != null
                && (externalNeutralVoltage.isAvailable() == null || externalNeutralVoltage.isAvailable() == false)) {

            LOG.trace("Removing ExternalNeutralVoltage measures.");
            externalNeutralVoltage.getEnablesMeasurement().forEach(measurements::remove);
        }

        // handle neutral voltage
        if (neutralVoltage.getValue() != null) {
            // split("") breaks the value into single characters, so "ABC" gives ["A","B","C"] and
            // the set counts distinct phase letters.
            final String[] letter = neutralVoltage.getValue().split("");
            final Set<String> hash = new HashSet<>(Arrays.asList(letter));
            // One distinct letter means a single phase, e.g. "A", so only that phase's
            // measurements stay; two letters such as "AB" keep A, B and AB; three, as in "ABC",
            // reach the last branch and nothing is removed.
            if (hash.size() == 1) {
                removeTwoPhaseSequencesMeasurements(neutralVoltage, hash, measurements);
            } else if (hash.size() == 2) {
                removeOnePhaseSequencesMeasurements(neutralVoltage, hash, measurements);
            } else {
                LOG.debug("Neutral voltage value is not valid - {0}", neutralVoltage.getValue());
            }
        }

        return new ArrayList<>(measurements);
    }

    /**
     * Keeps only the measurements of the single phase present in slotPhases, e.g. for {"B"} it
     * removes A, AB, BC, C and CA, leaving B; the first matching letter in A, B, C order decides.
     */
    private void removeTwoPhaseSequencesMeasurements(final NeutralVoltage neutralVoltage, final Set<String> slotPhases, final Set<ForumId> measurements) {

        // The phase lists are never null here when built by getNeutralVoltage, which replaces each
        // null list with an empty one.
        if (slotPhases.contains("A")) {
            neutralVoltage.getMeasurementsPhaseAB().forEach(measurements::remove);
            neutralVoltage.getMeasurementsPhaseB().forEach(measurements::remove);
            neutralVoltage.getMeasurementsPhaseBC().forEach(measurements::remove);
            neutralVoltage.getMeasurementsPhaseC().forEach(measurements::remove);
            neutralVoltage.getMeasurementsPhaseCA().forEach(measurements::remove);
        } else if (slotPhases.contains("B")) {
            neutralVoltage.getMeasurementsPhaseA().forEach(measurements::remove);
            neutralVoltage.getMeasurementsPhaseAB().forEach(measurements::remove);
            neutralVoltage.getMeasurementsPhaseBC().forEach(measurements::remove);
            neutralVoltage.getMeasurementsPhaseC().forEach(measurements::remove);
            neutralVoltage.getMeasurementsPhaseCA().forEach(measurements::remove);
        } else if (slotPhases.contains("C")) {
            neutralVoltage.getMeasurementsPhaseA().forEach(measurements::remove);
            neutralVoltage.getMeasurementsPhaseAB().forEach(measurements::remove);
            neutralVoltage.getMeasurementsPhaseB().forEach(measurements::remove);
            neutralVoltage.getMeasurementsPhaseBC().forEach(measurements::remove);
            neutralVoltage.getMeasurementsPhaseCA().forEach(measurements::remove);
        } else {
            LOG.debug("Slot phases not contain expected value - {0}", slotPhases);
        }
    }

    /**
     * Keeps the measurements of the two phases present and of the line between them, e.g. for
     * {"C","A"} it removes B, AB and BC, leaving C, A and CA.
     */
    private void removeOnePhaseSequencesMeasurements(final NeutralVoltage neutralVoltage, final Set<String> slotPhases, final Set<ForumId> measurements) {

        if (slotPhases.contains("A") && slotPhases.contains("B")) {
            neutralVoltage.getMeasurementsPhaseC().forEach(measurements::remove);
            neutralVoltage.getMeasurementsPhaseBC().forEach(measurements::remove);
            neutralVoltage.getMeasurementsPhaseCA().forEach(measurements::remove);
        } else if (slotPhases.contains("B") && slotPhases.contains("C")) {
            neutralVoltage.getMeasurementsPhaseA().forEach(measurements::remove);
            neutralVoltage.getMeasurementsPhaseAB().forEach(measurements::remove);
            neutralVoltage.getMeasurementsPhaseCA().forEach(measurements::remove);
        } else if (slotPhases.contains("C") && slotPhases.contains("A")) {
            neutralVoltage.getMeasurementsPhaseB().forEach(measurements::remove);
            neutralVoltage.getMeasurementsPhaseAB().forEach(measurements::remove);
            neutralVoltage.getMeasurementsPhaseBC().forEach(measurements::remove);
        } else {
            LOG.debug("Slot phases not contain expected value - {0}", slotPhases);
        }
    }

    /**
     * External neutral voltage is supported only when the function's settings include the id
     * derived with the external neutral voltage sensor short id.
     */
    private Future<ExternalNeutralVoltage> getExternalNeutralVoltage(final ForumId forumId, final ElectricalCharacteristicsFunction function, final EdmOptions options) {

        final ForumId externalNeutralVtId = forumId
                .cloneWithNewShortId(IoTModelShortIds.ELECTRICAL_CHARACTERISTICS_EXTERNAL_NEUTRAL_VOLTAGE_SENSOR.getShortId());

        if (function != null && function.hasSettings != null && function.hasSettings.contains(externalNeutralVtId)) {
            return dataPointsForumService.getExternalNeutralVoltage(externalNeutralVtId, options)
                    .map(element -> new ExternalNeutralVoltage.Builder().isAvailable("Available".equals(element.value))
                            .enablesMeasurement(element.enables_measurement).quality(element.quality).build());
        }

        LOG.debug("External neutral voltage is not supported on this gateway.");
        // The unsupported case succeeds with a default object so the join in getCharacteristics
        // never fails on a missing sensor.
        return Future.succeededFuture(new ExternalNeutralVoltage.Builder().build());
    }

    /**
     * Resolves whether the neutral current slot is in use, defaulting to false when the function
     * does not list the slot in its information.
     */
    private Future<Boolean> getNeutralAvailability(final ForumId forumId, final ElectricalCharacteristicsFunction function, final EdmOptions options) {

        final ForumId neutralCurrentSlotId = forumId.cloneWithNewShortId(IoTModelShortIds.ELECTRICAL_CHARACTERISTICS_NEUTRAL_CURRENT_SLOT.getShortId());

        if (function != null && function.hasInformation != null && function.hasInformation.contains(neutralCurrentSlotId)) {
            // The forum element value is cast to Boolean and passed on as the availability flag.
            return dataPointsForumService.getElectricalNeutralCurrentSlotAvailability(neutralCurrentSlotId, options).map(element -> (Boolean) element.value);
        }

        LOG.warn("Neutral current slot is not available.");
        return Future.succeededFuture(false);
    }

    /**
     * Combines the pole phase sequence with neutral availability; a null sequence, produced when
     * the function has no settings, gives a default NeutralVoltage.
     */
    private Future<NeutralVoltage> getNeutralCurrentSlotInformation(final ForumId dataPointId, final boolean isAvailable,
            final ElectricalCharacteristicsFunction function, final EdmOptions options) {

        return getSlotPhaseCurrentFlowAndSequence(dataPointId, function, options).map(slotPhaseSequence -> {
            NeutralVoltage neutralVoltage;
            if (slotPhaseSequence != null) {
                neutralVoltage = getNeutralVoltage(slotPhaseSequence, isAvailable);
            } else {
                neutralVoltage = new NeutralVoltage.Builder().build();
            }
            LOG.debug("GET neutral and currentSlot information return {0}.", neutralVoltage);
            return neutralVoltage;
        });
    }

    /**
     * Maps a phase sequence onto the four output slots and copies the per-phase measurement lists,
     * replacing null lists with empty ones so the removal helpers can iterate them.
     */
    private NeutralVoltage getNeutralVoltage(final ForumSlotPhaseSequence slotPhaseSequence, final boolean isAvailable) {

        final List<ForumId> phaseA = slotPhaseSequence.phaseA != null ? slotPhaseSequence.phaseA : new ArrayList<>();
        final List<ForumId> phaseAB = slotPhaseSequence.phaseAB != null ? slotPhaseSequence.phaseAB : new ArrayList<>();
        final List<ForumId> phaseB = slotPhaseSequence.phaseB != null ? slotPhaseSequence.phaseB : new ArrayList<>();
        final List<ForumId> phaseBC = slotPhaseSequence.phaseBC != null ? slotPhaseSequence.phaseBC : new ArrayList<>();
        final List<ForumId> phaseC = slotPhaseSequence.phaseC != null ? slotPhaseSequence.phaseC : new ArrayList<>();
        final List<ForumId> phaseCA = slotPhaseSequence.phaseCA != null ? slotPhaseSequence.phaseCA : new ArrayList<>();

        // When the neutral is available, slot 1 is N and the phase slots
        // shift by one.
        final NeutralVoltage neutralVoltage;
        // Example: sequence slots "+A", "+B", "+C" with neutral available give slots N, +A, +B,
        // +C; the sequence's own slot4Phase is not used in this branch.
        if (isAvailable) {
            neutralVoltage = new NeutralVoltage.Builder().slot1Phase("N")
                    .slot2Phase(slotPhaseSequence.slot1Phase).slot3Phase(slotPhaseSequence.slot2Phase).slot4Phase(slotPhaseSequence.slot3Phase)
                    .measurementPhaseA(phaseA).measurementPhaseAB(phaseAB).measurementPhaseB(phaseB).measurementPhaseBC(phaseBC).measurementPhaseC(phaseC)
                    .measurementPhaseCA(phaseCA).value(slotPhaseSequence.value).quality(slotPhaseSequence.quality).build();

        } else {
            neutralVoltage = new NeutralVoltage.Builder().slot1Phase(slotPhaseSequence.slot1Phase)
                    .slot2Phase(slotPhaseSequence.slot2Phase).slot3Phase(slotPhaseSequence.slot3Phase).slot4Phase(slotPhaseSequence.slot4Phase)
                    .measurementPhaseA(phaseA).measurementPhaseAB(phaseAB).measurementPhaseB(phaseB).measurementPhaseBC(phaseBC).measurementPhaseC(phaseC)
                    .measurementPhaseCA(phaseCA).value(slotPhaseSequence.value).quality(slotPhaseSequence.quality).build();

        }
        return neutralVoltage;
    }

    /**
     * Combines the three qualities by worst case: any "Bad" gives "BAD", else any "Questionable"
     * gives "QUESTIONABLE", else "GOOD". Example: "Good", "", "Questionable" give "QUESTIONABLE".
     * Inputs are matched in mixed case and the output is uppercase.
     */
    private String getGlobalQuality(final String externalNeutralVoltageQuality, final String neutralVoltageQuality, final String powerFactorSignQuality) {
        final String globalQuality;
        if (externalNeutralVoltageQuality.equals("Bad") || powerFactorSignQuality.equals("Bad") || neutralVoltageQuality.equals("Bad")) {
            globalQuality = "BAD";
        } else if (externalNeutralVoltageQuality.equals("Questionable") || powerFactorSignQuality.equals("Questionable")
                || neutralVoltageQuality.equals("Questionable")) {
            globalQuality = "QUESTIONABLE";
        } else {
            globalQuality = "GOOD";
        }
        return globalQuality;
    }

    /**
     * Finds the phase sequence setting for whichever pole count the device exposes, taking the
     * first setting whose short id is one of the single, two or three pole sequence ids.
     */
    private Future<ForumSlotPhaseSequence> getSlotPhaseCurrentFlowAndSequence(final ForumId dataPointId, final ElectricalCharacteristicsFunction function,
            final EdmOptions options) {

        // Stays a succeeded future with a null result when there is no function or no settings;
        // getNeutralCurrentSlotInformation checks for that null.
        Future<ForumSlotPhaseSequence> forumSlotPhaseSequenceFuture = Future.succeededFuture();

        if (function != null && function.hasSettings != null && !function.hasSettings.isEmpty()) {
            forumSlotPhaseSequenceFuture = function.hasSettings.stream()
                    .filter(id -> IoTModelShortIds.ELECTRICAL_CHARACTERISTICS_SINGLE_POLE_PHASE_SEQUENCE.getShortId().equals(id.getShortId())
                            || IoTModelShortIds.ELECTRICAL_CHARACTERISTICS_TWO_POLES_PHASE_SEQUENCE.getShortId().equals(id.getShortId())
                            || IoTModelShortIds.ELECTRICAL_CHARACTERISTICS_THREE_POLES_PHASE_SEQUENCE.getShortId().equals(id.getShortId()))
                    .findFirst().map(poleSequenceId -> getCurrentFlowAndSequenceValue(poleSequenceId, options))
                    .orElse(Future.succeededFuture(new ForumSlotPhaseSequence()));

        } else {
            LOG.warn("No pole settings found for {0}", dataPointId);
        }

        return forumSlotPhaseSequenceFuture;
    }

    /**
     * Reads current flow and phase sequence together and turns the sequence value into signed slot
     * strings; the promise carries the mapped result or the join failure to the caller.
     */
    private Future<ForumSlotPhaseSequence> getCurrentFlowAndSequenceValue(final ForumId poleSequenceId, final EdmOptions options) {

        final Promise<ForumSlotPhaseSequence> promise = Promise.promise();
        final Future<ForumElement<String>> currentFlowFuture = dataPointsForumService.getElectricalCurrentFlow(poleSequenceId, options);
        final Future<ForumSlotPhaseSequence> slotPhaseSequenceFuture = dataPointsForumService.getSlotPhaseSequence(poleSequenceId, options);
        CompositeFuture.join(currentFlowFuture, slotPhaseSequenceFuture).map(joined -> {

            final ForumSlotPhaseSequence slotPhaseSequence = new ForumSlotPhaseSequence();
            final String value = slotPhaseSequenceFuture.result().value;
            // With no sequence value the empty object is returned, so no slots, phases or quality
            // are set.
            if (value != null) {
                // The sign is "+" only for a flow value of exactly "Direct"; any other value,
                // including null, gives "-".
                final String flow = "Direct".equals((currentFlowFuture.result()).value) ? "+" : "-";
                // Each character of the value fills one slot in order, e.g. "BC" with direct flow
                // gives slot1 "+B" and slot2 "+C"; a value longer than four characters or empty
                // sets no slots but is still copied to value below.
                switch (value.length()) {
                case 1:
                    slotPhaseSequence.slot1Phase = flow + value.charAt(0);
                    break;
                case 2:
                    slotPhaseSequence.slot1Phase = flow + value.charAt(0);
                    slotPhaseSequence.slot2Phase = flow + value.charAt(1);
                    break;
                case 3:
                    slotPhaseSequence.slot1Phase = flow + value.charAt(0);
                    slotPhaseSequence.slot2Phase = flow + value.charAt(1);
                    slotPhaseSequence.slot3Phase = flow + value.charAt(2);
                    break;
                case 4:
                    slotPhaseSequence.slot1Phase = flow + value.charAt(0);
                    slotPhaseSequence.slot2Phase = flow + value.charAt(1);
                    slotPhaseSequence.slot3Phase = flow + value.charAt(2);
                    slotPhaseSequence.slot4Phase = flow + value.charAt(3);
                    break;
                default:
                    break;
                }

                slotPhaseSequence.value = value;
                slotPhaseSequence.phaseA = slotPhaseSequenceFuture.result().phaseA;
                slotPhaseSequence.phaseAB = slotPhaseSequenceFuture.result().phaseAB;
                slotPhaseSequence.phaseB = slotPhaseSequenceFuture.result().phaseB;
                slotPhaseSequence.phaseBC = slotPhaseSequenceFuture.result().phaseBC;
                slotPhaseSequence.phaseC = slotPhaseSequenceFuture.result().phaseC;
                slotPhaseSequence.phaseCA = slotPhaseSequenceFuture.result().phaseCA;
                slotPhaseSequence.quality = slotPhaseSequenceFuture.result().quality;

                LOG.debug("GET current flow and sequence value return {0}.", slotPhaseSequence);

            } else {
                LOG.warn("No slot phase found for {0}.", poleSequenceId);
            }

            return slotPhaseSequence;

        }).onSuccess(promise::complete).onFailure(promise::fail);

        return promise.future();
    }

    /*
     * (non-Javadoc)
     *
     * @see com.se.gxl.edm.web.internal.datapoints.subservices.
     * AbstractDataPointsService #updateDataPointById(com.se.gxl.edm.web.
     * internal.datapoints.models.DataPoint,
     * com.se.gxl.edm.helpers.EdmOptions)
     */
    @Override
    public Future<Void> updateDataPointById(final DataPoint dataPoint, final EdmOptions options) {

        // Runs the three updates in parallel; the returned future succeeds only after all succeed
        // and fails if any fails, though the others are not cancelled and may still apply.
        final Promise<Void> promise = Promise.promise();

        final Future<Void> updateCurrentFlowAndPhaseSequenceFuture = updateCurrentAndSequence(dataPoint, options);
        final Future<Void> updateNeutralVoltageFuture = updateNeutralVoltage(dataPoint, options);
        final Future<Void> updatePowerFactorSignFuture = updatePowerFactorSign(dataPoint, options);

        CompositeFuture.join(updateCurrentFlowAndPhaseSequenceFuture, updateNeutralVoltageFuture, updatePowerFactorSignFuture)
                .onSuccess(joined -> promise.complete()).onFailure(promise::fail);

        return promise.future();
    }

    private Future<Void> updateNeutralVoltage(final DataPoint dataPoint, final EdmOptions options) {

        // A missing electrical block or neutral voltage value is not an error: the update is
        // skipped and reported as success.
        if (dataPoint.getElectrical() != null && dataPoint.getElectrical().getNeutralVT() != null) {
            return dataPointsForumService.updateNeutralVoltage(dataPoint.getId(), dataPoint.getElectrical().getNeutralVT(), options);

        }
        LOG.warn("Update of neutral voltage is aborted.");
        return Future.succeededFuture();
    }

    private Future<Void> updatePowerFactorSign(final DataPoint dataPoint, final EdmOptions options) {

        // Same skip rule as the neutral voltage: with no power factor sign to write, the call
        // succeeds without touching the forum.
        if (dataPoint.getElectrical() != null && dataPoint.getElectrical().getPowerFactorSign() != null) {
            return dataPointsForumService.updatePowerFactorSign(dataPoint.getId(), dataPoint.getElectrical().getPowerFactorSign(), options);

        }
        LOG.warn("Update of power factor sign is aborted.");
        return Future.succeededFuture();
    }

    /**
     * Writes flow and phase sequence only if at least one slot is set; a validation failure from
     * manageInputSlotFlow fails this future before any write starts.
     */
    private Future<Void> updateCurrentAndSequence(final DataPoint dataPoint, final EdmOptions options) {

        if (dataPoint.getElectrical() != null && (dataPoint.getElectrical().getSlot1Phase() != null || dataPoint.getElectrical().getSlot2Phase() != null
                || dataPoint.getElectrical().getSlot3Phase() != null || dataPoint.getElectrical().getSlot4Phase() != null)) {

            return manageInputSlotFlow(dataPoint).compose(forumSlotSequence -> {

                final Promise<Void> promise = Promise.promise();

                // Current flow is written against the data point id, while the sequence is written
                // against the pole sequence id chosen in manageInputSlotFlow; the slot sign is
                // converted to a forum flow value by EdmToForumHelper.
                final Future<Void> updateCurrentFlowF = dataPointsForumService.updateCurrentFlow(dataPoint.getId(),
                        EdmToForumHelper.getForumCurrentFlowValueFromEdmSlotSignValue(forumSlotSequence.slotFlow), options);
                final Future<Void> updateSequenceF = dataPointsForumService.updateSlotPhase(forumSlotSequence.id, forumSlotSequence.value, options);

                // The promise completes once both writes succeed and fails if either one fails.
                CompositeFuture.join(updateCurrentFlowF, updateSequenceF).onSuccess(shouldBeVoid -> promise.complete()).onFailure(promise::fail);

                return promise.future();
            });
        }
        LOG.warn("Update of current flow and slot phase sequence is aborted.");
        return Future.succeededFuture();
    }

    /**
     * Turns the four slot strings into one flow sign and a phase letter string, failing when signs
     * differ or no phase is given. Example: N, "+A", "+B", "+C" give flow "+", value "ABC" and the
     * three pole sequence id. The caller must have checked that getElectrical() is not null.
     */
    private Future<ForumSlotPhaseSequence> manageInputSlotFlow(final DataPoint dataPoint) {

        final Promise<ForumSlotPhaseSequence> slotPhaseSequencePromise = Promise.promise();
        // A LinkedHashSet keeps slot order for the value string and collapses repeats, so "+A",
        // "+A" yields "A" and the single pole id.
        final Set<String> slotPhases = new LinkedHashSet<>();
        final Set<String> slotFlow = new HashSet<>();

        addSlotPhases(slotPhases, slotFlow, dataPoint.getElectrical().getSlot1Phase());
        addSlotPhases(slotPhases, slotFlow, dataPoint.getElectrical().getSlot2Phase());
        addSlotPhases(slotPhases, slotFlow, dataPoint.getElectrical().getSlot3Phase());
        addSlotPhases(slotPhases, slotFlow, dataPoint.getElectrical().getSlot4Phase());

        // manage flow if we have several flow during same config
        if (slotFlow.size() > 1) {
            LOG.error("Update of current flow is aborted - More than one current flow.");
            slotPhaseSequencePromise.fail("We found different flow during input reading");
        } else {
            // we don't care about N in phase sequence, we assume that we always
            // have
            // one.
            slotPhases.remove("N");
            final ForumSlotPhaseSequence slotPhaseSequence = new ForumSlotPhaseSequence();
            String id = null;
            // The number of distinct phases picks the pole sequence id: one, two or three; zero,
            // e.g. only N, or four distinct letters fails the update.
            switch (slotPhases.size()) {
            case 1:
                id = IoTModelShortIds.ELECTRICAL_CHARACTERISTICS_SINGLE_POLE_PHASE_SEQUENCE.getShortId();
                break;
            case 2:
                id = IoTModelShortIds.ELECTRICAL_CHARACTERISTICS_TWO_POLES_PHASE_SEQUENCE.getShortId();

                break;
            case 3:
                id = IoTModelShortIds.ELECTRICAL_CHARACTERISTICS_THREE_POLES_PHASE_SEQUENCE.getShortId();
                break;
            default:
                LOG.error("Update of slot phase is aborted - No slot phase.");
                slotPhaseSequencePromise.fail("Manage Input flow occurs an error : No slot phases");
                return slotPhaseSequencePromise.future();
            }
            slotPhaseSequence.id = dataPoint.getId().cloneWithNewShortId(id);
            // slotFlow holds exactly one sign at this point, because more than one failed above
            // and zero phases failed in the switch.
            slotPhaseSequence.slotFlow = slotFlow.stream().findFirst().orElse(null);
            slotPhaseSequence.value = String.join("", slotPhases);
            LOG.debug("Management of SlotFlow return {0}.", slotPhaseSequence);
            slotPhaseSequencePromise.complete(slotPhaseSequence);
        }

        return slotPhaseSequencePromise.future();

    }

    /**
     * Each non-N slot string is expected to be a sign followed by a phase letter with at least two
     * characters, the format produced by getCurrentFlowAndSequenceValue; e.g. "-B" adds "-" to
     * slotFlow and "B" to slotPhases, and extra characters after the second are ignored.
     */
    private void addSlotPhases(final Set<String> slotPhases, final Set<String> slotFlow, final String slotPhase) {

        if (slotPhase != null) {
            if (!"N".equals(slotPhase)) {
                slotFlow.add(slotPhase.substring(0, 1));
                slotPhases.add(slotPhase.substring(1, 2));
            } else {
                // added to verify that we have N
                slotPhases.add("N");
            }
        }
    }

}
