/*
 * Contract for storing a piece of text content under a file path name.
 */
package com.se.iotbridge.diagnostics.file;

public interface ContentSaver {
	void save(String content, String filePathName);
}
