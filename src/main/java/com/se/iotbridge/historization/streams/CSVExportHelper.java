/*
 * Lists measurement names for CSV export from files in a cache directory and narrows them to
 * measurements present in the current topology. getMeasurements derives each name from a matching
 * file name, and filterFilesNotInTopology then keeps only names that match an identifier taken
 * from the topology. The class is a static utility; its private constructor blocks instantiation.
 */
package com.se.iotbridge.historization.streams;

import CyvoNex.Topology.ESXEDMLegacyTopologyCcApiMeasurement;
import CyvoNex.Topology.ESXEDMLegacyTopologyCcApiTopology;

import com.se.iotbridge.forum.ForumServiceUtility;
import com.se.iotbridge.utilities.FileSystemUtils;

import io.vertx.core.Vertx;
import io.vertx.core.file.FileSystem;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class CSVExportHelper {
    private CSVExportHelper(){}

    /**
     * Reads the directory synchronously, blocking the calling thread, and strips the last
     * extension, so a file named abc.rrd yields abc. Returns an empty list when Vert.x provides no
     * file system.
     */
    public static List<String> getMeasurements(Vertx vertx, String deviceId) {
        FileSystem fileSystem = vertx.fileSystem();
        String fileFilter = ForumServiceUtility.getRRDFileFilterFromForumId(deviceId);
        return fileSystem == null ?
                Collections.emptyList() :
                fileSystem.readDirBlocking(FileSystemUtils.getCachePath(false), fileFilter)
                        .stream()
                        .map(Paths::get)
                        .map(Path::getFileName)
                        .map(Path::toString)
                        .map(filename -> filename.substring(0, filename.lastIndexOf('.')))
                        .collect(Collectors.toList());
    }

    public static List<String> getMeasurements(Vertx vertx) {
        return getMeasurements(vertx, "");
    }

    /**
     * Measurements for which there is a RRD file but no correspondence in the Topology are ignored
     */
    public static List<String> filterFilesNotInTopology(List<String> measurements, ESXEDMLegacyTopologyCcApiTopology currentTopology) {
        // Topology identifiers pass through the same sanitizing and local-id conversion before
        // comparison with the file-derived names; a set makes each lookup constant time.
        Set<String> currentMeasurements = getAllMeasurementsId(currentTopology).stream()
                .map(ForumServiceUtility::sanitizeForumId)
                .map(ForumServiceUtility::getForumLocalIdFromEDMLocalId)
                .collect(Collectors.toSet());
        // Keeps the input order and any duplicates.
        return measurements.stream()
                .filter(currentMeasurements::contains)
                .collect(Collectors.toList());
    }

    // Only the first data point of each device is taken into account
    private static List<String> getAllMeasurementsId(ESXEDMLegacyTopologyCcApiTopology currentTopology) {
        // Absent devices, data points or measurements count as empty lists, so a device without
        // data points adds nothing.
        return currentTopology.getDevices().orElse(Collections.emptyList()).stream()
                .flatMap(device -> device.getDataPoints().orElse(Collections.emptyList()).stream().limit(1)
                        .flatMap(dataPoint -> dataPoint.getMeasurements().orElse(Collections.emptyList())
                                .stream()))
                .map(ESXEDMLegacyTopologyCcApiMeasurement::getLocalId)
                .collect(Collectors.toList());
    }
}
