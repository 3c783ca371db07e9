/*
 * Mutable holder for the publication parameters handed to
 * PublisherManager.updatePublisherParameters. All fields are package-visible, so code in this
 * package can set them without the setters.
 */
package com.se.iotbridge.publisher;

import com.se.iotbridge.transport.ConnectivityTarget;

import java.time.OffsetDateTime;

public class PublisherSettings {

    OffsetDateTime startPublicationDate;
    String period;
    ConnectivityTarget platform;
    String format;
    /**
     * Starts as true for every constructor except the five-argument one, which overwrites it and
     * may store null.
     */
    Boolean isIncludePastData = true;

    /**
     * Sets every field from the arguments; passing null for isIncludePastData replaces the true
     * default.
     */
    public PublisherSettings(OffsetDateTime startPublicationDate,
                             String period,
                             ConnectivityTarget platform,
                             String format,
                             Boolean isIncludePastData) {
        this.startPublicationDate = startPublicationDate;
        this.period = period;
        this.platform = platform;
        this.format = format;
        this.isIncludePastData = isIncludePastData;
    }

    /**
     * Leaves startPublicationDate null and isIncludePastData at its true default.
     */
    public PublisherSettings(String period, ConnectivityTarget platform, String format) {
        this.period = period;
        this.platform = platform;
        this.format = format;
    }

    /**
     * Used where fields are filled through setters; until then everything but isIncludePastData is
     * null.
     */
    public PublisherSettings() {
    }

    public OffsetDateTime getStartPublicationDate() {
        return startPublicationDate;
    }

    public void setStartPublicationDate(OffsetDateTime startPublicationDate) {
        this.startPublicationDate = startPublicationDate;
    }

    public String getPeriod() {
        return period;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    public ConnectivityTarget getPlatform() {
        return platform;
    }

    public void setPlatform(ConnectivityTarget platform) {
        this.platform = platform;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    /**
     * Returns a boxed Boolean, which can be null only after the five-argument constructor or the
     * setter stored null.
     */
    public Boolean getIncludePastData() {
        return isIncludePastData;
    }

    public void setIncludePastData(Boolean includePastData) {
        isIncludePastData = includePastData;
    }
}
