package com.se.gxl.edm.web.internal.datapoints;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.gxl.edm.helpers.EdmException;
import com.se.gxl.edm.helpers.EdmOptions;
import com.se.gxl.edm.web.internal.datapoints.models.DataPoint;
import com.se.gxl.edm.web.internal.datapoints.models.DataPointInformation;
import com.se.gxl.edm.web.internal.datapoints.subservices.AbstractDataPointsService;
import com.se.gxl.edm.web.internal.datapoints.subservices.ambient.AmbientDeviceService;
import com.se.gxl.edm.web.internal.datapoints.subservices.control.ControlPulseMeterEdmService;
import com.se.gxl.edm.web.internal.datapoints.subservices.control.ControlStatusEdmService;
import com.se.gxl.edm.web.internal.datapoints.subservices.control.ControlZacEdmService;
import com.se.gxl.edm.web.internal.datapoints.subservices.diagnostic.DiagnosticEdmService;
import com.se.gxl.edm.web.internal.datapoints.subservices.electrical.ElectricalModbusDigitalInputEdmService;
import com.se.gxl.edm.web.internal.datapoints.subservices.electrical.ElectricalModbusEdmService;
import com.se.gxl.edm.web.internal.datapoints.subservices.electrical.ElectricalZigbeeEdmService;
import com.se.gxl.forum.service.ForumService;
import com.se.gxl.forum.service.datapoints.DataPointsForumService;
import com.se.gxl.forum.service.measurement.MeasurementsForumService;
import com.se.gxl.forum.service.measurement.models.MeasurementPointFunction;
import com.se.gxl.forum.service.models.ForumId;

import io.netty.handler.codec.http.HttpResponseStatus;
import io.vertx.core.CompositeFuture;
import io.vertx.core.Future;
import io.vertx.core.Promise;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Sends each datapoint request to the first subservice whose canHandle accepts the gathered
 * DataPointInformation.
 */
public class DataPointsEdmService {


  private final static Logger LOGGER = LoggerFactory.getLogger(DataPointsEdmService.class);


  private final List<AbstractDataPointsService> subServices = new ArrayList<>();

  private final DataPointsForumService dataPointsForumService;
  private final MeasurementsForumService measurementsForumService;

  /**
   * The order of registration matters: getDataPoint and updateDataPoint stop at the first match,
   * so a subservice listed earlier wins when several can handle the same information.
   */
  private DataPointsEdmService(final ForumService forumRepository) {
    dataPointsForumService = DataPointsForumService.create(forumRepository);
    measurementsForumService = MeasurementsForumService.create(forumRepository);

    subServices.add(new ElectricalModbusDigitalInputEdmService(forumRepository));
    subServices.add(new ElectricalZigbeeEdmService(forumRepository));
    subServices.add(new ElectricalModbusEdmService(forumRepository));
    subServices.add(new ControlZacEdmService(forumRepository));
    subServices.add(new ControlStatusEdmService(forumRepository));
    subServices.add(new ControlPulseMeterEdmService(forumRepository));
    subServices.add(new AmbientDeviceService(forumRepository));
    subServices.add(new DiagnosticEdmService(forumRepository));
  }

  public static DataPointsEdmService create(final ForumService consumerHelper) {
    return new DataPointsEdmService(consumerHelper);
  }

  /**
   * Gets a MeasurementPoint (Datapoint) according to the given ForumId
   *
   * @param dataPointId Id of the MeasurementPoint to find
   * @param options     Options for getting from ForumRepository.
   */
  public Future<DataPoint> getDataPointsById(final ForumId dataPointId, final EdmOptions options) {
    /*
     * Retrieve DataPoint information and the productFamily of the device to which it belongs.
     */
    final Future<MeasurementPointFunction> measurementPointFunctionFuture = this.measurementsForumService
        .getMeasurementPointFunction(dataPointId, options);
    // The product family is looked up under the id without its digital I/O suffix, while the
    // measurement point function uses the full id.
    final Future<String> productFamilyFuture = this.dataPointsForumService
        .getProductFamily(removeAlias(dataPointId), options);

    /*
     * Wait for the previous calls to finish, build DataPointInformation and call the specific services for processing.
     */
    return CompositeFuture.join(measurementPointFunctionFuture, productFamilyFuture)
        .map(productFamily -> buildDataPointInformation(dataPointId, productFamilyFuture.result(),
            measurementPointFunctionFuture.result()))
        .compose(information -> getDataPoint(dataPointId, information, options));
  }

