/*
 * Writes a string into the file at a given path using Commons IO, rejecting bad arguments with
 * InvalidParameter and wrapping I/O errors in WriteStringToFileFailure.
 */
package com.se.iotbridge.diagnostics.file;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class ContentSaverToFile implements ContentSaver {

	public static class InvalidParameter extends RuntimeException {

	}

	public static class WriteStringToFileFailure extends RuntimeException {
		public WriteStringToFileFailure(String message, Throwable cause) {
			super(message, cause);
		}
	}

	@Override
	public void save(String content, String filePathName) {
		// Empty content is accepted and written; only the path may not be empty.
		if (content == null || filePathName == null || filePathName.isEmpty())
			throw new InvalidParameter();

		try {
			FileUtils.writeStringToFile(new File(filePathName), content);
		} catch (IOException e) {
			// The failing path goes into the message, and the original IOException is kept as the
			// cause.
			throw new WriteStringToFileFailure("Failed to write string to file " + filePathName, e);
		}
	}
}
