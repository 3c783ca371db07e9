/*
 * Builds the header rows of a semicolon-delimited CSV export and passes fetched data blocks
 * through unchanged. getCsvHeader first rewrites the measurement ids.
 * loadHumanReadableHeaderDetails then derives two forum ids per measurement and reads them through
 * the ForumObjectReader, blocking the calling thread up to TIMEOUT ms while the results are stored
 * in a static map shared by all callers. The device name and device type rows read only that map,
 * so the load has to finish before they are built; measurement names and units come from
 * PublicationUtility. The header is the sep line with element ids, then device names, device
 * types, measurement names and units.
 */
package com.se.iotbridge.historization.streams;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.iotbridge.cloud.publicationlegacy.formatter.NameUnitEntry;
import com.se.iotbridge.cloud.publicationlegacy.formatter.PublicationUtility;
import com.se.iotbridge.databuffer.web.interfaces.IStreamingQuery;
import com.se.iotbridge.forum.protocols.Protocol;
import com.se.iotbridge.forum.reader.ForumObjectReader;
import com.se.iotbridge.utilities.StringUtils;

import io.vertx.core.Future;
import io.vertx.core.json.JsonObject;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

/**
 * Helper class for retrieving list of CSV blocks.
 */
public class CSVFormattingHelper {

  private static final Logger LOGGER = LoggerFactory.getLogger(CSVFormattingHelper.class);
  public static final String SEP_IDENTIFIER = "sep=";
  public static final String NEW_LINE = "\n";


  public static final String DEVICE_NAME = "395";
  public static final String DEVICE_TYPE = "38f";

  public static final String ELEMENT_ID_ROW = "Element ID";
  public static final String DEVICE_NAME_ROW = "Device Name";
  public static final String DEVICE_TYPE_ROW = "Device Type";
  public static final String MEASUREMENT_NAME_ROW = "Measurement Name";
  public static final String MEASUREMENT_UNIT_ROW = "Measurement Unit";

  /**
   * Milliseconds the header load waits on its latch before giving up and building rows from
   * whatever is already cached.
   */
  public static final int TIMEOUT = 45000;
  public static final String IOT_PHYS_IDENT_PRODUCT_CODE = "$iot.phys_ident.ProductCode";
  public static final String ELECTRICAL_MEASUREMENT = "ElectricalMeasurement.";

  public static final String ENVIRONMENTAL_MEASUREMENT = "EnvironmentalMeasurement.";

  public static final String IOT_PHYS_IDENT_USER_APP = "$iot.phys_ident.UserApplicationName";

  /**
   * Maps a forum id to the JSON object read for it. Entries are only added or overwritten by key
   * here, never removed, so results from earlier exports stay. Every access synchronizes on the
   * map itself because the read callback writes it while other code reads it.
   */
  private static HashMap<String, JsonObject> forumIdResultMap = new HashMap<>();



  private CSVFormattingHelper() {
  }

  /**
   * Returns null when the id was never loaded or its load did not finish in time; the row builders
   * turn that into an empty cell.
   */
  private static JsonObject getCachedResult(final String forumId) {
    synchronized (forumIdResultMap) {
      return forumIdResultMap.get(forumId);
    }
  }

  /**
   * Return the current block of data available or an empty string.
   * @param measurementsToQuery Helper which handles the querying and fetching
   * @return The current block of data for measurements (can be empty).
   */
  static String getCsvBlock(final IStreamingQuery measurementsToQuery) {
    // Null and empty blocks both become "", which the caller treats as nothing to write.
    String dataPointsBlock = measurementsToQuery.fetch();
    if (dataPointsBlock != null && !dataPointsBlock.isEmpty()) {
      return dataPointsBlock;
    }
    return "";
  }

