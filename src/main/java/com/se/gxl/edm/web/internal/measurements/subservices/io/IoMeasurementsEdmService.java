/*
 * Serves measurements of io_block devices. A read fetches the measurement from the forum, converts
 * it with the base converter minus its short-name id, then adds a meaning or custom unit from the
 * block's IO settings. Read errors become EdmException, while a failed settings lookup only skips
 * that enrichment. An update carries just an offset: the block connection is looked up, the linked
 * digital input is reset, and only then is the offset written.
 */
package com.se.gxl.edm.web.internal.measurements.subservices.io;

import com.se.gxl.edm.helpers.EdmException;
import com.se.gxl.edm.helpers.EdmOptions;
import com.se.gxl.edm.web.internal.measurements.models.EdmMeasurement;
import com.se.gxl.edm.web.internal.measurements.subservices.AbstractMeasurementsEdmService;
import com.se.gxl.forum.service.ForumService;
import com.se.gxl.forum.service.ioblocks.IoBlocksForumService;
import com.se.gxl.forum.service.ioblocks.models.IoBlockConnection;
import com.se.gxl.forum.service.ioblocks.models.IoPulseSettings;
import com.se.gxl.forum.service.ioblocks.models.IoStatusSettings;
import com.se.gxl.forum.service.measurement.MeasurementsForumService;
import com.se.gxl.forum.service.measurement.models.Measurement;
import com.se.gxl.forum.service.models.ForumId;

import io.netty.handler.codec.http.HttpResponseStatus;
import io.vertx.core.Future;
import io.vertx.core.Promise;

public class IoMeasurementsEdmService extends AbstractMeasurementsEdmService {
    private final IoBlocksForumService ioBlocksForumService;
    private final MeasurementsForumService measurementsForumService;

    /**
     * Matched against the connection's isLinkedTo list to decide which input resetInputPin resets.
     */
    private final ForumId digitalInput1Id = new ForumId("io_block:297_DI1");
    private final ForumId digitalInput2Id = new ForumId("io_block:297_DI2");

    public IoMeasurementsEdmService(ForumService forumRepository) {
        super(forumRepository);

        this.ioBlocksForumService = IoBlocksForumService.create(forumRepository);
        this.measurementsForumService = MeasurementsForumService.create(forumRepository);
    }

    @Override
    public boolean canHandle(ForumId deviceId) {
        // Accepts any id with the io_block extension, whatever its short id.
        return "io_block".equals(deviceId.getExtension());
    }

    @Override
    public Future<EdmMeasurement> getMeasurementById(ForumId measurementId, EdmOptions options) {
        // Errors from the read or the conversion are mapped by EdmException.fromForumException. A
        // failed settings lookup inside addMeaningField is absorbed there and does not reach this
        // step.
        return measurementsForumService.readMeasurement(measurementId, options)
            .map(this::forumMeasurementToEdmMeasurement)
            .compose((EdmMeasurement edmMeasurement) -> addMeaningField(edmMeasurement, options))
            .recover((Throwable error) -> Future.failedFuture(EdmException.fromForumException(error)));
    }
    @Override
    protected EdmMeasurement forumMeasurementToEdmMeasurement(Measurement measurementPoint) {
        EdmMeasurement output = super.forumMeasurementToEdmMeasurement(measurementPoint);
        // Cleared so IO block measurements carry no short-name id into the JSON output.
        output.pdmShortNameId = null;
        return output;
    }

