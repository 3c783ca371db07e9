package com.se.iotbridge.historization;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.iotbridge.database.RedisDatabase;
import com.se.iotbridge.forum.ForumServiceUtility;
import com.se.iotbridge.utilities.FileSystemUtils;

import io.vertx.core.CompositeFuture;
import io.vertx.core.Context;
import io.vertx.core.Future;
import io.vertx.core.Vertx;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * Class that provides clean-up functionality for the Redis database as buffer for time series.
 */
public class RedisDBCleaner {

    /**
     * Naming convention for database entries inside Redis.
     */
    public static String RRD_FILE_ENTRIES = "*.rrd";
    /**
     * Connection to the Redis DB.
     */
    private RedisDatabase redisCli;
    private static final Logger LOGGER = LoggerFactory.getLogger(RedisDBCleaner.class);

    /**
     * Constructor which initializes an instance with the connection to the Redis DB.
     * @param rdb Connection to the Redis DB.
     */
    public RedisDBCleaner(RedisDatabase rdb) {
        this.redisCli = rdb;
    }

    /**
     * Method that deletes the orphaned rrd entries and keys in the Redis DB.
     * @param deviceIds List of device IDs that should not be deleted.
     * @return Future notification on completion of the clean-up.
     */
    public Future<Void> cleanRedisWithDeviceIDs(List<String> deviceIds) {
        // Only the first element is checked for null; a list whose first ID is null is treated as
        // having no devices, so every rrd key is later considered orphaned.
        boolean noDeviceConfig = deviceIds == null || deviceIds.isEmpty() || deviceIds.get(0) == null;
        // Device IDs without a derivable prefix are dropped, so their entries count as orphaned.
        List<String> prefixes = noDeviceConfig ? Collections.emptyList() : deviceIds.stream()
                .map(ForumServiceUtility::getDeviceIdPrefix)
                .filter(s -> s.isPresent()).map(x -> x.get()).collect(Collectors.toList());
        LOGGER.trace("query redis in thread {0}", Thread.currentThread().getName());
        // The context is captured here on the calling thread because the compose callback must run
        // the blocking work on this same context.
        Context context = Vertx.currentContext();
        return redisCli.keys(RRD_FILE_ENTRIES)
                .compose(resultVal -> context.executeBlocking(p -> {
                    LOGGER.trace("getOrphanedEntries in thread {0}", Thread.currentThread().getName());
                    List<String> orphKeys = getOrphanedEntries(resultVal, prefixes);
                    // A failed deletion fails the returned future even though removeFileEntries
                    // logs it and reports a count.
                    removeFileEntries(orphKeys)
                            .map(r -> (Void)null)
                            .onSuccess(res -> p.tryComplete())
                            .onFailure(p::tryFail);
                }));
    }

    /**
     * Method to remove a certain key and the value from the database.
     * @param keys List of keys that should be removed.
     * @return Future containing the number of keys that were successfully removed.
     */
    public Future<Integer> removeFileEntries(List<String> keys) {
        if (keys == null || keys.isEmpty())
            return Future.succeededFuture(0);
        List<Future> keyResultList = new ArrayList<>();
        keys.stream().forEach(key -> keyResultList.add(redisCli.delKey(key)));
        // join waits for every delete to settle instead of stopping at the first failure, so
        // partial deletions are still counted.
        return CompositeFuture.join(keyResultList)
                .onFailure(x -> LOGGER.debug("Remove key from Redis DB failed: {0}.", x.getMessage()))
                .transform(x -> Future.succeededFuture(
                        (int)keyResultList
                            .stream()
                            .map(Future::result)
                            .map(y -> (Boolean)y)
                            .filter(Boolean.TRUE::equals)
                            .count()));
    }

    /**
     * Given a list of file keys inside the Redis DB, create a list of all DB file paths which are orphaned.
     * An orphaned file key is one whose device id prefix is not contained in the given prefixes.
     * If no prefixes are given, all keys are considered orphaned.
     *
     * @param keys list of all file keys in the Redis DB
     * @param prefixes List of prefixes from sampled devices
     * @return List of orphaned file keys
     */
    private static List<String> getOrphanedEntries(List<String> keys, List<String> prefixes) {
        List<String> ret = new ArrayList<String>();
        if (keys.isEmpty())
            return ret;
        // A null first prefix means no devices are configured, so all keys are returned as
        // orphaned.
        if (prefixes == null || prefixes.isEmpty() || prefixes.get(0) == null)
            return keys;
        Iterator<String> it = keys.iterator();
        Map<String, List<String>> dvcMap = new HashMap<>();
        List<String> files = null;

        while (it.hasNext()) {
            String path = it.next();
            // Keys whose prefix cannot be derived are grouped under "", which is orphaned unless
            // "" is among the prefixes.
            String prefix = getDeviceIdPrefixFromFile(path);
            // Grouping by prefix lets each distinct prefix be looked up in the list only once.
            if (!dvcMap.containsKey(prefix)) {
                files = new ArrayList<String>();
                dvcMap.put(prefix,files);
            }
            dvcMap.get(prefix).add(path);
        }

        it = dvcMap.keySet().iterator();
        while (it.hasNext()) {
            String prefix = it.next();
            if (!prefixes.contains(prefix))
                ret.addAll(dvcMap.get(prefix));
        }
        return ret;
    }

    /**
     * Convenience method to return the prefix of an element id.
     * @param path Redis DB path / file name - i.e. a composition of measurement id and historization suffix.
     * @return The extracted device id prefix.
     */
    private static String getDeviceIdPrefixFromFile(String path) {
        String elementId = TimeSeriesDataBase.getFileNameFromPath(
                path, FileSystemUtils.getCachePath(true));
        Optional<String> devicePrefixOptional = ForumServiceUtility.getDeviceIdPrefix(
                ForumServiceUtility.getFileSystemSafeMeasurementId(elementId, true));
        // An empty string stands for "no prefix" so the key can still be grouped.
        return devicePrefixOptional.orElse("");
    }
}