  /**
   * Return the first row, containing IDs of elements.
   * @param measurementsList List of measurements used to generate the row
   * @return The element ID row
   */
  static String getElementIdsRow(final List<String> measurementsList) {
    // An empty list yields "", so not even the sep line is written. Otherwise the first line
    // declares ';' as the delimiter for spreadsheet readers, and the second line holds the ids.
    if (!measurementsList.isEmpty()) {
      return "sep=;" + '\n' + ELEMENT_ID_ROW + ";"
          + String.join(";", StringUtils.formatListForCSV(measurementsList)) + '\n';
    }
    return "";
  }

  /**
   * method to generate the valid device name from the element name.
   * @param elementName measurement element name.
   * @return device name.
   */
  static String generateForumDeviceNameFromElement(String elementName) {
    return extractDeviceNameOrType(elementName, DEVICE_NAME);
  }

  /**
   * method to generate the device type from the element name.
   * @param elementName measurement element name.
   * @return device type.
   */
  static String generateForumDeviceTypeFromElement(String elementName) {
    return extractDeviceNameOrType(elementName, DEVICE_TYPE);
  }

  /**
   * Cuts the element name just after the first occurrence of the first protocol device-id prefix
   * found in enum order, then appends the given suffix. For example, "a" + prefix + "b" becomes
   * "a" + prefix + suffix. A name with no known prefix comes back unchanged, and null gives "".
   */
  private static String extractDeviceNameOrType(final String elementName, final String deviceType) {
    if (elementName == null) {
      return "";
    }
    String forumDeviceType = elementName;
    for (Protocol protocol : Protocol.values()) {
      if (elementName.contains(protocol.getDeviceIdPrefix())) {
        forumDeviceType = elementName.substring(0,
            elementName.indexOf(protocol.getDeviceIdPrefix())
            + protocol.getDeviceIdPrefix().length()) + deviceType;
        break;
      }
    }
    return forumDeviceType;
  }

  /**
   * Returns the new row which contains device name value for the provided measurements.
   * @param measurementsList List of measurements for which the row has to generate.
   * @return The element device name row
   */
  static String getDeviceNameRow(final List<String> measurementsList) {
    // Produces one cell per measurement, in input order. The derived forum id is looked up in the
    // cache and its UserApplicationName value is taken, with "" when the entry, the field or its
    // value is missing, so the columns stay aligned with the element id row.
    List<String> deviceNames = measurementsList.stream()
                                   .map(currentMeasurementName -> getCachedResult(
                                                                                       generateForumDeviceNameFromElement(
                                                                                           currentMeasurementName)))
                                   .map(currentForumId -> {
                                     if (currentForumId != null && currentForumId.getJsonObject(
                                         IOT_PHYS_IDENT_USER_APP) != null
                                         && currentForumId.getJsonObject(IOT_PHYS_IDENT_USER_APP)
                                                .getString("value") != null) {
                                       return currentForumId.getJsonObject(IOT_PHYS_IDENT_USER_APP)
                                                  .getString("value");
                                     }
                                     return "";
                                   }).filter(Objects::nonNull)
                                   .collect(Collectors.toList());
    // Empty only for an empty input list, since every measurement yields a cell.
    if (!deviceNames.isEmpty()) {
      return DEVICE_NAME_ROW + ";" + String.join(";", StringUtils.formatListForCSV(deviceNames))
          + '\n';
    }
    return "";
  }

  /**
   * Returns the new row which contains unit values for the provided measurements.
   * @param measurementsNameUnit List of measurements for which the row has to generate.
   * @return The measurement unit row
   */
  static String getMeasurementUnitRow(final List<NameUnitEntry> measurementsNameUnit) {
    // Has no null check of its own; in getCsvHeader this row is built after getMeasurementNameRow,
    // which has already rejected null entries.
    List<String> unitNames = measurementsNameUnit.stream().map(NameUnitEntry::getUnit)
                                 .collect(Collectors.toList());
    if (!unitNames.isEmpty()) {
      return MEASUREMENT_UNIT_ROW + ";" + String.join(";",
          StringUtils.formatListForCSV(unitNames)) + '\n';
    }
    return "";
  }