    /**
     * Chooses the enrichment by short id: 2a8 sets meaning from the status settings, 550 and 551
     * set customUnit from the pulse settings, and any other short id completes at once. If a
     * lookup fails, the future still succeeds with the measurement unchanged.
     */
    private Future<EdmMeasurement> addMeaningField(EdmMeasurement edmMeasurement, EdmOptions options) {
        Promise<EdmMeasurement> promise = Promise.promise();

        if ("2a8".equals(edmMeasurement.id.getShortId())) {

             this.ioBlocksForumService.getIoStatusSettings(edmMeasurement.id, options)
                 .compose((IoStatusSettings ioStatusSettings) -> {
                     // Only Boolean.TRUE selects statusTrue; false and a null boolValue both give
                     // statusFalse.
                     edmMeasurement.meaning = Boolean.TRUE.equals(edmMeasurement.boolValue) ? ioStatusSettings.statusTrue
                         : ioStatusSettings.statusFalse;

                     return Future.succeededFuture(edmMeasurement);
                 })
                 .onSuccess(promise::complete)
                 .onFailure((Throwable error) -> promise.complete(edmMeasurement));
        } else if ("550".equals(edmMeasurement.id.getShortId())) {

            // Pulse settings are read from the same device under short id 2bb, not from the
            // measurement's own id. 550 takes the count unit and 551 the flow unit.
            this.ioBlocksForumService.getIoPulseSettings(edmMeasurement.id.cloneWithNewShortId("2bb"), options)
                .compose((IoPulseSettings ioStatusSettings) -> {
                    edmMeasurement.customUnit = ioStatusSettings.customCountElementUnit;

                    return Future.succeededFuture(edmMeasurement);
                })
                .onSuccess(promise::complete)
                .onFailure((Throwable error) -> promise.complete(edmMeasurement));
        } else if ("551".equals(edmMeasurement.id.getShortId())) {

            this.ioBlocksForumService.getIoPulseSettings(edmMeasurement.id.cloneWithNewShortId("2bb"), options)
                .compose((IoPulseSettings ioStatusSettings) -> {
                    edmMeasurement.customUnit = ioStatusSettings.customFlowElementUnit;

                    return Future.succeededFuture(edmMeasurement);
                })
                .onSuccess(promise::complete)
                .onFailure((Throwable error) -> promise.complete(edmMeasurement));
        } else {
            promise.complete(edmMeasurement);
        }

        return promise.future();
    }

    @Override
    public Future<Void> updateMeasurementById(EdmMeasurement measurement, EdmOptions options) {
        Promise<Void> promise = Promise.promise();

        // Only the offset can be updated. Without an offset the update fails with an EdmException
        // carrying the 204 code. UPDATE sets the offset only from numeric body values.
        if (measurement.offSet != null) {
            // The input is reset before the offset is written. A failure at any step skips the
            // later steps and fails the returned future.
            this.ioBlocksForumService.getIoBlockConnection(measurement.id, options)
                .compose((IoBlockConnection ioBlockConnection) -> resetInputPin(ioBlockConnection, measurement, options))
                .compose((Void shouldBeVoid) -> setOffset(measurement, options))
                .onSuccess(promise::complete)
                .onFailure(promise::fail);
        } else {
            promise.fail(new EdmException(HttpResponseStatus.NO_CONTENT.code(), "Update measurement occurs an error"));
        }

        return promise.future();
    }
    /**
     * When the connection links to both inputs, only the first is reset, because the first match
     * returns. If it is linked to neither, the method fails with the 204 code and puts the
     * measurement id in the message, which also stops the offset write.
     */
    private Future<Void> resetInputPin(IoBlockConnection connection, EdmMeasurement measurement, EdmOptions options) {
        if (connection.isLinkedTo.contains(digitalInput1Id)) {
            return this.measurementsForumService.invokeResetService("io_block:295_DI1", 0, options);
        }

        if (connection.isLinkedTo.contains(digitalInput2Id)) {
            return this.measurementsForumService.invokeResetService("io_block:295_DI2", 0, options);
        }

        return Future.failedFuture(new EdmException(HttpResponseStatus.NO_CONTENT.code(), String.format("Update measurement occurs an error, this IoBlock Device (%s) is not connected to an Input Pin.", measurement.id)));
    }

    private Future<Void> setOffset(EdmMeasurement measurement, EdmOptions options) {
        return this.measurementsForumService.setOffset(measurement.id, measurement.offSet, options);
    }
}
