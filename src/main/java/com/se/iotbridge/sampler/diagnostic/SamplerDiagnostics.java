/*
 * Builds one JSON diagnostics snapshot of the sampler, made of several parts. The sampler manager
 * supplies the configuration and migration status, plus start and end timestamps for each sampling
 * period that has a recorded measurement. Each sampling group adds its period and forum ids, and
 * all groups' element counts are summed into a total. The data buffer supplies the rrd file list,
 * the enum map and a flush occurrence, and a cached ids map file adds its lines. collect fills one
 * JsonObject synchronously, then waits on the buffer's flush occurrence future before returning
 * it. The returned future succeeds whether or not the flush lookup does.
 */
package com.se.iotbridge.sampler.diagnostic;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.iotbridge.databuffer.AbstractTimeSeriesStorage;
import com.se.iotbridge.diagnostics.DiagnosticsCollector;
import com.se.iotbridge.sampler.SamplerManager;
import com.se.iotbridge.sampler.implementation.DataSamplingGroup;
import com.se.iotbridge.sampler.model.DataSamplingPeriod;
import com.se.iotbridge.utilities.FileSystemUtils;

import io.vertx.core.Future;
import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class SamplerDiagnostics implements DiagnosticsCollector {

    private static final Logger LOGGER = LoggerFactory.getLogger(SamplerDiagnostics.class);
    public static final String WHITE_SPACE = " ";

    private static final String COMMUNICATION_DIAGNOSTICS = "CommunicationDiagnostics";
    private static final String LAST_START_SAMPLING_DATE = "LastStartSamplingDate";
    private static final String LAST_END_SAMPLING_DATE = "LastEndSamplingDate";
    private static final String TOTAL_NUMBER_OF_SAMPLES = "Total number of samples";
    private static final String MINUTES = "minutes";
    private static final String MINUTE = "minute";
    private static final String STATUS = "Status";
    private static final String NB_RRD_FILES = "Number of rrd files";
    private static final String LIST_RRD_FILES = "List rrd files";
    private static final String MIGRATION_STATUS = "MigrationStatus";
    private static final String MIGRATION_PROGRESS = "MigrationProgress";
    private static final String LIST_SAMPLING_GROUPS = "List sampling groups";
    private static final String ENUM_MAP_CONTENT = "Enum map content";
    private static final String IDS_MAP_CONTENT = "Ids map content";
    private static final String SAMPLING_PERIOD = "Sampling Period";
    private static final String SAMPLE_IDS = "Sample Ids";
    private static final String PERIODS = "Periods";
    private static final String FLUSH_OCCURRENCE = "Flush Occurrence";

    private final String name;
    private final SamplerManager samplerManager;

    private final AbstractTimeSeriesStorage dataBuffer;

    /**
     * Constructs a new `SamplerDiagnostics` instance.
     *
     * Initializes the diagnostics with the given name, sampler manager, and data buffer.
     *
     * @param name           the name of the diagnostics
     * @param samplerManager the `SamplerManager` instance used by the diagnostics
     * @param dataBuffer     the `AbstractTimeSeriesStorage` instance used for storing data
     */
    public SamplerDiagnostics(String name, SamplerManager samplerManager, AbstractTimeSeriesStorage dataBuffer) {
        this.name = name;
        this.samplerManager = samplerManager;
        this.dataBuffer = dataBuffer;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * Returns the unit appendix for a given {@link DataSamplingPeriod}.
     *
     * The unit appendix is used to provide a human-readable suffix for sampling periods. For sampling periods other
     * than one minute, the suffix will be "minutes". For one minute sampling periods, the suffix will be "minute".
     *
     * @param samplingPeriod the sampling period for which to get the unit appendix
     * @return the unit appendix for the given sampling period
     */
    public static String getUnitAppendix(DataSamplingPeriod samplingPeriod) {
        // Enum constants are compared by identity, so every period except ONE_MINUTE gets the
        // plural suffix.
        return samplingPeriod != DataSamplingPeriod.ONE_MINUTE ? MINUTES : MINUTE;
    }

    @Override
    public Future<JsonObject> collect() {
        JsonObject samplerDiagnostics = new JsonObject()
                .put(STATUS, samplerManager.getConfigStatus())
                .put(MIGRATION_STATUS, samplerManager.getTsdb().getMigrationStatus())
                .put(MIGRATION_PROGRESS, samplerManager.getTsdb().getMigrationProgress());

        samplerDiagnostics.put(COMMUNICATION_DIAGNOSTICS, samplerManager.getCommunicationDiagnostics());

        JsonObject samplingPeriods = new JsonObject();
        // The empty periods object is attached before it is filled; Vert.x stores the reference,
        // so entries added in the loop below still appear in the result.
        samplerDiagnostics.put(PERIODS, samplingPeriods);

        // hasSampled keeps only periods with a recorded measurement, but the object is fetched
        // again here and checked for null once more before its timestamps are read.
        Arrays.stream(DataSamplingPeriod.values())
                .filter(this::hasSampled)
                .forEach(period -> {
                    DiagnosticsMeasurementObject samplingDiagnostics =
                            samplerManager.getDiagnostics().getLastDiagnosticsMeasurementObject(period);
                    if (samplingDiagnostics == null) {
                        return;
                    }
                    JsonObject samplingDates = new JsonObject()
                            .put(LAST_START_SAMPLING_DATE, samplingDiagnostics.getStartTimeStamp())
                            .put(LAST_END_SAMPLING_DATE, samplingDiagnostics.getEndTimeStamp());
                    // The key joins the period's enum string, a space and the unit; for a period
                    // whose enum string is "5", the key is "5 minutes".
                    samplingPeriods.put(period.getEnumString() + WHITE_SPACE + getUnitAppendix(period),
                            samplingDates);
                });

        JsonObject samplingGroups = new JsonObject();
        List<DataSamplingGroup> allSamplingGroups = samplerManager.getAllSamplingGroups();
        // Groups are keyed by group id, so a later group with the same id replaces the earlier
        // entry.
        allSamplingGroups.forEach(group -> {
            JsonArray listSampleElements = new JsonArray();
            group.getGroupElements().values().forEach(element -> {
                // Only the forum id of each element is listed, in the iteration order of the
                // group's element map.
                listSampleElements.add(element.getForumID());
            });
            JsonObject samplingObj = new JsonObject()
                    .put(SAMPLING_PERIOD, group.getGroupPeriod().name())
                    .put(SAMPLE_IDS, listSampleElements);
            samplingGroups.put(group.getGroupId(), samplingObj);
        });

        // Sums the element map sizes over all groups, starting from 0, so no groups give 0; groups
        // with 3 and 4 elements give 7.
        samplerDiagnostics.put(TOTAL_NUMBER_OF_SAMPLES,
                allSamplingGroups.stream()
                        .map(elements -> elements.getGroupElements().values().size())
                        .reduce(0, Integer::sum));
        List<String> lstRrdFiles = dataBuffer.getListRrdFiles();
        samplerDiagnostics.put(NB_RRD_FILES, lstRrdFiles.size());
        samplerDiagnostics.put(LIST_RRD_FILES, lstRrdFiles);
        samplerDiagnostics.put(LIST_SAMPLING_GROUPS, samplingGroups);
        samplerDiagnostics.put(ENUM_MAP_CONTENT, dataBuffer.getEnumMap());
        samplerDiagnostics.put(IDS_MAP_CONTENT, getIdsMapContent());
        // This stores the unresolved future; the transform below replaces the entry with the
        // resolved value or an error text.
        samplerDiagnostics.put(FLUSH_OCCURRENCE, dataBuffer.getFlushOccurrence());

        // transform runs on both success and failure, and both branches return a succeeded future,
        // so a failed or null flush lookup is reported inside the JSON rather than failing
        // collect.
        return dataBuffer.getFlushOccurrence().transform(flushOccurrence -> {
            if (flushOccurrence.succeeded() && flushOccurrence.result() != null) {
                samplerDiagnostics.put(FLUSH_OCCURRENCE, flushOccurrence.result());
            } else {
                samplerDiagnostics.put(FLUSH_OCCURRENCE, "Error retrieving flush occurrence");
            }
            return Future.succeededFuture(samplerDiagnostics);
        });
    }

    /**
     * Returns the lines present in the idsHashMap.ser file located in the cache path.
     *
     * @return a list of lines present in the idsHashMap.ser file
     */
    private List<String> getIdsMapContent() {
        // The path is the cache path from getCachePath(false) with the file name appended.
        File idsHashMapSrc = new File(FileSystemUtils.getCachePath(false) + "/idsHashMap.ser");
        if (idsHashMapSrc.exists()) {
            try {
                return FileUtils.readLines(idsHashMapSrc, "UTF-8");
            } catch (IOException e) {
                // A read error is only logged and the method falls through to the empty list, so
                // the rest of the snapshot is still produced.
                LOGGER.error("Error reading idsHashMap file: " + e.getMessage());
            }
        }
        // Reached when the file is absent or could not be read.
        return Collections.emptyList();
    }

    /**
     * Used as the stream filter in collect; a period counts as sampled once the diagnostics hold a
     * last measurement object for it.
     */
    private boolean hasSampled(DataSamplingPeriod period) {
        return samplerManager.getDiagnostics().getLastDiagnosticsMeasurementObject(period) != null;
    }
}