  /**
   * Returns The name row, used as header of the CSV.
   * @param measurementsNameUnit List of measurements for which the row has to generate.
   * @return The measurement name row
   */
  static String getMeasurementNameRow(final List<NameUnitEntry> measurementsNameUnit) {
    // A null entry would fail the getName mapping below, so it is rejected up front. Inside
    // getCsvHeader the exception surfaces as a failed header future.
    boolean somethingNull = measurementsNameUnit.stream()
                                .anyMatch(entry -> !Optional.ofNullable(entry).isPresent());

    if (Boolean.TRUE.equals(somethingNull)) {
      throw new IllegalArgumentException("Measurement name unit list contains null values");
    }

    List<String> names = measurementsNameUnit.stream().map(NameUnitEntry::getName)
                             .collect(Collectors.toList());
    if (!names.isEmpty()) {
      return MEASUREMENT_NAME_ROW + ";" + String.join(";", StringUtils.formatListForCSV(names))
          + '\n';
    }
    return "";
  }

  /**
   * Returns the new row which contains device type for the provided measurements.
   * @param measurementsList List of measurements for which the row has to generate.
   * @return The element device type row
   */
  static String getDeviceTypeRow(final List<String> measurementsList) {
    // Same lookup as the device name row, but with the type suffix and the ProductCode field, and
    // again "" for any missing piece so each measurement keeps one cell.
    List<String> deviceTypes = measurementsList.stream()
                                   .map(currentMeasurementName -> getCachedResult(
                                                                                       generateForumDeviceTypeFromElement(
                                                                                           currentMeasurementName)))
                                   .map(currentForumId -> {
                                     if (currentForumId != null && currentForumId.getJsonObject(
                                         IOT_PHYS_IDENT_PRODUCT_CODE) != null
                                         && currentForumId.getJsonObject(IOT_PHYS_IDENT_PRODUCT_CODE)
                                                .getString("value") != null) {
                                       return currentForumId.getJsonObject(IOT_PHYS_IDENT_PRODUCT_CODE)
                                                  .getString("value");
                                     }
                                     return "";
                                   }).filter(Objects::nonNull)
                                   .collect(Collectors.toList());
    if (!deviceTypes.isEmpty()) {
      return DEVICE_TYPE_ROW + ";" + String.join(";", StringUtils.formatListForCSV(deviceTypes))
          + '\n';
    }
    return "";
  }

  /**
   * This method generates the headers for the CSV response.
   * @param measurements measurements list
   * @param forumObjectReader reader used to fetch the human readable header details
   * @return future of the header
   */
  static Future<String> getCsvHeader(List<String> measurements,
      final ForumObjectReader forumObjectReader) {
    // For the MODBUS, ZIGBEE and IO_BLOCK protocols, turns each protocol name followed by "_" into
    // the name followed by ":". It then turns every "__" into ";". For example, "<P>_x__y" for
    // protocol name P becomes "<P>:x;y".
    List<String> measurementsList = measurements.stream().map(currentMeasurementName -> {
      return currentMeasurementName.replace(Protocol.MODBUS.getName() + "_",
          Protocol.MODBUS.getName() + ":");
    }).map(currentMeasurementName -> {
      return currentMeasurementName.replace(Protocol.ZIGBEE.getName() + "_",
          Protocol.ZIGBEE.getName() + ":");
    }).map(currentMeasurementName -> {
      return currentMeasurementName.replace(Protocol.IO_BLOCK.getName() + "_",
          Protocol.IO_BLOCK.getName() + ":");
    }).map(currentForumId -> {
      return currentForumId.replace("__", ";");
    }).collect(Collectors.toList());


    // Must run before the device rows below, which only read the cache it fills. It blocks this
    // thread until the read ends or TIMEOUT passes.
    loadHumanReadableHeaderDetails(measurementsList, forumObjectReader);

    if (!measurementsList.isEmpty()) {
      // The element id row puts "__" back in place of ";" so that an id does not split into extra
      // CSV columns. The device rows look up ids derived from the ';' form, as the cache keys
      // were.
      return PublicationUtility.getMeasurementsName(forumObjectReader, measurementsList)
                 .map(measurementsNames ->
                          (getElementIdsRow(
                              measurementsList.stream().map(currentMeasurementName -> {
                                return currentMeasurementName.replace(";", "__");
                              }).collect(Collectors.toList()))
                               + getDeviceNameRow(measurementsList)
                               + getDeviceTypeRow(measurementsList)
                               + getMeasurementNameRow(measurementsNames)
                               + getMeasurementUnitRow(measurementsNames)
                          )
                 );
    }
    // An empty list skips the name lookup and yields an already succeeded future holding "".
    return Future.succeededFuture(getElementIdsRow(measurementsList));
  }

