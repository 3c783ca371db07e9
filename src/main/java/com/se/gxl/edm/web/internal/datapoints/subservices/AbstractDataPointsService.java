package com.se.gxl.edm.web.internal.datapoints.subservices;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.gxl.edm.helpers.EdmOptions;
import com.se.gxl.edm.web.internal.datapoints.models.DataPoint;
import com.se.gxl.edm.web.internal.datapoints.models.DataPointElectrical;
import com.se.gxl.edm.web.internal.datapoints.models.DataPointInformation;
import com.se.gxl.edm.web.internal.datapoints.models.DataPointLinks;
import com.se.gxl.edm.web.internal.datapoints.models.DataPointType;
import com.se.gxl.edm.web.internal.datapoints.models.ElectricalCharacteristics;
import com.se.gxl.edm.web.internal.measurements.models.EdmMeasurement;
import com.se.gxl.forum.api.communication.response.ForumStatusEnum;
import com.se.gxl.forum.pdm.mapping.PdmMapper;
import com.se.gxl.forum.service.ForumService;
import com.se.gxl.forum.service.alarms.AlarmForumService;
import com.se.gxl.forum.service.alarms.models.Alarm;
import com.se.gxl.forum.service.models.ForumId;

import io.vertx.core.Future;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * Base for the Data-Point sub-services. Each subclass claims a Data-Point through canHandle and
 * builds the EDM object through getDataPointById; the shared builders and alarm lookup live here.
 */
public abstract class AbstractDataPointsService {
    private static final Logger LOG = LoggerFactory.getLogger(AbstractDataPointsService.class);

    // Services
    protected final ForumService forumRepository;
    protected final AlarmForumService alarmForumService;

    /**
     * Constructor of the class.
     *
     * @param forumRepository the repository for forum
     */
    protected AbstractDataPointsService(ForumService forumRepository) {
        this.forumRepository = forumRepository;
        // The alarm service is built once from the same forum service, so every subclass queries
        // alarms through the repository it was constructed with.
        this.alarmForumService = AlarmForumService.create(forumRepository);
    }

    /**
     * Decides whether this sub-service owns the Data-Point. Subclasses read
     * information.dataPointId without a null check, so the caller must pass a populated
     * information object.
     */
    public abstract boolean canHandle(final DataPointInformation information);

    /**
     * @param dataPointInformation The information about the target Data-Point
     * @param options              the options to configure the query on Forum.
     * @return an EDM Data-Point.
     */
    public abstract Future<DataPoint> getDataPointById(final DataPointInformation dataPointInformation, final EdmOptions options);

    /**
     * @param dataPoint DataPoints to update
     * @param options   the options to configure the query on Forum.
     * @return return nothing when the process is completed
     */
    public abstract Future<Void> updateDataPointById(final DataPoint dataPoint, final EdmOptions options);

    /**
     * Builder for the DataPoint EDM object.
     *
     * @param dataPointType  The Data-Point type of the Data-Point
     * @param information    The technical information of the Data-Point
     * @param characteristic The electrical characteristics for the Data-Point
     * @param measurements   The measurements related to the Data-Point
     * @param alarms         The alarms related to the Data-Point
     * @return an EDM Data-Point
     */
    public static DataPoint getDataPoint(final DataPointType dataPointType,
                                         final DataPointInformation information,
                                         final ElectricalCharacteristics characteristic,
                                         final List<EdmMeasurement> measurements,
                                         final List<ForumId> alarms) {
        // Prepare the alarms
        final List<Alarm> edmAlarms = getAlarms(alarms);

        // Build the DataPoint Electrical Object
        final DataPointElectrical electrical;
        // A null characteristic is allowed and yields an empty electrical object rather than a
        // null one, so links and electrical are always set on the result.
        if (characteristic != null) {
            electrical = new DataPointElectrical.Builder()
                    .slot1Phase(characteristic.getSlot1Phase())
                    .slot2Phase(characteristic.getSlot2Phase())
                    .slot3Phase(characteristic.getSlot3Phase())
                    .slot4Phase(characteristic.getSlot4Phase())
                    .neutralVT(characteristic.isNeutralVT())
                    .powerFactorSign(characteristic.getPowerFactorSign())
                    .quality(characteristic.getQuality())
                    .build();
        } else {
            electrical = new DataPointElectrical.Builder().build();
        }

        // Build the DataPoint Links Object
        final DataPointLinks links = new DataPointLinks.Builder()
                .belongsToDevice(information.belongsToDevice)
                .measurements(measurements)
                .alarms(edmAlarms)
                .build();

        // Build the Data-Point Type
        final String dataPointTypeValue = dataPointType != null ? dataPointType.getValue() : null;

        // build the Data-Point
        final DataPoint dataPoint = new DataPoint.Builder()
                .id(information.dataPointId)
                .type(dataPointTypeValue)
                .electrical(electrical)
                .links(links)
                .build();
        // The message uses a {0} placeholder, so the rendered output depends on how this Logger
        // formats its arguments.
        LOG.debug("Build data-point return {0}.", dataPoint);
        return dataPoint;
    }

    /**
     * Prepare the EDM object for the measurements.
     *
     * @param measurements the complete list of measurements related to the Device
     * @return the EDM representation of all the measurements
     */
    protected List<EdmMeasurement> getMeasurements(final List<ForumId> measurements) {
        // Null input gives a new empty mutable list, never null.
        List<EdmMeasurement> edmMeasurements = new ArrayList<>();

        if (measurements != null) {
            // Build the EDM representation of the measurements
            edmMeasurements = measurements.stream()
                    .map(EdmMeasurement::new)
                    .collect(Collectors.toList());
        }
        return edmMeasurements;
    }

    /**
     * Get the alarms for the Data-Point.
     *
     * @param dataPointId ID of the Data-Point based on the Alarm function ID construction method
     * @param options the options to configure the query on Forum.
     * @return the IDs of the alarms of the Data-Point, empty when the alarm function is not found
     */
    protected final Future<List<ForumId>> getAlarms(ForumId dataPointId, EdmOptions options) {
        return alarmForumService.getAlarmFunction(dataPointId, options)
                // Transform the Alarm function into a list of Alarms
                .map(alarmFunction -> alarmFunction.hasAlarm)
                // Recover an empty list of Alarms
                .recover(error -> {
                    // Only a not-found status becomes an empty alarm list; any other error keeps
                    // the future failed. The match is a substring test on the message; a null
                    // message matches nothing.
                    if (error.getMessage() != null && error.getMessage().contains(ForumStatusEnum.STD_ERR_OBJECT_ID_NOT_FOUND.getStatusName())) {
                        return Future.succeededFuture(Collections.emptyList());
                    }
                    // Rethrowing the original error keeps its message for callers further down the
                    // chain.
                    return Future.failedFuture(error);
                });
    }

    /**
     * A null or empty list gives an empty result. Each alarm ID is paired with the PDM short name
     * for "elements.state.value", with an empty string as the last argument.
     */
    public static List<Alarm> getAlarms(final List<ForumId> alarms) {
        return Optional.ofNullable(alarms).orElseGet(Collections::emptyList)
                .stream()
                .map(alarmId -> new Alarm(alarmId, PdmMapper.getPdmShortNameId(alarmId.getShortId(), "elements.state.value", "")))
                .collect(Collectors.toList());
    }

}
