/*
 * Carries one formatted legacy publication: the payload text, the latest measurement timestamp it
 * covers and the file name it is sent under. PublisherMessageHandler reads the timestamp to
 * advance its last-read mark and passes the payload and file name to the transport. The static
 * generateFilename builds that file name from the current formatted time. For CSV it adds a
 * reduced device ID and the device name in front.
 */
package com.se.iotbridge.cloud.publicationlegacy;

import com.se.iotbridge.utilities.DateConversionUtility;
import com.se.iotbridge.utilities.DeviceUtilities;
import com.se.iotbridge.utilities.StringUtils;

import java.util.Optional;
import java.util.StringJoiner;

public class PublicationMessageInformation {

    public static final String CSV = "CSV";
    public static final String CSV_FILE_NAME_SEPARATOR = "_";
    private static final String CSV_FILE_EXTENSION = ".csv";
    private static final String CEWS_FILE_EXTENSION = ".json";
    private static final String SCOPE_DELIMITER = ":";

    private String publication;
    /**
     * Compared against the handler's last-read timestamp; null leaves that mark unchanged.
     */
    private Long lastPublicationTimestamp;
    private String filename;

    public PublicationMessageInformation(String publication, Long lastPublicationTimestamp, String filename) {
        this.publication = publication;
        this.lastPublicationTimestamp = lastPublicationTimestamp;
        this.filename = filename;
    }

    public String getPublication() {
        return publication;
    }

    public void setPublication(String publication) {
        this.publication = publication;
    }

    public Long getLastPublicationTimestamp() {
        return lastPublicationTimestamp;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    /**
     * Only the exact string "CSV" selects the CSV name, reducedId_deviceName_time.csv; any other
     * format, null included, gives time.json. When the device ID has no prefix the reduced part is
     * empty, so the CSV name starts with the separator.
     */
    public static String generateFilename(String localId, String deviceName, String publisherSettingsFormat) {
        if (PublicationMessageInformation.CSV.equals(publisherSettingsFormat)) {
            return getDeviceReducedLocalId(localId)
                    + PublicationMessageInformation.CSV_FILE_NAME_SEPARATOR
                    + StringUtils.prepareFilenameUTF8(deviceName)
                    + PublicationMessageInformation.CSV_FILE_NAME_SEPARATOR
                    + DateConversionUtility.getFormattedTimestamp()
                    + PublicationMessageInformation.CSV_FILE_EXTENSION;
        } else {
            return DateConversionUtility.getFormattedTimestamp()
                    + PublicationMessageInformation.CEWS_FILE_EXTENSION;
        }
    }

    /**
     * Drops the prefix's last character, splits on the colon and keeps the second piece; for
     * example a prefix "x:y:" becomes "x:y" and then "y". A missing prefix returns an empty
     * string.
     */
    private static String getDeviceReducedLocalId(String localId) {
        Optional<String> partOfDeviceId = DeviceUtilities.getDeviceIdPrefix(localId);
        if (partOfDeviceId.isPresent()) {
            return partOfDeviceId
                    .map(prefix -> prefix.substring(0, prefix.length() - 1))
                    .map(substring -> substring.split(SCOPE_DELIMITER))
                    .map(split -> split[1])
                    .orElse("");
        } else {
            return "";
        }
    }

    @Override
    public String toString() {
        return new StringJoiner(", ", PublicationMessageInformation.class.getSimpleName() + "[", "]")
                .add("publication='" + publication + "'")
                .add("lastPublicationTimestamp=" + lastPublicationTimestamp)
                .add("filename='" + filename + "'")
                .toString();
    }
}
