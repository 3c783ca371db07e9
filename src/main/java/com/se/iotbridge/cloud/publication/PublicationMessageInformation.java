/*
 * Pairs a publication payload string with the filename it is published under, as a mutable holder
 * whose toString shows both values quoted, for example
 * PublicationMessageInformation[publication='p', filename='f'].
 */
package com.se.iotbridge.cloud.publication;

import java.util.StringJoiner;

public class PublicationMessageInformation {

	private String publication;

	private String filename;

	public PublicationMessageInformation(String publication, String filename) {
		super();
		this.publication = publication;
		this.filename = filename;
	}

	public String getPublication() {
		return publication;
	}

	public void setPublication(String publication) {
		this.publication = publication;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	@Override
	public String toString() {
		return new StringJoiner(", ", PublicationMessageInformation.class.getSimpleName() + "[", "]")
				.add("publication='" + publication + "'").add("filename='" + filename + "'").toString();
	}

}