  /**
   * Returns the device name and device type forum ids for one element, both cut after the first
   * matching protocol prefix as in extractDeviceNameOrType. When the name is null or has no known
   * prefix, it logs an error and returns an empty set.
   */
  public static Set<String> getCSVHeadersForumIds(String elementName) {

    Set<String> forumIds = new HashSet<>();
    if (null != elementName) {
      for (Protocol protocol : Protocol.values()) {
        if (elementName.contains(protocol.getDeviceIdPrefix())) {
          String elementWithoutExtension = elementName.substring(0,
              elementName.indexOf(protocol.getDeviceIdPrefix())
              + protocol.getDeviceIdPrefix().length());
          forumIds.add(elementWithoutExtension + DEVICE_NAME);
          forumIds.add(elementWithoutExtension + DEVICE_TYPE);
          return forumIds;
        }
      }

    }
    LOGGER.error("Invalid format for measurement type");
    return forumIds;
  }

  static void loadHumanReadableHeaderDetails(final List<String> elementNames,
      final ForumObjectReader forumObjectReader) {

    // Each measurement contributes up to two ids. distinct drops ids shared by measurements of the
    // same device, and "__" becomes ";" to match the forum id form.
    List<String> forumIds = elementNames.stream()
                                .map(CSVFormattingHelper::getCSVHeadersForumIds)
                                .flatMap(
                                    Collection::stream).distinct()
                                .map(currentElementName -> currentElementName.replace("__", ";"))
                                .collect(
                                    Collectors.toList());

    // Counted down once by either the success callback or the failure callback, which lets the
    // wait below end before the timeout.
    CountDownLatch latch = new CountDownLatch(1);
    if (!forumIds.isEmpty()) {
      // The read is submitted to a one-thread executor. Calling shutdown right after lets that
      // task finish and then releases the thread.
      ExecutorService executor = Executors.newFixedThreadPool(1);
      executor.submit(() -> {
        forumObjectReader.readObjects(new HashSet<>(forumIds))
            .onSuccess(allResults -> {
              // Any exception while storing results is only logged; the finally block still
              // releases the waiting thread, and whatever was stored stays cached.
              try {
                allResults.forEach(x -> {
                  synchronized (forumIdResultMap) {
                    JsonObject object = forumIdResultMap.put(x.getForumId(), x.getValue().getValue());
                  }
                });

              } catch (Exception e) {
                LOGGER.error("Error while parsing the CSV header details");
              } finally {
                latch.countDown();
              }
            })
            .onFailure(
                x -> {
                  latch.countDown();
                });
      });
      executor.shutdown();
      try {
        // On timeout, only an error is logged and the method returns, so the rows fall back to ""
        // for ids not yet cached. An interrupt also returns early, after restoring the thread's
        // interrupt flag.
        boolean latchResults = latch.await(TIMEOUT, TimeUnit.MILLISECONDS);
        if (!latchResults) {
          LOGGER.error("Failed to wait");
        }
      } catch (InterruptedException e) {
        LOGGER.error(e.getMessage(), e);
        Thread.currentThread().interrupt();
      }
    }
  }
}
