/*
 * Helpers for files on disk: an existence check, a cache directory chosen from the CPU
 * architecture, a single atomic rename followed by an OS sync, and a batch of asynchronous moves
 * through the Vert.x file system. The single rename blocks the calling thread, while the batch
 * returns a future that succeeds once all started moves succeed.
 */
package com.se.iotbridge.utilities;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;

import io.vertx.core.CompositeFuture;
import io.vertx.core.Future;
import io.vertx.core.file.CopyOptions;
import io.vertx.core.file.FileSystem;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FileSystemUtils {
	private static final Logger LOGGER = LoggerFactory.getLogger(FileSystemUtils.class);
	public static final String DEVICE_PATH = "/var/time-series/";
	private static final String DEFAULT_TEST_PATH = "./target/";

	public static Boolean fileExists(String path) {
		Boolean result = false;
		if (path != null) {
			File file = new File(path);
			result = file.exists();
		}
		return result;
	}

	public static String getCachePath(boolean forceVar) {
		String path;
		String arch = System.getProperty("os.arch");
		// forceVar wins regardless of architecture; otherwise only an os.arch value starting with
		// "arm" selects the device path, so "aarch64" gets the test path.
		if (forceVar || arch.startsWith("arm")) {
			// Forum device ARM system
			path = DEVICE_PATH;
		} else {
			// Test machine
			path = DEFAULT_TEST_PATH;
		}
		return path;
	}

	public static Boolean renameFile(String source, String destination) {

		Path sourcePath = Paths.get(source);
		Path destinationPath = Paths.get(destination);

		try {
			// If the move cannot be done atomically or fails, the IOException is caught and false
			// is returned. A true result from sync means the sync command was started, since exec
			// does not wait for it to finish.
			Files.move(sourcePath, destinationPath, StandardCopyOption.ATOMIC_MOVE);
			return sync();
		} catch (IOException e) {
			LOGGER.error("Fail to change file name from {0} to {1}", e, source, destination);
			return false;
		}
	}

	public static Future<Void> renameFiles(FileSystem fileSystem, Map<String, String> sourceAndDest) {
		if (sourceAndDest.isEmpty()) {
			return Future.succeededFuture();
		}
		int renameCount = 0;
		CopyOptions options = new CopyOptions().setReplaceExisting(true);
		List<Future> futures = new ArrayList<>();
		for (Map.Entry<String, String> kv : sourceAndDest.entrySet()) {
			// Missing sources are skipped with a warning rather than failing, so a map of only
			// missing files yields a succeeded future.
			if (FileSystemUtils.fileExists(kv.getKey())) {
				futures.add(fileSystem.move(kv.getKey(), kv.getValue(), options));
				LOGGER.debug("Moving {0} to {1}", kv.getKey(), kv.getValue());
			} else {
				LOGGER.warn("Cannot rename file - it does not exist: {0}", kv.getKey());
			}
		}

		// CompositeFuture.all fails as soon as any one move fails.
		return CompositeFuture.all(futures).mapEmpty();
	}

	private static boolean sync() {
		try {
			Runtime.getRuntime().exec(new String[] { "/bin/sh", "-c", "sync" });
			LOGGER.trace("File system sync done.");
			return true;
		} catch (RuntimeException | IOException e) {
			LOGGER.error("Fail to sync file system", e);
			return false;
		}
	}
}