  /**
   * Build a new DataPointInformation with all ForumObjects and Ids necessary to process it.
   *
   * @param dataPointId    MeasurementPoint or UI ForumId
   * @param productFamily  Product family of the device to which the datapoint belongs
   * @param functionEntity Object with all MeasurementPoint information necessary
   * @return an instance of DataPointInformation
   */
  private DataPointInformation buildDataPointInformation(final ForumId dataPointId,
      final String productFamily, final MeasurementPointFunction functionEntity) {
    final DataPointInformation information = new DataPointInformation(dataPointId);
    information.productFamily = productFamily;
    information.belongsToDevice = functionEntity.getBelongsToDevice();
    information.measurements = functionEntity.getMeasurementIds();
    information.aggregatesValue = functionEntity.getAggregatesValue();
    return information;
  }

  /**
   * Sends the information to the handler to build the response
   *
   * @param dataPointId Id of the MeasurementPoint to search for
   * @param information Contains all ForumObjects information necessary to process the request
   * @param options     Options for getting from ForumRepository.
   * @return a Future with an instance of DataPoint
   */
  private Future<DataPoint> getDataPoint(final ForumId dataPointId,
      final DataPointInformation information,
      final EdmOptions options) {
    for (final AbstractDataPointsService visitor : this.subServices) {
      if (visitor.canHandle(information)) {
        return visitor.getDataPointById(information, options);
      }
    }
    LOGGER.warn("No handler found for datapoint {0}, returning abstract datapoint", dataPointId);
    // A datapoint with no matching handler still succeeds, with null and empty parts. Update
    // handles this case by failing with 404 instead.
    return Future.succeededFuture(
            AbstractDataPointsService.getDataPoint(null, information, null, Collections.emptyList(), Collections.emptyList()));
  }

  public Future<Void> updateDataPointsById(final DataPoint dataPoint, final EdmOptions options) {
    final Promise<Void> promise = Promise.promise();
    final Future<MeasurementPointFunction> measurementPointFunctionFuture = measurementsForumService
        .getMeasurementPointFunction(dataPoint.getId(), options);
    final Future<String> productFamilyFuture = dataPointsForumService
        .getProductFamily(removeAlias(dataPoint.getId()), options);

    // The failure of any step, including a handler's update, reaches the returned promise.
    CompositeFuture.join(measurementPointFunctionFuture, productFamilyFuture)
        .map(joined -> buildDataPointInformation(
            dataPoint.getId(),
            productFamilyFuture.result(),
            measurementPointFunctionFuture.result()))
        .compose(information -> updateDataPoint(dataPoint, information, options))
        .onSuccess(promise::complete)
        .onFailure(promise::fail);
    return promise.future();
  }

  private Future<Void> updateDataPoint(final DataPoint dataPoint,
      final DataPointInformation information, final EdmOptions options) {
    for (final AbstractDataPointsService visitor : subServices) {
      if (visitor.canHandle(information)) {
        return visitor.updateDataPointById(dataPoint, options);
      }
    }

    return Future.failedFuture(new EdmException(HttpResponseStatus.NOT_FOUND.code(),
            String.format("PUT Data-Point for %s occurs an error : No handler found.", dataPoint.getId())));
  }

  // Strips the digital input/output suffixes from the datapoint id
  private ForumId removeAlias(final ForumId dataPointId) {
    // Plain text replacement removes these suffixes wherever they appear in the id, not only at
    // its end, and it removes every occurrence.
    return new ForumId(dataPointId
        .toString()
        .replace("_DO1", "")
        .replace("_DO2", "")
        .replace("_DI1", "")
        .replace("_DI2", "")
    );
  }
}
